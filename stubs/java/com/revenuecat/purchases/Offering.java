/* Stand-in for a RevenueCat offering (billing service, not served): one product. */
package com.revenuecat.purchases;

import com.android.billingclient.api.SkuDetails;

public class Offering {

    private final SkuDetails skuDetails;

    Offering(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
