/*
 * Drives the meeting list screen under Robolectric against meetings written to the signed-in
 * user's database node. The tests check the header count text, the order of the list cards, what
 * tapping a card opens, and deletion. Each test first seeds meetings and the count preferences,
 * then calls launch. launch builds the activity, lets pending work settle and lays out the list,
 * so that view holders can be fetched by position. Assertions then read back database paths and
 * preferences through helpers inherited from AppTest.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MeetingListActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes one in-progress meeting under meetings/<id>. startTime is appended to the same fixed
     * date and a space each time, so among seeded meetings only the time decides the order.
     */
    private static void store(DatabaseReference user, String id, String name, String startTime) {
        user.child("meetings").child(id).setValue(new Meeting(id, name, "", "2026-12-01 " + startTime, null, "IN_PROGRESS"));
    }

    private MeetingListActivity launch() {
        MeetingListActivity list = Robolectric.buildActivity(MeetingListActivity.class).setup().get();
        idle();
        // Without a layout pass the RecyclerView has no bound holders, and
        // findViewHolderForAdapterPosition would return null in the tests below.
        laidOut(list.findViewById(R.id.meeting_list));
        return list;
    }

    /**
     * Stores an int preference under the key named by a string resource, fixing the counts the
     * screen reads when it starts.
     */
    private void setCount(int key, int value) {
        SharedPreferenceHelper.setSharedPreference(context, context.getString(key), value);
    }

    @Test
    public void listsEveryMeetingWithTheRemainingCount() {
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users").child(signIn());
        // Keys in one order, start times in the other: the list follows the start times.
        store(user, "a", "Latest", "21:00:00");
        store(user, "b", "Later", "20:00:00");
        store(user, "c", "Earlier", "19:30:00");
        store(user, "d", "Earliest", "19:00:00");
        // With a count of 4, a non-Pro user is expected to see 15 - 4 = 11 meetings remaining.
        setCount(R.string.shared_pref_meeting_list_count, 4);
        MeetingListActivity list = launch();

        assertEquals("Only 11 left out of 15 limited meetings that you can create. Purchase Unlimited meetings to save/create more.",
                ((TextView) list.findViewById(R.id.meeting_list_text)).getText().toString());
        RecyclerView meetings = list.findViewById(R.id.meeting_list);
        assertEquals(4, meetings.getAdapter().getItemCount());
        MeetingViewHolder first = (MeetingViewHolder) meetings.findViewHolderForAdapterPosition(0);
        assertEquals("Earliest", first.meetingName.getText().toString());
        // The shown start time begins with the 11-character date and space, so substring(11)
        // leaves 19:00:00. The earliest start sorts first even though its key, d, was stored last.
        assertEquals("19:00:00", first.startTime.getText().toString().substring(11));
        first.cardLinearLayout.performClick();
        // Tapping a card starts the next screen with the Meeting as a serializable extra, matched
        // here by its key.
        assertEquals("d", ((Meeting) shadowOf(list).getNextStartedActivity().getSerializableExtra("meeting")).getId());
    }

    @Test
    public void proUsersSeeHowManyMeetingsTheyHave() {
        signIn();
        // With the Pro flag set, the header drops the quota text and shows the stored count, 20.
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_is_pro), true);
        setCount(R.string.shared_pref_meeting_list_count, 20);
        assertEquals("Showing 20 meeting(s)",
                ((TextView) launch().findViewById(R.id.meeting_list_text)).getText().toString());
    }

    @Test
    public void deleteRemovesTheMeetingAndItsSpeeches() {
        String uid = signIn();
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users").child(uid);
        store(user, "a", "Keep", "19:00:00");
        store(user, "bb", "Drop", "20:00:00");
        // Each pair is {speechId, meetingId}: s1 belongs to meeting a, and s2 and s3 belong to bb.
        for (String[] speech : new String[][]{{"s1", "a"}, {"s2", "bb"}, {"s3", "bb"}}) {
            user.child("speeches").child(speech[0]).setValue(new Speech(0, null, 7, speech[1], 5, "Ann", speech[0],
                    "NOT_STARTED", null, null, "Prepared Speech"));
        }
        setCount(R.string.shared_pref_meeting_list_count, 2);
        setCount(R.string.shared_pref_meeting_list_max_count, 17);
        MeetingListActivity list = launch();

        // Position 1 is Drop, because its 20:00 start sorts after Keep's 19:00. A long press asks
        // for confirmation, and the positive button deletes.
        RecyclerView meetings = list.findViewById(R.id.meeting_list);
        ((MeetingViewHolder) meetings.findViewHolderForAdapterPosition(1)).cardLinearLayout.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Keep", read("users/" + uid + "/meetings/a/meetingName").getValue());
        assertNull(read("users/" + uid + "/meetings/bb").getValue());
        assertEquals("a", read("users/" + uid + "/speeches/s1/meetingId").getValue());
        assertNull(read("users/" + uid + "/speeches/s2").getValue());
        assertNull(read("users/" + uid + "/speeches/s3").getValue());
        // Deleting one meeting removes the meeting, its two speeches and its card. It is also
        // expected to lower both the count (2 to 1) and the max count (17 to 16).
        assertEquals(1, meetings.getAdapter().getItemCount());
        assertEquals(1, SharedPreferenceHelper.getSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_count), 0));
        assertEquals(16, SharedPreferenceHelper.getSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_max_count), 0));
    }
}
