/*
 * Runs a live speech timer screen for one speech passed in through the launching Intent, measuring
 * wall-clock time since the speech's stored start timestamp. onCreate builds a background thread
 * that ticks every 10 ms and derives minutes, seconds and milliseconds. It hands them to the UI
 * thread through setTimeText and updateTimeText, where checkColor turns the elapsed time into a
 * green, yellow or red background with optional tone and vibration cues. Stop writes the final
 * timing, color and timestamps to the speech's Realtime Database node and closes, Cancel deletes
 * that node after confirmation, and Back and onDestroy just end the thread.
 */
package com.cynonia.hemanth.tmtimer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.FileDescriptor;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    FirebaseDatabase database;
    FirebaseUser user;
    /**
     * speechRef points at users/<uid>/speeches/<speechId> and is built in onCreate; Stop writes to
     * it and a confirmed delete removes it.
     */
    DatabaseReference usersRef, speechRef;
    private TextView timeText;
    private TextView speaker;
    private TextView timing;
    private Button cancel;
    private Button stop;
    private Button back;
    private Button hide;
    private boolean pressedStart;
    private boolean pressedPause;
    private boolean firstStart;
    private boolean running;
    private int flag;
    private int controlsHidden;
    private String speakerName;
    private String type;
    private Speech speech;
    private String speakerTime;
    /**
     * Elapsed time split into parts by the timer thread and read on the UI thread by
     * updateTimeText; for 125430 ms these are 430, 5 and 2.
     */
    int millisPart = 0;
    int secondsPart = 0;
    int minutesPart = 0;
    private int totalMinutes;
    private int secondCounter;
    private int centiseconds;
    /**
     * Zero-padded strings from the last updateTimeText call, reused by onStopClicked to build the
     * saved timing.
     */
    private String milliSeconds;
    private String seconds;
    private String minutes;
    /**
     * Time thresholds in milliseconds, recomputed on every tick from the speech's minute limits;
     * mid is their midpoint, so limits of 5 and 7 minutes give 300000, 420000 and 360000.
     */
    private int min, max, mid;
    /**
     * Last background color applied by checkColor, where 0 is transparent; comparing the new color
     * against it detects a band change, so cues fire once per change.
     */
    int color = 0;
    private long currentTime;   // in milliseconds
    Thread timerThread;
    RelativeLayout bgElement;
    /**
     * Wall-clock start of the speech in epoch milliseconds; elapsed time is measured against it,
     * and pausing pushes it forward.
     */
    long startTimeMilli;



    /**
     * Asks for confirmation with one listener shared by both buttons; deleteConfirmed tells them
     * apart by the which code.
     */
    private void deleteSpeech(final Speech speech){

        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> deleteConfirmed(speech, dialog, which);

        //show Alert
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure to delete the speech?");
        builder.setPositiveButton("Delete", dialogClickListener);
        builder.setNegativeButton("No", dialogClickListener);
        builder.show();

    }

    /**
     * Removes the whole speech node, not just some of its fields, then closes the screen; choosing
     * No does nothing beyond letting the dialog close.
     */
    private void deleteConfirmed(Speech speech, DialogInterface dialog, int which) {
        switch (which){
            case DialogInterface.BUTTON_POSITIVE:
                speechRef.removeValue();
                Toast.makeText(MainActivity.this,"Deleted "+ speech.getSpeakerName(),Toast.LENGTH_SHORT).show();
                finish();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    private void onCancelClicked(View v){
        deleteSpeech(speech);
    }

    /**
     * Disables the controls and ends the timer first so the saved values stop changing, then
     * stores the last shown time as minutes:seconds:millis, for example 02:05:430, with a colon
     * where the display uses a dot.
     */
    private void onStopClicked(View v) {
        stop.setEnabled(false);
        back.setEnabled(false);
        cancel.setEnabled(false);
        running = false;
        timerThread.interrupt();    // should stop the thread immediately

        SimpleDateFormat sdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        String endTimestamp = sdt.format(timestamp);
        speakerTime = minutes + ":" + seconds + ":" + milliSeconds;
        // Reads the color back from the layout rather than from the field; -1 is opaque white as
        // an ARGB int and is saved as 0, the same as the below-minimum band.
        Drawable background = bgElement.getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        if(color == -1) {
            Log.d("COLOR ERR:", "Color was "+color);
            color = 0;
        }
        speech.setTiming(speakerTime);
        speech.setStatus("STOPPED");
        speech.setEndTimestamp(endTimestamp);
        speech.setColor(color);

        // Only these five children are overwritten, so other fields of the speech node stay in
        // place; the start timestamp is written back unchanged.
        Map<String, Object> updateValues = new HashMap<>();
        updateValues.put("status", speech.getStatus());
        updateValues.put("timing", speech.getTiming());
        updateValues.put("color", speech.getColor());
        updateValues.put("startTimestamp", speech.getStartTimestamp());
        updateValues.put("endTimestamp", endTimestamp);

        speechRef.updateChildren(updateValues);

        // Recording the timing color as an analytics user property
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setUserProperty("speech_time_color", speech.getColor()+ "");

        finish();
    }



    /**
     * Ends the timer and leaves without writing anything, so the database keeps the speech's
     * previous state.
     */
    private void onBackClicked(View v) {
        stop.setEnabled(false);
        back.setEnabled(false);
        cancel.setEnabled(false);
        running = false;
        timerThread.interrupt();
        finish();
    }

    private void onHideClicked(View v) {
        // controlsHidden is 0 while the controls are shown and 1 while they are hidden. The hide
        // button itself stays visible so it can toggle them back.
        if(controlsHidden==0){
            controlsHidden=1;
            hide.setText("SHOW");
            speaker.setVisibility(View.INVISIBLE);
            timing.setVisibility(View.INVISIBLE);
            timeText.setVisibility(View.INVISIBLE);
            cancel.setVisibility(View.INVISIBLE);
            stop.setVisibility(View.INVISIBLE);
            back.setVisibility(View.INVISIBLE);
        }
        else{
            controlsHidden=0;
            hide.setText("HIDE");
            speaker.setVisibility(View.VISIBLE);
            timing.setVisibility(View.VISIBLE);
            timeText.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
            stop.setVisibility(View.VISIBLE);
            back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Plays a raw resource looked up by the name stored in preferences, so the preference value
     * has to match a file under res/raw. Each call makes its own MediaPlayer, which is released
     * when playback completes or when setup throws IOException.
     */
    private void playPreferenceTone(String name) {
        int id = getResources().getIdentifier(name,
                "raw",
                getPackageName());
        AssetFileDescriptor afd = getResources().openRawResourceFd(id);
        FileDescriptor fd = afd.getFileDescriptor();
        // Raw resources sit inside a larger packaged file, so the player is given the offset and
        // length along with the descriptor.
        long start = afd.getStartOffset();
        long end = afd.getLength();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(fd, start, end);
            afd.close();
            player.setLooping(false);
            player.setOnCompletionListener(MediaPlayer::release);
            player.prepare();
            player.start();
        } catch (IOException e) {
            player.release();
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread and computes currentTime from the parts, so checkColor sees the same
     * value that is displayed; each part is then zero-padded, for example 2, 5 and 7 become 02, 05
     * and 007.
     */
    private void updateTimeText() {
        currentTime = minutesPart * 60000 + secondsPart * 1000 + millisPart;    // milliseconds passed
        milliSeconds = "" + millisPart;
        seconds = "" + secondsPart;
        minutes = "" + minutesPart;

        if (millisPart < 10) {
            milliSeconds = "00" + millisPart;
        } else if (millisPart < 100) {
            milliSeconds = "0" + millisPart;
        }
        if (secondsPart < 10) {
            seconds = "0" + secondsPart;
        }
        if (minutesPart < 10) {
            minutes = "0" + minutesPart;
        }

        // Read on every tick, so toggling enable_ms in settings takes effect while the timer runs;
        // when unset, milliseconds are shown.
        boolean show_ms = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean("enable_ms", true);

        if (show_ms) {
            timeText.setText(minutes + ":" + seconds + "." + milliSeconds); //This shows millisecond timer

        } else {
            timeText.setText(minutes + ":" + seconds);  // It will hide milliseconds from timer.

        }
        checkColor();

    }

    private void vibratePreferenceStart(long milliseconds) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * Maps currentTime to one of four bands: below min gives transparent, min up to mid green, mid
     * up to max yellow, and max and above red. With limits of 5 and 7 minutes, 6:00 falls in
     * yellow. When min equals max, mid equals both, the green and yellow bands are empty, and the
     * color jumps straight to red. Tones and vibrations fire only when the band's color differs
     * from the previous one.
     */
    public void checkColor() {
        if (currentTime < min) {
            color = 0;
            bgElement.setBackgroundColor(color);
            // Status bar color calls exist only from Lollipop and the light status bar flag only
            // from Marshmallow; that flag keeps dark icons readable on the clear background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(0);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
            }
        }

        if (currentTime >= min && currentTime < mid) {
            int oldColor = color;
            color = Color.parseColor("#388E3C");
            bgElement.setBackgroundColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
            // Without this check the tone and vibration would repeat on every 10 ms tick spent in
            // the band.
            if(oldColor != color) {
                String haptic_tone = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getString("haptic_tone_green", "none");
                if (!haptic_tone.equals("none")) {
                    playPreferenceTone(haptic_tone);
                }

                boolean isVibrate = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getBoolean("enable_vibration", false);
                if(isVibrate){
                    // Vibration length grows with the band: 500 ms for green, 1000 for yellow,
                    // 1500 for red.
                    vibratePreferenceStart(500);
                }
            }
        }

        if (currentTime >= mid && currentTime < max) {
            int oldColor = color;
            color = Color.parseColor("#FBC02D");
            bgElement.setBackgroundColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
            if(oldColor != color) {
                String haptic_tone = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getString("haptic_tone_yellow", "none");
                if (!haptic_tone.equals("none")) {
                    playPreferenceTone(haptic_tone);
                }

                boolean isVibrate = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getBoolean("enable_vibration", false);
                if(isVibrate){
                    vibratePreferenceStart(1000);
                }
            }
        }

        if (currentTime >= max) {
            int oldColor = color;
            color = Color.parseColor("#D32F2F");
            bgElement.setBackgroundColor(color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(color);
            }
            if(oldColor != color) {
                String haptic_tone = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getString("haptic_tone_red", "none");
                if (!haptic_tone.equals("none")) {
                    playPreferenceTone(haptic_tone);
                }

                boolean isVibrate = PreferenceManager
                        .getDefaultSharedPreferences(this)
                        .getBoolean("enable_vibration", false);
                if(isVibrate){
                    vibratePreferenceStart(1500);
                }
            }
        }
    }

    /**
     * A thread can be started only once, so firstStart guards the call; pressedStart lets the tick
     * loop count centiseconds.
     */
    public void initial() {
        pressedStart = true;
        if (firstStart) {
            timerThread.start();    // starting the thread for the first time
            firstStart = false;
        }
        pressedPause = false;
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Ends the timer thread however the screen goes (system back, rotation), as Stop and Back do.
     */
    @Override
    protected void onDestroy() {
        running = false;
        timerThread.interrupt();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        bgElement = findViewById(R.id.container);

        database = FirebaseDatabase.getInstance();
        user = FirebaseAuth.getInstance().getCurrentUser();

        timeText = findViewById(R.id.time);
        speaker = findViewById(R.id.speaker);
        timing = findViewById(R.id.timing);
        cancel = findViewById(R.id.cancel);
        stop = findViewById(R.id.stop);
        back = findViewById(R.id.back);
        hide = findViewById(R.id.hide);

        usersRef = database.getReference("users");

        // Fetching data from intent
        Intent intent = getIntent();
        // Requires the Intent to carry a Speech under "speech" and a signed-in user, since both
        // are used straight away to build the database path.
        speech = (Speech) intent.getSerializableExtra("speech");

        speakerName = speech.getSpeakerName();
        type = speech.getType();

        speechRef = usersRef.child(user.getUid()).child("speeches").child(speech.getSpeechId());

        speaker.setText(speakerName + "'s Speech");
        // Equal limits show a single figure such as "5 min"; otherwise the type and the range are
        // shown, such as "<type> (5 - 7 min)".
        if (speech.getMin() == speech.getMax())
            timing.setText(speech.getMin() + " min");
        else
            timing.setText(type + " (" + speech.getMin() + " - " + speech.getMax() + " min)");

        /*
        Initialising all values
         */

        totalMinutes = centiseconds = secondCounter = 0;
        min = max = flag = 0;
        firstStart = true;
        pressedStart = pressedPause = false;
        running = true;

        // A missing or unparsable start timestamp falls back to now, so the timer starts from
        // zero.
        Date startDate;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            startDate = format.parse(speech.getStartTimestamp());
        } catch (ParseException | NullPointerException e) {
            startDate = new Date();
        }

        startTimeMilli = startDate.getTime();

        timerThread = new Thread() {
            // timerThread will be triggered by its start method,
            // but instantiating here is good
            @Override
            public void run() {

                currentTime = 0;


                // Loops until running is cleared by Stop, Back or onDestroy, or until an interrupt
                // wakes the sleep.
                while (running) {
                    // setting min, max and mid

                    min = 60000 * speech.getMin();
                    max = 60000 * speech.getMax();
                    mid = (min + max) / 2;

                    // The clock is read before the 10 ms sleep, so each displayed value trails
                    // real time by about one tick.
                    long currentTimeMilli = new Date().getTime();
                    long diff = currentTimeMilli - startTimeMilli;
                    try {
                        Thread.sleep(10); // milliseconds
                        {
                            if (pressedStart) {
                                centiseconds++;
                            }
                            diff = currentTimeMilli - startTimeMilli;

                            // The centisecond counters roll over at 100 and 60; the displayed time
                            // is taken from diff instead.
                            if (centiseconds > 99) {
                                secondCounter++;
                                centiseconds = 0;
                            }

                            if (secondCounter >= 60) {
                                secondCounter = 0;
                                totalMinutes++;
                            }

                            // While paused, the start moves forward 10 ms per tick, which keeps
                            // diff, and so the display, roughly frozen; the centisecond count for
                            // the tick is undone.
                            if (pressedPause) {
                                centiseconds--;
                                // Offsetting timestamp by time paused
                                startTimeMilli = startTimeMilli + 10;
                                diff = currentTimeMilli - startTimeMilli;
                            }

                            // Splits diff into parts; for 125430 ms the last branch gives 2
                            // minutes, 5430 / 1000 = 5 seconds and 430 ms, and the first two
                            // branches give the same split for smaller values.
                            if (diff < 1000) {
                                millisPart = (int) diff;
                                secondsPart = 0;
                                minutesPart = 0;
                            } else if (diff < 60000) {
                                millisPart = (int) diff % 1000;
                                secondsPart = (int) diff / 1000;
                                minutesPart = 0;
                            } else {
                                minutesPart = (int) diff / 60000;
                                secondsPart = (int) (diff % 60000) / 1000;
                                millisPart = (int) ((diff % 60000) % 1000);
                            }

                            // Views can only be changed on the UI thread, so the update is posted
                            // there.
                            setTimeText();   // Update screen TextView
                        }
                    } catch (InterruptedException e) {
                        running = false;
                        e.printStackTrace();
                    }
                }
            }
        };

        // Starts the thread at once, so the timer runs as soon as the screen opens.
        initial();

        // Pressing buttons
        cancel.setOnClickListener(MainActivity.this::onCancelClicked);
        stop.setOnClickListener(MainActivity.this::onStopClicked);
        back.setOnClickListener(MainActivity.this::onBackClicked);
        hide.setOnClickListener(MainActivity.this::onHideClicked);

        boolean isAdfree, isPro;
        boolean shouldShowAd;

        // Ads load only when neither the ad-free flag nor the pro flag is set in shared
        // preferences.
        isAdfree = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_ad_free), false);
        isPro = SharedPreferenceHelper.getSharedPreference(this, getString(R.string.shared_pref_is_pro), false);

        shouldShowAd = !isAdfree && !isPro;

        if (shouldShowAd) {
            // Loading Ads
            MobileAds.initialize(this, initializationStatus -> {
            });

            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    public void setTimeText() {     // runs updateTimeText on the UI thread
        MainActivity.this.runOnUiThread(MainActivity.this::updateTimeText);  // Updates timeText
    }
}
