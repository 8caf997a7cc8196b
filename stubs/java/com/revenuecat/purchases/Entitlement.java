/* Stand-in for a RevenueCat entitlement (billing service, not served): its offerings by id. */
package com.revenuecat.purchases;

import java.util.Map;

public class Entitlement {

    private final Map<String, Offering> offerings;

    Entitlement(Map<String, Offering> offerings) {
        this.offerings = offerings;
    }

    public Map<String, Offering> getOfferings() {
        return offerings;
    }
}
