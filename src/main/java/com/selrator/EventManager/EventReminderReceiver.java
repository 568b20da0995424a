/*
 * Builds a reminder from the local event row whose id arrives in the "eid" extra. It reads that
 * row through DatabaseHelper, copies its columns into an EventDetails intent and posts a
 * notification that opens it. The parsed id is also the PendingIntent request code, so each event
 * keeps its own pending intent.
 */
package com.selrator.EventManager;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.NotificationCompat;

/**
 * Fired by the alarm that NewEvent sets for an event's notification time: posts a notification
 * with the event's EID as its id, opening EventDetails. A deleted event posts nothing.
 */
public class EventReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String eid = intent.getStringExtra("eid");
        Cursor res = new DatabaseHelper(context).getAllfromEID(eid);
        if (res.moveToFirst()) {
            // eid must be a decimal string that fits in an int, or parseInt throws
            // NumberFormatException here.
            int id = Integer.parseInt(eid);
            Intent details = new Intent(context, EventDetails.class);
            // Columns are read by position: 0 id, 1 user, 2 title, 4 event time, 5 notice time and
            // 6 location. Column 3 is not passed on.
            details.putExtra("eid", res.getString(0));
            details.putExtra("uid", res.getString(1));
            details.putExtra("etitle", res.getString(2));
            details.putExtra("edatetime", res.getString(4));
            details.putExtra("Ndatetime", res.getString(5));
            details.putExtra("eloc", res.getString(6));
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent that has the
            // same request code.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, id, details, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(res.getString(2))
                    .setContentText(res.getString(6))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        }
        // The cursor is closed on both paths, including when no row matched.
        res.close();
    }
}
