package interfaces;

import android.content.Context;

/**
 * The receiver of the reminder alarm, handed to game.Tasks.alarmReceived.
 */
public interface Alarm {

    boolean pushNotificationsEnabled();

    /**
     * Posts a notification with this id and text; true when it was posted. A later notification
     * with the same id replaces it.
     */
    boolean showNotification(Context context, int id, String text);
}
