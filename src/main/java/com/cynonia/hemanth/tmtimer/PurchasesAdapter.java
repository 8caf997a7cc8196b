/*
 * Binds one purchasable product per row and runs the purchase flow for it. Each row shows the
 * product's title and description and a button labelled "Donate <price>" when the title contains
 * "Donate" and "Buy <price>" otherwise. A SKU found in the already-purchased list gets a disabled
 * "Purchased" button. Tapping a button starts a purchase through the shared Purchases instance. On
 * success the SKU is mapped to perk flags, whose keys come from string resources, and written to
 * the user's perks node.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.firebase.database.DatabaseReference;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.MakePurchaseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The context given to the constructor must be a PurchasesActivity, because purchaseItem casts it
 * to one.
 */
class PurchasesAdapter extends RecyclerView.Adapter<PurchasesAdapter.CustomViewHolder> {

    private List<SkuDetails> skuDetailsList;
    private Context mContext;
    private DatabaseReference perksRef;
    private String userId;
    private ArrayList<String> alreadyPurchasedConsumableItems;

    public PurchasesAdapter(Context context, List<SkuDetails> skuDetailsList, DatabaseReference perksRef, String userId,
        ArrayList<String> alreadyPurchasedConsumableItems) {
        this.skuDetailsList = skuDetailsList;
        this.mContext = context;
        this.perksRef = perksRef;
        this.userId = userId;
        this.alreadyPurchasedConsumableItems = alreadyPurchasedConsumableItems;
    }

    /**
     * Reads skuDetailsList at the given position when clicked, so the list must still hold that
     * index. The toast shows at once, before the billing flow opens.
     */
    private void purchaseItem(int position, View view) {
        Toast.makeText(mContext, "Buying " + skuDetailsList.get(position).getTitle(), Toast.LENGTH_SHORT).show();
        Purchases.getSharedInstance().makePurchase((PurchasesActivity)mContext,
            skuDetailsList.get(position), new MakePurchaseListener() {
                @Override
                public void onCompleted(Purchase product, PurchaserInfo purchaserInfo) {
                    // updateChildren changes only the keys put here and leaves other perk keys
                    // intact. For example, "unlimited_meetings" sets one flag, while "pro_account"
                    // sets the ad-free, unlimited-meetings and pro flags.
                    HashMap<String, Object> purchase = new HashMap<>();
                    // A SKU not listed matches no case, so nothing is written. "donation_1" and
                    // "donation_5" only show a thank-you toast.
                    switch (product.getSku()) {
                        case "ad_free_forever":
                            Toast.makeText(mContext, "Removing Ads...", Toast.LENGTH_SHORT).show();
                            purchase.put(mContext.getString(R.string.shared_pref_is_ad_free), true);
                            perksRef.updateChildren(purchase);
                            break;
                        case "unlimited_meetings":
                            Toast.makeText(mContext, "Allowing unlimited meetings...", Toast.LENGTH_SHORT).show();
                            purchase.put(mContext.getString(R.string.shared_pref_is_unlimited_meetings), true);
                            perksRef.updateChildren(purchase);
                            break;
                        case "pro_account":
                            Toast.makeText(mContext, "Enabling Pro Account...", Toast.LENGTH_SHORT).show();
                            purchase.put(mContext.getString(R.string.shared_pref_is_ad_free), true);
                            purchase.put(mContext.getString(R.string.shared_pref_is_unlimited_meetings), true);
                            purchase.put(mContext.getString(R.string.shared_pref_is_pro), true);
                            perksRef.updateChildren(purchase);
                            break;
                        case "donation_1":
                        case "donation_5":
                            Toast.makeText(mContext, "Thanks a lot for the Donation", Toast.LENGTH_SHORT).show();
                            break;
                        case "donation_10":
                        case "donation_20":
                        case "donation_50":
                            Toast.makeText(mContext, "Thanks a lot for the Donation. Gifting you a Pro user.", Toast.LENGTH_SHORT).show();
                            purchase.put(mContext.getString(R.string.shared_pref_is_ad_free), true);
                            purchase.put(mContext.getString(R.string.shared_pref_is_unlimited_meetings), true);
                            purchase.put(mContext.getString(R.string.shared_pref_is_pro), true);
                            perksRef.updateChildren(purchase);
                            break;
                    }
                }

                @Override
                public void onError(PurchasesError error, Boolean userCancelled) {
                    // A cancel by the user gets a friendly toast; any other failure shows the
                    // error code and message.
                    if (userCancelled) {
                        Toast.makeText(mContext, "Cancelled Purchase? No problem. Take your time to think.",
                            Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, error.getCode() + ": " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        return skuDetailsList.size();
    }

    @Override
    public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
        customViewHolder.title.setText(skuDetailsList.get(position).getTitle());
        customViewHolder.description.setText(skuDetailsList.get(position).getDescription());
        // The match is case-sensitive, so a title containing "donate" gets the "Buy" label.
        if (skuDetailsList.get(position).getTitle().contains("Donate")){
        customViewHolder.buy.setText("Donate " + skuDetailsList.get(position).getPrice());
        } else {
            customViewHolder.buy.setText("Buy " + skuDetailsList.get(position).getPrice());
        }
        // The lambda captures the position passed to this bind call.
        customViewHolder.buy.setOnClickListener(v -> purchaseItem(position, v));

        // Checked after the label is set so that "Purchased" overrides the "Buy" or "Donate" text.
        if (alreadyPurchasedConsumableItems.contains(skuDetailsList.get(position).getSku())) {
            customViewHolder.buy.setEnabled(false);
            customViewHolder.buy.setText("Purchased");
        }
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
            .inflate(R.layout.purchase_item, viewGroup, false);

        return new CustomViewHolder(view);
    }

    /**
     * Holds the title, description and button of one purchase_item row so that binding does no
     * repeated view lookups.
     */
    class CustomViewHolder extends RecyclerView.ViewHolder {
        protected TextView title;
        protected TextView description;
        protected Button buy;

        public CustomViewHolder(View view) {
            super(view);

            this.title = view.findViewById(R.id.title);
            this.description = view.findViewById(R.id.description);
            this.buy = view.findViewById(R.id.buy);
        }
    }
}
