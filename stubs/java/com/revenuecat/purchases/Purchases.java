/*
 * Stand-in for the RevenueCat Purchases SDK over Google Play Billing (a billing service, not
 * served). The product catalog comes from catalog.json beside this class: entitlement id, then
 * offering id, then the product. Nobody starts with an active entitlement, and every purchase
 * answers unpaid unless a test's own call to setPaid makes purchases pay; then a purchase
 * completes with its product and the entitlement stays active. The app never calls setPaid.
 */
package com.revenuecat.purchases;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;
import com.revenuecat.purchases.interfaces.ReceiveEntitlementsListener;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Purchases {

    private static Purchases sharedInstance;
    private static boolean paid;

    private final Map<String, Map<String, SkuDetails>> catalog;
    private final Set<String> activeEntitlements = new HashSet<>();
    private String appUserID = "anonymous-" + UUID.randomUUID();

    private Purchases() {
        catalog = new Gson().fromJson(new InputStreamReader(Purchases.class.getResourceAsStream("catalog.json"),
                StandardCharsets.UTF_8), new TypeToken<LinkedHashMap<String, LinkedHashMap<String, SkuDetails>>>() {
        }.getType());
    }

    public static void setDebugLogsEnabled(boolean enabled) {
    }

    public static Purchases configure(Context context, String apiKey) {
        sharedInstance = new Purchases();
        return sharedInstance;
    }

    public static Purchases getSharedInstance() {
        return sharedInstance;
    }

    /** For tests only: whether later purchases are paid. */
    public static void setPaid(boolean paid) {
        Purchases.paid = paid;
    }

    public String getAppUserID() {
        return appUserID;
    }

    /** Links this purchases user to the app's own user id, which names it from then on. */
    public void createAlias(String newAppUserID) {
        appUserID = newAppUserID;
    }

    public void getEntitlements(ReceiveEntitlementsListener listener) {
        Map<String, Entitlement> entitlements = new LinkedHashMap<>();
        for (Map.Entry<String, Map<String, SkuDetails>> entry : catalog.entrySet()) {
            Map<String, Offering> offerings = new LinkedHashMap<>();
            for (Map.Entry<String, SkuDetails> offering : entry.getValue().entrySet()) {
                offerings.put(offering.getKey(), new Offering(offering.getValue()));
            }
            entitlements.put(entry.getKey(), new Entitlement(offerings));
        }
        answer(() -> listener.onReceived(entitlements));
    }

    public void getPurchaserInfo(ReceivePurchaserInfoListener listener) {
        PurchaserInfo purchaserInfo = new PurchaserInfo(new HashSet<>(activeEntitlements));
        answer(() -> listener.onReceived(purchaserInfo));
    }

    public void makePurchase(Activity activity, SkuDetails skuDetails, MakePurchaseListener listener) {
        if (!paid) {
            answer(() -> listener.onError(new PurchasesError("PaymentPendingError",
                    "No payment was taken (store stand-in)."), false));
            return;
        }
        for (Map.Entry<String, Map<String, SkuDetails>> entry : catalog.entrySet()) {
            for (SkuDetails product : entry.getValue().values()) {
                if (product.getSku().equals(skuDetails.getSku())) {
                    activeEntitlements.add(entry.getKey());
                }
            }
        }
        PurchaserInfo purchaserInfo = new PurchaserInfo(new HashSet<>(activeEntitlements));
        answer(() -> listener.onCompleted(new Purchase(skuDetails.getSku()), purchaserInfo));
    }

    /** The store answers on the main thread, after the call has returned. */
    private static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
