/*
 * Shows the signed-in user's meetings from Firebase Realtime Database (users/<uid>/meetings,
 * ordered by meetingStartTime) in a RecyclerView through a FirebaseRecyclerAdapter bound to this
 * activity's lifecycle. A tap opens MeetingActivity with the meeting. A long-press asks for
 * confirmation, then removes the meeting and every speech whose meetingId matches, and updates the
 * meeting counters kept in shared preferences. A footer shows either the remaining meeting quota
 * or the meeting count. Banner and interstitial ads load only for users who are neither ad-free
 * nor pro. The interstitial field is shared between the ad-load callbacks and the long-press
 * handler.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class MeetingListActivity extends AppCompatActivity {

    private DatabaseReference database;
    private FirebaseRecyclerAdapter<Meeting, MeetingViewHolder> adapter;
    /**
     * Null until an interstitial finishes loading, and set back to null once it is shown or fails
     * to load; the long-press handler shows it only when it is non-null.
     */
    InterstitialAd mInterstitialAd;

    /**
     * Requests an interstitial asynchronously; nothing is ready until onAdLoaded stores the ad. It
     * runs once from onCreate and again after each ad is shown, so at most one ad is held at a
     * time.
     */
    private void createAndLoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                Log.d("TAG", "The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                Log.d("TAG", "The ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                mInterstitialAd = null;
                                Log.d("TAG", "The ad was shown.");
                                // Clearing the field just above means the same ad is never shown
                                // twice, and loading a new one here readies an ad for the next
                                // long-press.
                                createAndLoadInterstitialAd();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        Log.i("TAG", adError.getMessage());
                        // No retry happens on failure, so later long-presses only log until the
                        // activity is recreated.
                        mInterstitialAd = null;
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_list);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.icon);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser user = firebaseAuth.getCurrentUser();

        database = FirebaseDatabase.getInstance().getReference();
        // Both references hang under the current user's uid, so each user sees and deletes only
        // their own meetings and speeches.
        DatabaseReference meetingsRef = database.child("users").child(user.getUid())
                .child("meetings");
        final DatabaseReference speechesRef = database.child("users").child(user.getUid())
                .child("speeches");

        // Keeps the local cache of this user's meetings node synced even while no listener is
        // attached.
        meetingsRef.keepSynced(true);

        RecyclerView recyclerView = findViewById(R.id.meeting_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        Query query = meetingsRef.orderByChild("meetingStartTime");
        FirebaseRecyclerOptions.Builder<Meeting> builder = new FirebaseRecyclerOptions.Builder<Meeting>();
        builder.setQuery(query, Meeting.class);
        // Tying the adapter to this activity's lifecycle makes it start and stop listening to the
        // query by itself, so no manual startListening or stopListening calls are needed.
        builder.setLifecycleOwner(this);
        FirebaseRecyclerOptions<Meeting> options = builder.build();
        adapter = new FirebaseRecyclerAdapter<Meeting, MeetingViewHolder>(options) {
            @Override
            protected void onBindViewHolder(MeetingViewHolder holder, int position, Meeting model) {
                Log.d("MeetingData", model.toString());
                holder.meetingName.setText(model.getMeetingName());
                holder.meetingStatus.setText(model.getMeetingStatus());
                holder.startTime.setText(model.getMeetingStartTime());
                // Both branches set visibility because view holders are recycled; without the
                // VISIBLE branch, a card reused from an item with an empty location would stay
                // hidden.
                if (model.getLocation().matches("")) {
                    holder.meetingLocation.setVisibility(View.GONE);
                } else {
                    holder.meetingLocation.setVisibility(View.VISIBLE);
                    holder.meetingLocation.setText(model.getLocation());
                }
                /*
                 * set the design and text based on if the meeting is in progress or
                 * if it has been stopped.
                 */
                switch (model.getMeetingStatus()) {
                    // These labels overwrite the raw status text set above; any other status value
                    // keeps that raw text.
                    case "IN_PROGRESS":
                        holder.meetingStatus.setText("Meeting in progress");
                        holder.endTimeLinearLayout.setVisibility(View.GONE);
                        break;
                    case "STOPPED":
                        holder.endTime.setText(model.getMeetingEndTime());
                        holder.endTimeLinearLayout.setVisibility(View.VISIBLE);
                        holder.meetingStatus.setText("Meeting Ended");
                        break;
                }
                // Each binding captures its own model, so a recycled card always acts on the
                // meeting it currently shows.
                holder.cardLinearLayout.setOnClickListener((cardView) -> onCardClick(model, cardView));
                holder.cardLinearLayout.setOnLongClickListener((cardView) -> onCardLongClick(model, cardView));
            }

            @NonNull
            @Override
            public MeetingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_layout_meeting, parent, false);
                return new MeetingViewHolder(view);
            }

            /*
             * LongClick listener on meeting card.
             * Opens dialog prompt if user wants to delete the meeting
             * if yes, then meeting and its speeches are removed from database.
             */
            private boolean onCardLongClick(Meeting meeting, View v) {
                /*
                 * Opens a dialog prompt asking user if the meeting can be deleted.
                 * If yes, fetch speeches with meeting id and delete them from DB.
                 */
                deleteMeeting(v, meeting);
                // Show the ad if it's ready. Otherwise log it.
                if (mInterstitialAd != null) {
                    // The ad is shown right after the dialog is opened, whether or not the user
                    // goes on to confirm the deletion.
                    mInterstitialAd.show(MeetingListActivity.this);
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                // Returning true consumes the long-press, so the card's normal click does not also
                // open the meeting.
                return true;
            }


            /**
             * Click listener for each meeting listed. Opens the corresponding meeting info page
             * @param meeting
             * @param v
             */
            private void onCardClick(Meeting meeting, View v) {
                openMeetingView(v, meeting);
            }

            // Acts only on the positive button; Cancel falls through the switch and nothing
            // changes. The meeting node is removed first, then a one-time query finds speeches
            // with the same meetingId and removes each one by its speechId. None of these writes
            // are awaited, so the toast appears before they finish.
            private void deleteMeetingAndSpeeches(DatabaseReference meetingsRef, Meeting meeting, DatabaseReference speechesRef, DialogInterface dialog, int buttonId) {
                switch (buttonId) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Yes button clicked
                        meetingsRef.child(meeting.getId()).removeValue();
                        speechesRef.orderByChild("meetingId").equalTo(meeting.getId()).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                    Speech speech = ds.getValue(Speech.class);
                                    speechesRef.child(speech.getSpeechId()).removeValue();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
                        // Deleting frees one slot, for example count 10 becomes 9.
                        int meetingListCount = SharedPreferenceHelper.getSharedPreference(MeetingListActivity.this,
                                getString(R.string.shared_pref_meeting_list_count), 0);
                        SharedPreferenceHelper.setSharedPreference(MeetingListActivity.this,
                                getString(R.string.shared_pref_meeting_list_count), meetingListCount-1);
                        int meetingListMaxCount = SharedPreferenceHelper.getSharedPreference(MeetingListActivity.this,
                                getString(R.string.shared_pref_meeting_list_max_count), 15);
                        // The maximum only shrinks while it is above 15, so it never drops below
                        // that default; for example, 17 becomes 16, but 15 stays 15.
                        if (meetingListMaxCount > 15) {
                            SharedPreferenceHelper.setSharedPreference(MeetingListActivity.this,
                                    getString(R.string.shared_pref_meeting_list_max_count), meetingListMaxCount-1);
                        }
                        Toast.makeText(MeetingListActivity.this, "Deleted " + meeting.getMeetingName(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            // The same listener serves both buttons and dispatches on buttonId in
            // deleteMeetingAndSpeeches. The dialog is not modal to the caller: this returns as
            // soon as it is shown.
            private boolean deleteMeeting(View view, Meeting meeting) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, buttonId) -> {
                    deleteMeetingAndSpeeches(meetingsRef, meeting, speechesRef, dialog, buttonId);
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetingListActivity.this);
                builder.setMessage("Are you sure to delete the meeting?");
                builder.setPositiveButton("Delete", dialogClickListener);
                builder.setNegativeButton("Cancel", dialogClickListener);
                builder.show();
                return true;
            }

            /**
             * Opens info page of the meeting. Passes the meeting in the intent.
             * @param view
             * @param meeting
             */
            private void openMeetingView(View view, Meeting meeting) {
                Intent intent = new Intent(view.getContext(), MeetingActivity.class);
                // The whole bound Meeting object travels in the intent under the key "meeting".
                intent.putExtra("meeting", meeting);
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // All three flags default to false, so without stored values the user gets the limited
        // quota text and ads.
        boolean isAdFree = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_ad_free), false);
        boolean isPro = SharedPreferenceHelper.getSharedPreference(
                this, getString(R.string.shared_pref_is_pro), false);
        boolean isUnlimitedMeetings = SharedPreferenceHelper.getSharedPreference(
                this, getString(R.string.shared_pref_is_unlimited_meetings), false);
        TextView limitedMeetingsText = findViewById(R.id.meeting_list_text);
        // The remaining quota is max minus count; for example, with count 5 and max 15 the footer
        // reads "Only 10 left out of 15 …". Pro or unlimited users instead see "Showing 5
        // meeting(s)".
        if (!isUnlimitedMeetings && !isPro) {
            int meetingListCount = SharedPreferenceHelper.getSharedPreference(MeetingListActivity.this,
                    getString(R.string.shared_pref_meeting_list_count), 0);
            int meetingListMaxCount = SharedPreferenceHelper.getSharedPreference(MeetingListActivity.this,
                    getString(R.string.shared_pref_meeting_list_max_count), 15);
            String text = "Only " + (meetingListMaxCount - meetingListCount) + " left out of "
                    + meetingListMaxCount + " limited meetings that you can create." +
                    " Purchase Unlimited meetings to save/create more.";
            limitedMeetingsText.setText(text);
            limitedMeetingsText.setVisibility(View.VISIBLE);
        } else {
            int meetingListCount = SharedPreferenceHelper.getSharedPreference(MeetingListActivity.this,
                    getString(R.string.shared_pref_meeting_list_count), 0);
            String text = "Showing " + meetingListCount + " meeting(s)";
            limitedMeetingsText.setText(text);
            limitedMeetingsText.setVisibility(View.VISIBLE);
        }
        // The interstitial is loaded only here, so for ad-free or pro users mInterstitialAd stays
        // null and long-press just logs.
        if (!isAdFree && !isPro) {
            MobileAds.initialize(this, initializationStatus -> {
            });
            AdView adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            createAndLoadInterstitialAd();
        }
    }
}
