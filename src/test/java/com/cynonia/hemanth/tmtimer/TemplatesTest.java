/*
 * Exercises the template list, the speech-type list and the single-template screen under
 * Robolectric. Fixtures are written straight to users/<uid>/templates, split into meetingTemplates
 * and speechTemplates, and each speech template is linked back to its meeting template by id.
 * Speech types live as a Gson JSON list in the speech_type_list preference. Every test sets uid
 * from signIn first, because templates() builds its path from it, and many set the Pro flag so
 * gated actions go ahead without the ad dialog. openNewTemplate creates a template through the
 * list, then builds the MeetingTemplateActivity the list tried to start.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class TemplatesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by each test from signIn. templates() and the path strings read it, so it must be set
     * before any store or read.
     */
    private String uid;

    private DatabaseReference templates() {
        return FirebaseDatabase.getInstance().getReference("users/" + uid + "/templates");
    }

    private void pro() {
        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_is_pro), true);
    }

    private TemplateListActivity launch() {
        TemplateListActivity list = Robolectric.buildActivity(TemplateListActivity.class).setup().get();
        idle();
        return list;
    }

    private void storeTemplate(String id, String name, String... speakers) {
        // The meeting template always gets location Hall. Each speaker gets a speech template
        // keyed <templateId>-<speaker>, with a min of 5 and the type Prepared Speech.
        templates().child("meetingTemplates").child(id).setValue(new MeetingTemplate(id, "Hall", name));
        for (String speaker : speakers) {
            String key = id + "-" + speaker;
            templates().child("speechTemplates").child(key).setValue(new SpeechTemplate(7, id, 5, speaker, key, null, "Prepared Speech"));
        }
    }

    /**
     * Parses the stored speech types back from JSON. If nothing is stored, the empty default makes
     * Gson return null.
     */
    private List<SpeechType> storedTypes() {
        return new Gson().fromJson(SharedPreferenceHelper.getSharedPreference(context, "speech_type_list", ""),
                new TypeToken<List<SpeechType>>() {
                }.getType());
    }

    /** Creates a template as a Pro user and opens the template screen that the list asks for. */
    private MeetingTemplateActivity openNewTemplate(String name) {
        pro();
        TemplateListActivity list = launch();
        ((EditText) list.findViewById(R.id.meeting_template_name)).setText(name);
        list.findViewById(R.id.create_template).performClick();
        // The intent the list tried to start is fed into a real MeetingTemplateActivity, so the
        // screen receives the created template as its extra.
        MeetingTemplateActivity screen = Robolectric.buildActivity(MeetingTemplateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    @Test
    public void createATemplateNeedsANameAndProOrAWatchedAd() {
        uid = signIn();
        MobileAds.setFill(true);
        TemplateListActivity list = launch();
        // With no name, a toast refuses the create before any Pro check.
        list.findViewById(R.id.create_template).performClick();
        assertEquals("You did not enter a template name", ShadowToast.getTextOfLatestToast());

        ((EditText) list.findViewById(R.id.meeting_template_name)).setText("Weekly");
        list.findViewById(R.id.create_template).performClick();
        idle();
        assertEquals("To use this feature, you must either purchase Pro Version or watch an ad completely.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // The positive button opens purchases and creates nothing, so the templates node stays
        // empty.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PurchasesActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertNull(read("users/" + uid + "/templates").getValue());

        list.findViewById(R.id.create_template).performClick();
        idle();
        // With ad fill on, the neutral button creates the template with an empty location and
        // opens it with the template as an extra.
        press(DialogInterface.BUTTON_NEUTRAL);
        MeetingTemplate created = children("users/" + uid + "/templates/meetingTemplates").get(0).getValue(MeetingTemplate.class);
        assertEquals("Weekly", created.getMeetingTemplateName());
        assertEquals("", created.getMeetingTemplateLocation());
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(MeetingTemplateActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(created.getMeetingTemplateId(), ((MeetingTemplate) opened.getSerializableExtra("meetingTemplate")).getMeetingTemplateId());
    }

    @Test
    public void startAMeetingFromATemplateCopiesItsSpeeches() {
        uid = signIn();
        pro();
        storeTemplate("t1", "Weekly", "Ann", "Bob");
        storeTemplate("t2", "Contest", "Cy");
        TemplateListActivity list = launch();
        RecyclerView cards = laidOut(list.findViewById(R.id.template_meeting_list));
        // Contest comes first in the list, so Weekly sits at position 1.
        MeetingTemplateViewHolder weekly = (MeetingTemplateViewHolder) cards.findViewHolderForAdapterPosition(1);
        assertEquals("Weekly", weekly.meetingTemplateName.getText().toString());

        // As Pro, starting a template copies it into a new in-progress meeting with Weekly's name
        // and Hall location. It also adds one NOT_STARTED speech per speech template, each with
        // min 5 and keyed by its own speechId. The meeting count rises to 1, and the new meeting's
        // screen is opened.
        weekly.meetingTemplateStart.performClick();
        idle();
        Meeting meeting = children("users/" + uid + "/meetings").get(0).getValue(Meeting.class);
        assertEquals("Weekly", meeting.getMeetingName());
        assertEquals("Hall", meeting.getLocation());
        assertEquals("IN_PROGRESS", meeting.getMeetingStatus());
        List<DataSnapshot> speeches = children("users/" + uid + "/speeches");
        assertEquals(2, speeches.size());
        for (DataSnapshot snapshot : speeches) {
            Speech speech = snapshot.getValue(Speech.class);
            assertEquals(meeting.getId(), speech.getMeetingId());
            assertEquals(snapshot.getKey(), speech.getSpeechId());
            assertEquals("NOT_STARTED", speech.getStatus());
            assertEquals(5, speech.getMin());
        }
        assertEquals(1, SharedPreferenceHelper.getSharedPreference(context, context.getString(R.string.shared_pref_meeting_list_count), 0));
        assertEquals(meeting.getId(), ((Meeting) shadowOf(list).getNextStartedActivity().getSerializableExtra("meeting")).getId());
    }

    @Test
    public void editOpensAndDeleteRemovesATemplateWithItsSpeeches() {
        uid = signIn();
        storeTemplate("t1", "Weekly", "Ann", "Bob");
        storeTemplate("t2", "Contest", "Cy");
        TemplateListActivity list = launch();
        RecyclerView cards = laidOut(list.findViewById(R.id.template_meeting_list));
        MeetingTemplateViewHolder weekly = (MeetingTemplateViewHolder) cards.findViewHolderForAdapterPosition(1);
        // Edit opens the template screen with the template itself, id t1, as the extra.
        weekly.meetingTemplateEdit.performClick();
        assertEquals("t1", ((MeetingTemplate) shadowOf(list).getNextStartedActivity().getSerializableExtra("meetingTemplate")).getMeetingTemplateId());

        // Without Pro, start shows the gate dialog with a Watch Ad neutral button. The dialog is
        // dismissed so that delete can be tested next.
        weekly.meetingTemplateStart.performClick();
        idle();
        assertEquals("Watch Ad", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog().dismiss();

        // Delete, once confirmed, removes t1 and both of its speech templates, leaving only Cy's
        // under t2, and drops its card.
        weekly.meetingTemplateDelete.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("users/" + uid + "/templates/meetingTemplates/t1").getValue());
        List<DataSnapshot> left = children("users/" + uid + "/templates/speechTemplates");
        assertEquals(1, left.size());
        assertEquals("Cy", left.get(0).getValue(SpeechTemplate.class).getSpeakerName());
        assertEquals(1, cards.getAdapter().getItemCount());
    }

    @Test
    public void speechTypesAreListedDeletedAndAdded() {
        uid = signIn();
        pro();
        TemplateListActivity list = launch();
        RecyclerView types = laidOut(list.findViewById(R.id.speech_type_list));
        // The default list has five types, with Table Topics first and a 2 min max.
        assertEquals(5, types.getAdapter().getItemCount());
        SpeechTypesAdapter.CustomViewHolder first = (SpeechTypesAdapter.CustomViewHolder) types.findViewHolderForAdapterPosition(0);
        assertEquals("Table Topics", first.name.getText().toString());
        assertEquals("2 min", first.max.getText().toString());

        list.findViewById(R.id.add_speech_type).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.speech_type_name)).setText("Debate");
        ((NumberPicker) dialog().findViewById(R.id.min_picker)).setValue(3);
        ((NumberPicker) dialog().findViewById(R.id.max_picker)).setValue(4);
        // The new type is appended after the five defaults, at index 5, with the picker's max of
        // 4.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Debate", storedTypes().get(5).getName());
        assertEquals(4, storedTypes().get(5).getMax());

        // Six deletes at position 0 empty the six-item list, with a layout before each delete so a
        // holder exists. Once the list is empty, the defaults come back with a toast, Custom last
        // at index 4.
        for (int i = 0; i < 6; i++) {
            laidOut(types);
            ((SpeechTypesAdapter.CustomViewHolder) types.findViewHolderForAdapterPosition(0)).delete.performClick();
        }
        assertEquals("Speech list emptied, hence added the default list.", ShadowToast.getTextOfLatestToast());
        assertEquals(5, storedTypes().size());
        assertEquals("Custom", storedTypes().get(4).getName());
    }

    @Test
    public void speechTypeDialogRefusesBadInput() {
        uid = signIn();
        pro();
        TemplateListActivity list = launch();
        // Each case is {name, min, max, expected toast}: a blank name, the reserved placeholder
        // name, and a min greater than the max.
        String[][] cases = {{"", "1", "2", "Please enter speech type"},
                {"Select Type of Speech", "1", "2", "Cannot use the name 'Select a speech type'"},
                {"Debate", "5", "4", "Minimum limit cannot be greater than Maximum limit"}};
        for (String[] input : cases) {
            list.findViewById(R.id.add_speech_type).performClick();
            idle();
            ((EditText) dialog().findViewById(R.id.speech_type_name)).setText(input[0]);
            ((NumberPicker) dialog().findViewById(R.id.min_picker)).setValue(Integer.parseInt(input[1]));
            ((NumberPicker) dialog().findViewById(R.id.max_picker)).setValue(Integer.parseInt(input[2]));
            press(DialogInterface.BUTTON_POSITIVE);
            assertEquals(input[3], ShadowToast.getTextOfLatestToast());
        }
        // None of the refused inputs was stored, so the five defaults remain.
        assertEquals(5, storedTypes().size());
    }

    @Test
    public void templateScreenAddsEditsAndDeletesSpeechTemplates() {
        uid = signIn();
        MeetingTemplateActivity screen = openNewTemplate("Weekly");
        String id = ((MeetingTemplate) screen.getIntent().getSerializableExtra("meetingTemplate")).getMeetingTemplateId();
        assertEquals("Weekly", ((TextView) screen.findViewById(R.id.meeting_template_name)).getText().toString());

        // The default type points past the list, as after a sixth type set as default is deleted.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_speech_type", "5").apply();
        // Even with the default index past the end of the five types, the dialog opens. The
        // spinner is then set to position 1, Evaluation, which keeps its min of 2 while the max is
        // raised to 5.
        screen.findViewById(R.id.fab).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.speaker_name)).setText("Ann");
        ((Spinner) dialog().findViewById(R.id.speech_types)).setSelection(1);
        idle();
        ((NumberPicker) dialog().findViewById(R.id.max)).setValue(5);
        press(DialogInterface.BUTTON_POSITIVE);
        SpeechTemplate ann = children("users/" + uid + "/templates/speechTemplates").get(0).getValue(SpeechTemplate.class);
        assertEquals(id, ann.getMeetingTemplateId());
        assertEquals("Evaluation", ann.getType());
        assertEquals(2, ann.getMin());
        assertEquals(5, ann.getMax());

        RecyclerView cards = laidOut(screen.findViewById(R.id.speech_template_list_recycler_view));
        SpeechTemplateViewHolder card = (SpeechTemplateViewHolder) cards.findViewHolderForAdapterPosition(0);
        // The card reads type (min-max min), here Evaluation (2-5 min).
        assertEquals("Evaluation (2-5 min)", card.speechType.getText().toString());
        // Edit reopens the dialog filled with Ann. Saving changes only the name and keeps the same
        // speechTemplateId and max.
        card.edit.performClick();
        idle();
        assertEquals("Ann", ((EditText) dialog().findViewById(R.id.speaker_name)).getText().toString());
        ((EditText) dialog().findViewById(R.id.speaker_name)).setText("Bob");
        press(DialogInterface.BUTTON_POSITIVE);
        SpeechTemplate bob = children("users/" + uid + "/templates/speechTemplates").get(0).getValue(SpeechTemplate.class);
        assertEquals("Bob", bob.getSpeakerName());
        assertEquals(5, bob.getMax());
        assertEquals(ann.getSpeechTemplateId(), bob.getSpeechTemplateId());

        // The list is laid out again after the edit so position 0 has a holder. A long press then
        // asks to confirm deleting the speech template.
        laidOut(cards);
        ((SpeechTemplateViewHolder) cards.findViewHolderForAdapterPosition(0)).cardLinearLayout.performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("users/" + uid + "/templates/speechTemplates").getValue());

        // An empty type list leaves nothing to select, so saving is refused with a toast and
        // nothing is written.
        SharedPreferenceHelper.setSharedPreference(context, "speech_type_list", "[]");
        screen.findViewById(R.id.fab).performClick();
        idle();
        ((EditText) dialog().findViewById(R.id.speaker_name)).setText("Cy");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Select a speech type", ShadowToast.getTextOfLatestToast());
        assertNull(read("users/" + uid + "/templates/speechTemplates").getValue());
    }

    @Test
    public void templateMenuEditsAndDeletesTheTemplate() {
        uid = signIn();
        MeetingTemplateActivity screen = openNewTemplate("Weekly");
        String id = ((MeetingTemplate) screen.getIntent().getSerializableExtra("meetingTemplate")).getMeetingTemplateId();
        // Gives the new template one speech template, s1, which the template delete must remove as
        // well.
        templates().child("speechTemplates/s1").setValue(new SpeechTemplate(3, id, 2, "Ann", "s1", null, "Evaluation"));

        shadowOf(screen).clickMenuItem(R.id.action_edit_meeting_template);
        idle();
        ((EditText) dialog().findViewById(R.id.meeting_name)).setText("");
        // A blank name is refused, and the menu item is then opened again for a valid edit.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Meeting name cannot be blank", ShadowToast.getTextOfLatestToast());
        shadowOf(screen).clickMenuItem(R.id.action_edit_meeting_template);
        idle();
        ((EditText) dialog().findViewById(R.id.meeting_name)).setText("Contest");
        ((EditText) dialog().findViewById(R.id.meeting_location)).setText("Hall");
        press(DialogInterface.BUTTON_POSITIVE);
        MeetingTemplate saved = read("users/" + uid + "/templates/meetingTemplates/" + id).getValue(MeetingTemplate.class);
        assertEquals("Contest", saved.getMeetingTemplateName());
        assertEquals("Hall", saved.getMeetingTemplateLocation());
        // The screen's location view is updated along with the database.
        assertEquals("Hall", ((TextView) screen.findViewById(R.id.meeting_template_location)).getText().toString());

        // Deleting the template also removes its speech template, so no templates node remains,
        // and the screen finishes.
        shadowOf(screen).clickMenuItem(R.id.action_delete_meeting_template);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(read("users/" + uid + "/templates").getValue());
        assertTrue(screen.isFinishing());
    }
}
