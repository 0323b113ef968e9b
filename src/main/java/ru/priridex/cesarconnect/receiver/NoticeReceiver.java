/*
 * Turns a PushBody carried in the "pushBody" extra into a status-bar notification that shows its
 * message and opens MainTabScreen2 when tapped.
 */
package ru.priridex.cesarconnect.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.priridex.cesarconnect.R;
import ru.priridex.cesarconnect.model.PushBody;
import ru.priridex.cesarconnect.view.activity.MainTabScreen2;

public class NoticeReceiver extends BroadcastReceiver {

    private static final int NOTIFY_ID = 1919;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushBody pushBody = intent.getParcelableExtra("pushBody");

        // Intents without a PushBody are ignored, and nothing is posted.
        if (pushBody != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(R.drawable.icon, pushBody.getMessage(), System.currentTimeMillis());
            // FLAG_AUTO_CANCEL removes the notification once the user taps it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            Intent intentMain = new Intent(context, MainTabScreen2.class);

            // Request code 0 with no flags lets repeated calls return the same existing
            // PendingIntent for this intent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0, intentMain, 0);

            notification.setLatestEventInfo(context, context.getString(R.string.app_name), pushBody.getMessage(), mPendingIntent);

            // Every push reuses NOTIFY_ID, so a new message replaces the previous notification
            // instead of adding another.
            notificationManager.notify(NOTIFY_ID, notification);
        }
    }
}
