/*
 * Shows one meeting, passed in as the "meeting" intent extra, together with its speeches, which
 * live in a flat per-user speeches node in Firebase Realtime Database and are filtered by
 * meetingId. A FirebaseUI adapter binds each speech to a card whose buttons depend on the speech
 * status, and routes clicks to dialogs that create, edit, delete or start speeches. The toolbar
 * menu and the end/share button edit, delete, end or share the meeting. The adapter's live
 * snapshot list is the shared state that the ending and sharing checks read, and onCreate must
 * build the database references and the adapter before any listener can fire. For users who are
 * neither ad-free nor pro, a loaded interstitial is shown before sharing, and the share runs from
 * the ad's own callback.
 */
package com.cynonia.hemanth.tmtimer;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.firebase.ui.database.ObservableSnapshotArray;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MeetingActivity extends AppCompatActivity {
    /**
     * Deserialized from the intent in onCreate. saveMeetingEdits changes its name and location in
     * place, but its status is only read, so after the meeting ends the activity is closed rather
     * than refreshed.
     */
    private Meeting meeting;
    private TextView meetingName;
    private TextView meetingLocation;
    /**
     * Points at users/<uid>/meetings/<meetingId>, the node that meeting edits, ending and deletion
     * write to.
     */
    private DatabaseReference meetingRef;
    /**
     * Points at users/<uid>/speeches, which holds the speeches of every meeting. Each child key
     * equals the speech's speechId, so updates and deletes address speeches through that id.
     */
    private DatabaseReference speechesRef;
    /**
     * Its snapshot list is the live set of this meeting's speeches. isAllSpeechesStopped and
     * shareSpeechData read it, so it holds only what the query listener has received so far.
     */
    private FirebaseRecyclerAdapter<Speech, SpeechViewHolder> adapter;
    private DatabaseReference mDatabase;
    private Button endShareMeeting;
    /**
     * Read once in onCreate. When either flag is true, no banner or interstitial is loaded, so
     * mInterstitialAd stays null for those users.
     */
    boolean is_ad_free, is_pro;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Null until a load succeeds, and set back to null once the ad is shown or a load fails.
     * Callers show it when it is non-null and otherwise share directly.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser user = mAuth.getCurrentUser();
        // The signed-in user's uid roots both database paths below.
        Log.d("UserID", user.getUid());

        FloatingActionButton fab = findViewById(R.id.fab);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Every later step calls getters on this object, so the activity expects the extra to be
        // present.
        meeting = (Meeting) getIntent().getSerializableExtra("meeting");
        meetingName = findViewById(R.id.meeting_name);
        meetingLocation = findViewById(R.id.meeting_location);
        endShareMeeting = findViewById(R.id.end_share_meeting);

        RecyclerView speechCardRecyclerView = findViewById(R.id.speech_list_recycler_view);

        mDatabase = FirebaseDatabase.getInstance().getReference();

        meetingRef = mDatabase.child("users").child(user.getUid()).child("meetings").child(meeting.getId());
        speechesRef = mDatabase.child("users").child(user.getUid()).child("speeches");
        // keepSynced keeps the local cache of the speeches node current, so the filtered query
        // below can be answered from it.
        speechesRef.keepSynced(true);
        speechCardRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        speechCardRecyclerView.setItemAnimator(new DefaultItemAnimator());

        meetingName.setText(meeting.getMeetingName());
        // matches("") is true only for an empty string, and in that case the location row is
        // hidden.
        if (!meeting.getLocation().matches(""))
            meetingLocation.setText(meeting.getLocation());
        else
            meetingLocation.setVisibility(View.GONE);

        // A meeting whose status is "STOPPED" can only be shared. Any other status offers ending,
        // and both labels use the same red.
        if (meeting.getMeetingStatus().equals("STOPPED")) {
            endShareMeeting.setText("Share Meeting");
            endShareMeeting.setTextColor(Color.parseColor("#D32F2F"));
        } else {
            endShareMeeting.setText("End Meeting");
            endShareMeeting.setTextColor(Color.parseColor("#D32F2F"));
        }

        Log.d("meetingId", meeting.getId());
        // Only speeches whose meetingId child equals this meeting's id are listed. Because a
        // lifecycle owner is set, FirebaseUI starts and stops listening with the activity.
        Query speechQuery = speechesRef.orderByChild("meetingId").equalTo(meeting.getId());
        FirebaseRecyclerOptions.Builder<Speech> builder = new FirebaseRecyclerOptions.Builder<Speech>();
        FirebaseRecyclerOptions<Speech> options = builder.setQuery(speechQuery, Speech.class).setLifecycleOwner(this).build();

        adapter = new FirebaseRecyclerAdapter<Speech, SpeechViewHolder>(options) {
            @Override
            public SpeechViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_speech, parent, false);
                return new SpeechViewHolder(view);
            }

            @Override
            protected void onBindViewHolder(SpeechViewHolder speechViewHolder, int position, Speech speech) {
                speechViewHolder.speakerName.setText(speech.getSpeakerName());
                String speechTypeText = speech.getType() + " (" + speech.getMin() + "-" + speech.getMax() + " min)";
                speechViewHolder.speechType.setText(speechTypeText);
                speechViewHolder.timing.setText(speech.getTiming());
                // IN_PROGRESS and NOT_STARTED speeches open the timer from both the button and the
                // card, and only the button label differs. STOPPED speeches lose both listeners
                // and show their result colour instead.
                switch (speech.getStatus()) {
                    case "IN_PROGRESS":
                        speechViewHolder.speechStatus.setText("Speech in progress");
                        speechViewHolder.start.setText("View");
                        speechViewHolder.start.setVisibility(View.VISIBLE);
                        speechViewHolder.edit.setVisibility(View.VISIBLE);
                        speechViewHolder.delete.setVisibility(View.VISIBLE);
                        speechViewHolder.colorBG.setVisibility(View.GONE);
                        speechViewHolder.start.setOnClickListener((view) -> {
                            onViewClick(speech, view);
                        });
                        speechViewHolder.cardLinearLayout.setOnClickListener((view) -> {
                            onInProgressCardClick(speech, view);
                        });
                        speechViewHolder.edit.setOnClickListener((view) -> {
                            onEditInProgressClick(speech, view);
                        });
                        break;
                    case "STOPPED":
                        speechViewHolder.speechStatus.setText("Speech Ended");
                        speechViewHolder.start.setVisibility(View.GONE);
                        speechViewHolder.edit.setVisibility(View.VISIBLE);
                        speechViewHolder.delete.setVisibility(View.VISIBLE);
                        speechViewHolder.colorBG.setVisibility(View.VISIBLE);
                        // colorBG is shown only for ended speeches, and it takes the colour stored
                        // on the speech.
                        speechViewHolder.colorBG.setBackgroundColor(speech.getColor());
                        speechViewHolder.start.setOnClickListener(null);
                        speechViewHolder.cardLinearLayout.setOnClickListener(null);
                        speechViewHolder.edit.setOnClickListener((view) -> {
                            onEditStoppedClick(speech, view);
                        });
                        break;
                    case "NOT_STARTED":
                        speechViewHolder.speechStatus.setText("Speech Not Started");
                        speechViewHolder.start.setText("Start");
                        speechViewHolder.start.setVisibility(View.VISIBLE);
                        speechViewHolder.edit.setVisibility(View.VISIBLE);
                        speechViewHolder.delete.setVisibility(View.VISIBLE);
                        speechViewHolder.colorBG.setVisibility(View.GONE);
                        speechViewHolder.start.setOnClickListener((view) -> {
                            onStartClick(speech, view);
                        });
                        speechViewHolder.cardLinearLayout.setOnClickListener((view) -> {
                            onCardClick(speech, view);
                        });
                        speechViewHolder.edit.setOnClickListener((view) -> {
                            onEditClick(speech, view);
                        });
                        break;
                    default:
                }
                // Delete and long-press are wired for every status, so any speech can be removed.
                speechViewHolder.delete.setOnClickListener((View view) -> {
                    onDeleteClick(speech, view);
                });
                speechViewHolder.cardLinearLayout.setOnLongClickListener((View view) -> {
                    return onCardLongClick(speech, view);
                });
            }

            private void onDeleteClick(Speech speech, View view) {
                deleteSpeech(view, speech);
            }

            private boolean onCardLongClick(Speech speech, View view) {
                return deleteSpeech(view, speech);
            }

            // Returns true so that a long click counts as consumed. One listener serves both
            // dialog buttons, and confirmDeleteSpeech tells them apart by the which argument.
            private boolean deleteSpeech(View view, Speech speech) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> confirmDeleteSpeech(speech, dialog, which);

                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
                builder.setMessage("Are you sure to delete the speech?");
                builder.setPositiveButton("Delete", dialogClickListener);
                builder.setNegativeButton("Cancel", dialogClickListener);
                builder.show();

                return true;
            }

            private void confirmDeleteSpeech(Speech speech, DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removing the node makes the adapter's query drop the card. The toast is
                        // shown at once and does not wait for the write to finish.
                        speechesRef.child(speech.getSpeechId()).removeValue();
                        Toast.makeText(MeetingActivity.this, "Deleted " + speech.getSpeakerName(), Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }

            private void onStartClick(Speech speech, View view) {
                openSpeechView(view, speech);
            }

            // notifyDataSetChanged rebinds the cards first. A STOPPED speech returns without
            // opening anything. A NOT_STARTED speech gets a start timestamp and IN_PROGRESS
            // status, locally and in the database, before it opens. An IN_PROGRESS speech opens as
            // it is. Because the local object is updated, the speech passed to MainActivity
            // already carries the new status and timestamp.
            private void openSpeechView(View view, Speech speech) {
                notifyDataSetChanged();
                if (speech.getStatus().equals("STOPPED")) {
                    return;
                } else {
                    if (speech.getStatus().equals("NOT_STARTED")) {
                        // Uses the same "yyyy-MM-dd HH:mm:ss" pattern as the meeting end time and
                        // as the start time that shareSpeechData parses.
                        speech.setStartTimestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Timestamp(System.currentTimeMillis())));
                        speech.setStatus("IN_PROGRESS");
                        HashMap<String, Object> updates = new HashMap<>();
                        updates.put("startTimestamp", speech.getStartTimestamp());
                        updates.put("status", speech.getStatus());
                        // updateChildren writes only these two fields and leaves the rest of the
                        // speech node as it is.
                        speechesRef.child(speech.getSpeechId()).updateChildren(updates);
                    }
                    // Records the type of the most recently opened speech as an analytics user
                    // property.
                    mFirebaseAnalytics.setUserProperty("favorite_speech_type", speech.getType());
                    Intent intent = new Intent(view.getContext(), MainActivity.class);
                    intent.putExtra("speech", speech);
                    startActivity(intent);
                }
            }

            private void onCardClick(Speech speech, View view) {
                openSpeechView(view, speech);
            }

            private void onEditClick(Speech speech, View view) {
                openSpeechDialog(view, "UPDATE", speech);
            }


            private void onViewClick(Speech speech, View view) {
                openSpeechView(view, speech);
            }

            private void onInProgressCardClick(Speech speech, View view) {
                openSpeechView(view, speech);
            }

            private void onEditInProgressClick(Speech speech, View view) {
                openSpeechDialog(view, "UPDATE", speech);
            }

            private void onEditStoppedClick(Speech speech, View view) {
                openSpeechDialog(view, "UPDATE", speech);
            }

        };
        speechCardRecyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        endShareMeeting.setOnClickListener((View view) -> {
            onEndOrShareMeetingClick(view);
        });

        fab.setOnClickListener((View view) -> {
            onAddSpeechClick(view);
        });

        // Both flags come from stored preferences and default to false, so ads load unless one of
        // them was saved as true.
        is_ad_free = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_ad_free), false);
        is_pro = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_pro), false);
        // Ads are only loaded for users who are neither ad-free nor pro
        if (!is_ad_free && !is_pro) {
            // Initializes the ads SDK, loads the banner and starts the first interstitial load,
            // all only for users with ads.
            MobileAds.initialize(this, initializationStatus -> {
            });
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            createAndLoadInterstitialAd();
        }
    }

    /**
     * Loads asynchronously. On success it stores the ad and attaches callbacks. When the ad is
     * shown, the field is cleared, the share runs and the next ad is requested, so at most one ad
     * is held at a time. A failed load leaves the field null, which makes callers share directly.
     */
    private void createAndLoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                Log.i("TAG", "onAdLoaded");
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        mInterstitialAd = null;
                        Log.d("TAG", "The ad was shown.");
                        // The share chooser is started when the ad appears, not when it is
                        // dismissed.
                        shareSpeechData(meeting, adapter.getSnapshots());
                        createAndLoadInterstitialAd();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("TAG", loadAdError.getMessage());
                mInterstitialAd = null;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_meeting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_delete_meeting) {
            deleteMeeting();
            return true;
        } else if (id == R.id.action_edit_meeting) {
            editMeeting(meeting);
            return true;
        } else if (id == R.id.action_share_meeting) {
            if (is_ad_free || is_pro) {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                shareSpeechData(meeting, adapter.getSnapshots());
            } else {
                if (mInterstitialAd != null) {
                    mInterstitialAd.show(MeetingActivity.this);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                    shareSpeechData(meeting, adapter.getSnapshots());
                }
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation. confirmDeleteMeeting handles both buttons through the which argument.
     */
    private boolean deleteMeeting() {
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> confirmDeleteMeeting(dialog, which);

        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
        builder.setMessage("Are you sure to delete the meeting?");
        builder.setPositiveButton("Delete", dialogClickListener);
        builder.setNegativeButton("Cancel", dialogClickListener);
        builder.show();

        return true;
    }

    @SuppressLint("InflateParams")
    private void editMeeting(Meeting meeting) {
        View meetingView = getLayoutInflater().inflate(R.layout.dialog_edit_meeting, null);
        EditText meetingName = meetingView.findViewById(R.id.meeting_name);
        EditText meetingLocation = meetingView.findViewById(R.id.meeting_location);
        meetingName.setText(meeting.getMeetingName());
        meetingLocation.setText(meeting.getLocation());
        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
        builder.setTitle("Edit Meeting");
        builder.setMessage("Meeting Details");
        builder.setView(meetingView);
        builder.setPositiveButton("Save", (dialog, which) -> saveMeetingEdits(meetingName, meeting, meetingLocation, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Removes the meeting node, then reads this meeting's speeches once and removes each by its
     * speechId. The stored meeting count drops by one. The max count also drops by one, but only
     * while it is above 15, so 17 becomes 16 and 15 stays 15. finish() runs at once and does not
     * wait for the asynchronous removals.
     */
    private void confirmDeleteMeeting(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                meetingRef.removeValue();
                // Remove every speech that belongs to this meeting
                speechesRef.orderByChild("meetingId").equalTo(meeting.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        for (DataSnapshot speechSnapshot : snapshot.getChildren()) {
                            Speech speech = speechSnapshot.getValue(Speech.class);
                            speechesRef.child(speech.getSpeechId()).removeValue();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
                // The count is read with a default of 0 and written back one lower.
                int count = SharedPreferenceHelper.getSharedPreference(MeetingActivity.this, getString(R.string.shared_pref_meeting_list_count), 0);
                SharedPreferenceHelper.setSharedPreference(MeetingActivity.this, getString(R.string.shared_pref_meeting_list_count), --count);
                int maxCount = SharedPreferenceHelper.getSharedPreference(MeetingActivity.this, getString(R.string.shared_pref_meeting_list_max_count), 15);
                if (maxCount > 15)
                    SharedPreferenceHelper.setSharedPreference(MeetingActivity.this, getString(R.string.shared_pref_meeting_list_max_count), --maxCount);
                Toast.makeText(MeetingActivity.this, "Deleted " + meeting.getMeetingName(), Toast.LENGTH_SHORT).show();
                finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Scans for the first type whose name equals type and returns its index. With no match the
     * loop ends with position equal to the list size, and 0 is returned instead. For names [A, B,
     * C], "C" gives 2 and "D" gives 0, and an empty list also gives 0.
     */
    private int getSpeechTypePosition(String type, List<SpeechType> speechTypeList) {
        int position = 0;
        Iterator<SpeechType> speechTypeIterator = speechTypeList.iterator();
        while (speechTypeIterator.hasNext()) {
            if (speechTypeIterator.next().getName().equals(type)) {
                break;
            }
            position++;
        }
        return position < speechTypeList.size() ? position : 0;
    }

    /**
     * A blank name shows a toast and closes the dialog without saving. Otherwise the method writes
     * only meetingName and location, updates the in-memory meeting, and refreshes the header,
     * showing the location row again if it now has text.
     */
    private void saveMeetingEdits(EditText meetingName, Meeting meeting, EditText meetingLocation, DialogInterface dialog, int which) {
        String name;
        try {
            name = meetingName.getText().toString();
            // matches("") is true only for the empty string, so a name made only of spaces is
            // accepted.
            if (name.matches("")) {
                Toast.makeText(this, "Meeting name cannot be blank", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
                return;
            }
        } catch (NullPointerException ne) {
            Toast.makeText(this, "Meeting name cannot be blank", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
            return;
        }
        meeting.setMeetingName(name);
        String location = "";
        try {
            location = meetingLocation.getText().toString();
        } catch (NullPointerException ne) {
        }
        meeting.setLocation(location);
        HashMap<String, Object> updates = new HashMap<>();
        updates.put("meetingName", meeting.getMeetingName());
        updates.put("location", meeting.getLocation());
        meetingRef.updateChildren(updates);
        this.meetingName.setText(meeting.getMeetingName());
        if (!meeting.getLocation().matches("")) {
            this.meetingLocation.setText(meeting.getLocation());
            this.meetingLocation.setVisibility(View.VISIBLE);
        } else
            this.meetingLocation.setVisibility(View.GONE);
        dialog.dismiss();
    }

    /**
     * Returns true for an empty list, so a meeting with no speeches can be ended and shared.
     */
    private boolean isAllSpeechesStopped() {
        ObservableSnapshotArray<Speech> items = adapter.getSnapshots();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getStatus().equals("STOPPED")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the STOPPED status and an end time using the same timestamp pattern as speech starts,
     * then closes the activity, which is why the local meeting object is not updated.
     */
    private void confirmEndMeeting(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                HashMap<String, Object> updates = new HashMap<>();
                updates.put("meetingStatus", "STOPPED");
                updates.put("meetingEndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Timestamp(System.currentTimeMillis())));
                meetingRef.updateChildren(updates);
                finish();
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /**
     * A stopped meeting is shared, through the interstitial when one is loaded. No ad is ever
     * loaded for ad-free or pro users, so they always share directly. A running meeting can be
     * ended only when every listed speech is stopped. Otherwise a centred toast explains why.
     */
    private void onEndOrShareMeetingClick(View view) {
        if (meeting.getMeetingStatus().equals("STOPPED")) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(MeetingActivity.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
                shareSpeechData(meeting, adapter.getSnapshots());
            }
        } else if (isAllSpeechesStopped()) {
            DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> confirmEndMeeting(dialog, which);
            AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
            builder.setMessage("Are you sure to end the meeting?");
            builder.setPositiveButton("Sure", dialogClickListener);
            builder.setNegativeButton("Cancel", dialogClickListener);
            builder.show();
        } else {
            Toast toast = Toast.makeText(MeetingActivity.this, "One or more speeches are still in progress", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * New speeches are refused once the meeting is stopped. Otherwise an empty speech with
     * NOT_STARTED status opens the dialog in CREATE mode, so openSpeechDialog can read its status.
     */
    private void onAddSpeechClick(View view) {
        if (meeting.getMeetingStatus().equals("STOPPED")) {
            Snackbar.make(view, "Meeting is ended. Cannot add more speeches", Snackbar.LENGTH_SHORT).show();
        } else {
            Speech tempSpeech = new Speech();
            tempSpeech.setStatus("NOT_STARTED");
            openSpeechDialog(view, "CREATE", tempSpeech);
        }
    }

    @SuppressLint("InflateParams")
    private void openSpeechDialog(View view, String mode, Speech speech) {
        View viewCreateSpeech = getLayoutInflater().inflate(R.layout.dialog_new_speech, null);
        NumberPicker minPicker = viewCreateSpeech.findViewById(R.id.min);
        NumberPicker maxPicker = viewCreateSpeech.findViewById(R.id.max);
        EditText speakerName = viewCreateSpeech.findViewById(R.id.speaker_name);
        TextView minSelectText = viewCreateSpeech.findViewById(R.id.min_text);
        TextView maxSelectText = viewCreateSpeech.findViewById(R.id.max_text);
        final Spinner speechSpinner = viewCreateSpeech.findViewById(R.id.speech_types);
        String speechTypeListString = SharedPreferenceHelper.getSharedPreference(this, "speech_type_list", "");
        List<SpeechType> speechTypeList = new ArrayList<>();
        CharSequence[] types = new CharSequence[speechTypeList.size()];
        if (speechTypeListString.length() > 0 && !speechTypeListString.equals("[]")) {
            Type listType = new TypeToken<List<SpeechType>>() {
            }.getType();
            speechTypeList = new Gson().fromJson(speechTypeListString, listType);
            types = new CharSequence[speechTypeList.size()];
            for (int i = 0; i < speechTypeList.size(); i++) {
                types[i] = speechTypeList.get(i).getName();
            }
        }

        ArrayAdapter<SpeechType> adapter = new ArrayAdapter<SpeechType>(this, android.R.layout.simple_spinner_dropdown_item, speechTypeList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        speechSpinner.setAdapter(adapter);
        // Only CREATE applies the default type. UPDATE selects the speech's stored type further
        // down.
        if (!mode.equals("UPDATE")) {
            SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(MeetingActivity.this);
            // The default type is stored as a string index. "0" selects the first entry, and so
            // does an index past the list, left by deleting the default type.
            int defaultType = Integer.parseInt(appPrefs.getString("default_speech_type", "0"));
            speechSpinner.setSelection(defaultType < speechTypeList.size() ? defaultType : 0);
        }

        // Both limits range over 1 to 120 minutes.
        minPicker.setMinValue(1);
        maxPicker.setMinValue(1);
        minPicker.setMaxValue(120);
        maxPicker.setMaxValue(120);

        // Once a speech has started, its type and limits are locked. saveSpeech still writes them,
        // but with their unchanged values, so only the speaker name can change.
        if (speech.getStatus().equals("IN_PROGRESS") || speech.getStatus().equals("STOPPED")) {
            speechSpinner.setEnabled(false);
            minPicker.setEnabled(false);
            maxPicker.setEnabled(false);
        }

        // The two listeners keep min at or below max: raising min to 8 while max is 7 moves max to
        // 8, and lowering max below min pulls min down to match.
        minPicker.setOnValueChangedListener((NumberPicker picker, int oldVal, int newVal) -> {
            if (newVal > maxPicker.getValue()) {
                maxPicker.setValue(newVal);
            }
        });

        maxPicker.setOnValueChangedListener((NumberPicker picker, int oldVal, int newVal) -> {
            if (newVal < minPicker.getValue()) {
                minPicker.setValue(newVal);
            }
        });

        AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
            // Presets load only when the type changes (the spinner may report one selection more
            // than once), so the stored type selected on UPDATE keeps the speech's own limits.
            private String shownType = mode.equals("UPDATE") ? speech.getType() : null;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                TextView textView = (TextView) adapterView.getChildAt(0);

                if (textView != null) {
                    textView.setTextColor(Color.parseColor("#03A9F4"));
                    textView.setTextSize(20);
                }

                String speechTypeListString = SharedPreferenceHelper.getSharedPreference(MeetingActivity.this, "speech_type_list", "");
                List<SpeechType> speechTypeList = new ArrayList<>();

                if (speechTypeListString.length() > 0 && !speechTypeListString.equals("[]")) {
                    Type listType = new TypeToken<List<SpeechType>>() {
                    }.getType();
                    speechTypeList = new Gson().fromJson(speechTypeListString, listType);
                }

                minSelectText.setVisibility(View.VISIBLE);
                maxSelectText.setVisibility(View.VISIBLE);
                minPicker.setVisibility(View.VISIBLE);
                maxPicker.setVisibility(View.VISIBLE);

                // Types other than "Custom", when newly chosen, fill the limits from the list entry
                // at the selected position. "Custom" keeps whatever the pickers hold.
                String selectedType = speechSpinner.getSelectedItem().toString();
                // On UPDATE, shownType starts as the stored type, so the first report of that
                // selection keeps the limits set from the speech. Picking any other non-Custom
                // type loads that entry's min and max.
                if (!selectedType.equals("Custom") && !selectedType.equals(shownType)) {
                    minPicker.setValue(speechTypeList.get(position).getMin());
                    maxPicker.setValue(speechTypeList.get(position).getMax());
                }
                shownType = selectedType;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };

        speechSpinner.setOnItemSelectedListener(itemSelectedListener);

        if (mode.equals("UPDATE")) {
            speakerName.setText(speech.getSpeakerName());
            // If the stored type no longer exists, position 0 is selected. Its name then differs
            // from shownType, so the listener replaces the speech's limits with that entry's
            // presets unless the entry is "Custom".
            speechSpinner.setSelection(getSpeechTypePosition(speech.getType(), speechTypeList));
            minPicker.setValue(speech.getMin());
            maxPicker.setValue(speech.getMax());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MeetingActivity.this);
        builder.setTitle(mode.equals("CREATE") ? "New Speech" : "Modify Speech");
        builder.setMessage("Enter Speaker details");
        builder.setView(viewCreateSpeech);
        builder.setPositiveButton("Save", (dialog, which) -> saveSpeech(minPicker, maxPicker, speakerName, speechSpinner, speech, mode, dialog, which));
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        builder.show();
    }

    /**
     * Sharing is refused while any speech is not stopped. The text is built from the meeting's
     * toString(), a blank line, then each speech's toString() on its own line, plus an optional
     * "Timekeeper" block when the signature_name preference is set. The title shows the meeting
     * start time reformatted from "yyyy-MM-dd HH:mm:ss" to "dd-MMM-yy" in UK locale.
     */
    private void shareSpeechData(Meeting meeting, ObservableSnapshotArray<Speech> items) {
        if (!isAllSpeechesStopped()) {
            Toast toast = Toast.makeText(MeetingActivity.this, "One or more speeches are still in progress", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            Toast.makeText(MeetingActivity.this, "Sharing Speeches..", Toast.LENGTH_SHORT).show();
            StringBuilder speechData = new StringBuilder(meeting.toString());
            speechData.append("\n");
            speechData.append("\n");
            for (int i = 0; i < items.size(); i++) {
                speechData.append(items.get(i).toString());
                // A newline goes between speeches but not after the last one.
                if (i != (items.size() - 1))
                    speechData.append("\n");
            }
            String sign = PreferenceManager.getDefaultSharedPreferences(MeetingActivity.this).getString("signature_name", "");
            if (sign.length() > 0){
                speechData.append("\nTimekeeper\n");
                speechData.append(sign);
                speechData.append("\n");
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            try {
                String title = "TM Meeting Time Report (" + new SimpleDateFormat("dd-MMM-yy", Locale.UK).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(meeting.getMeetingStartTime())) + ")\n\n";
                intent.putExtra(Intent.EXTRA_TEXT, title + speechData);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The chooser opens only if some app can handle a plain-text ACTION_SEND. Otherwise an
            // error toast is shown.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Share"));
            } else {
                Toast.makeText(MeetingActivity.this, "Some Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * A speech is saved only when max is at least min and a real type is selected. A blank speaker
     * name is replaced by "Speaker" followed by a ddMMMyyHHmm stamp of the current time. CREATE
     * stores the pushed key as speechId before writing, so the node key and the field match.
     * UPDATE writes just the four editable fields and leaves status, timing and timestamps as they
     * are.
     */
    private void saveSpeech(NumberPicker minPicker, NumberPicker maxPicker, EditText speakerName, Spinner speechSpinner, Speech speech, String mode, DialogInterface dialog, int which) {
        int min = minPicker.getValue();
        int max = maxPicker.getValue();
        String name = "";
        try {
            name = speakerName.getText().toString();
        } catch (NullPointerException ne) {
        }
        // With no types stored, the spinner has no item, which counts as the placeholder.
        String type = speechSpinner.getSelectedItem() == null ? "Select Type of Speech" : speechSpinner.getSelectedItem().toString();
        if (max >= min && !type.equals("Select Type of Speech")) {
            if (name.length() > 0)
                speech.setSpeakerName(name);
            else
                speech.setSpeakerName("Speaker" + new SimpleDateFormat("ddMMMyyHHmm", Locale.ENGLISH).format(new Date()));
            speech.setMin(min);
            speech.setMax(max);
            speech.setType(type);
            speech.setMeetingId(meeting.getId());
            if (mode.equals("CREATE")) {
                speech.setSpeechId(speechesRef.push().getKey());
                speechesRef.child(speech.getSpeechId()).setValue(speech);
            } else if (mode.equals("UPDATE")) {
                HashMap<String, Object> updates = new HashMap<>();
                updates.put("speakerName", speech.getSpeakerName());
                updates.put("min", speech.getMin());
                updates.put("max", speech.getMax());
                updates.put("type", speech.getType());
                speechesRef.child(speech.getSpeechId()).updateChildren(updates);
            }
            dialog.dismiss();
        } else {
            // When the save is refused, min greater than max is reported first, and a missing type
            // is reported after that.
            if (min > max)
                Toast.makeText(MeetingActivity.this, "Minimum limit cannot be greater than Maximum limit", Toast.LENGTH_SHORT).show();
            else if (type.equals("Select Type of Speech"))
                Toast.makeText(MeetingActivity.this, "Select a speech type", Toast.LENGTH_SHORT).show();
            else if (name.length() == 0)
                Toast.makeText(MeetingActivity.this, "Please enter speaker name", Toast.LENGTH_SHORT).show();
        }
    }

}
