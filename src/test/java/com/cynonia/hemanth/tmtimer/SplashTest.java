/*
 * Launches the Splash activity under Robolectric and waits, through the inherited
 * waitForNextActivity, for the screen it hands over to. The first test checks that a launch signs
 * a user in and stores the messaging token, the purchases user id and the device model under
 * users/<uid>. It also checks that the splash finishes and AppMenu opens. The second test shows
 * that a repeated launch keeps the same signed-in user and its meetings.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

    @Test
    public void launchSignsInWritesTheUserAndOpensAppMenu() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // Read before the wait, so the stored revenueCatUserId can be compared with the purchases
        // id as it stood at launch, before it is linked to the signed-in user.
        String revenueCatUserId = Purchases.getSharedInstance().getAppUserID();

        Intent next = waitForNextActivity(splash);

        assertNotNull("AppMenu opened", next);
        assertEquals(AppMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        DataSnapshot saved = read("users/" + user.getUid());
        assertFalse(saved.child("fcmToken").getValue(String.class).isEmpty());
        assertEquals(revenueCatUserId, saved.child("revenueCatUserId").getValue());
        // userDetails joins manufacturer and model with a dash between spaces.
        assertEquals(Build.MANUFACTURER + " - " + Build.MODEL, saved.child("userDetails").getValue());
        // The purchases user is linked to the signed-in user.
        assertEquals(user.getUid(), Purchases.getSharedInstance().getAppUserID());
    }

    @Test
    public void aSecondLaunchKeepsTheUserAndItsMeetings() throws Exception {
        waitForNextActivity(Robolectric.buildActivity(Splash.class).setup().get());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Two meetings are created between the launches, Monday club first.
        openNewMeeting("Monday club", "");
        openNewMeeting("Friday club", "");

        waitForNextActivity(Robolectric.buildActivity(Splash.class).setup().get());

        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
        AppMenu menu = launchMenu();
        RecyclerView recent = laidOut(menu.findViewById(R.id.recent_meeting_list));
        assertEquals(2, recent.getAdapter().getItemCount());
        // After the second launch the recent list still holds both meetings, with Friday club,
        // created second, at position 1.
        assertEquals("Friday club", ((MeetingViewHolder) recent.findViewHolderForAdapterPosition(1)).meetingName.getText().toString());
    }
}
