package game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import engine.SSActivity;

import managers.DataManager;

/**
 * Receives push messages. Extras with id, fbid, name and message are a friend's message; with
 * id, fbid, name and gift a friend's gift. Both are stored, and the social badge of a running
 * game is refreshed.
 */
public class PushReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Bundle extras = intent.getExtras();
        if (extras == null)
        {
            return;
        }

        // A push can arrive with no data manager yet (game not running)
        if (SSActivity.dcm == null)
        {
            SSActivity.dcm = new DataManager();
            SSActivity.dcm.init(context.getApplicationContext());
        }

        if (extras.getString("message") != null)
        {
            SSActivity.dcm.storeMessage(extras);
        }
        else if (extras.getString("gift") != null)
        {
            SSActivity.dcm.storeGift(extras);
        }

        if (SSActivity.hud != null)
        {
            SSActivity.hud.checkSocial();
        }
    }
}
