/*
 * Robolectric tests for MyFirebaseMessagingService: each received message is posted as a
 * notification on the service's channel, with the push icon and the message body as its text. The
 * notification's content intent opens SplashActivity and carries the message data as a "push"
 * extra, holding the map's text form. Two messages, one without a body, give two separate
 * notifications, each keeping its own data.
 */
package com.synerex.inapp.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.synerex.inapp.R;
import com.synerex.inapp.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aMessageBecomesANotificationThatOpensTheSplash() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The message body is "Stasera fuochi sul lungomare", with data holding id 5.
        service.onMessageReceived(new RemoteMessage("Stasera fuochi sul lungomare", Map.of("id", "5")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted for one message.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(service.ANDROID_CHANNEL_ID, notification.getChannelId());
        assertEquals("Stasera fuochi sul lungomare", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icona_push, notification.getSmallIcon().getResId());
        // Tapping the notification opens SplashActivity, not the main screen.
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachMessageKeepsItsOwnNotificationAndDataEvenWithoutABody() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("Stasera fuochi sul lungomare", Map.of("id", "5")));
        // Without a gap, both messages could get the same id and the second notification would
        // replace the first.
        Thread.sleep(5); // a notification's id is the time in ms
        // A message with a null body is still posted.
        service.onMessageReceived(new RemoteMessage(null, Map.of("id", "6")));

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        List<String> pushes = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // The extra holds the data map's toString, such as "{id=5}", and containsAll is used
            // because the order of notifications is not fixed.
            pushes.add(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("push"));
        }
        assertTrue(pushes.containsAll(List.of("{id=5}", "{id=6}")));
    }
}
