/*
 * Drives AppMenu under Robolectric: the what's-new dialog, starting meetings and the free-user
 * limit, the recent-meetings list and deleting from it, and the view-all button. Each test signs
 * in anonymously, launches the menu and reads results back from the database and from integer
 * preferences keyed by string resources. The meeting count and its maximum move together: starting
 * a meeting raises the count, a watched reward raises the maximum above its base of 15, and
 * deleting lowers both, but never the maximum below 15.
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
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class AppMenuTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * All stored meeting snapshots of a user, in key order; empty when the user has none.
     */
    private static List<DataSnapshot> meetings(String uid) {
        return children("users/" + uid + "/meetings");
    }

    /**
     * Reads an integer preference keyed by the string resource, returning defaultValue when it is
     * unset.
     */
    private int count(int key, int defaultValue) {
        return SharedPreferenceHelper.getSharedPreference(context, context.getString(key), defaultValue);
    }

    @Test
    public void whatsNewShowsOnEveryLaunchUntilOkIsPressed() {
        signIn();
        launchMenu();
        // Dismissing the dialog does not count as seen, so the next launch shows a new one.
        AlertDialog first = dialog();
        assertTrue(first.isShowing());
        first.dismiss();
        launchMenu();
        AlertDialog second = dialog();
        assertTrue("shown again: OK was not pressed", second != first && second.isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        launchMenu();
        // After OK no newer dialog exists: the latest is still the one from the previous launch.
        assertTrue("not shown after OK", ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void startMeetingStoresItCountsItAndOpensIt() {
        String uid = signIn();
        AppMenu menu = launchMenu();

        // A blank name is refused with a toast and nothing is stored, while a blank location is
        // accepted and stored as an empty string.
        startMeeting(menu, "", "Hall");
        assertEquals("You did not enter a meeting name", ShadowToast.getTextOfLatestToast());
        assertTrue(meetings(uid).isEmpty());

        startMeeting(menu, "Club night", "");
        List<DataSnapshot> stored = meetings(uid);
        assertEquals(1, stored.size());
        Meeting meeting = stored.get(0).getValue(Meeting.class);
        // The stored meeting's id equals its database key, so later reads and deletes can use
        // either.
        assertEquals(stored.get(0).getKey(), meeting.getId());
        assertEquals("Club night", meeting.getMeetingName());
        assertEquals("", meeting.getLocation());
        assertEquals("IN_PROGRESS", meeting.getMeetingStatus());
        // The start time is saved as "yyyy-MM-dd HH:mm:ss" text.
        assertTrue(meeting.getMeetingStartTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // Starting a meeting raises the saved count from 0 to 1.
        assertEquals(1, count(R.string.shared_pref_meeting_list_count, 0));
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), opened.getComponent().getClassName());
        // The opened MeetingActivity receives the same meeting, by id, as a serializable extra.
        assertEquals(meeting.getId(), ((Meeting) opened.getSerializableExtra("meeting")).getId());
    }

    @Test
    public void atTheLimitAFreeUserGetsWatchAndTheRewardAddsASlot() {
        String uid = signIn();
        // With no saved maximum, a count of 15 already meets the limit of 15 that the snackbar
        // names.
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_count), 15);
        MobileAds.setFill(true);
        AppMenu menu = launchMenu();

        startMeeting(menu, "One too many", "");
        // At the limit no meeting is stored; a snackbar offers a rewarded video instead.
        assertTrue(meetings(uid).isEmpty());
        assertEquals("Meeting count limit (15) reached. Watch Video to create an extra meeting.",
                ((TextView) menu.findViewById(R.id.snackbar_text)).getText().toString());
        // With fill on, the snackbar action shows the reward, which raises the maximum from 15 to
        // 16, so the next start succeeds.
        menu.findViewById(R.id.snackbar_action).performClick();
        idle();
        assertEquals(16, count(R.string.shared_pref_meeting_list_max_count, 15));

        startMeeting(menu, "One more", "");
        assertEquals(1, meetings(uid).size());
    }

    @Test
    public void unlimitedMeetingsLiftTheLimit() {
        String uid = signIn();
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_count), 15);
        // With the unlimited flag set, a count of 15 no longer blocks a sixteenth meeting.
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_is_unlimited_meetings), true);
        startMeeting(launchMenu(), "Sixteenth", "");
        assertEquals(1, meetings(uid).size());
    }

    @Test
    public void recentMeetingsShowTheNewestThreeNewestOnTop() {
        signIn();
        AppMenu menu = launchMenu();
        // Four meetings are started, the last without a location, so the list must drop the oldest
        // and hide an empty location.
        for (String name : new String[]{"First", "Second", "Third", "Fourth"}) {
            startMeeting(menu, name, name.equals("Fourth") ? "" : "Room " + name);
        }
        RecyclerView recent = laidOut(menu.findViewById(R.id.recent_meeting_list));
        // Only the newest three are listed: Second, Third and Fourth.
        assertEquals(3, recent.getAdapter().getItemCount());
        MeetingViewHolder top = (MeetingViewHolder) recent.findViewHolderForAdapterPosition(2);
        MeetingViewHolder bottom = (MeetingViewHolder) recent.findViewHolderForAdapterPosition(0);
        assertEquals("Fourth", top.meetingName.getText().toString());
        assertEquals(View.GONE, top.meetingLocation.getVisibility());
        assertEquals("Meeting in progress", top.meetingStatus.getText().toString());
        assertEquals("Second", bottom.meetingName.getText().toString());
        assertEquals("Room Second", bottom.meetingLocation.getText().toString());
        assertTrue(top.itemView.getTop() < bottom.itemView.getTop());

        // Tapping a card opens that meeting in MeetingActivity.
        top.cardLinearLayout.performClick();
        Intent opened = shadowOf(menu).getNextStartedActivity();
        assertEquals("Fourth", ((Meeting) opened.getSerializableExtra("meeting")).getMeetingName());
    }

    @Test
    public void deletingARecentMeetingAsksThenGivesTheSlotBack() {
        String uid = signIn();
        AppMenu menu = launchMenu();
        startMeeting(menu, "Keep", "");
        startMeeting(menu, "Drop", "");
        // A maximum of 16 stands for one earned reward, so the test can see it given back.
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_max_count), 16);
        RecyclerView recent = laidOut(menu.findViewById(R.id.recent_meeting_list));
        // Position 1 is "Drop", the newer of the two.
        MeetingViewHolder drop = (MeetingViewHolder) recent.findViewHolderForAdapterPosition(1);

        drop.cardLinearLayout.performLongClick();
        // Cancelling the confirm keeps both meetings.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, meetings(uid).size());

        drop.cardLinearLayout.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        List<DataSnapshot> left = meetings(uid);
        assertEquals(1, left.size());
        assertEquals("Keep", left.get(0).getValue(Meeting.class).getMeetingName());
        // A confirmed delete lowers the count to 1 and the maximum from 16 to 15.
        assertEquals(1, count(R.string.shared_pref_meeting_list_count, 0));
        assertEquals(15, count(R.string.shared_pref_meeting_list_max_count, 15));

        // The base of 15 is never taken back.
        ((MeetingViewHolder) recent.findViewHolderForAdapterPosition(0)).cardLinearLayout.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(meetings(uid).isEmpty());
        // Deleting the last meeting brings the count to 0 while the maximum stays at 15.
        assertEquals(0, count(R.string.shared_pref_meeting_list_count, 0));
        assertEquals(15, count(R.string.shared_pref_meeting_list_max_count, 15));
    }

    @Test
    public void viewAllMeetingsNeedsAMeeting() {
        signIn();
        AppMenu menu = launchMenu();
        menu.findViewById(R.id.view_all_meetings).performClick();
        // With no meetings the button only shows a toast and opens nothing.
        assertEquals("No meetings to View", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        startMeeting(menu, "Club night", "");
        // Drains the MeetingActivity start left by startMeeting, so the next read sees only the
        // list activity.
        shadowOf(menu).getNextStartedActivity();
        menu.findViewById(R.id.view_all_meetings).performClick();
        assertEquals(MeetingListActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // The menu stays open under the list.
        assertFalse(menu.isFinishing());
    }
}
