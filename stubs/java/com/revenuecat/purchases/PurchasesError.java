/* Stand-in for a RevenueCat error (billing service, not served). */
package com.revenuecat.purchases;

public class PurchasesError {

    private final String code;
    private final String message;

    PurchasesError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
