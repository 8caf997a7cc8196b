/* Stand-in for RevenueCat purchaser info (billing service, not served): the active entitlements. */
package com.revenuecat.purchases;

import java.util.Set;

public class PurchaserInfo {

    private final Set<String> activeEntitlements;

    PurchaserInfo(Set<String> activeEntitlements) {
        this.activeEntitlements = activeEntitlements;
    }

    public Set<String> getActiveEntitlements() {
        return activeEntitlements;
    }
}
