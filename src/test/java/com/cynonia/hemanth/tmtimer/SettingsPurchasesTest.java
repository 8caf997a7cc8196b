/*
 * Covers the settings screen, the purchases screen and the app menu under Robolectric. settings()
 * builds SettingsActivity and returns its SettingsFragment, whose preference change listeners the
 * tests call directly. purchases() builds PurchasesActivity with already-bought product ids in the
 * intent and lays out its list, so row() can reach holders by position. Purchase tests toggle
 * Purchases.setPaid to choose between a buy that fails and one that completes, then read what was
 * written under the user's details/perks. The menu tests check that perks pass from the database
 * into preferences, and that each menu item starts the expected screen.
 */
package com.cynonia.hemanth.tmtimer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.SwitchPreferenceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.Gson;
import com.revenuecat.purchases.Purchases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SettingsPurchasesTest extends AppTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SettingsActivity.SettingsFragment settings() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // The fragment is found through the R.id.settings container it is placed in.
        return (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings);
    }

    private PurchasesActivity purchases(String... alreadyPurchased) {
        // The ids go in as an ArrayList string extra, which the screen uses to mark rows as
        // already purchased.
        Intent intent = new Intent(context, PurchasesActivity.class)
                .putExtra("alreadyPurchasedConsumableItems", new ArrayList<>(Arrays.asList(alreadyPurchased)));
        PurchasesActivity activity = Robolectric.buildActivity(PurchasesActivity.class, intent).setup().get();
        idle();
        laidOut(activity.findViewById(R.id.purchases));
        return activity;
    }

    /**
     * Returns null when the row at that position has not been laid out.
     */
    private static PurchasesAdapter.CustomViewHolder row(PurchasesActivity activity, int position) {
        return (PurchasesAdapter.CustomViewHolder) ((RecyclerView) activity.findViewById(R.id.purchases))
                .findViewHolderForAdapterPosition(position);
    }

    @Test
    public void hapticsAreForProAndTheBuyProDialogOpensPurchases() {
        SettingsActivity.SettingsFragment settings = settings();
        SwitchPreferenceCompat haptic = settings.findPreference("haptic");
        // Turning haptics on without Pro is refused, because the listener returns false. A dialog
        // then offers Pro or an ad, and its positive button opens PurchasesActivity.
        assertFalse(haptic.callChangeListener(true));
        assertEquals("To use this feature, you must either purchase Pro Version or watch an ad completely.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent purchases = shadowOf(settings.requireActivity()).getNextStartedActivity();
        assertEquals(PurchasesActivity.class.getName(), purchases.getComponent().getClassName());
        // Turning haptics off needs no Pro.
        assertTrue(haptic.callChangeListener(false));

        SharedPreferenceHelper.setSharedPreference(context, context.getString(R.string.shared_pref_is_pro), true);
        // Once the Pro preference is true, the same request to turn haptics on is accepted.
        assertTrue(settings.findPreference("haptic").callChangeListener(true));
    }

    @Test
    public void defaultSpeechTypeChoicesComeFromTheStoredTypesAndTonesPlay() {
        // Seeds two speech types, as a Gson JSON list under speech_type_list, for the default-type
        // choices to be built from.
        SharedPreferenceHelper.setSharedPreference(context, "speech_type_list",
                new Gson().toJson(Arrays.asList(new SpeechType("Table Topics", 1, 2), new SpeechType("Debate", 3, 4))));
        List<Object> played = new ArrayList<>();
        // Records every data source handed to a MediaPlayer and gives each a 500 ms duration, so a
        // played tone can finish when the looper is advanced.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps each player's shadow so its final state can be checked after playback.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        SettingsActivity.SettingsFragment settings = settings();
        ListPreference defaultType = settings.findPreference("default_speech_type");
        // The choices are only checked after the click and an idle, once the screen has had the
        // chance to fill them.
        defaultType.performClick();
        idle();
        assertArrayEquals(new CharSequence[]{"Table Topics", "Debate"}, defaultType.getEntries());
        // Entry values are list indexes as strings: 0 for Table Topics and 1 for Debate.
        assertArrayEquals(new CharSequence[]{"0", "1"}, defaultType.getEntryValues());

        ListPreference green = settings.findPreference("haptic_tone_green");
        // Choosing none plays nothing, while beep plays exactly one source.
        assertTrue(green.callChangeListener("none"));
        assertTrue(played.isEmpty());
        assertTrue(green.callChangeListener("beep"));
        assertEquals(1, played.size());
        // Advancing the main looper by 1 s passes the 500 ms duration, after which the player is
        // expected to be in the END state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("released once played", ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void purchasesListEveryProductAndMarkTheBoughtOnes() {
        signIn();
        // pro_account is passed as already bought, so its row, at position 2, shows Purchased and
        // is disabled.
        PurchasesActivity activity = purchases("pro_account");
        // Eight products are listed, and the rows below are checked by their fixed positions.
        assertEquals(8, ((RecyclerView) activity.findViewById(R.id.purchases)).getAdapter().getItemCount());
        assertEquals("Ad Free Forever", row(activity, 0).title.getText().toString());
        assertEquals("Buy $1.99", row(activity, 0).buy.getText().toString());
        assertEquals("Purchased", row(activity, 2).buy.getText().toString());
        assertFalse(row(activity, 2).buy.isEnabled());
        assertEquals("Donate $1.00", row(activity, 3).buy.getText().toString());
    }

    @Test
    public void anUnpaidPurchaseWritesNothing() {
        String uid = signIn();
        PurchasesActivity activity = purchases();
        // Without setPaid(true), a Buying toast appears at once. After idle, the error toast
        // appears and nothing is written under details.
        row(activity, 2).buy.performClick();
        assertEquals("Buying Pro Account", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("PaymentPendingError: No payment was taken (store stand-in).", ShadowToast.getTextOfLatestToast());
        assertNull(read("users/" + uid + "/details").getValue());
    }

    @Test
    public void aPaidPurchaseWritesThePerksOfItsProduct() {
        String uid = signIn();
        // With paid set, each buy completes and writes the perks of its product.
        Purchases.setPaid(true);
        PurchasesActivity activity = purchases();
        // The expected perk keys, indexed by row position. Rows 3 and 4 grant none, row 0 grants
        // only ad-free, row 1 grants only unlimited meetings, and rows 2, 5, 6 and 7 grant all
        // three.
        String[][] perks = {{"is_ad_free"}, {"is_unlimited_meetings"}, {"is_ad_free", "is_pro", "is_unlimited_meetings"},
                {}, {}, {"is_ad_free", "is_pro", "is_unlimited_meetings"}, {"is_ad_free", "is_pro", "is_unlimited_meetings"},
                {"is_ad_free", "is_pro", "is_unlimited_meetings"}};
        for (int i = 0; i < perks.length; i++) {
            row(activity, i).buy.performClick();
            idle();
            Object written = read("users/" + uid + "/details/perks").getValue();
            assertEquals("product " + i, new HashSet<>(Arrays.asList(perks[i])),
                    written == null ? new HashSet<>() : ((Map<?, ?>) written).keySet());
            // Clearing perks after each buy keeps the next product's check from seeing what
            // earlier buys wrote.
            read("users/" + uid + "/details/perks").getRef().removeValue();
        }
    }

    @Test
    public void appMenuWritesActiveEntitlementsAndCopiesPerksIntoPreferences() {
        String uid = signIn();
        Purchases.setPaid(true);
        // Buys row 1, the unlimited-meetings product, then wipes the perks it wrote. Any perks
        // checked below can therefore only come from the menu's launch.
        row(purchases(), 1).buy.performClick();
        idle();
        read("users/" + uid + "/details/perks").getRef().removeValue();

        AppMenu menu = launchMenu();
        DataSnapshot perks = read("users/" + uid + "/details/perks");
        // On launch the menu writes perks again from the active entitlements and copies them into
        // preferences: unlimited meetings true and Pro false.
        assertEquals(true, perks.child("is_unlimited_meetings").getValue());
        assertTrue(SharedPreferenceHelper.getSharedPreference(context, "is_unlimited_meetings", false));
        assertFalse(SharedPreferenceHelper.getSharedPreference(context, "is_pro", false));
        // The bought entitlement ids are also kept as a string-set preference. The menu passes
        // them on as the list extra when it opens purchases.
        assertEquals(new HashSet<>(Arrays.asList("unlimited_meetings")),
                SharedPreferenceHelper.getSharedPreference(context, "alreadyPurchasedConsumableItems", new HashSet<>()));
        shadowOf(menu).clickMenuItem(R.id.action_purchases);
        assertEquals(Arrays.asList("unlimited_meetings"), shadowOf(menu).getNextStartedActivity()
                .getStringArrayListExtra("alreadyPurchasedConsumableItems"));
    }

    @Test
    public void menuOpensTheScreensAndSharesTheApp() {
        signIn();
        installShareTarget();
        AppMenu menu = launchMenu();
        // items and screens are parallel arrays: clicking items[i] must start screens[i].
        int[] items = {R.id.action_about, R.id.action_settings, R.id.action_templates, R.id.action_purchases};
        Class<?>[] screens = {About.class, SettingsActivity.class, TemplateListActivity.class, PurchasesActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(menu).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(menu).clickMenuItem(R.id.action_shareapp);
        // Share starts a chooser, and the share intent travels wrapped inside it as EXTRA_INTENT,
        // carrying the text.
        Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Download TM Timer App."));

        About about = Robolectric.buildActivity(About.class).setup().get();
        // The About screen is built directly to check its version label.
        assertEquals("Version 2.4", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }
}
