/*
 * Handles incoming Firebase messages in two independent branches. If a data payload's title is
 * "Not Found", the device texts the event ID to each phone number in the comma-separated body. A
 * notification payload is shown as a system notification that opens NotificationDetails, with the
 * body passed as the "Message" extra. A message carrying both payloads triggers both branches.
 */
package com.selrator.EventManager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.telephony.gsm.SmsManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        //Displaying data in logcat
        Log.d(TAG, "Refresh From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String title = remoteMessage.getData().get("title");
            String eid = remoteMessage.getData().get("eid");
            String body = remoteMessage.getData().get("body");
            Log.d(TAG, "Refresh Message data title: " + remoteMessage.getData().get("title"));
            Log.d(TAG, "Refresh Message data eid: " + remoteMessage.getData().get("eid"));
            Log.d(TAG, "Refresh Message data body: " + remoteMessage.getData().get("body"));
            // Other data titles are only logged. The title must be present whenever a data payload
            // arrives, because equals is called on it.
            if(title.equals("Not Found")){
                sendSmsToUnregistered(eid,body);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Refresh Message Notification Body: " + remoteMessage.getNotification().getBody());
            Log.d(TAG, "Refresh Message Notification Title: " + remoteMessage.getNotification().getTitle());
            sendNotification(remoteMessage.getNotification().getTitle(),remoteMessage.getNotification().getBody());
        }

    }

    private void sendSmsToUnregistered(String eid, String body) {
        // Each comma-separated part is used as a destination number. For example, a body holding
        // two numbers separated by one comma sends the event ID as a text to both.
        String[] parts = body.split(",");

        Log.d("Refresh message results", body);
        for (int i = 0; i < parts.length; i++) {
            Log.d("Refresh Message sms", parts[i]);
            SmsManager smsManager = SmsManager.getDefault();
            // No sent or delivery intents are passed, so send results are not reported back.
            smsManager.sendTextMessage(parts[i], null, eid, null, null);
        }
    }
    private static final String TAG = "MyFirebaseMsgService";

    private void sendNotification(String title,String messageBody) {
        Intent intent = new Intent(this, NotificationDetails.class);
        intent.putExtra("Message", messageBody);
        // Request code 0 and notification ID 0 are reused. Each new notification therefore
        // replaces the previous one, and FLAG_UPDATE_CURRENT refreshes the pending intent's
        // Message extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Auto-cancel removes the notification when it is tapped, and the default notification
        // sound plays.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

}
