/* Stand-in for com.google.android.gms.ads.LoadAdError (ad service, not served). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
