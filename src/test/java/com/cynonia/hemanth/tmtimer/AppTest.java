package com.cynonia.hemanth.tmtimer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.revenuecat.purchases.Purchases;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared set-up of the tests: each test starts like a new install, with empty stand-ins (which
 * live as long as the JVM), no ad fill and an unpaid store.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newInstall() throws Exception {
        for (Class<?> standIn : new Class<?>[]{FirebaseDatabase.class, FirebaseAuth.class, FirebaseInstanceId.class}) {
            Field instance = standIn.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        MobileAds.setFill(false);
        Purchases.setPaid(false);
    }

    /** Signs in as Splash does, and returns the new user's id. */
    static String signIn() {
        FirebaseAuth.getInstance().signInAnonymously();
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Opens AppMenu and lets its first database events run. */
    static AppMenu launchMenu() {
        AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();
        idle();
        return menu;
    }

    /** Fills AppMenu's meeting form and presses Start Meeting. */
    static void startMeeting(AppMenu menu, String name, String location) {
        ((EditText) menu.findViewById(R.id.meeting_name)).setText(name);
        ((EditText) menu.findViewById(R.id.meeting_location)).setText(location);
        menu.findViewById(R.id.start_meeting).performClick();
        idle();
    }

    /** Starts a meeting on AppMenu and opens the MeetingActivity that AppMenu asks for. */
    static MeetingActivity openNewMeeting(String name, String location) {
        AppMenu menu = launchMenu();
        startMeeting(menu, name, location);
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        idle();
        return meeting;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the open dialog and lets its listener run. */
    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /** Lays a list out on a tall screen, so that every row is bound. */
    static RecyclerView laidOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Installs an app that takes text shares, as a phone has. */
    static void installShareTarget() {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "mail";
        target.activityInfo.name = "mail.Compose";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), target);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the activity has started another one (threads may post late). */
    static Intent waitForNextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    /** The children at a path, in key order; none when nothing is stored there. */
    static List<DataSnapshot> children(String path) {
        List<DataSnapshot> children = new ArrayList<>();
        DataSnapshot all = read(path);
        if (all != null) {
            all.getChildren().forEach(children::add);
        }
        return children;
    }

    /** The data at a path, as a listener of the app would get it. */
    static DataSnapshot read(String path) {
        DataSnapshot[] snapshot = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot data) {
                snapshot[0] = data;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return snapshot[0];
    }
}
