/*
 * Checks, under Robolectric, when interstitial ads appear and what follows them, that AppMenu
 * offers no update flow, and how the messaging service stores its token and reacts to messages.
 * The ad outcome is read back from log lines under the "TAG" tag, so each test asserts on the
 * exact messages the app logs, not on views. Ad fill is switched on per test with
 * MobileAds.setFill, and AppTest resets fill, the database and sign-in before every test.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class AdsUpdatePushTest extends AppTest {

    /**
     * Returns only the message texts for one tag, in logging order, so assertions can call
     * contains on plain strings.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void interstitialsShowForFreeUsersOnlyWhenAnAdFills() {
        signIn();
        AppMenu unfilled = launchMenu();
        // With no fill, the tap on hey_msg logs both the failed load and the skipped show.
        unfilled.findViewById(R.id.hey_msg).performClick();
        assertTrue(logs("TAG").contains("No fill."));
        assertTrue(logs("TAG").contains("The interstitial wasn't loaded yet."));

        // Fill only matters for ads loaded after this call, so a new AppMenu is launched to load a
        // filled ad.
        MobileAds.setFill(true);
        AppMenu filled = launchMenu();
        filled.findViewById(R.id.hey_msg).performClick();
        assertTrue(logs("TAG").contains("The ad was shown."));
        assertTrue(logs("TAG").contains("The ad was dismissed."));

        // The ad-free flag is saved before launch so that the new menu reads it.
        SharedPreferenceHelper.setSharedPreference(RuntimeEnvironment.getApplication(), "is_ad_free", true);
        AppMenu adFree = launchMenu();
        // Logs from earlier menus and from this launch are dropped here, so the empty check covers
        // the click alone.
        ShadowLog.clear();
        adFree.findViewById(R.id.hey_msg).performClick();
        assertTrue(logs("TAG").isEmpty());
    }

    @Test
    public void meetingListShowsTheInterstitialOnLongPress() {
        String uid = signIn();
        // The meeting is written before the list opens, so its first row exists once idle() has
        // run.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/meetings/m1")
                .setValue(new Meeting("m1", "Club night", "", "2026-12-01 19:00:00", null, "IN_PROGRESS"));
        MobileAds.setFill(true);
        MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
        idle();
        // laidOut binds every row, so position 0 has a view holder to long-press.
        laidOut(list.findViewById(R.id.meeting_list)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_linear_layout).performLongClick();
        assertTrue(logs("TAG").contains("The ad was shown."));
    }

    @Test
    public void aStoppedMeetingSharesFromTheShownInterstitial() {
        signIn();
        Application app = RuntimeEnvironment.getApplication();
        installShareTarget();
        MobileAds.setFill(true);
        Meeting ended = new Meeting("m1", "Club night", "", "2026-12-01 19:00:00", "2026-12-01 21:00:00", "STOPPED");
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(app, MeetingActivity.class).putExtra("meeting", ended)).setup().get();
        idle();
        // Sharing a stopped meeting shows the ad first and still ends in a share chooser.
        shadowOf(meeting).clickMenuItem(R.id.action_share_meeting);
        assertTrue(logs("TAG").contains("The ad was shown."));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(meeting).getNextStartedActivity().getAction());
    }

    @Test
    public void noUpdateIsOfferedAndTheMenuKeepsWorking() {
        signIn();
        AppMenu menu = launchMenu();
        // Nothing started for result at launch means no update flow was offered.
        assertNull(shadowOf(menu).getNextStartedActivityForResult());
        menu.findViewById(R.id.choose_template).performClick();
        assertEquals(TemplateListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isFinishing());
    }

    @Test
    public void pushStoresTheTokenAndADataMessageRunsTheJob() {
        String uid = signIn();
        Application app = RuntimeEnvironment.getApplication();
        MyFirebaseMessagingService messaging = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        messaging.onNewToken("token-2");
        // idle lets the token write finish before it is read back.
        idle();
        assertEquals("token-2", read("users/" + uid + "/fcmToken").getValue());

        // A message with an empty data map starts no service; one with a "kind" entry starts
        // MyJobService carrying the tag extra.
        messaging.onMessageReceived(new RemoteMessage("sender", Collections.emptyMap(), "Hello"));
        assertNull(shadowOf(app).getNextStartedService());

        messaging.onMessageReceived(new RemoteMessage("sender", Collections.singletonMap("kind", "sync"), null));
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        assertEquals("my-job-tag", job.getStringExtra("tag"));
        // startCommand(0, 1) passes flags 0 and start id 1, running the job as the system would.
        Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1);
        assertTrue(logs("MyJobService").contains("Performing long running task in scheduled job"));
        // The first log line under the job's tag must be at debug level.
        assertEquals(Log.DEBUG, ShadowLog.getLogsForTag("MyJobService").get(0).type);
    }
}
