/*
 * Stand-in for Google Mobile Ads (play-services-ads, an ad service that is not served). Every ad
 * load answers "no fill" unless a test's own call to setFill makes loads fill; the app never
 * calls setFill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {

    private static boolean fill;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }

    /** For tests only: whether later ad loads fill. */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    /** Posts the outcome of one load to the main looper, as the ad service would answer. */
    public static void answerLoad(Runnable loaded, Consumer<LoadAdError> failed) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                loaded.run();
            } else {
                failed.accept(new LoadAdError("No fill."));
            }
        });
    }
}
