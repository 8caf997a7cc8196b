/*
 * Shows one meeting template passed in the launching intent and lists its speech templates live
 * from the Firebase Realtime Database, under the signed-in user's templates node. onCreate builds
 * a reference to the template's own node and to the shared speechTemplates node, then feeds a
 * FirebaseRecyclerAdapter with a query for speeches whose meetingTemplateId equals this template's
 * id. The options menu opens dialogs that rename the template or delete it together with its
 * speeches. The floating button and each card's edit button open one speech dialog in CREATE or
 * UPDATE mode, whose Save goes to saveSpeechTemplate; speech types come from a JSON list kept in
 * shared preferences.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.shawnlin.numberpicker.NumberPicker;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MeetingTemplateActivity extends AppCompatActivity {

    /**
     * Read from the "meetingTemplate" intent extra in onCreate; its id keys the template
     * reference, the speech query and the cascade delete, and the edit dialog changes it in memory
     * as well as in the database.
     */
    private MeetingTemplate meetingTemplate;

    /**
     * meetingTemplateRef points at this template's own node, while speechTemplatesRef points at
     * the node holding the speeches of every meeting, so each read of it filters by
     * meetingTemplateId.
     */
    private DatabaseReference mDatabase, meetingTemplateRef, speechTemplatesRef;
    /**
     * Built in onCreate with this activity as lifecycle owner, so it starts and stops listening
     * with the activity.
     */
    private FirebaseRecyclerAdapter<SpeechTemplate, SpeechTemplateViewHolder> adapter;

    /**
     * Header views; the location view is hidden whenever the template's location is empty.
     */
    private TextView meetingTemplateName, meetingTemplateLocation;
    private RecyclerView speechTemplateListRecyclerView;

    // Delete the meeting template
    private boolean deleteMeetingTemplate() {
        // Both buttons share one listener, and onDeleteMeetingConfirmed acts only on the positive
        // button, so Cancel just closes the dialog.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            onDeleteMeetingConfirmed(dialog, which);
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete the meeting?");
        builder.setPositiveButton("Delete", dialogClickListener);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();

        // The dialog only opens here and deletion happens later in its callback, yet the menu item
        // is reported handled at once.
        return true;
    }

    //Edit the meeting template
    private void editMeetingTemplate(MeetingTemplate meetingTemplate) {
        // Inflated with no parent because the dialog supplies its own container; the two fields
        // are then prefilled from the template passed in.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_edit_meeting, null);
        EditText meetingName = dialogView.findViewById(R.id.meeting_name);
        EditText meetingLocation = dialogView.findViewById(R.id.meeting_location);

        meetingName.setText(meetingTemplate.getMeetingTemplateName());
        meetingLocation.setText(meetingTemplate.getMeetingTemplateLocation());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Edit Template");
        builder.setMessage("Template Details");
        builder.setView(dialogView);
        // Save hands the raw EditTexts to saveMeetingTemplate, which checks the name, writes the
        // change and refreshes the header.
        builder.setPositiveButton("Save", (dialog, which) -> {
            saveMeetingTemplate(meetingName, meetingTemplate, meetingLocation, dialog, which);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    //Handle Yes or No actions after confirming delete of meeting template
    private void onDeleteMeetingConfirmed(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The template node is removed first; its speeches live under a separate node, so they
            // are found with a one-time query on meetingTemplateId and removed one by one.
            meetingTemplateRef.removeValue();
            speechTemplatesRef.orderByChild("meetingTemplateId").equalTo(meetingTemplate.getMeetingTemplateId()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Each match is read only for its speechTemplateId, which is also the key it
                    // was stored under when created with push().
                    for (DataSnapshot snapShot : dataSnapshot.getChildren()) {
                        SpeechTemplate speechTemplate = snapShot.getValue(SpeechTemplate.class);
                        speechTemplatesRef.child(speechTemplate.getSpeechTemplateId()).removeValue();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
            // The toast and finish run right after the query is issued, not after its callback,
            // and close this screen since the template it shows is gone.
            Toast.makeText(this, "Deleted " + meetingTemplate.getMeetingTemplateName(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //Get the position of the speech type
    private int getSpeechTypePosition(String type, List<SpeechType> speechTypes) {
        // Linear scan by name: count stops at the first match, or reaches size() when nothing
        // matches, and then 0 is returned; a name in the third entry gives 2, a type removed from
        // the stored list gives 0.
        int count = 0;
        for (SpeechType speechType : speechTypes) {
            if (speechType.getName().equals(type)) {
                break;
            }
            count++;
        }
        return count < speechTypes.size() ? count : 0;
    }

    //Save the modified template details
    private void saveMeetingTemplate(EditText meetingName, MeetingTemplate meetingTemplate, EditText meetingLocation, DialogInterface dialog, int which) {
        String meetingTemplateName, meetingTemplateLocation;

        //Get the input from EditText components and check if they are not null
        try {
            meetingTemplateName = meetingName.getText().toString();
            // matches("") is true only for the empty string, so a name made of spaces passes; an
            // empty name closes the dialog with a toast and saves nothing.
            if (meetingTemplateName.matches("")) {
                Toast.makeText(this, "Meeting name cannot be blank", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
        } catch (NullPointerException e) {
            Toast.makeText(this, "Template name cannot be blank", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }

        // The in-memory template is changed too, so reopening the edit dialog shows the new
        // values.
        meetingTemplate.setMeetingTemplateName(meetingTemplateName);

        //Location component of meeting template is not mandatory
        try {
            meetingTemplateLocation = meetingLocation.getText().toString();
        } catch (NullPointerException e) {
            meetingTemplateLocation = "";
        }
        meetingTemplate.setMeetingTemplateLocation(meetingTemplateLocation);

        //Update the meeting template in the database
        HashMap<String, Object> meetingTemplateUpdate = new HashMap<>();
        meetingTemplateUpdate.put("meetingTemplateName", meetingTemplate.getMeetingTemplateName());
        meetingTemplateUpdate.put("meetingTemplateLocation", meetingTemplate.getMeetingTemplateLocation());
        // updateChildren writes only these two keys and leaves every other child of the template
        // node as it was.
        meetingTemplateRef.updateChildren(meetingTemplateUpdate);

        meetingTemplateName = meetingTemplate.getMeetingTemplateName();
        this.meetingTemplateName.setText(meetingTemplateName);

        // Same rule as onCreate: a non-empty location is shown and made visible again in case an
        // earlier edit hid it, an empty one is hidden.
        if (!meetingTemplate.getMeetingTemplateLocation().matches("")) {
            meetingTemplateLocation = meetingTemplate.getMeetingTemplateLocation();
            this.meetingTemplateLocation.setText(meetingTemplateLocation);
            this.meetingTemplateLocation.setVisibility(View.VISIBLE);
        } else {
            this.meetingTemplateLocation.setVisibility(View.GONE);
        }

        dialog.dismiss();
    }

    //If "Add Speech" fab is clicked
    private void onAddSpeechClicked(View view) {
        // The new SpeechTemplate gets its id and fields only if Save passes the checks in
        // saveSpeechTemplate.
        openSpeechTemplateDialog(view, "CREATE", new SpeechTemplate());
    }

    //Save the speech template to database
    private void saveSpeechTemplate(NumberPicker min, NumberPicker max, EditText speakerName, Spinner speechType, SpeechTemplate speechTemplate, String action, DialogInterface dialog, int which) {
        // Both values already lie in 1 to 120, the range set on the pickers in
        // openSpeechTemplateDialog.
        int minimum = min.getValue();
        int maximum = max.getValue();
        String speaker;
        String type;

        //Get the speaker name
        try {
            speaker = speakerName.getText().toString();
        } catch (NullPointerException e) {
            speaker = "";
        }

        //Get the Type of speech and save it in database
        // With no types stored, the spinner has no item, which counts as the placeholder.
        type = speechType.getSelectedItem() == null ? "Select Type of Speech" : speechType.getSelectedItem().toString();
        // A speech is written only when max is at least min and a real type is chosen; otherwise a
        // toast names the first rule that failed and nothing is written.
        if (maximum >= minimum && !type.equals("Select Type of Speech")) {
            if (speaker.length() > 0) {
                speechTemplate.setSpeakerName(speaker);
            } else {
                // An empty speaker name is replaced by "Speaker" plus the current day, English
                // month abbreviation, two-digit year, hour and minute, with no separators.
                String pattern = "ddMMMyyHHmm";
                SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ENGLISH);
                String date = sdf.format(new Date());
                speechTemplate.setSpeakerName("Speaker" + date);
            }
            speechTemplate.setMin(minimum);
            speechTemplate.setMax(maximum);
            speechTemplate.setType(type);
            // Linking the speech to this meeting by id is what makes it appear in the list query
            // and fall under the cascade delete.
            speechTemplate.setMeetingTemplateId(meetingTemplate.getMeetingTemplateId());

            if (action.equals("CREATE")) {
                // push() creates a new unique key locally; that key is stored as the speech's id
                // and used as its node name, which both delete paths rely on.
                speechTemplate.setSpeechTemplateId(speechTemplatesRef.push().getKey());
                speechTemplatesRef.child(speechTemplate.getSpeechTemplateId()).setValue(speechTemplate);
            } else if (action.equals("UPDATE")) {
                // UPDATE writes only the four editable fields, keeping the stored speechTemplateId
                // and meetingTemplateId.
                HashMap<String, Object> speechTemplateUpdate = new HashMap<>();
                speechTemplateUpdate.put("speakerName", speechTemplate.getSpeakerName());
                speechTemplateUpdate.put("min", speechTemplate.getMin());
                speechTemplateUpdate.put("max", speechTemplate.getMax());
                speechTemplateUpdate.put("type", speechTemplate.getType());
                speechTemplatesRef.child(speechTemplate.getSpeechTemplateId()).updateChildren(speechTemplateUpdate);
            }
            dialog.dismiss();
        } else if (minimum > maximum) {
            Toast.makeText(MeetingTemplateActivity.this, "Minimum limit cannot be greater than Maximum limit", Toast.LENGTH_SHORT).show();
        } else if (type.equals("Select Type of Speech")) {
            Toast.makeText(MeetingTemplateActivity.this, "Select a speech type", Toast.LENGTH_SHORT).show();
        } else if (speaker.length() == 0) {
            Toast.makeText(MeetingTemplateActivity.this, "Please enter speaker name", Toast.LENGTH_SHORT).show();
        }
    }

    //Dialog to ADD or EDIT a speech
    private void openSpeechTemplateDialog(View view, String action, SpeechTemplate speech) {
        // One layout serves both actions; for UPDATE the fields are filled from speech only after
        // the listeners below are installed.
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_speech, null);
        NumberPicker min = dialogView.findViewById(R.id.min);
        NumberPicker max = dialogView.findViewById(R.id.max);
        EditText speakerName = dialogView.findViewById(R.id.speaker_name);
        TextView min_text = dialogView.findViewById(R.id.min_text);
        TextView max_text = dialogView.findViewById(R.id.max_text);
        Spinner speech_type = dialogView.findViewById(R.id.speech_types);

        // The stored value is a JSON array of SpeechType; an empty string or "[]" leaves
        // speechTypes empty, so the spinner has no items.
        String speech_type_list = SharedPreferenceHelper.getSharedPreference(MeetingTemplateActivity.this, "speech_type_list", "");
        List<SpeechType> speechTypes = new ArrayList<>();
        CharSequence[] speechTypesArray;

        speechTypesArray = new CharSequence[speechTypes.size()];
        if (speech_type_list.length() > 0 && !speech_type_list.equals("[]")) {
            Type type = new TypeToken<List<SpeechType>>() {
            }.getType();
            Gson gson = new Gson();
            speechTypes = gson.fromJson(speech_type_list, type);
            speechTypesArray = new CharSequence[speechTypes.size()];
            for (int i = 0; i < speechTypes.size(); i++) {
                speechTypesArray[i] = speechTypes.get(i).getName();
            }
        }

        // The adapter shows each SpeechType by its toString and the saved type is that same text,
        // while getSpeechTypePosition matches on getName, so reselecting on UPDATE works only when
        // the two agree.
        ArrayAdapter<SpeechType> speechTypeAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, speechTypes);
        speechTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speech_type.setAdapter(speechTypeAdapter);

        //Set the default selected speech type based on Settings
        if (!action.equals("UPDATE")) {
            // For new speeches the preselected index comes from the "default_speech_type" setting,
            // kept as a string. parseInt throws if it is not numeric. An index past the list, left
            // by deleting the default type, selects the first entry.
            int defaultType = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(MeetingTemplateActivity.this).getString("default_speech_type", "0"));
            speech_type.setSelection(defaultType < speechTypes.size() ? defaultType : 0);
        }

        // Both pickers span 1 to 120 minutes.
        min.setMinValue(1);
        max.setMinValue(1);
        min.setMaxValue(120);
        max.setMaxValue(120);

        // These two listeners keep min no greater than max as either one moves: raising min to 10
        // while max shows 7 pushes max to 10, and lowering max to 3 while min shows 5 pulls min
        // down to 3.
        min.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal > max.getValue()) {
                max.setValue(newVal);
            }
        });

        max.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (newVal < min.getValue()) {
                min.setValue(newVal);
            }
        });

        speech_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Presets load only when the type changes (the spinner may report one selection more
            // than once), so the stored type selected on UPDATE keeps the speech's own limits.
            private String shownType = action.equals("UPDATE") ? speech.getType() : null;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Child 0 is the spinner's displayed row, restyled on every selection; it can be
                // null before the spinner is laid out.
                TextView selectedText = (TextView) adapterView.getChildAt(0);
                if (selectedText != null) {
                    selectedText.setTextColor(Color.parseColor("#03A9F4"));
                    selectedText.setTextSize(20);
                }
                // The list is parsed again from preferences and indexed by position i, which lines
                // up with the adapter because both come from the same stored JSON.
                String speech_type_list = SharedPreferenceHelper.getSharedPreference(MeetingTemplateActivity.this, "speech_type_list", "");
                List<SpeechType> speechTypes = new ArrayList<>();
                if (speech_type_list.length() > 0 && !speech_type_list.equals("[]")) {
                    Type type = new TypeToken<List<SpeechType>>() {
                    }.getType();
                    Gson gson = new Gson();
                    speechTypes = gson.fromJson(speech_type_list, type);
                }
                min_text.setVisibility(View.VISIBLE);
                max_text.setVisibility(View.VISIBLE);
                min.setVisibility(View.VISIBLE);
                max.setVisibility(View.VISIBLE);
                // Any type except "Custom" loads its preset min and max when newly chosen. "Custom"
                // keeps whatever the pickers hold.
                String selectedType = speech_type.getSelectedItem().toString();
                if (!selectedType.equals("Custom") && !selectedType.equals(shownType)) {
                    min.setValue(speechTypes.get(i).getMin());
                    max.setValue(speechTypes.get(i).getMax());
                }
                shownType = selectedType;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On UPDATE the selection is set after the listener exists; since shownType starts as the
        // stored type, the resulting callback leaves the speech's own limits, which are set here
        // directly.
        if (action.equals("UPDATE")) {
            speakerName.setText(speech.getSpeakerName());
            // A stored type missing from the current list falls back to position 0.
            speech_type.setSelection(getSpeechTypePosition(speech.getType(), speechTypes));
            min.setValue(speech.getMin());
            max.setValue(speech.getMax());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingTemplateActivity.this);
        builder.setTitle(action.equals("CREATE") ? "New Speech" : "Modify Speech");
        builder.setMessage("Enter Speech details");
        builder.setView(dialogView);
        // speech is passed through so saveSpeechTemplate fills it; for UPDATE it is the card's
        // model object, for CREATE the fresh one from onAddSpeechClicked.
        builder.setPositiveButton("Save", (dialog, which) -> {
            saveSpeechTemplate(min, max, speakerName, speech_type, speech, action, dialog, which);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_template);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Get Firebase authenticated user
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        // getCurrentUser is used without a check, so this screen expects a signed-in user; the uid
        // scopes every database path below.
        Log.d("UserID", firebaseUser.getUid());

        FloatingActionButton fab = findViewById(R.id.fab);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must put a Serializable MeetingTemplate under "meetingTemplate"; its id and
        // name are read right away.
        meetingTemplate = (MeetingTemplate) getIntent().getSerializableExtra("meetingTemplate");

        meetingTemplateName = findViewById(R.id.meeting_template_name);
        meetingTemplateLocation = findViewById(R.id.meeting_template_location);
        speechTemplateListRecyclerView = findViewById(R.id.speech_template_list_recycler_view);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        //Obtain database references
        meetingTemplateRef = mDatabase.child("users").child(firebaseUser.getUid()).child("templates/meetingTemplates").child(meetingTemplate.getMeetingTemplateId());
        speechTemplatesRef = mDatabase.child("users").child(firebaseUser.getUid()).child("templates/speechTemplates");
        // keepSynced keeps this node's local cache current even without an active listener, which,
        // with disk persistence enabled at startup, keeps the speech list available from cache.
        speechTemplatesRef.keepSynced(true);

        //Set RecyclerView properties
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        speechTemplateListRecyclerView.setLayoutManager(llm);
        speechTemplateListRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //Display meeting template details
        meetingTemplateName.setText(meetingTemplate.getMeetingTemplateName());

        // matches("") tests for the empty string only; a location of spaces is still shown.
        if (!meetingTemplate.getMeetingTemplateLocation().matches("")) {
            meetingTemplateLocation.setText(meetingTemplate.getMeetingTemplateLocation());
        } else {
            meetingTemplateLocation.setVisibility(View.GONE);
        }

        //Obtain all the speech templates associated with this meeting template
        Log.d("meetingTemplateId", meetingTemplate.getMeetingTemplateId());
        // Uses the same filter as the cascade delete, so every speech listed here is one that
        // deleting the template removes.
        Query speechQuery = speechTemplatesRef.orderByChild("meetingTemplateId").equalTo(meetingTemplate.getMeetingTemplateId());

        //Display each of the speech templates
        FirebaseRecyclerOptions.Builder<SpeechTemplate> optionsBuilder = new FirebaseRecyclerOptions.Builder<>();
        optionsBuilder.setQuery(speechQuery, SpeechTemplate.class);
        // With the activity as lifecycle owner the adapter starts and stops listening by itself,
        // which is why onStart and onStop only call super.
        optionsBuilder.setLifecycleOwner(this);
        FirebaseRecyclerOptions<SpeechTemplate> options = optionsBuilder.build();

        adapter = new FirebaseRecyclerAdapter<SpeechTemplate, SpeechTemplateViewHolder>(options) {

            @Override
            public SpeechTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_layout_speech_template, parent, false);
                return new SpeechTemplateViewHolder(view);
            }

            //Delete a speech template associated with the meeting
            private boolean deleteSpeechTemplate(View view, SpeechTemplate speechTemplate) {
                // Same pattern as deleteMeetingTemplate: one listener for both buttons, acting
                // only on the positive one.
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> deleteSpeechTemplateConfirmed(speechTemplate, dialog, which);
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingTemplateActivity.this);
                builder.setMessage("Are you sure to delete the speech?");
                builder.setPositiveButton("Delete", dialogClickListener);
                builder.setNegativeButton("Cancel", dialogClickListener);
                builder.show();

                return true;
            }

            //Handle confirmation of deleting a speech template
            private void deleteSpeechTemplateConfirmed(SpeechTemplate speechTemplate, DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // Removing the node drops it from the query's results, so the adapter removes
                    // the card without further code here.
                    speechTemplatesRef.child(speechTemplate.getSpeechTemplateId()).removeValue();
                    Toast.makeText(MeetingTemplateActivity.this, "Deleted " + speechTemplate.getSpeakerName(), Toast.LENGTH_SHORT).show();
                }
            }

            //Edit a speech template associated with the meeting
            private void editSpeechTemplate(SpeechTemplate speechTemplate, View view) {
                openSpeechTemplateDialog(view, "UPDATE", speechTemplate);
            }

            //If Delete a specific speech template button is clicked
            private void onDeleteSpeechClicked(SpeechTemplate speechTemplate, View view) {
                deleteSpeechTemplate(view, speechTemplate);
            }

            //If speech template is long clicked
            private boolean onSpeechLongClicked(SpeechTemplate speechTemplate, View view) {
                // Returns true from deleteSpeechTemplate so the long click counts as consumed.
                return deleteSpeechTemplate(view, speechTemplate);
            }

            @Override
            protected void onBindViewHolder(SpeechTemplateViewHolder holder, int position, SpeechTemplate model) {
                holder.speakerName.setText(model.getSpeakerName());
                // Subtitle combines type and limits: type "Evaluation" with min 2 and max 3 reads
                // "Evaluation (2-3 min)".
                holder.speechType.setText(model.getType() + " (" + model.getMin() + "-" + model.getMax() + " min)");
                // Listeners are set again on every bind because holders are recycled and must act
                // on the model now shown.
                holder.edit.setOnClickListener(view -> editSpeechTemplate(model, view));
                holder.delete.setOnClickListener(view -> onDeleteSpeechClicked(model, view));
                holder.cardLinearLayout.setOnLongClickListener(view -> onSpeechLongClicked(model, view));
            }
        };

        //Let the adapter get data from the database
        speechTemplateListRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        //If Add Speech floating button is clicked, create a dialog to add speech details
        fab.setOnClickListener(view -> onAddSpeechClicked(view));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meeting_template, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions report true so handling stops here; any other item goes to the
        // superclass.
        int id = item.getItemId();

        if (id == R.id.action_delete_meeting_template) {
            return deleteMeetingTemplate();
        }  else if (id == R.id.action_edit_meeting_template) {
            editMeetingTemplate(meetingTemplate);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onStart and onStop only call super; the adapter's listening follows the lifecycle owner set
     * in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
