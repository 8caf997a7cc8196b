/*
 * Runs MainActivity, the speech timer, on speeches read from the database, and checks its screen
 * text, colour bands, tones, vibration, the millisecond setting and its cancel, back, hide and
 * stop buttons. The timer counts on its own thread and posts to the main looper, so tests poll
 * with waitFor, which sleeps and idles until the shown time matches. Speeches are written with a
 * start time a set number of seconds in the past, so the timer opens already that far in. Every
 * timer opened is kept in a field so its thread can be interrupted after the test.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

public class MainActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity timer;

    /**
     * Runs after each test and interrupts the last timer's thread, which otherwise keeps counting
     * into later tests.
     */
    @After
    public void stopTimerThread() {
        if (timer != null) {
            timer.timerThread.interrupt();
        }
    }

    /** A stored speech of 1-3 minutes that started the given number of seconds ago. */
    private static Speech speech(int secondsAgo) {
        // Reuses the signed-in user when there is one, so repeated calls in one test write under
        // the same user.
        String uid = FirebaseAuth.getInstance().getCurrentUser() == null ? signIn()
                : FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A fixed locale gives the start text the same form on any device.
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
        // Always id s1 in meeting m1 with limits 1 and 3, so a second call overwrites the first.
        Speech speech = new Speech(0, null, 3, "m1", 1, "Ann", "s1", "IN_PROGRESS", null, start, "Evaluation");
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/speeches/s1").setValue(speech);
        return speech;
    }

    private MainActivity open(Intent intent) {
        // Kept in the field so stopTimerThread can interrupt its thread.
        timer = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return timer;
    }

    private MainActivity open(Speech speech) {
        return open(new Intent(context, MainActivity.class).putExtra("speech", speech));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Waits up to 200 rounds of 20 ms, about 4 seconds, idling after each sleep so what the
        // timer thread posted is applied; the final assert fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String time(MainActivity timer) {
        return ((TextView) timer.findViewById(R.id.time)).getText().toString();
    }

    private static int background(MainActivity timer) {
        // The container's background colour, 0 before any band is reached.
        return ((ColorDrawable) timer.findViewById(R.id.container).getBackground()).getColor();
    }

    @Test
    public void timeASpeechStartedFromItsMeetingAndStopIt() throws Exception {
        signIn();
        // The speech dialog is confirmed with nothing filled, so the speaker name is blank and the
        // preselected type applies.
        MeetingActivity meeting = openNewMeeting("Club night", "");
        meeting.findViewById(R.id.fab).performClick();
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        meeting.findViewById(R.id.start_view).performClick();
        MainActivity timer = open(shadowOf(meeting).getNextStartedActivity());
        Speech speech = (Speech) timer.getIntent().getSerializableExtra("speech");

        assertEquals(speech.getSpeakerName() + "'s Speech", ((TextView) timer.findViewById(R.id.speaker)).getText().toString());
        // With no default type saved, the type preselected in the dialog is Table Topics with 1-2
        // minutes.
        assertEquals("Table Topics (1 - 2 min)", ((TextView) timer.findViewById(R.id.timing)).getText().toString());
        // While running, time shows as "mm:ss.SSS" with a dot; the wait also needs it to have
        // moved off zero.
        waitFor(() -> time(timer).matches("00:0\\d\\.\\d{3}") && !time(timer).equals("00:00.000"));

        timer.findViewById(R.id.stop).performClick();
        idle();
        Speech stopped = read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/speeches/"
                + speech.getSpeechId()).getValue(Speech.class);
        assertEquals("STOPPED", stopped.getStatus());
        // The saved timing uses a colon before the milliseconds, unlike the dot shown while
        // running.
        assertTrue(stopped.getTiming().matches("00:0\\d:\\d{3}"));
        // Stopped under the 1-minute minimum, the speech keeps colour 0.
        assertEquals(0, stopped.getColor());
        assertEquals(speech.getStartTimestamp(), stopped.getStartTimestamp());
        assertTrue(stopped.getEndTimestamp().compareTo(speech.getStartTimestamp()) >= 0);
        // The blank speaker name was replaced by one starting with "Speaker".
        assertEquals("Speaker", stopped.getSpeakerName().substring(0, 7));
        assertTrue(timer.isFinishing());
    }

    @Test
    public void bandsChangeColourAtMinMiddleAndMaxWithToneAndVibration() throws Exception {
        List<DataSource> tones = new ArrayList<>();
        // Each MediaPlayer data source set is recorded as one played tone, each reported as 500 ms
        // long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            tones.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        // Vibration on, beep for green and yellow and none for red, so red vibrates but plays no
        // tone.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_vibration", true)
                .putString("haptic_tone_green", "beep").putString("haptic_tone_yellow", "beep")
                .putString("haptic_tone_red", "none").apply();
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Each row holds seconds elapsed, expected background, expected vibration in ms and tones
        // played. For the 1-3 minute speech: 30 s is under the minimum, no colour; 90 s passes the
        // 1-minute minimum, green, 500 ms, one beep; 150 s passes the 2-minute midpoint, yellow,
        // 1000 ms, one beep; 200 s passes the 3-minute maximum, red, 1500 ms, no tone since red is
        // set to none.
        int[][] bands = {{30, 0, 0, 0}, {90, Color.parseColor("#388E3C"), 500, 1}, {150, Color.parseColor("#FBC02D"), 1000, 1},
                {200, Color.parseColor("#D32F2F"), 1500, 0}};
        for (int[] band : bands) {
            tones.clear();
            MainActivity timer = open(speech(band[0]));
            // band[0] / 60 gives the expected minute: 90 s gives "01:" and 200 s gives "03:".
            waitFor(() -> time(timer).startsWith("0" + band[0] / 60 + ":"));
            assertEquals(band[1], background(timer));
            // Status bar and vibration are checked only once a band has a colour.
            if (band[1] != 0) {
                assertEquals(band[1], timer.getWindow().getStatusBarColor());
                // getMilliseconds reports the length of the last vibration.
                assertEquals(band[2], shadowOf(vibrator).getMilliseconds());
            }
            assertEquals("tones played", band[3], tones.size());
            // Back and interrupt end this timer before the next row opens one, since the field
            // keeps only the latest.
            timer.findViewById(R.id.back).performClick();
            timer.timerThread.interrupt();
        }
    }

    @Test
    public void millisecondsFollowTheSetting() throws Exception {
        // With enable_ms off the time shows "mm:ss" only, so 65 s in it reads "01:05" or a little
        // later.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_ms", false).apply();
        MainActivity timer = open(speech(65));
        waitFor(() -> time(timer).matches("01:0\\d"));
    }

    @Test
    public void cancelDeletesTheSpeechAfterAConfirm() {
        Speech speech = speech(10);
        MainActivity timer = open(speech);
        timer.findViewById(R.id.cancel).performClick();
        // Negative keeps the speech, seen by its speaker name still being stored.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ann", read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/speeches/s1/speakerName").getValue());
        timer.findViewById(R.id.cancel).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Positive deletes the whole speech node and closes the timer.
        assertNull(read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/speeches/s1").getValue());
        assertTrue(timer.isFinishing());
    }

    @Test
    public void backLeavesUnsavedAndHideTogglesTheControls() throws Exception {
        MainActivity timer = open(speech(10));
        Button hide = timer.findViewById(R.id.hide);
        hide.performClick();
        // Hide makes the time and stop button invisible and relabels itself SHOW; a second press
        // restores them and the HIDE label.
        assertEquals("SHOW", hide.getText().toString());
        assertEquals(View.INVISIBLE, timer.findViewById(R.id.time).getVisibility());
        assertEquals(View.INVISIBLE, timer.findViewById(R.id.stop).getVisibility());
        hide.performClick();
        assertEquals("HIDE", hide.getText().toString());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.time).getVisibility());

        timer.findViewById(R.id.back).performClick();
        idle();
        assertTrue(timer.isFinishing());
        // Leaving by back writes nothing, so the status stays IN_PROGRESS.
        assertEquals("IN_PROGRESS", read("users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/speeches/s1/status").getValue());

        // The system back, and the destroy that follows, end the timer thread too.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("speech", speech(10))).setup();
        // Reassigned so the after-test interrupt reaches this timer too.
        timer = controller.get();
        timer.onBackPressed();
        controller.pause().stop().destroy();
        // Waits up to 2 s for the thread to end after the activity is destroyed, without
        // interrupting it first.
        timer.timerThread.join(2000);
        assertFalse(timer.timerThread.isAlive());
    }
}
