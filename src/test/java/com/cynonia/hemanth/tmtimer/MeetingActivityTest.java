/*
 * Drives MeetingActivity under Robolectric: adding speeches through its dialog, starting, editing
 * and deleting them from their cards, ending an open meeting, sharing a stopped one, and editing
 * or deleting the meeting from its menu. Speeches live under users/<uid>/speeches and point to
 * their meeting by meetingId; a test either goes through the dialog with fillSpeech or writes a
 * speech straight to the database with add, which idles so the list's listener rebinds. Cards are
 * fetched again with card after each change, because laidOut binds view holders for the current
 * data. Results are checked by reading the database back and by the toasts, snackbars and texts
 * the activity shows.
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
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MeetingActivityTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private static DatabaseReference speechesRef() {
        return FirebaseDatabase.getInstance().getReference("users/" + uid() + "/speeches");
    }

    /**
     * Every stored speech of the signed-in user, in key order, as Speech objects.
     */
    private static List<Speech> speeches() {
        List<Speech> speeches = new ArrayList<>();
        children("users/" + uid() + "/speeches").forEach(child -> speeches.add(child.getValue(Speech.class)));
        return speeches;
    }

    /** Fills the open speech dialog; type is a position in the spinner, or -1 to keep it. */
    private static void fillSpeech(String speaker, int type, int min, int max) {
        // Works on the latest dialog, so the speech dialog must already be open.
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.speaker_name)).setText(speaker);
        // The type is chosen before the pickers are set, since choosing a type fills the pickers
        // with its own limits and would overwrite them.
        if (type >= 0) {
            ((Spinner) dialog.findViewById(R.id.speech_types)).setSelection(type);
            // The spinner's selection listener runs through the main looper, so idle lets the
            // type's limits land first.
            idle();
        }
        // A min of 0 or less keeps whatever the pickers hold, and max is then ignored.
        if (min > 0) {
            ((NumberPicker) dialog.findViewById(R.id.min)).setValue(min);
            ((NumberPicker) dialog.findViewById(R.id.max)).setValue(max);
        }
        // OK either saves the speech or shows a toast and saves nothing.
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static SpeechViewHolder card(MeetingActivity meeting, int position) {
        // Lays the list out on each call, so the holder reflects the latest data.
        return (SpeechViewHolder) laidOut(meeting.findViewById(R.id.speech_list_recycler_view))
                .findViewHolderForAdapterPosition(position);
    }

    /**
     * A speech for speaker Cy with limits 1 and 3, type Evaluation and timing "02:05:450", with no
     * id or meeting yet; add fills both.
     */
    private static Speech stored(String status, int color) {
        return new Speech(color, "2026-12-01 19:10:00", 3, null, 1, "Cy", null, status, "02:05:450",
                "2026-12-01 19:08:00", "Evaluation");
    }

    private static Speech add(MeetingActivity meeting, Speech speech) {
        // push() gives a fresh key, which becomes both the node name and the speech id.
        String key = speechesRef().push().getKey();
        speech.setSpeechId(key);
        // The meeting id comes from the activity's own intent, so the speech shows in this
        // meeting's list.
        speech.setMeetingId(((Meeting) meeting.getIntent().getSerializableExtra("meeting")).getId());
        speechesRef().child(key).setValue(speech);
        // Lets the activity's database listener rebind the list before the caller reads it.
        idle();
        return speech;
    }

    @Test
    public void addStartAndListSpeeches() {
        signIn();
        // The saved default "3" preselects Prepared Speech, whose limits are 5 and 7 minutes.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_speech_type", "3").apply();
        MeetingActivity meeting = openNewMeeting("Club night", "Hall");
        assertEquals("Club night", ((TextView) meeting.findViewById(R.id.meeting_name)).getText().toString());
        // An open meeting's button reads End Meeting; a stopped one's reads Share Meeting.
        assertEquals("End Meeting", ((Button) meeting.findViewById(R.id.end_share_meeting)).getText().toString());

        meeting.findViewById(R.id.fab).performClick();
        idle();
        Spinner types = dialog().findViewById(R.id.speech_types);
        assertEquals("Prepared Speech", types.getSelectedItem().toString());
        assertEquals(5, ((NumberPicker) dialog().findViewById(R.id.min)).getValue());
        assertEquals(7, ((NumberPicker) dialog().findViewById(R.id.max)).getValue());
        // Type -1 and min 0 keep the preselected type and its limits.
        fillSpeech("Ann", -1, 0, 0);

        Speech ann = speeches().get(0);
        assertEquals("Ann", ann.getSpeakerName());
        assertEquals("Prepared Speech", ann.getType());
        assertEquals(5, ann.getMin());
        assertEquals(7, ann.getMax());
        assertEquals("NOT_STARTED", ann.getStatus());
        assertEquals(((Meeting) meeting.getIntent().getSerializableExtra("meeting")).getId(), ann.getMeetingId());
        SpeechViewHolder card = card(meeting, 0);
        // The card shows the type, then the limits as "(min-max min)".
        assertEquals("Prepared Speech (5-7 min)", card.speechType.getText().toString());
        assertEquals("Speech Not Started", card.speechStatus.getText().toString());

        // Start marks the speech IN_PROGRESS with a timestamp and opens the timer with that same
        // speech.
        card.start.performClick();
        idle();
        Speech started = speeches().get(0);
        assertEquals("IN_PROGRESS", started.getStatus());
        assertTrue(started.getStartTimestamp().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        Intent timer = shadowOf(meeting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(started.getStartTimestamp(), ((Speech) timer.getSerializableExtra("speech")).getStartTimestamp());
        // The card is fetched again to see the status text after the update.
        assertEquals("Speech in progress", card(meeting, 0).speechStatus.getText().toString());
    }

    @Test
    public void speechDialogRules() throws Exception {
        signIn();
        MeetingActivity meeting = openNewMeeting("Club night", "");
        // The default type points past the list, as after a sixth type set as default is deleted.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_speech_type", "5").apply();

        // Choosing a type fills its limits; Custom keeps what the pickers hold.
        meeting.findViewById(R.id.fab).performClick();
        idle();
        ((Spinner) dialog().findViewById(R.id.speech_types)).setSelection(2);
        idle();
        // The type at position 2 has limits 4 and 6.
        assertEquals(4, ((NumberPicker) dialog().findViewById(R.id.min)).getValue());
        assertEquals(6, ((NumberPicker) dialog().findViewById(R.id.max)).getValue());
        // Moving min above max pulls max up; moving max below min pulls min down.
        Method move = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        move.setAccessible(true);
        // Min moved to 9, above max 6, raises max to 9; then max moved to 3, below min 9, drops
        // min to 3.
        move.invoke(dialog().findViewById(R.id.min), 9, true);
        assertEquals(9, ((NumberPicker) dialog().findViewById(R.id.max)).getValue());
        move.invoke(dialog().findViewById(R.id.max), 3, true);
        assertEquals(3, ((NumberPicker) dialog().findViewById(R.id.min)).getValue());
        // Cancelling closes the dialog without saving.
        dialog().cancel();

        meeting.findViewById(R.id.fab).performClick();
        idle();
        // Position 4 is Custom; min 10 above max 5 is refused with a toast and nothing is stored.
        fillSpeech("Ann", 4, 10, 5);
        assertEquals("Minimum limit cannot be greater than Maximum limit", ShadowToast.getTextOfLatestToast());
        assertTrue(speeches().isEmpty());

        meeting.findViewById(R.id.fab).performClick();
        idle();
        // A blank speaker gets a generated name: "Speaker", two digits, an upper-case letter, two
        // lower-case letters and six digits; the custom limits 10 and 12 are kept.
        fillSpeech("", 4, 10, 12);
        Speech custom = speeches().get(0);
        assertTrue(custom.getSpeakerName().matches("Speaker\\d\\d[A-Z][a-z]{2}\\d{6}"));
        assertEquals("Custom", custom.getType());
        assertEquals(10, custom.getMin());
        assertEquals(12, custom.getMax());

        // With an empty saved type list the spinner has nothing selected, so OK is refused with a
        // toast and the speech count stays at 1.
        SharedPreferenceHelper.setSharedPreference(context, "speech_type_list", "[]");
        meeting.findViewById(R.id.fab).performClick();
        idle();
        fillSpeech("Bo", -1, 0, 0);
        assertEquals("Select a speech type", ShadowToast.getTextOfLatestToast());
        assertEquals(1, speeches().size());
    }

    @Test
    public void editAndDeleteASpeech() {
        signIn();
        MeetingActivity meeting = openNewMeeting("Club night", "");
        // Added already STOPPED, the card shows its colour strip and hides its start button.
        add(meeting, stored("STOPPED", -278483));
        SpeechViewHolder card = card(meeting, 0);
        assertEquals(View.VISIBLE, card.colorBG.getVisibility());
        assertEquals(View.GONE, card.start.getVisibility());
        // Tapping a stopped speech's card opens no timer.
        card.cardLinearLayout.performClick();
        assertNull("a stopped speech does not open", shadowOf(meeting).getNextStartedActivity());

        card.edit.performClick();
        idle();
        // The edit dialog opens with the stored name and type.
        assertEquals("Cy", ((EditText) dialog().findViewById(R.id.speaker_name)).getText().toString());
        assertEquals("Evaluation", ((Spinner) dialog().findViewById(R.id.speech_types)).getSelectedItem().toString());
        // For a stopped speech the limit pickers are disabled, so the saved min stays 1.
        assertFalse(dialog().findViewById(R.id.min).isEnabled());
        fillSpeech("Dee", -1, 0, 0);
        Speech edited = speeches().get(0);
        assertEquals("Dee", edited.getSpeakerName());
        assertEquals(1, edited.getMin());
        assertEquals("STOPPED", edited.getStatus());
        assertEquals("02:05:450", edited.getTiming());
        // Editing a stopped speech keeps its status, timing and colour; only the name changes.
        assertEquals(-278483, edited.getColor());

        // The delete button and a long press both ask first: negative keeps the speech, positive
        // deletes it and toasts the deleted speaker's name.
        card(meeting, 0).delete.performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, speeches().size());
        card(meeting, 0).cardLinearLayout.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(speeches().isEmpty());
        assertEquals("Deleted Dee", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endMeetingOnlyWhenEverySpeechHasStopped() {
        signIn();
        MeetingActivity meeting = openNewMeeting("Club night", "");
        // One speech still in progress blocks ending the meeting.
        Speech running = add(meeting, stored("IN_PROGRESS", 0));

        meeting.findViewById(R.id.end_share_meeting).performClick();
        assertEquals("One or more speeches are still in progress", ShadowToast.getTextOfLatestToast());
        // The refusal toast is centred and the meeting stays open.
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        assertFalse(meeting.isFinishing());

        // Writing only the status child flips the speech to STOPPED; idle lets the activity see it
        // before End is pressed again.
        speechesRef().child(running.getSpeechId()).child("status").setValue("STOPPED");
        idle();
        meeting.findViewById(R.id.end_share_meeting).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // The speech's meetingId, set by add, names the meeting node to read.
        Meeting ended = read("users/" + uid() + "/meetings/" + running.getMeetingId()).getValue(Meeting.class);
        assertEquals("STOPPED", ended.getMeetingStatus());
        // Ending stores STOPPED and an end time in "yyyy-MM-dd HH:mm:ss" form, then closes the
        // activity.
        assertTrue(ended.getMeetingEndTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(meeting.isFinishing());
    }

    @Test
    public void aStoppedMeetingSharesItsReportAndTakesNoSpeeches() {
        signIn();
        Meeting ended = new Meeting("m1", "Club night", "Hall", "2026-12-01 19:00:00", "2026-12-01 21:00:00", "STOPPED");
        // The meeting is stored before the activity opens, and signature_name supplies the
        // timekeeper line of the report.
        FirebaseDatabase.getInstance().getReference("users/" + uid() + "/meetings/m1").setValue(ended);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("signature_name", "Tom").apply();
        installShareTarget();
        MeetingActivity meeting = Robolectric.buildActivity(MeetingActivity.class,
                new Intent(context, MeetingActivity.class).putExtra("meeting", ended)).setup().get();
        idle();
        Speech cy = add(meeting, stored("STOPPED", -278483));

        // On a stopped meeting the add button only shows a snackbar.
        meeting.findViewById(R.id.fab).performClick();
        idle();
        assertEquals("Meeting is ended. Cannot add more speeches",
                ((TextView) meeting.findViewById(R.id.snackbar_text)).getText().toString());

        Button share = meeting.findViewById(R.id.end_share_meeting);
        assertEquals("Share Meeting", share.getText().toString());
        share.performClick();
        Intent chooser = shadowOf(meeting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, and that intent's text is the
        // report.
        Intent report = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The report is a header with the meeting's start date as two-digit day, short month and
        // two-digit year, then the meeting's toString, each speech's toString and the Timekeeper
        // signature, joined by the line breaks shown.
        assertEquals("TM Meeting Time Report (01-Dec-26)\n\n" + ended + "\n\n" + cy + "\nTimekeeper\nTom\n",
                report.getStringExtra(Intent.EXTRA_TEXT));
        // The stored colour value is written in the report as a colour name, here Yellow.
        assertTrue(cy.toString().contains("Color: Yellow"));
    }

    @Test
    public void menuEditsAndDeletesTheMeeting() {
        String uid = signIn();
        // A maximum of 16 lets the test see deleting the meeting give one slot back, returning it
        // to 15.
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_max_count), 16);
        MeetingActivity meeting = openNewMeeting("Club night", "Hall");
        String id = ((Meeting) meeting.getIntent().getSerializableExtra("meeting")).getId();
        add(meeting, stored("NOT_STARTED", 0));

        shadowOf(meeting).clickMenuItem(R.id.action_edit_meeting);
        idle();
        ((EditText) dialog().findViewById(R.id.meeting_name)).setText("");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Meeting name cannot be blank", ShadowToast.getTextOfLatestToast());
        assertEquals("Club night", read("users/" + uid + "/meetings/" + id + "/meetingName").getValue());

        shadowOf(meeting).clickMenuItem(R.id.action_edit_meeting);
        idle();
        ((EditText) dialog().findViewById(R.id.meeting_name)).setText("Gala");
        ((EditText) dialog().findViewById(R.id.meeting_location)).setText("");
        // A blank location is saved as an empty string, the status is kept, and the header hides
        // the location view.
        press(DialogInterface.BUTTON_POSITIVE);
        Meeting saved = read("users/" + uid + "/meetings/" + id).getValue(Meeting.class);
        assertEquals("Gala", saved.getMeetingName());
        assertEquals("", saved.getLocation());
        assertEquals("IN_PROGRESS", saved.getMeetingStatus());
        assertEquals("Gala", ((TextView) meeting.findViewById(R.id.meeting_name)).getText().toString());
        assertEquals(View.GONE, meeting.findViewById(R.id.meeting_location).getVisibility());

        shadowOf(meeting).clickMenuItem(R.id.action_delete_meeting);
        idle();
        // Confirming removes the meeting and its speeches, lowers the count from 1 to 0 and the
        // maximum from 16 to 15, then closes the activity.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("users/" + uid + "/meetings/" + id).getValue());
        assertTrue(speeches().isEmpty());
        // A default of -9 makes an unset preference fail the check instead of passing it.
        assertEquals(0, SharedPreferenceHelper.getSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_count), -9));
        assertEquals(15, SharedPreferenceHelper.getSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_max_count), -9));
        assertTrue(meeting.isFinishing());
    }
}
