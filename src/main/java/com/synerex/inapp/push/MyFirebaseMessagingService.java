/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification whose tap opens
 * SplashActivity with the message's data attached as the string extra "push". onMessageReceived
 * pulls the notification body and the data map, then passes them to sendNotification.
 * sendNotification builds a per-message PendingIntent and picks a path by SDK level. On Android O
 * and later it registers a channel and a channel group, then takes its builder from
 * getAndroid8ChannelNotification. Older versions use a NotificationCompat builder with the same
 * icon, title, text, sound and colour.
 */
package com.synerex.inapp.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synerex.inapp.R;
import com.synerex.inapp.SplashActivity;
import com.synerex.inapp.Utility;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";


    /**
     * Channel every O+ notification is posted to; changing this id makes Android create a separate
     * channel rather than update the old one.
     */
    final String ANDROID_CHANNEL_ID="com.synerex.gaetainapp";
    final String ANDROID_CHANNEL_NAME="ANDROID CHANNEL";
    /**
     * Content title used by both builders.
     */
    final String TITLE="Gaeta in App";



    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {


        // getNotification() is null for data-only messages, which then show no body text.
        String body = remoteMessage.getNotification() != null ? remoteMessage.getNotification().getBody() : null;

        // Java's Map.toString form, e.g. {id=5, type=news}, or {} when the message has no data, so
        // the opened activity receives text, not a map.
        String content = remoteMessage.getData().toString();


        // Body may be null here, giving a notification with a title and no text.
        sendNotification(getResources().getString(R.string.app_name), body, content);
    }

    /**
     * Both branches post under the same notificationId and tap intent, so the only difference
     * between them is how the Notification is built.
     */
    private void sendNotification(String title, String messageBody, String content) {

        // A different id per message keeps earlier notifications instead of replacing them.
        int notificationId = Utility.getTS();

        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK is required to start an activity from a service, and CLEAR_TASK drops any
        // existing task so the splash screen starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("push", content);
        // The notification id as request code gives each message its own PendingIntent with its
        // own "push" extra; FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);

        // On O and later the channel's own settings decide the sound, so this URI mostly matters
        // on the older branch.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Runs on every message; for an id that already exists Android keeps its stored
            // importance, lights and vibration, so edits here don't reach installs that already
            // have the channel.
            NotificationChannel mChannel =
                    new NotificationChannel(ANDROID_CHANNEL_ID,
                            ANDROID_CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT
                    );
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(getResources().getColor(R.color.colorAccent));
            // On a secure lock screen only a redacted version of the notification is shown.
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(mChannel);
            // adding channel group
            String GROUP_KEY = "group_id_101";
            String GROUP_NAME = "Channel Name";
            // The group is registered, but mChannel is not placed in it.
            NotificationChannelGroup groupNotifications = new NotificationChannelGroup(GROUP_KEY, GROUP_NAME);
            notificationManager.createNotificationChannelGroup(groupNotifications);
            // The builder's own intent carries no "push" extra, so the message's intent replaces it.
            notificationManager.notify(notificationId, getAndroid8ChannelNotification(messageBody, defaultSoundUri).setContentIntent(pendingIntent).build());

        } else {
            // No channel id is needed below O, so the context-only builder works there.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icona_push)
                    .setContentTitle(TITLE)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                    .setColor(getResources().getColor(R.color.colorPrimary));

            notificationManager.notify(notificationId, notificationBuilder.build());
        }

    }


    /**
     * Returns a builder bound to ANDROID_CHANNEL_ID, or null below O, so it may only be called on
     * O or later, as sendNotification does.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getAndroid8ChannelNotification(String body, Uri soundUri) {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and no extras; callers replace this intent with their own, as
        // sendNotification does.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent,PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                    .setSmallIcon(R.drawable.icona_push)
                    .setContentTitle(TITLE)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setStyle(new Notification.BigTextStyle().bigText(body))
                    .setColor(getResources().getColor(R.color.colorPrimary));
        }
        else
            return null;

    }


}
