/*
 * Shows the store's products and lets a signed-in user buy them. onCreate reads the
 * already-purchased consumable SKUs from the launching intent, sets up the list view, resolves the
 * current Firebase user and builds two database references under that user's node: "purchases",
 * which is kept synced, and "details/perks". It then asks the shared Purchases instance for
 * entitlements. When they arrive, showScreen flattens every offering into skuDetailsList and
 * initProductAdapter hands that list to a PurchasesAdapter. If the request fails, the error
 * message is shown as a toast instead.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Entitlement;
import com.revenuecat.purchases.Offering;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceiveEntitlementsListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PurchasesActivity extends AppCompatActivity {

    /**
     * Filled only by showScreen and passed to the adapter as is, so it must exist before the
     * entitlements callback fires.
     */
    List<SkuDetails> skuDetailsList;
    RecyclerView purchasesRecyclerView;
    private DatabaseReference mDatabase;
    private DatabaseReference purchasesRef;
    FirebaseUser user;
    private DatabaseReference perksRef;

    /**
     * SKUs whose row the adapter shows as already purchased; it may be null if the intent lacked
     * the extra.
     */
    private ArrayList<String> alreadyPurchasedConsumableItems;



    /**
     * The adapter receives perksRef so that a completed purchase can write its perk flags straight
     * to this user's perks node.
     */
    private void initProductAdapter(List<SkuDetails> skuDetails) {
        PurchasesAdapter adapter = new PurchasesAdapter(this, skuDetails, perksRef, user.getUid(), alreadyPurchasedConsumableItems);
        purchasesRecyclerView.setAdapter(adapter);
    }

    /**
     * Appends and never clears, so a SKU offered under two entitlements appears twice; row order
     * follows the map's iteration order.
     */
    private void showScreen(Map<String, Entitlement> entitlementMap) {
        for (Map.Entry<String, Entitlement> entry : entitlementMap.entrySet()) {
            Entitlement entitlement = entry.getValue();
            // Collect the product of every offering of this entitlement
            for (Map.Entry<String, Offering> offeringEntry : entitlement.getOfferings().entrySet()) {
                SkuDetails skuDetails = offeringEntry.getValue().getSkuDetails();
                skuDetailsList.add(skuDetails);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        Intent intent = getIntent();
        // The extra key matches the one SettingsFragment.openPurchasesActivity writes.
        alreadyPurchasedConsumableItems = intent.getStringArrayListExtra("alreadyPurchasedConsumableItems");
        skuDetailsList = new ArrayList<>();

        purchasesRecyclerView = findViewById(R.id.purchases);
        purchasesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // getUid() is called on this without a null check, so the screen expects a user to be
        // signed in already.
        user = FirebaseAuth.getInstance().getCurrentUser();

        mDatabase = FirebaseDatabase.getInstance().getReference();
        purchasesRef = mDatabase.child("users").child(user.getUid()).child("purchases");
        // Keeps this node cached locally and refreshed even while no listener is attached.
        purchasesRef.keepSynced(true);

        perksRef = mDatabase.child("users").child(user.getUid()).child("details").child("perks");
        Purchases.getSharedInstance().getEntitlements(new ReceiveEntitlementsListener() {
            @Override
            public void onReceived(Map<String, Entitlement> entitlementMap) {
                if (entitlementMap != null) {
                    showScreen(entitlementMap);
                }
                // Runs even when the map is null, so the screen then shows an empty list rather
                // than nothing at all.
                initProductAdapter(skuDetailsList);
            }

            @Override
            public void onError(PurchasesError error) {
                Toast.makeText(PurchasesActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
