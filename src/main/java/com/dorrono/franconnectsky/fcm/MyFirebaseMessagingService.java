/*
 * Receives push messages, parses their data payload as JSON and shows a system notification that
 * reopens MainActivity. onMessageReceived resets state and parses the payload. handleDataMessage
 * pulls out the nested message.data object and flattens it into a query-style string, and
 * createNotification builds the notification from that. The instance fields message and
 * notification_data_str carry data from handleDataMessage to createNotification, so the two must
 * run in that order for each message.
 */
package com.dorrono.franconnectsky.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dorrono.franconnectsky.R;
import com.dorrono.franconnectsky.views.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Filled by handleDataMessage and read by createNotification. These fields outlive a single
     * message, which is why onMessageReceived resets notification_data_str at its start.
     */
    String notification_data_str = "";
    String message = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        notification_data_str = "";
        // Messages with no sender are ignored.
        if (remoteMessage.getFrom() == null) {
            return;
        }

        // Only messages carrying a data payload produce a notification. Any parse failure is
        // logged and the message is dropped.
        if (remoteMessage.getData().size() > 0) {
            try {
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleDataMessage(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    private void handleDataMessage(JSONObject json) {
        try {
            // Expects the shape {"message":{"data":{...}}}. A missing level throws JSONException,
            // which is caught below, and no notification is shown.
            JSONObject notiData = json.getJSONObject("message").getJSONObject("data");
            String notification_data_for_method_calling = notiData.toString();

            message = notiData.getString("message");

            // Flatten the payload into "&key=value" pairs for the activity
            Iterator<String> keys = notiData.keys();

            // Each pair is prefixed with '&', so data {"message":"Hi","id":"7"} gives
            // "&message=Hi&id=7", in the order keys() yields them.
            while (keys.hasNext()) {
                String keyVal = keys.next();
                try {
                    String value = notiData.getString(keyVal);
                    notification_data_str = notification_data_str + "&" + keyVal + "=" + value;
                } catch (Exception e) {
                    notification_data_str = "";
                    continue;
                }
            }

            createNotification(notification_data_for_method_calling);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void createNotification(String notificationData) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("notification_data", this.notification_data_str);
        intent.putExtra("notification_data_for_method_calling", notificationData);
        // Using the current time as the request code keeps each PendingIntent distinct, so one
        // notification's extras don't overwrite another's.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Channel id "Default" must match the channel created below on Android 8.0 and later,
        // where channels are required.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Default")
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.logo))
                .setContentTitle("Acme")
                .setContentText(message).setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setLights(Color.WHITE, 500, 1500)
                .setVibrate(new long[]{500, 500, 500, 500, 500, 500, 500})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(defaultSoundUri);
        NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel("Default","Default channel",NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Because the id is fixed at 0, each new notification replaces the one still shown.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }

    private int getNotificationIcon () {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                R.mipmap.logo_noti : R.mipmap.logo_noti;
    }

}
