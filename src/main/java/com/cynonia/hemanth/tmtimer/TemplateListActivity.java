/*
 * Shows a signed-in user's meeting templates, read live from Firebase Realtime Database under
 * users/<uid>/templates/meetingTemplates and sorted by name, next to a list of speech types stored
 * as JSON in shared preferences. onCreate resolves the database paths, reads the pro and ad-free
 * flags once, builds both lists and wires the buttons. Row handlers in the template adapter start,
 * edit or delete a template. Creating a template, adding a speech type and starting a meeting are
 * gated: pro users go straight through, and others get a dialog to buy pro or watch a rewarded ad.
 * One loaded ad at a time is held in mRewardedAd and reloaded after use. Starting a meeting copies
 * the template's speech templates into a new meeting and its speeches, then opens MeetingActivity.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TemplateListActivity extends AppCompatActivity {

  private static final String TAG = "TLAct";

  /**
   * Assigned once in onCreate. It gets setLifecycleOwner(this), so FirebaseUI starts and stops
   * listening with this activity's lifecycle.
   */
  private FirebaseRecyclerAdapter<MeetingTemplate, MeetingTemplateViewHolder> adapter;
  private DatabaseReference database;
  private Button createMeetingTemplate;


  /**
   * The same list instance backs speechTypesAdapter and is written back to the "speech_type_list"
   * preference after each addition, so memory, screen and storage stay in step.
   */
  List<SpeechType> speechTypeList;
  RecyclerView speechTypeListRecyclerView;
  private Button newSpeechType;
  SpeechTypesAdapter speechTypesAdapter;
  /**
   * Holds the one loaded rewarded ad, or null when none has loaded, loading failed, or the last
   * one has just been shown. Every "Watch Ad" branch checks it for null before showing.
   */
  private RewardedAd mRewardedAd;
  private EditText meetingTemplateNameEditText, meetingTemplateLocationEditText;


  /**
   * Starts an asynchronous load. mRewardedAd stays unchanged until a callback runs, so a dialog
   * opened right after onCreate may still find it null.
   */
  private void createAndLoadRewardedAd() {
    AdRequest adRequest = new AdRequest.Builder().build();
    RewardedAd.load(this, getString(R.string.rewarded_ad_unit_template_usage_1), adRequest, new RewardedAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        Log.d(TAG, loadAdError.getMessage());
        // Clearing the reference makes the "Watch Ad" branches log instead of showing a failed ad.
        mRewardedAd = null;
      }

      @Override
      public void onAdLoaded(RewardedAd rewardedAd) {
        mRewardedAd = rewardedAd;
        // The callback is attached per loaded ad, so each new ad from a reload gets its own
        // callback.
        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // Called when ad is dismissed.
            Log.d(TAG, "Ad was dismissed.");
            createAndLoadRewardedAd();
          }

          @Override
          public void onAdFailedToShowFullScreenContent(AdError adError) {
            // Called when ad fails to show.
            Log.d(TAG, "Ad failed to show.");
          }

          @Override
          public void onAdShowedFullScreenContent() {
            // Called when ad is shown.
            Log.d(TAG, "Ad was shown.");
            // An ad shown once is not shown again. The reference is cleared and a fresh load is
            // started so the next gated action has an ad ready.
            mRewardedAd = null;
            createAndLoadRewardedAd();
          }
        });
      }
    });
  }

  /**
   * Runs from the reward listener passed to show(), only once the ad reports an earned reward. It
   * then creates the template from whatever the name and location fields hold at that time.
   */
  private void grantTemplateReward(DatabaseReference meetingTemplatesRef, RewardItem rewardItem) {
    Log.d("TAG", "The user earned the reward.");
    openCreateMeetingTemplateActivity(meetingTemplatesRef);
    Toast.makeText(this, "Congratulations! You can now create a template.", Toast.LENGTH_SHORT).show();
  }

  /**
   * Handles the three buttons of the buy-or-watch dialog built in createTemplateOrPrompt. Cancel
   * does nothing beyond the dialog closing, "Watch Ad" shows the ad if one is loaded, and "Buy
   * Pro" opens the purchases screen.
   */
  private void handleTemplateDialogChoice(DatabaseReference meetingTemplatesRef, DialogInterface dialogInterface, int i) {
    switch (i) {
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        if (mRewardedAd != null) {
          mRewardedAd.show(this, rewardItem -> grantTemplateReward(meetingTemplatesRef, rewardItem));
        } else {
          Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
        break;
      case DialogInterface.BUTTON_POSITIVE:
        openPurchasesActivity();
        break;
      default:
    }
  }

  /**
   * The adapter wraps the passed list by reference. Later additions to speechTypeList only need
   * notifyDataSetChanged to appear.
   */
  private void initSpeechTypeAdapter(List<SpeechType> speechTypeList){
    speechTypesAdapter = new SpeechTypesAdapter(this, speechTypeList);
    speechTypeListRecyclerView.setAdapter(speechTypesAdapter);
    speechTypesAdapter.notifyDataSetChanged();
  }

  /**
   * Runs when the rewarded ad grants its reward. It opens the new-speech-type dialog with the
   * SpeechType created in onAddSpeechTypeClicked.
   */
  private void grantSpeechTypeReward(View view, SpeechType speechType, RewardItem rewardItem) {
    Log.d("TAG", "The user earned the reward.");
    openSpeechTypeDialog(view, speechType);
    Toast.makeText(this, "Congratulations! You can now create a new Speech Type.", Toast.LENGTH_SHORT).show();
  }

  private void handleSpeechTypeDialogChoice(View view, SpeechType speechType, DialogInterface dialogInterface, int i) {
    switch (i) {
      case DialogInterface.BUTTON_NEGATIVE:
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        if (mRewardedAd != null) {
          mRewardedAd.show(this, rewardItem -> grantSpeechTypeReward(view, speechType, rewardItem));
        } else {
          Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
        break;
      case DialogInterface.BUTTON_POSITIVE:
        openPurchasesActivity();
        break;
      default:

    }
  }

  /**
   * The empty-name check comes before the pro check, so a user without pro is never shown the ad
   * dialog for a template that has no name.
   */
  private void createTemplateOrPrompt(boolean is_pro, DatabaseReference meetingTemplatesRef, View view) {
    if (meetingTemplateNameEditText.getText().toString().matches("")) {
      Toast.makeText(this, "You did not enter a template name", Toast.LENGTH_SHORT).show();
    } else {
      if (is_pro) {
        openCreateMeetingTemplateActivity(meetingTemplatesRef);
      } else {
        // One listener serves all three dialog buttons; handleTemplateDialogChoice tells them
        // apart by the button constant it receives.
        DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
          handleTemplateDialogChoice(meetingTemplatesRef, dialogInterface, i);
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setMessage("To use this feature, you must either purchase Pro Version or watch an ad completely.").setPositiveButton("Buy Pro", onClickListener).setNegativeButton("Cancel", onClickListener).setNeutralButton("Watch Ad", onClickListener);
        dialogBuilder.show();
      }
    }
  }

  /**
   * Validates the name again because the reward path reaches here directly, and the field may have
   * been cleared while the ad was playing. matches("") is true only for an empty string, so a name
   * of spaces passes.
   */
  private void openCreateMeetingTemplateActivity(DatabaseReference meetingTemplatesRef) {
    String meetingTemplateName = meetingTemplateNameEditText.getText().toString();
    // Location is optional and stays empty when the field is blank. onBindViewHolder hides the
    // location view for that empty value.
    String meetingTemplateLocation = "";
    if (meetingTemplateName.matches("")) {
      Toast.makeText(this, "You did not enter a template name", Toast.LENGTH_SHORT).show();
    } else {
      if (!meetingTemplateLocationEditText.getText().toString().matches("")) {
        meetingTemplateLocation = meetingTemplateLocationEditText.getText().toString();
      }

      // push() makes a new child key on the client without a round trip. The same key becomes the
      // template's id and its node name, which lets delete address the node by
      // getMeetingTemplateId.
      String meetingTemplateId = meetingTemplatesRef.push().getKey();
      MeetingTemplate meetingTemplate = new MeetingTemplate();
      meetingTemplate.setMeetingTemplateId(meetingTemplateId);
      meetingTemplate.setMeetingTemplateName(meetingTemplateName);
      meetingTemplate.setMeetingTemplateLocation(meetingTemplateLocation);

      // The write is not awaited. MeetingTemplateActivity receives the object through the intent,
      // not from the database.
      meetingTemplatesRef.child(meetingTemplateId).setValue(meetingTemplate);

      Intent intent = new Intent(this, MeetingTemplateActivity.class);
      // Passing the object as an extra only compiles if MeetingTemplate is Serializable or
      // Parcelable.
      intent.putExtra("meetingTemplate", meetingTemplate);
      startActivity(intent);
    }
  }

  private void openPurchasesActivity() {
    Intent intent = new Intent(getApplicationContext(), PurchasesActivity.class);
    // Reads the stored set of consumable item ids, with an empty set as the default when none has
    // been saved. The set is copied into an ArrayList for the extra.
    Set<String> alreadyPurchasedConsumableIds = SharedPreferenceHelper.getSharedPreference(TemplateListActivity.this, "alreadyPurchasedConsumableItems", new HashSet<>());
    intent.putExtra("alreadyPurchasedConsumableItems", new ArrayList<>(alreadyPurchasedConsumableIds));
    startActivity(intent);
  }

  /**
   * Builds the new-speech-type form. Both pickers span 1 to 120, and the two change listeners
   * below keep min no greater than max while the user scrolls.
   */
  private void openSpeechTypeDialog(View view, SpeechType speechType) {
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_new_speech_type, null);
    EditText speechTypeName = dialogView.findViewById(R.id.speech_type_name);
    NumberPicker minPicker = dialogView.findViewById(R.id.min_picker);
    NumberPicker maxPicker = dialogView.findViewById(R.id.max_picker);
    minPicker.setMinValue(1);
    maxPicker.setMinValue(1);
    minPicker.setMaxValue(120);
    maxPicker.setMaxValue(120);

    // Raising min past max drags max along. For example, with max at 5, moving min to 6 sets max
    // to 6.
    minPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
      if (newVal > maxPicker.getValue()) {
        maxPicker.setValue(newVal);
      }
    });


    // Lowering max below min drags min down. For example, with min at 8, moving max to 7 sets min
    // to 7.
    maxPicker.setOnValueChangedListener((picker, oldVal, newVal) -> {
      if (newVal < minPicker.getValue()) {
        minPicker.setValue(newVal);
      }
    });

    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
            .setTitle("New Speech Type")
            .setMessage("Enter Speech Type details")
            .setView(dialogView)
            .setPositiveButton("Save", (dialog, which) -> {
              // The SpeechType passed in is filled and added only if saveSpeechType's checks pass.
              saveSpeechType(minPicker, maxPicker, speechTypeName, speechType, dialog, which);
            }).setNegativeButton("Cancel", (dialog, id) -> {
              dialog.cancel();
            });
    dialogBuilder.show();
  }

  /**
   * The SpeechType is created before the gate so that the reward path and the pro path fill the
   * same kind of fresh object. The ad listener captures it for later use.
   */
  private void onAddSpeechTypeClicked(boolean is_pro, View view) {
    SpeechType speechType = new SpeechType();
    if (is_pro) {
      openSpeechTypeDialog(view, speechType);
    } else {
      DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
        handleSpeechTypeDialogChoice(view, speechType, dialogInterface, i);
      };

      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this).setMessage("To use this feature, you must either purchase Pro Version or watch an ad completely.")
              .setPositiveButton("Buy Pro", onClickListener).setNegativeButton("Cancel", onClickListener).setNeutralButton("Watch Ad", onClickListener);
      dialogBuilder.show();
    }
  }

  /**
   * Reads both pickers and the name, then either saves or shows one toast for the first failed
   * check. For example, name "" with min 2 and max 4 fails the first test; min > max is false; so
   * the toast asks for a speech type.
   */
  private void saveSpeechType(NumberPicker minPicker, NumberPicker maxPicker, EditText speechTypeName, SpeechType speechType, DialogInterface dialog, int which) {
    int min = minPicker.getValue();
    int max = maxPicker.getValue();
    String name = "";
    try {
      // If getText yields null, the NullPointerException is swallowed and name stays "", which
      // leads to the "enter speech type" toast.
      name = speechTypeName.getText().toString();
    } catch (NullPointerException ignored) {
    }

    // The text "Select Type of Speech" is refused as a name, and so is an empty name.
    if (max >= min && !name.equals("Select Type of Speech") && name.length() > 0) {
      speechType.setName(name);
      speechType.setMin(min);
      speechType.setMax(max);
      speechTypeList.add(speechType);
      // The whole list is serialised again and overwrites the stored JSON, not just the new entry.
      SharedPreferenceHelper.setSharedPreference(TemplateListActivity.this, "speech_type_list", new Gson().toJson(speechTypeList));
      speechTypesAdapter.notifyDataSetChanged();
      dialog.dismiss();
    } else if (min > max) {
      Toast.makeText(TemplateListActivity.this, "Minimum limit cannot be greater than Maximum limit", Toast.LENGTH_SHORT).show();
    } else if (name.length() == 0) {
      Toast.makeText(TemplateListActivity.this, "Please enter speech type", Toast.LENGTH_SHORT).show();
    } else if (name.equals("Select Type of Speech")) {
      Toast.makeText(TemplateListActivity.this, "Cannot use the name 'Select a speech type'", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_template_list);

    getSupportActionBar().setDisplayShowHomeEnabled(true);
    getSupportActionBar().setIcon(R.mipmap.icon);

    // A signed-in user is required. getCurrentUser returns null when nobody is signed in, and the
    // getUid calls below would then throw.
    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    database = FirebaseDatabase.getInstance().getReference();

    // All four paths sit under users/<uid>, so each user reads and writes only their own
    // templates, meetings and speeches.
    final DatabaseReference meetingTemplatesRef = database.child("users").child(user.getUid()).child("templates/meetingTemplates");
    final DatabaseReference speechTemplatesRef = database.child("users").child(user.getUid()).child("templates/speechTemplates");

    final DatabaseReference meetingsRef = database.child("users").child(user.getUid()).child("meetings");
    final DatabaseReference speechesRef = database.child("users").child(user.getUid()).child("speeches");

    // Both flags are read once here and captured by the listeners below. A purchase made while
    // this activity is open does not change the gating until the activity is created again.
    boolean is_ad_free = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_ad_free), false);
    boolean is_pro = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_pro), false);

    meetingTemplatesRef.keepSynced(false);


    RecyclerView rView = findViewById(R.id.template_meeting_list);
    speechTypeListRecyclerView = findViewById(R.id.speech_type_list);
    createMeetingTemplate = findViewById(R.id.create_template);
    newSpeechType = findViewById(R.id.add_speech_type);

    meetingTemplateNameEditText = findViewById(R.id.meeting_template_name);
    meetingTemplateLocationEditText = findViewById(R.id.meeting_template_location);

    rView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    rView.setItemAnimator(new DefaultItemAnimator());

    LinearLayoutManager linearLayoutSpeechManager
            = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
    speechTypeListRecyclerView.setLayoutManager(linearLayoutSpeechManager);
    speechTypeListRecyclerView.setItemAnimator(new DefaultItemAnimator());

    // Sorting by meetingTemplateName makes the list show templates alphabetically by name, as the
    // database orders strings.
    Query query = meetingTemplatesRef.orderByChild("meetingTemplateName");
    FirebaseRecyclerOptions<MeetingTemplate> options = new FirebaseRecyclerOptions.Builder<MeetingTemplate>().setQuery(query, MeetingTemplate.class).setLifecycleOwner(this).build();

    adapter = new FirebaseRecyclerAdapter<MeetingTemplate, MeetingTemplateViewHolder>(options) {

      private void editMeetingTemplateView(View view, MeetingTemplate meetingTemplate) {
        Intent intent = new Intent(view.getContext(), MeetingTemplateActivity.class);
        intent.putExtra("meetingTemplate", meetingTemplate);
        startActivity(intent);
      }

      // Only the Delete button acts. It removes the template node, then queries the speech
      // templates whose meetingTemplateId matches and removes each one by its own id.
      private void deleteMeetingTemplateOnConfirm(DatabaseReference meetingTemplatesRef, MeetingTemplate meetingTemplate, DatabaseReference speechTemplatesRef, DialogInterface dialogInterface, int i) {
        switch (i) {
          case DialogInterface.BUTTON_NEGATIVE:
            break;
          case DialogInterface.BUTTON_POSITIVE:
            meetingTemplatesRef.child(meetingTemplate.getMeetingTemplateId()).removeValue();
            speechTemplatesRef.orderByChild("meetingTemplateId").equalTo(meetingTemplate.getMeetingTemplateId()).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot speechTemplateSnapshot : dataSnapshot.getChildren()) {
                  SpeechTemplate speechTemplate = speechTemplateSnapshot.getValue(SpeechTemplate.class);
                  speechTemplatesRef.child(speechTemplate.getSpeechTemplateId()).removeValue();
                }
              }

              @Override
              public void onCancelled(DatabaseError databaseError) {

              }
            });


            // The toast appears as soon as the removals are issued, without waiting for the
            // database to confirm them.
            Toast.makeText(TemplateListActivity.this, "Deleted " + meetingTemplate.getMeetingTemplateName(), Toast.LENGTH_SHORT).show();
        }
      }

      private void grantMeetingTemplateReward(DatabaseReference meetingTemplatesRef, RewardItem rewardItem) {
        Log.d("TAG", "The user earned the reward.");
        openCreateMeetingTemplateActivity(meetingTemplatesRef);
        Toast.makeText(TemplateListActivity.this, "Congratulations! You can now create a template.", Toast.LENGTH_SHORT).show();
      }


      // Handles the same three-button dialog as handleTemplateDialogChoice, but for the row's
      // Start button.
      private void handleMeetingTemplateRewardChoice(DatabaseReference meetingTemplatesRef, DialogInterface dialogInterface, int i) {
        switch (i) {
          case DialogInterface.BUTTON_NEGATIVE:
            break;
          case DialogInterface.BUTTON_NEUTRAL:
            if (mRewardedAd != null) {
              // The reward goes through grantMeetingTemplateReward, which calls
              // openCreateMeetingTemplateActivity. That method reads the name field at the top of
              // the screen, not the row's template.
              mRewardedAd.show(TemplateListActivity.this, rewardItem -> grantMeetingTemplateReward(meetingTemplatesRef, rewardItem));
            } else {
              Log.d("TAG", "The rewarded ad wasn't ready yet.");
            }
            break;
          case DialogInterface.BUTTON_POSITIVE:
            openPurchasesActivity();
            break;
          default:
        }

      }

      // Pro users start the meeting at once. Everyone else sees the buy-or-watch dialog for this
      // row.
      private void onStartMeetingTemplateClicked(boolean is_pro, MeetingTemplate meetingTemplate, DatabaseReference meetingTemplatesRef, View view) {
        if (is_pro) {
          startMeetingTemplateView(view, meetingTemplate);
        } else {
          DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
            handleMeetingTemplateRewardChoice(meetingTemplatesRef, dialogInterface, i);
          };

          AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TemplateListActivity.this).setMessage("To use this feature, you must either purchase Pro Version or watch an ad completely.").setPositiveButton("Buy Pro", onClickListener).setNegativeButton("Cancel", onClickListener).setNeutralButton("Watch Ad", onClickListener);
          dialogBuilder.show();
        }
      }

      private void onEditMeetingTemplateClicked(MeetingTemplate meetingTemplate, View view) {
        editMeetingTemplateView(view, meetingTemplate);
      }

      private void onCardMeetingTemplateClicked(MeetingTemplate meetingTemplate, View view) {
        editMeetingTemplateView(view, meetingTemplate);
      }

      private void onDeleteMeetingTemplateClicked(MeetingTemplate meetingTemplate, View view) {
        deleteMeetingTemplate(view, meetingTemplate);
      }

      @Override
      protected void onBindViewHolder(MeetingTemplateViewHolder holder, int position, MeetingTemplate meetingTemplate) {

        Log.d("MeetingTemplateData", meetingTemplate.toString());
        holder.meetingTemplateName.setText(meetingTemplate.getMeetingTemplateName());
        // Recycled holders keep the visibility of their last item. So the view is set back to
        // VISIBLE whenever a location is present; otherwise a row that was hidden before would
        // stay hidden.
        if (meetingTemplate.getMeetingTemplateLocation().matches("")) {
          holder.meetingTemplateLocation.setVisibility(View.GONE);
        } else {
          holder.meetingTemplateLocation.setVisibility(View.VISIBLE);
          holder.meetingTemplateLocation.setText(meetingTemplate.getMeetingTemplateLocation());
        }

        // Listeners are replaced on every bind, so each button acts on the template currently
        // bound to that holder, not on the one it was first made for.
        holder.meetingTemplateStart.setOnClickListener(view -> {
          onStartMeetingTemplateClicked(is_pro, meetingTemplate, meetingTemplatesRef, view);
        });

        holder.meetingTemplateEdit.setOnClickListener(view -> {
          onEditMeetingTemplateClicked(meetingTemplate, view);
        });
        holder.cardLinearLayout.setOnClickListener(view -> {
          onCardMeetingTemplateClicked(meetingTemplate, view);
        });
        holder.meetingTemplateDelete.setOnClickListener(view -> {
          onDeleteMeetingTemplateClicked(meetingTemplate, view);
        });
      }

      @Override
      public MeetingTemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MeetingTemplateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_layout_meeting_template, parent, false));
      }

      // Only shows a confirmation dialog. Deletion happens later in
      // deleteMeetingTemplateOnConfirm, and this method always returns true.
      private boolean deleteMeetingTemplate(View view, MeetingTemplate meetingTemplate) {

        DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> {
          deleteMeetingTemplateOnConfirm(meetingTemplatesRef, meetingTemplate, speechTemplatesRef, dialogInterface, i);
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TemplateListActivity.this).setMessage("Are you sure to delete this meeting template?")
                .setPositiveButton("Delete", onClickListener).setNegativeButton("Cancel", onClickListener);
        dialogBuilder.show();
        return true;
      }

      // Gathers the template's speech templates with a one-time value read, then creates the
      // meeting and one speech per template.
      private void startMeetingTemplateView(View view, MeetingTemplate meetingTemplate) {
        List<SpeechTemplate> speechTemplateList = new ArrayList<>();
        // A one-element array lets the value callback reach a child listener that is assigned only
        // after that callback has been registered.
        ChildEventListener[] speechTemplateChildListener = new ChildEventListener[1];

        Query speechTemplateQuery = speechTemplatesRef.orderByChild("meetingTemplateId").equalTo(meetingTemplate.getMeetingTemplateId());
        speechTemplateQuery.addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot dataSnapshot) {
            Log.d("Snapshot data:", dataSnapshot.toString());
            // Child events may have filled the list already, so the snapshot alone refills it,
            // and the child listener, needed no more, is removed.
            speechTemplateList.clear();
            speechTemplateQuery.removeEventListener(speechTemplateChildListener[0]);
            for (DataSnapshot speechTemplateSnapshot : dataSnapshot.getChildren()) {
              SpeechTemplate speechTemplate = speechTemplateSnapshot.getValue(SpeechTemplate.class);
              speechTemplateList.add(speechTemplate);
            }

            // The new meeting gets a client-generated key under meetings. Its name and location
            // are copied from the template, and it starts in IN_PROGRESS.
            String meetingId = meetingsRef.push().getKey();
            Meeting meeting = new Meeting();
            meeting.setId(meetingId);
            meeting.setMeetingName(meetingTemplate.getMeetingTemplateName());
            meeting.setLocation(meetingTemplate.getMeetingTemplateLocation());
            meeting.setMeetingStatus("IN_PROGRESS");
            // The start time is written as text such as "2024-03-05 14:07:09" in local time. The
            // English locale keeps the digits and layout fixed on every device language.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            meeting.setMeetingStartTime(sdf.format(new Timestamp(System.currentTimeMillis())));
            meetingsRef.child(meetingId).setValue(meeting);
            // Adds one to the stored meeting count; the first meeting reads the default 0 and
            // stores 1.
            int meetingListCount = SharedPreferenceHelper.getSharedPreference(view.getContext(), getString(R.string.shared_pref_meeting_list_count), 0);
            SharedPreferenceHelper.setSharedPreference(view.getContext(), getString(R.string.shared_pref_meeting_list_count), meetingListCount + 1);

            // Only the speech templates in this snapshot become speeches of the new meeting.
            for (int i = 0; i < speechTemplateList.size(); i++) {
              SpeechTemplate speechTemplate = speechTemplateList.get(i);
              Speech speech = new Speech();
              Log.e("TestSpeechCreateBefore", speech.toString());

              // Each speech copies min, max, type and speaker from its template. It starts as
              // NOT_STARTED and links back to the new meeting through meetingId.
              speech.setStatus("NOT_STARTED");
              speech.setMin(speechTemplate.getMin());
              speech.setMax(speechTemplate.getMax());
              speech.setType(speechTemplate.getType());
              speech.setSpeakerName(speechTemplate.getSpeakerName());
              speech.setMeetingId(meeting.getId());
              String speechId = speechesRef.push().getKey();
              speech.setSpeechId(speechId);
              // Speeches are written without awaiting completion. MeetingActivity gets the meeting
              // object through its intent.
              speechesRef.child(speechId).setValue(speech);
              Log.e("TestSpeechCreateAfter", speech.toString());

            }
            Intent intent = new Intent(view.getContext(), MeetingActivity.class);
            intent.putExtra("meeting", meeting);
            startActivity(intent);
          }

          @Override
          public void onCancelled(DatabaseError databaseError) {

          }
        });

        // Entries from this listener are appended to the same list the value callback refills
        // above.
        speechTemplateChildListener[0] = speechTemplateQuery.addChildEventListener(new ChildEventListener() {
          @Override
          public void onChildAdded(DataSnapshot dataSnapshot, String s) {
            SpeechTemplate speechTemplate = dataSnapshot.getValue(SpeechTemplate.class);
            speechTemplateList.add(speechTemplate);
          }

          @Override
          public void onChildChanged(DataSnapshot dataSnapshot, String s) {

          }

          @Override
          public void onChildRemoved(DataSnapshot dataSnapshot) {

          }

          @Override
          public void onChildMoved(DataSnapshot dataSnapshot, String s) {

          }

          @Override
          public void onCancelled(DatabaseError databaseError) {

          }
        });



      }
    };

    rView.setAdapter(adapter);
    // Tells the adapter to redraw its rows right after it is attached; FirebaseUI fills the rows
    // as query data arrives.
    adapter.notifyDataSetChanged();

    // Only non-pro users need an ad ready, since pro users skip every buy-or-watch dialog.
    if (!is_pro) {
      createAndLoadRewardedAd();
    }

    String allSpeechTypesList = SharedPreferenceHelper.getSharedPreference(TemplateListActivity.this, "speech_type_list", "");
    // An empty string means nothing has been stored yet, and "[]" means an empty list was stored.
    // In both cases the five default types are created and saved, so the next launch reads them
    // back from the stored JSON.
    if (allSpeechTypesList.length() > 0 && !allSpeechTypesList.equals("[]")) {
      // The TypeToken subclass keeps the generic element type, so Gson builds SpeechType objects,
      // not untyped maps.
      Type type = new TypeToken<List<SpeechType>>() {
      }.getType();
      speechTypeList = new Gson().fromJson(allSpeechTypesList, type);
    } else {
      speechTypeList = new ArrayList<>();
      speechTypeList.add(new SpeechType("Table Topics", 1, 2));
      speechTypeList.add(new SpeechType("Evaluation", 2, 3));
      speechTypeList.add(new SpeechType("Ice Breaker", 4, 6));
      speechTypeList.add(new SpeechType("Prepared Speech", 5, 7));
      speechTypeList.add(new SpeechType("Custom", 5, 7));
      SharedPreferenceHelper.setSharedPreference(TemplateListActivity.this, "speech_type_list", new Gson().toJson(speechTypeList));
    }

    initSpeechTypeAdapter(speechTypeList);

    createMeetingTemplate.setOnClickListener(view -> {

      createTemplateOrPrompt(is_pro, meetingTemplatesRef, view);
    });

    newSpeechType.setOnClickListener(view -> {

      onAddSpeechTypeClicked(is_pro, view);
    });


    // The banner is loaded only when the user has neither the ad-free nor the pro flag. For them
    // the rewarded ad is already loading.
    if (!is_ad_free && !is_pro) {
      MobileAds.initialize(this, initializationStatus -> {
      });

      AdView mAdView = findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      mAdView.loadAd(adRequest);
    }


  }

}
