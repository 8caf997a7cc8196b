/*
 * Builds the manifest's launcher activity, then polls for the next screen up to 400 times. Each
 * pass idles the main looper, checks for a started activity and sleeps 25 ms, so the first screen
 * has about 10 s to hand over. Only the first hand-over is followed. The screen reached, or the
 * launcher itself if nothing started, is printed as a walk over its visible views, followed by the
 * latest dialog if it is still showing.
 */
package com.cynonia.hemanth.tmtimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Not a test: the README's start command. Robolectric stands for the phone: like its launcher,
 * this resolves the launcher activity from the manifest, starts it, runs the main looper (and
 * Splash's own thread) until the next screen is up, then prints that screen and any open dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the same MAIN/LAUNCHER activity from the manifest
        // that a home-screen launcher would.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = start(launch);
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                break;
            }
            // The sleep gives Splash's own thread real time to run between looper passes.
            Thread.sleep(25);
        }
        // One more idle lets the new screen run its posted work before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== Screen: " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        System.out.println("== Starting " + intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if the named component is not an Activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(View view) {
        // An invisible view is skipped together with its whole subtree, since the method returns
        // before recursing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons extend TextView, so their labels print too. An empty EditText prints its hint in
        // brackets instead.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.length() > 0) {
                System.out.println("  " + text.getClass().getSimpleName() + ": " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  EditText: [" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
