/*
 * Turns the reminder broadcast into a system notification. onReceive passes this receiver as the
 * Alarm to Tasks.alarmReceived, which can then check pushNotificationsEnabled and call
 * showNotification with an id and a text. The notification posted there opens Game when tapped.
 */
package game;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import interfaces.Alarm;

/**
 * Receives the reminder alarm that Game sets when the player leaves, and posts the reminder
 * that Tasks.alarmReceived picks. Tapping it opens the game.
 */
public class AlarmReceiver extends BroadcastReceiver implements Alarm
{
    /**
     * Channel used for reminders on Android 8 and later.
     */
    static final String CHANNEL_ID = "reminders";

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Tasks.alarmReceived(this, context);
    }

    @Override
    public boolean pushNotificationsEnabled()
    {
        return SSActivity.pushNotificationsEnabled();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean showNotification(Context context, int id, String text)
    {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The app's own label serves as both the channel name and the notification title.
        CharSequence title = context.getApplicationInfo().loadLabel(context.getPackageManager());

        Intent open = new Intent(context, Game.class);
        // NEW_TASK is needed to start an activity from a receiver's context; SINGLE_TOP reuses a
        // Game already on top instead of stacking another one.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The notification id doubles as the request code, so reminders with different ids get
        // separate PendingIntents, while UPDATE_CURRENT refreshes the one with the same id.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists does not add a second one, so this runs on
            // every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        }
        else
        {
            // Before Android 8 there are no channels, so the channel-less builder is used.
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(contentIntent)
            .setAutoCancel(true);

        manager.notify(id, builder.build());
        return true;
    }
}
