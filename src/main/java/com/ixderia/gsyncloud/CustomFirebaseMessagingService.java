/*
 * Turns each pushed data payload into one system notification; onMessageReceived passes a
 * non-empty data map to sendNotification and only logs any notification part.
 */
package com.ixderia.gsyncloud;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CustomFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v("ksy", "push!!!!");
        if (remoteMessage.getData().size() > 0) {
            Log.v("ksy", "Message data payload: " + remoteMessage.getData());
            sendNotification(remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.v("ksy", "Message Notification Body : " + remoteMessage.getNotification().getBody());
        }
    }

    private void sendNotification(Map<String, String> msg) {
        NotificationCompat.Builder notificationBuilder;

        // When msg equals the fixed marker text, ignoring case, the notification has no tap
        // action; any other value opens PushActivity with the title and message as extras.
        if(msg.get("msg").equalsIgnoreCase("임시메시지")) {
            notificationBuilder = new NotificationCompat.Builder(this, "channel_id")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.firebase_msg_title))
                        .setContentText(msg.get("title"));
        }else{
            Intent intent = new Intent(this, PushActivity.class);
            // NEW_TASK is required to start an activity from a service context, and CLEAR_TASK
            // opens it in a fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("EVENT_TITLE", msg.get("title"));
            intent.putExtra("EVENT_MSG", msg.get("msg"));
            // With request code 0 and FLAG_UPDATE_CURRENT, each push updates the extras of the
            // same pending intent rather than creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder = new NotificationCompat.Builder(this, "channel_id")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(getString(R.string.firebase_noti_title))
                    .setContentText(msg.get("title"))
                    .setContentIntent(pendingIntent);
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each push replace the notification already shown instead of adding
        // a second one.
        int notificationID = 0;
        notificationManager.notify(notificationID, notificationBuilder.build());
    }
}
