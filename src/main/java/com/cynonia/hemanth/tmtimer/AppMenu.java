/*
 * Runs the app's main screen. From it the user starts a meeting, sees the three most recent
 * meetings from the signed-in user's database node, and opens other screens from the menu.
 * Purchase entitlements are written as perk flags into the user's perks node. A listener on that
 * node copies the flags into shared preferences, and the meeting limit and the ad setup read them
 * from there. The meeting count and its maximum are kept in shared preferences: starting a meeting
 * raises the count, deleting one lowers it, and a watched rewarded ad raises the maximum by one.
 * Ads are requested only while the matching perk flags are false.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.revenuecat.purchases.PurchaserInfo;
import com.revenuecat.purchases.Purchases;
import com.revenuecat.purchases.PurchasesError;
import com.revenuecat.purchases.interfaces.ReceivePurchaserInfoListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class AppMenu extends AppCompatActivity {
    /**
     * Root database reference, set in onCreate. The meetings and perks references are built from
     * it under users/<uid>.
     */
    DatabaseReference database;
    private Button startMeeting, chooseTemplate;
    private EditText meetingNameEditText, meetingLocationEditText;
    /**
     * Fed by a query limited to the last three meetings, so its item count is at most three.
     * openMeetingList uses that count to decide whether any meetings exist.
     */
    private FirebaseRecyclerAdapter<Meeting, MeetingViewHolder> adapter;
    private Button viewAllMeetings;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Holds a loaded interstitial from the moment its load succeeds until it is shown. It is null
     * before that, after a failed load, and once the ad is on screen; showInterstitialAdIfFree
     * checks for null before showing.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Same life cycle as mInterstitialAd, but for the rewarded ad that the meeting-limit snackbar
     * shows.
     */
    private RewardedAd mRewardedAd;
    /**
     * Entitlement ids collected by the purchaser-info callback in onCreate. The list stays empty
     * until that asynchronous callback runs, and it is handed to PurchasesActivity as an intent
     * extra.
     */
    private ArrayList<String> alreadyPurchasedConsumableItems;
    /**
     * The user's perks node. The purchaser-info callback writes flags here, and the value listener
     * in onCreate mirrors them into shared preferences.
     */
    private DatabaseReference perksRef;

    /**
     * Requests one interstitial asynchronously. On success the callback stores it in
     * mInterstitialAd; on failure the field is cleared. A new request is made only from onCreate
     * and from the shown callback below, so no retry follows a failed load.
     */
    private void createAndLoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.interstitial_ad_unit_id),
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "onAdLoaded");
                        // The content callback is attached to each newly loaded ad instance, so
                        // every ad that is shown triggers its own reload.
                        mInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        Log.d("TAG", "The ad was dismissed.");
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(
                                            AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("TAG", "The ad failed to show.");
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;
                                        Log.d("TAG", "The ad was shown.");
                                        // Asks for the next interstitial as soon as this one is on
                                        // screen, so a later tap can find a fresh ad in
                                        // mInterstitialAd once that load finishes.
                                        createAndLoadInterstitialAd();
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("TAG", loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Loads the rewarded ad used to grant an extra meeting. It follows the same store-on-success,
     * clear-on-failure pattern as the interstitial.
     */
    private void createAndLoadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(this, getString(R.string.rewarded_ad_unit_meeting_count_1),
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d("TAG", loadAdError.getMessage());
                        mRewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdShowedFullScreenContent() {
                                Log.d("TAG", "Ad was shown.");
                                //Don't forget to set the ad reference to null so you
                                // don't show the ad a second time.
                                mRewardedAd = null;
                                createAndLoadRewardedAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.d("TAG", "Ad failed to show.");
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                Log.d("TAG", "Ad was dismissed.");
                                createAndLoadRewardedAd();
                            }
                        });
                    }
                });
    }

    /**
     * Starts the blocking immediate-update flow only when an update is available and the immediate
     * type is allowed; in every other case it does nothing. If the flow cannot be launched, the
     * exception is printed and the menu stays usable.
     */
    private void startUpdateIfAvailable(final AppUpdateManager appUpdateManager, final AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    // Request an immediate update.
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 10101);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Either shows the limit snackbar or creates the meeting, saves it under meetingsRef, raises
     * the stored count and opens MeetingActivity with it. The limit is skipped entirely when the
     * pro or unlimited-meetings flag is set.
     */
    private void startNewMeeting(DatabaseReference meetingsRef, View view) {
        final String meetingName = meetingNameEditText.getText().toString();
        // matches("") is true only for an exactly empty string, so a name of just spaces is
        // accepted.
        if (meetingName.matches("")) {
            Toast.makeText(this, "You did not enter a meeting name", Toast.LENGTH_SHORT).show();
            return;
        }

        // Unset preferences fall back to a count of 0 and a maximum of 15, so a fresh install can
        // create 15 meetings before the limit applies.
        int meetingListCount = SharedPreferenceHelper.getSharedPreference(this,
                AppMenu.this.getString(R.string.shared_pref_meeting_list_count), 0);
        int meetingListMaxCount = SharedPreferenceHelper.getSharedPreference(this,
                AppMenu.this.getString(R.string.shared_pref_meeting_list_max_count), 15);
        boolean isPro = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_pro), false);
        boolean isUnlimitedMeetings = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_unlimited_meetings), false);
        // Example: count 15, max 15, neither flag set → 15 >= 15, so the snackbar is shown and
        // nothing is created. After one rewarded viewing the max is 16, and the next tap creates
        // the sixteenth meeting.
        if (meetingListCount >= meetingListMaxCount && !isPro && !isUnlimitedMeetings) {
            Snackbar snackbar = Snackbar.make(view, "Meeting count limit (" + meetingListMaxCount + ") reached."
                    + " Watch Video to create an extra meeting.", Snackbar.LENGTH_LONG);
            snackbar.setAction("WATCH", new View.OnClickListener() {
                // Reads the stored maximum and writes it back plus one, for example 15 → 16. It
                // does not create a meeting; the user has to tap start again.
                private void grantMeetingReward(RewardItem rewardItem) {
                    int maxMeetingCount = SharedPreferenceHelper.getSharedPreference(
                            AppMenu.this,
                            AppMenu.this.getString(R.string.shared_pref_meeting_list_max_count),
                            15);
                    SharedPreferenceHelper.setSharedPreference(
                            AppMenu.this,
                            AppMenu.this.getString(R.string.shared_pref_meeting_list_max_count),
                            maxMeetingCount + 1);
                    Toast.makeText(AppMenu.this,
                            "Congratulations! An extra meeting can be created now.",
                            Toast.LENGTH_SHORT).show();
                }

                // Our handler for the snackbar action click event
                @Override
                public void onClick(View view) {
                    if (mRewardedAd != null) {
                        // The reward listener runs only when the ad reports an earned reward, so
                        // closing the ad early grants nothing. When no ad has loaded yet, the tap
                        // only logs.
                        mRewardedAd.show(AppMenu.this,  rewardItem -> grantMeetingReward(rewardItem));
                    } else {
                        Log.d("TAG", "The rewarded ad wasn't ready yet.");
                    }
                }
            });
            snackbar.show();
        }
        else {
            final String meetingLocation = meetingLocationEditText.getText().toString().matches("") ?
                    "" : meetingLocationEditText.getText().toString();

            // Create a new meeting under the user's meetings
            final String key = meetingsRef.push().getKey();
            // The pushed key is used as the meeting's id and as its child name, which is what lets
            // deleteMeetingConfirmed find the node again through getId().
            final Meeting meeting = new Meeting();
            meeting.setId(key);
            meeting.setMeetingName(meetingName);
            meeting.setLocation(meetingLocation);
            meeting.setMeetingStatus("IN_PROGRESS");
            // Zero-padded yyyy-MM-dd HH:mm:ss strings sort alphabetically in time order. The
            // orderByChild("meetingStartTime") query in onCreate depends on that to pick the
            // latest meetings.
            meeting.setMeetingStartTime(
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                            .format(new java.sql.Timestamp(System.currentTimeMillis())));
            // The write is not awaited. MeetingActivity is started right away with the local
            // Meeting object instead of data read back from the database.
            meetingsRef.child(key).setValue(meeting);

            // The count is kept only in shared preferences and is not derived from the database,
            // so it changes only through this increment and the decrement on delete.
            meetingListCount = meetingListCount + 1;
            SharedPreferenceHelper.setSharedPreference(this, getString(R.string.shared_pref_meeting_list_count), meetingListCount);

            Intent meetingIntent = new Intent(this, MeetingActivity.class);
            meetingIntent.putExtra("meeting", meeting);
            startActivity(meetingIntent);
        }
    }

    private void openTemplateList(View view) {
        Intent templateListIntent = new Intent(this, TemplateListActivity.class);
        startActivity(templateListIntent);
    }

    private void openMeetingList(View view) {
        // The count reflects only the recent-meetings query, which is at most three items and zero
        // until its first snapshot arrives. A tap before the data loads shows the toast.
        if(adapter.getItemCount() > 0) {
            Intent meetingListIntent = new Intent(this, MeetingListActivity.class);
            startActivity(meetingListIntent);
        }
        else {
            Toast.makeText(this, "No meetings to View", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The flags passed in were read once in onCreate, so perk changes that arrive later in the
     * same session do not affect this check.
     */
    private void showInterstitialAdIfFree(boolean isAdFree, boolean isPro, View view) {
        if (!isAdFree && !isPro) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(AppMenu.this);
            } else {
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }
        }
    }

    private void openPurchasesActivity() {
        Intent purchasesIntent = new Intent(getApplicationContext(), PurchasesActivity.class);
        // If this runs before the purchaser-info callback, the list sent is still empty.
        purchasesIntent.putExtra("alreadyPurchasedConsumableItems", alreadyPurchasedConsumableItems);
        startActivity(purchasesIntent);
    }

    /**
     * Only the positive button clears the flag. Closing the dialog any other way leaves
     * show_whats_new true, so the dialog appears again on the next onCreate.
     */
    private void onWhatsNewDialogClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                SharedPreferenceHelper.setSharedPreference(this,
                        "show_whats_new", false);
                break;
        }

    }

    /**
     * Always returns true; onCreate ignores the return value.
     */
    private boolean showWhatsNewDialog() {
        DialogInterface.OnClickListener whatsNewDialogClickListener = (dialog, which) -> onWhatsNewDialogClick(dialog, which);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("What's New");
        builder.setMessage(R.string.whats_new);
        builder.setPositiveButton("OK", whatsNewDialogClickListener);
        builder.show();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_menu);

        // Set up the action bar
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.icon);

        FirebaseUser user =
                FirebaseAuth.getInstance().getCurrentUser();

        database = FirebaseDatabase.getInstance().getReference();

        // Every database path is scoped by the signed-in user's uid taken from FirebaseAuth.
        final DatabaseReference meetingsRef = database.child("users").child(user.getUid()).child("meetings");
        // Keeps the local cached copy of the whole meetings node in sync, not just the three items
        // the list query asks for.
        meetingsRef.keepSynced(true);

        perksRef = database.child("users").child(user.getUid()).child("details").child("perks");

        // Initialize the Play Core
        final AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // The update check is asynchronous. startUpdateIfAvailable runs only if the info request
        // succeeds, and failures are ignored.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> startUpdateIfAvailable(appUpdateManager, appUpdateInfo));


        startMeeting = findViewById(R.id.start_meeting);
        chooseTemplate = findViewById(R.id.choose_template);
        meetingNameEditText = findViewById(R.id.meeting_name);
        meetingLocationEditText = findViewById(R.id.meeting_location);
        viewAllMeetings = findViewById(R.id.view_all_meetings);

        RecyclerView meetingsRecyclerView = findViewById(R.id.recent_meeting_list);

        // reverseLayout is true because the query delivers meetings oldest first; reversing the
        // layout puts the newest at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL,
                true);
        meetingsRecyclerView.setLayoutManager(linearLayoutManager);
        meetingsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Show "What's New" dialog until it is acknowledged
        boolean shouldShowWhatsNew = SharedPreferenceHelper.getSharedPreference(this,
                "show_whats_new", true);
        // The default is true, so the dialog shows on first launch and keeps showing until OK is
        // pressed.
        if (shouldShowWhatsNew) {
            showWhatsNewDialog();
        }

        // check if shared preferences exist
        String speechTypeList = SharedPreferenceHelper.getSharedPreference(this,
                "speech_type_list", "");
        // Seeds the default speech types when the preference is unset or holds an empty JSON
        // array, and stores them as a Gson JSON array under speech_type_list. A non-empty saved
        // list is left untouched.
        if (speechTypeList.length() == 0 || speechTypeList.equals("[]")) {
            List<SpeechType> defaultSpeechTypeList = new ArrayList<>();
            defaultSpeechTypeList.add(new SpeechType("Table Topics", 1,
                    2));
            defaultSpeechTypeList.add(new SpeechType("Evaluation", 2,
                    3));
            defaultSpeechTypeList.add(new SpeechType("Ice Breaker", 4,
                    6));
            defaultSpeechTypeList.add(new SpeechType("Prepared Speech", 5,
                    7));
            defaultSpeechTypeList.add(new SpeechType("Custom", 5,
                    7));

            Gson gson = new Gson();
            SharedPreferenceHelper.setSharedPreference(this,
                    "speech_type_list", gson.toJson(defaultSpeechTypeList));
        }

        // Orders by the start-time string and keeps the last three, which are the most recent
        // meetings given the sortable timestamp format.
        Query query = meetingsRef
                .orderByChild("meetingStartTime")
                .limitToLast(3);
        // With the activity as lifecycle owner, the adapter starts and stops listening along with
        // the activity, so no manual startListening or stopListening calls are needed.
        FirebaseRecyclerOptions<Meeting> options = new FirebaseRecyclerOptions.Builder<Meeting>().setQuery(query, Meeting.class).setLifecycleOwner(this).build();
        adapter = new FirebaseRecyclerAdapter<Meeting, MeetingViewHolder>(options) {

            @Override
            public MeetingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View meetingView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_layout_meeting, parent, false);

                return new MeetingViewHolder(meetingView);
            }

            @Override
            protected void onBindViewHolder(MeetingViewHolder viewHolder, int position,
                                            Meeting meeting) {
                Log.d("MeetingData", meeting.toString());
                viewHolder.meetingName.setText(meeting.getMeetingName());
                // The raw status text is set first, then replaced below for the two known
                // statuses. Any other status value is shown as stored.
                viewHolder.meetingStatus.setText(meeting.getMeetingStatus());
                viewHolder.startTime.setText(meeting.getMeetingStartTime());

                // Both branches set visibility because view holders are recycled, and a hidden
                // location from an earlier row would otherwise stay hidden.
                if (meeting.getLocation().matches("")) {
                    viewHolder.meetingLocation.setVisibility(View.GONE);
                }
                else {
                    viewHolder.meetingLocation.setVisibility(View.VISIBLE);
                    viewHolder.meetingLocation.setText(meeting.getLocation());
                }

                switch (meeting.getMeetingStatus()) {
                    case "IN_PROGRESS":
                        viewHolder.meetingStatus.setText("Meeting in progress");
                        // An in-progress meeting has no end time yet, so the end-time row is
                        // hidden. STOPPED shows it with meetingEndTime.
                        viewHolder.endTimeLinearLayout.setVisibility(View.GONE);
                        break;
                    case "STOPPED":
                        viewHolder.endTime.setText(meeting.getMeetingEndTime());
                        viewHolder.endTimeLinearLayout.setVisibility(View.VISIBLE);
                        viewHolder.meetingStatus.setText("Meeting Ended");
                        break;
                }


                // Each lambda captures the Meeting bound to this row, so clicks act on the row's
                // current item.
                viewHolder.cardLinearLayout.setOnClickListener(view1 -> onMeetingClicked(meeting, view1));

                viewHolder.cardLinearLayout.setOnLongClickListener(
                        view1 -> onMeetingLongClicked(meeting, view1));
            }

            private void onMeetingClicked(Meeting meeting, View view) {
                openMeetingView(view, meeting);
            }

            private boolean onMeetingLongClicked(Meeting meeting, View view) {
                return deleteMeeting(view, meeting);
            }

            private void openMeetingView(View view, Meeting meeting) {
                Bundle bundle = new Bundle();
                // Logs the meeting's location both as a select event and as a user property before
                // the meeting is opened.
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, meeting.getLocation());
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                mFirebaseAnalytics.setUserProperty("favorite_meet_location", meeting.getLocation());

                Intent viewMeetingIntent = new Intent(view.getContext(), MeetingActivity.class);
                viewMeetingIntent.putExtra("meeting", meeting);
                startActivity(viewMeetingIntent);
            }

            // Returning true consumes the long press, so a normal click is not also delivered for
            // the same gesture. Deletion happens only after the user confirms in the dialog.
            private boolean deleteMeeting(View view, Meeting meeting) {
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> deleteMeetingConfirmed(meetingsRef, meeting, dialog, which);

                AlertDialog.Builder builder = new AlertDialog.Builder(AppMenu.this);
                builder.setMessage("Are you sure to delete the meeting?");
                builder.setPositiveButton("Delete", dialogClickListener);
                builder.setNegativeButton("Cancel", dialogClickListener);
                builder.show();

                return true;
            }

            // Example: count 5, max 16 → after Delete, count 4 and max 15. With max already 15
            // only the count drops, so a reward grant is taken back when a meeting is deleted but
            // the maximum never falls below the default.
            private void deleteMeetingConfirmed(DatabaseReference meetingsRef, Meeting meeting, DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Removes the node whose child name is the pushed key stored as the
                        // meeting id. The list then updates through the adapter's live query.
                        meetingsRef.child(meeting.getId()).removeValue();

                        int meetingListCount = SharedPreferenceHelper.getSharedPreference(
                                AppMenu.this,
                                AppMenu.this.getString(R.string.shared_pref_meeting_list_count),
                                0);
                        SharedPreferenceHelper.setSharedPreference(
                                AppMenu.this,
                                AppMenu.this.getString(R.string.shared_pref_meeting_list_count),
                                meetingListCount - 1);

                        int meetingListMaxCount = SharedPreferenceHelper.getSharedPreference(
                                AppMenu.this,
                                AppMenu.this.getString(R.string.shared_pref_meeting_list_max_count),
                                15);
                        if (meetingListMaxCount > 15) {
                            SharedPreferenceHelper.setSharedPreference(
                                    AppMenu.this,
                                    AppMenu.this.getString(R.string.shared_pref_meeting_list_max_count),
                                    meetingListMaxCount - 1);
                        }

                        Toast.makeText(AppMenu.this,
                                "Deleted " + meeting.getMeetingName(),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        meetingsRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Assigned after the adapter is built, but before any card can be tapped, because taps are
        // delivered only after onCreate returns.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Send logs to Crashlytics
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        startMeeting.setOnClickListener(view -> startNewMeeting(meetingsRef, view));
        chooseTemplate.setOnClickListener(view -> openTemplateList(view));
        viewAllMeetings.setOnClickListener(view -> openMeetingList(view));

        alreadyPurchasedConsumableItems = new ArrayList<>();
        // Fetches purchaser info asynchronously. Each active entitlement is turned into perk flags
        // written to perksRef, and the value listener below then copies those flags into shared
        // preferences.
        Purchases.getSharedInstance().getPurchaserInfo(new ReceivePurchaserInfoListener() {
            @Override
            public void onReceived(PurchaserInfo purchaserInfo) {
                if (purchaserInfo.getActiveEntitlements().contains("ad_free_forever")) {
                    HashMap<String, Object> data = new HashMap<>();
                    alreadyPurchasedConsumableItems.add("ad_free_forever");
                    data.put(getString(R.string.shared_pref_is_ad_free), true);
                    // updateChildren merges only the keys given, so each entitlement's update adds
                    // flags without removing ones written by earlier branches.
                    perksRef.updateChildren(data);
                }
                if (purchaserInfo.getActiveEntitlements().contains("unlimited_meetings")) {
                    HashMap<String, Object> data = new HashMap<>();
                    alreadyPurchasedConsumableItems.add("unlimited_meetings");
                    data.put(getString(R.string.shared_pref_is_unlimited_meetings), true);
                    perksRef.updateChildren(data);
                }
                // The pro entitlement sets all three perk flags at once.
                if (purchaserInfo.getActiveEntitlements().contains("pro_account")) {
                    HashMap<String, Object> data = new HashMap<>();
                    alreadyPurchasedConsumableItems.add("pro_account");
                    data.put(getString(R.string.shared_pref_is_ad_free), true);
                    data.put(getString(R.string.shared_pref_is_unlimited_meetings), true);
                    data.put(getString(R.string.shared_pref_is_pro), true);
                    perksRef.updateChildren(data);
                }
                // Any of the three donation entitlements grants the same flags as pro, but no id
                // is added to alreadyPurchasedConsumableItems.
                if (purchaserInfo.getActiveEntitlements().contains("donation_10") ||
                    purchaserInfo.getActiveEntitlements().contains("donation_20") ||
                    purchaserInfo.getActiveEntitlements().contains("donation_50")) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put(getString(R.string.shared_pref_is_ad_free), true);
                    data.put(getString(R.string.shared_pref_is_unlimited_meetings), true);
                    data.put(getString(R.string.shared_pref_is_pro), true);
                    perksRef.updateChildren(data);
                }

                // Stored as a set, so order is lost and duplicate ids collapse into one.
                SharedPreferenceHelper.setSharedPreference(
                        AppMenu.this,
                        "alreadyPurchasedConsumableItems",
                        new HashSet<>(alreadyPurchasedConsumableItems));
            }

            @Override
            public void onError(PurchasesError error) {
            }
        });

        // Read once from preferences. Flags that the perks listener stores later in this session
        // take effect on the next onCreate.
        boolean isAdFree = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_ad_free), false);
        boolean isPro = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_pro), false);
        boolean isUnlimitedMeetings = SharedPreferenceHelper.getSharedPreference(this,
                getString(R.string.shared_pref_is_unlimited_meetings), false);
        // The rewarded ad is loaded only when the user can still hit the meeting limit, which
        // matches the flags startNewMeeting checks.
        if (!isUnlimitedMeetings && !isPro) {
            createAndLoadRewardedAd();
        }

        // Banner and interstitial ads are set up only for users with neither the ad-free nor the
        // pro flag.
        if (!isAdFree && !isPro) {
            // Initialize the Mobile Ads SDK.
            MobileAds.initialize(this, initializationStatus -> {

            });

            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            createAndLoadInterstitialAd();


        }

        // The lambda captures the isAdFree and isPro values read above, not live preference
        // values.
        findViewById(R.id.hey_msg).setOnClickListener(
                view ->showInterstitialAdIfFree(isAdFree, isPro,view));

        // Mirrors each perk flag present in the snapshot into the preference of the same
        // string-resource name. Keys absent from the snapshot leave their preferences unchanged.
        perksRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild(getString(R.string.shared_pref_is_ad_free))) {
                    SharedPreferenceHelper.setSharedPreference(
                            AppMenu.this,
                                    getString(R.string.shared_pref_is_ad_free),
                            dataSnapshot.child(
                                    getString(R.string.shared_pref_is_ad_free)).getValue(Boolean.class));
                }
                if (dataSnapshot.hasChild(getString(R.string.shared_pref_is_pro))) {
                    SharedPreferenceHelper.setSharedPreference(
                            AppMenu.this,
                                    getString(R.string.shared_pref_is_pro),
                            dataSnapshot.child(
                                    getString(R.string.shared_pref_is_pro)).getValue(Boolean.class));
                }
                if (dataSnapshot.hasChild(getString(R.string.shared_pref_is_unlimited_meetings))) {
                    SharedPreferenceHelper.setSharedPreference(
                            AppMenu.this,
                                    getString(R.string.shared_pref_is_unlimited_meetings),
                            dataSnapshot.child(
                                    getString(R.string.shared_pref_is_unlimited_meetings)).getValue(Boolean.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Getting perks failed, log a message
                Log.w("PerksLoadFailure", "loadPost:onCancelled", databaseError.toException());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_about) {
            Intent aboutIntent = new Intent(getApplicationContext(), About.class);
            startActivity(aboutIntent);
            return true;
        }
        if (id == R.id.action_settings) {
            Intent settingsIntent = new Intent(getApplicationContext(), SettingsActivity.class);
            startActivity(settingsIntent);
            return true;
        }
        if (id == R.id.action_templates) {
            Intent templateListIntent = new Intent(this, TemplateListActivity.class);
            startActivity(templateListIntent);
            return true;
        }
        if (id == R.id.action_purchases) {
            openPurchasesActivity();
            return true;
        }
        if (id == R.id.action_shareapp) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            String shareBody = "Download TM Timer App. Automate the timer role and improvise your team productivity. Share timings with others.\n\n" +
                    "http://play.google.com/store/apps/details?id=com.example.tmtimer" + "\n\n";
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            // The chooser opens only if some installed activity can handle a plain-text send;
            // otherwise the tap does nothing but still reports as handled.
            if (sendIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(Intent.createChooser(sendIntent, "Share"));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
