package com.lanmerix.easycash.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanmerix.easycash.R;
import com.lanmerix.easycash.activities.MainMenuActivity;
import com.lanmerix.easycash.firebaseHelpers.SettingsSyncHelper;
import com.lanmerix.easycash.utils.LogHelper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    public static final String ACTION_SHOW_POPUP = "com.lanmerix.easycash.SHOW_POPUP";
    public static final String EXTRA_POPUP_TITLE = "popup_title";
    public static final String EXTRA_POPUP_BODY = "popup_body";

    /**
     * Called when a message is received.
     *
     * @param remoteMessage The RemoteMessage object that is received.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogHelper.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogHelper.d(TAG, "Message data payload: " + remoteMessage.getData());

            // Check if the message is a popup request
            if (remoteMessage.getData().containsKey("type") && "popup_message".equals(remoteMessage.getData().get("type"))) {
                String title = remoteMessage.getData().get("title");
                String body = remoteMessage.getData().get("body");

                LogHelper.d(TAG, "Received popup message: Title=" + title + ", Body=" + body);

                // Send a broadcast to all listening activities to display the popup
                Intent intent = new Intent(ACTION_SHOW_POPUP);
                intent.putExtra(EXTRA_POPUP_TITLE, title);
                intent.putExtra(EXTRA_POPUP_BODY, body);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                LogHelper.d(TAG, "Local broadcast sent for popup message.");
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogHelper.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Called when a new token is generated or the token is refreshed.
     *
     * @param token The new token.
     */
    @Override
    public void onNewToken(String token) {
        LogHelper.d(TAG, "Refreshed token: " + token);

        // Send the new token to the server.
        sendRegistrationToServer(token);
    }

    /**
     * Create and show a simple system tray notification.
     *
     * @param messageTitle The title of the message.
     * @param messageBody The body of the message.
     */
    private void sendNotification(String messageTitle, String messageBody) {
        Intent intent = new Intent(this, MainMenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0, // Request code
                intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE // Flags
        );

        String channelId = "DefaultChannelId";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.easycash)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // For Android 8.0+ (API 26), we need to create a NotificationChannel
        NotificationChannel channel = new NotificationChannel(channelId,
                "Default Channel",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        int notificationId = (int) (System.currentTimeMillis() & 0x7fffffffL);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Persist token to the app's server.
     *
     * @param token The new Firebase token.
     */
    private void sendRegistrationToServer(String token) {
        LogHelper.d(TAG, "Attempting to send FCM token to server. Token: " + token);
        // Check if the user is logged in before trying to update the token.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
            LogHelper.d(TAG, "User is logged in. User ID: " + userId);
            // If the user is logged in, update their FCM token in the database.
            SettingsSyncHelper.updateFCMToken(userId, token);
            LogHelper.d(TAG, "FCM Token update initiated for user: " + userId);
        } else {
            LogHelper.w(TAG, "User not logged in, cannot send FCM token to server.");
        }
    }
}
