/*
 * Feeds RemoteMessages built from a Bundle to the service and inspects the notifications that
 * Robolectric's NotificationManager recorded.
 */
package com.dorrono.franconnectsky.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.dorrono.franconnectsky.views.MainActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * A message with both a sender and a JSON data object must post exactly one notification whose tap
 * opens MainActivity. A message lacking either must post none.
 */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit creates a new test object for each method, so every test gets its own service and the
     * posted list starts empty.
     */
    private final MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

    private List<Notification> posted() {
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static RemoteMessage message(String from, String message) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // A null message leaves the key out entirely rather than storing null.
        if (message != null) {
            bundle.putString("message", message);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void dataMessagePostsNotificationThatOpensMainActivity() {
        service.onMessageReceived(message("sender", "{\"data\":{\"message\":\"Hi\",\"id\":\"7\"}}"));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("Acme", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Hi", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Each data entry becomes &key=value in the JSON's order, so message Hi and id 7 give this
        // string. MainActivity appends it after ? in the page URL.
        assertEquals("&message=Hi&id=7", intent.getStringExtra("notification_data"));
    }

    @Test
    public void messageWithoutSenderOrDataPostsNothing() {
        service.onMessageReceived(message(null, "{\"data\":{\"message\":\"Hi\"}}"));
        service.onMessageReceived(message("sender", null));
        assertTrue(posted().isEmpty());
    }
}
