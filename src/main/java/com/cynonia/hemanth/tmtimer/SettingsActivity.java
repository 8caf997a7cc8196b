/*
 * Hosts the app's preference screen and the checks and side effects tied to individual settings.
 * The activity adds a SettingsFragment only on first creation and enables the up button. The
 * fragment inflates root_preferences and wires its listeners. The haptic switch can be turned on
 * only when the stored pro flag is set; otherwise a dialog offers to open PurchasesActivity. Each
 * of the three alert-tone lists plays the tone it selects. The default-speech-type list is filled
 * on click from a JSON list of SpeechType read once from shared preferences.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a configuration change the fragment manager restores the existing fragment itself,
        // so adding one again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.settings, new SettingsFragment());
            fragmentTransaction.commit();
        }
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        /**
         * Decoded once in onCreatePreferences; later changes to the stored JSON are seen only when
         * the fragment is created again.
         */
        private List<SpeechType> speechTypeList;

        /**
         * Only the "Buy Pro" button acts; "Cancel" just lets the dialog close.
         */
        private void onPurchaseDialogClick(DialogInterface dialogInterface, int choice) {
            if (choice == DialogInterface.BUTTON_POSITIVE) {
                openPurchasesActivity();
            }
        }

        /**
         * Returning false rejects the change, so the switch stays off while the dialog is up.
         * Turning it off is always accepted.
         */
        private boolean onHapticPreferenceChange(Preference preference, Object newValue) {
            if((boolean)newValue) {
                if (SharedPreferenceHelper.getSharedPreference(requireContext(), getString(R.string.shared_pref_is_pro), false)) {
                    return true;
                }
                DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> onPurchaseDialogClick(dialog, which);
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setMessage("To use this feature, you must either purchase Pro Version or watch an ad completely.").setPositiveButton("Buy Pro", dialogClickListener)
                    .setNegativeButton("Cancel", dialogClickListener).show();
                return false;
            }
            return true;
        }

        /**
         * Rebuilds both arrays on every click, so the stored value is a list index as a string,
         * not a name. An empty list yields empty arrays.
         */
        private boolean populateSpeechTypes(Preference preference) {
            ListPreference defaultSpeechTypePreference = (ListPreference) preference;
            defaultSpeechTypePreference.setDefaultValue("1");
            CharSequence[] speechEntries = new CharSequence[speechTypeList.size()];
            CharSequence[] speechEntryValues = new CharSequence[speechTypeList.size()];
            // For example, types [A, B] give names {A, B} in speechEntries and {"0", "1"} in
            // speechEntryValues.
            for(int i = 0; i < speechTypeList.size(); i++) {
                speechEntries[i] = speechTypeList.get(i).getName();
                speechEntryValues[i] = "" + i;
            }
            defaultSpeechTypePreference.setEntries(speechEntries);
            defaultSpeechTypePreference.setEntryValues(speechEntryValues);
            return true;
        }

        private boolean onGreenTonePreferenceChange(Preference preference, Object newValue) {
            // "none" is a valid choice that plays nothing; the change is accepted either way.
            if (!newValue.equals("none")) {
                playPreferenceTone(newValue.toString());
            }
            return true;
        }

        private boolean onYellowTonePreferenceChange(Preference preference, Object newValue) {
            if (!newValue.equals("none")) {
                playPreferenceTone(newValue.toString());
            }
            return true;
        }

        private boolean onRedTonePreferenceChange(Preference preference, Object newValue) {
            if (!newValue.equals("none")) {
                playPreferenceTone(newValue.toString());
            }
            return true;
        }

        private void openPurchasesActivity() {
            Intent intent = new Intent(requireContext(), PurchasesActivity.class);
            // The stored set is copied into an ArrayList because the receiving activity reads it
            // with getStringArrayListExtra under the same key.
            intent.putExtra("alreadyPurchasedConsumableItems", new ArrayList<>(SharedPreferenceHelper
                .getSharedPreference(requireContext(), "alreadyPurchasedConsumableItems", new HashSet<String>())));
            startActivity(intent);
        }

        /**
         * toneType must be the name of a raw resource; it is resolved to a resource id at runtime
         * through getIdentifier.
         */
        private void playPreferenceTone(String toneType) {
            AssetFileDescriptor assetFileDescriptor = requireActivity().getResources().openRawResourceFd(
                requireContext().getResources().getIdentifier(toneType, "raw", requireContext().getPackageName()));
            FileDescriptor fileDescriptor = assetFileDescriptor.getFileDescriptor();
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(fileDescriptor, assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                // The player no longer needs the descriptor once setDataSource has returned, so it
                // is closed straight away.
                assetFileDescriptor.close();
                mediaPlayer.setLooping(false);
                // prepare() is synchronous, so start() can follow directly. The player is released
                // once the tone has played.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                // Releases the player if the source cannot be loaded, since the completion
                // listener would then never run.
                mediaPlayer.release();
                e.printStackTrace();
            }
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            ListPreference greenAlertTonePreference = findPreference("haptic_tone_green");
            ListPreference yellowAlertTonePreference = findPreference("haptic_tone_yellow");
            ListPreference redAlertTonePreference = findPreference("haptic_tone_red");
            ListPreference defaultSpeechTypePreference = findPreference("default_speech_type");

            SwitchPreferenceCompat hapticSwitchPreferenceCompat = findPreference("haptic");
            hapticSwitchPreferenceCompat.setOnPreferenceChangeListener((preference, newValue) -> onHapticPreferenceChange(preference, newValue));

            // An empty string default means nothing is stored; "[]" is also treated as empty,
            // leaving the empty list.
            String json = SharedPreferenceHelper.getSharedPreference(requireContext(), "speech_type_list", "");
            speechTypeList = new ArrayList<>();
            if (json.length() > 0 && !json.equals("[]")) {
                // A TypeToken keeps the generic element type, which a plain List class would lose
                // to erasure, so Gson builds SpeechType objects.
                Type type = new TypeToken<List<SpeechType>>() {}.getType();
                Gson gson = new Gson();
                speechTypeList = gson.fromJson(json, type);
            }

            defaultSpeechTypePreference.setOnPreferenceClickListener(preference -> populateSpeechTypes(preference));
            greenAlertTonePreference.setOnPreferenceChangeListener((preference, newValue) -> onGreenTonePreferenceChange(preference, newValue));
            yellowAlertTonePreference.setOnPreferenceChangeListener((preference, newValue) -> onYellowTonePreferenceChange(preference, newValue));
            redAlertTonePreference.setOnPreferenceChangeListener((preference, newValue) -> onRedTonePreferenceChange(preference, newValue));
        }
    }
}
