/*
 * Stand-in for Play Billing's product details (billing service, not served). Filled by Gson from
 * the store stand-in's catalog.json.
 */
package com.android.billingclient.api;

public class SkuDetails {

    private String sku;
    private String title;
    private String description;
    private String price;

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
