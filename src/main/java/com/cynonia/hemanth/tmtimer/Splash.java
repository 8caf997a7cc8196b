/*
 * Shows a splash screen while the user signs in anonymously with Firebase, then opens AppMenu. On
 * success it waits half a second on a worker thread and fetches the instance token. It then writes
 * the token, the purchases app user id and the device make and model under users/<uid> in the
 * Realtime Database. Finally it aliases the purchases user to that uid, starts the menu and
 * finishes. If sign-in fails it goes straight to the menu.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.revenuecat.purchases.Purchases;

import com.google.android.gms.tasks.Task;

public class Splash extends AppCompatActivity {

    private static final String TAG = "LogTag";

    private FirebaseAuth mAuth;
    /**
     * Built in onCreate before sign-in starts, so both the success and failure paths can launch
     * it.
     */
    private Intent launchIntent;

    /**
     * Runs as the completion listener for anonymous sign-in. On success getCurrentUser returns the
     * signed-in user whose uid keys every database write.
     */
    private void onSignInComplete(Task<?> task) {
        if (task.isSuccessful()) {
            Log.d("AUTH", "signInAnonymously:success");
            FirebaseUser user = mAuth.getCurrentUser();
            Log.d("AUTH:UID", user.getUid());
            // The half-second sleep runs off the main thread so the splash stays responsive. The
            // token request sits in finally, so it is made even if the sleep is interrupted.
            Thread splashThread = new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // This lambda's task parameter shadows the sign-in task and holds the
                        // instance id result.
                        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
                            if (!task.isSuccessful()) {
                                Log.w(TAG, "getInstanceId failed", task.getException());
                                return;
                            }

                            InstanceIdResult token = task.getResult();
                            String tmToken = token.getToken();
                            // Each anonymous user gets a node keyed by uid, e.g. the token lands
                            // at users/<uid>/fcmToken.
                            FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/fcmToken").setValue(tmToken);
                            FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/revenueCatUserId").setValue(Purchases.getSharedInstance().getAppUserID());

                            // Manufacturer and model joined by " - ".
                            String deviceDetails = Build.MANUFACTURER + " - " + Build.MODEL;
                            FirebaseDatabase.getInstance().getReference("users/" + user.getUid() + "/userDetails").setValue(deviceDetails);

                            // Links the purchases app user id to the Firebase uid so both identify
                            // the same user.
                            Purchases.getSharedInstance().createAlias(user.getUid());

                            Log.d(TAG, "Instance token ID: " + tmToken);
                            // The menu opens only after the writes are issued, and finish removes
                            // the splash from the back stack.
                            startActivity(launchIntent);
                            finish();
                        });
                    }
                }
            };
            splashThread.start();
        } else {
            Log.w("AUTH", "signInAnonymously:failure", task.getException());
            // Without a signed-in user no data is written, but the app still continues to the
            // menu.
            startActivity(launchIntent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turned on before the layout loads, so crashes later in startup are collected.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        setContentView(R.layout.activity_splash);

        launchIntent = new Intent(Splash.this, AppMenu.class);

        // Transparent status bar; dark status bar icons from API 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Drawing the system bar background and clearing the translucent flag let the
            // transparent status bar colour take effect.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.TRANSPARENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // This call replaces the decor view's whole set of visibility flags with just the
                // light status bar flag.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }

        mAuth = FirebaseAuth.getInstance();
        // Passing this activity ties the listener to its lifecycle, so the callback is dropped
        // once the activity stops.
        mAuth.signInAnonymously().addOnCompleteListener(this, task -> onSignInComplete(task));
    }


    @Override
    public void onStart() {
        super.onStart();
        mAuth.getCurrentUser();
    }
}
