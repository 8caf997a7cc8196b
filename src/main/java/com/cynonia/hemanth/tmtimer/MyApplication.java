/*
 * Runs once per process before any activity, turning on disk persistence for the Realtime Database
 * and configuring the Purchases SDK with a key from string resources.
 */
package com.cynonia.hemanth.tmtimer;

import android.app.Application;

import com.google.firebase.database.FirebaseDatabase;
import com.revenuecat.purchases.Purchases;

public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // setPersistenceEnabled must come before any other use of the database instance, which is
        // why it runs here first.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        Purchases.setDebugLogsEnabled(false);
        Purchases.configure(this, getString(R.string.revenue_cat_public_sdk_key));
    }
}
