/*
 * Handles Firebase Cloud Messaging callbacks: a new token is stored under the signed-in user's
 * node in the Realtime Database, and a message carrying a data payload schedules a job for
 * MyJobService through FirebaseJobDispatcher. Notification payloads are only logged. The user is
 * read once when the service is constructed, and token storage depends on that value.
 */
package com.cynonia.hemanth.tmtimer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    FirebaseUser firebaseUser;

    /**
     * The user is read at construction; if nobody is signed in then, firebaseUser stays null for
     * the life of this service instance.
     */
    public MyFirebaseMessagingService() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        firebaseUser = mAuth.getCurrentUser();
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
        // The token is written to the user's fcmToken child, replacing any earlier value.
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Data payload present: schedule a job
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            scheduleJob();
        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job.Builder job = dispatcher.newJobBuilder();
        job.setService(MyJobService.class);
        // The tag names the job in the dispatcher; mustSchedule throws when scheduling fails
        // rather than returning a result code.
        job.setTag("my-job-tag");
        dispatcher.mustSchedule(job.build());
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Store the FCM token under the current user in the database.
     */
    private void sendRegistrationToServer(String token) {
        FirebaseDatabase mDatabase;
        DatabaseReference registeredDevicesRef;

        mDatabase = FirebaseDatabase.getInstance();

        // With no signed-in user getUid throws NullPointerException, which is caught, so the token
        // is simply not stored.
        try {
            registeredDevicesRef = mDatabase.getReference("users/" + firebaseUser.getUid() + "/fcmToken");
            registeredDevicesRef.setValue(token);
        } catch (NullPointerException e) {

        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the pending intent fire once, and CLEAR_TOP brings an existing
        // MainActivity forward instead of stacking another.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle("TM Timer")
                .setContentText(messageBody)
                .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means each new notification replaces the previous one.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
