/*
 * Shows the rating request once, and only after allow() has set its flag. Both flags are stored as
 * game state properties.
 */
package gui;

import android.content.Intent;
import android.net.Uri;

import com.sparklingsociety.cigbasis.R;

import engine.SSActivity;

import game.Game;

/**
 * Asks once to rate the game, after allow() has been called; OK opens the store page.
 */
public class RateGame extends Popup {

    public static void allow() {
        SSActivity.dcm.setGameStateProperty("rateGameAllowed", 1);
    }

    public static boolean check() {
        // Flags are compared with the string "1", so a missing property counts as not set.
        if (!"1".equals(SSActivity.dcm.getGameStateProperty("rateGameAllowed")) || "1".equals(SSActivity.dcm.getGameStateProperty("rateGameShown"))) {
            return false;
        }
        // Marked as shown before the popup opens, so the request never comes back, even when it is
        // closed.
        SSActivity.dcm.setGameStateProperty("rateGameShown", 1);
        new RateGame().open(R.drawable.smiley_happy, Game.string(R.string.popup_rate_game), Game.string(R.string.popup_rate_game_text), new Runnable() {
            @Override
            public void run() {
                SSActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Game.string(R.string.popup_rate_game_url))));
            }
        }, Game.string(R.string.popup_close_text));
        return true;
    }
}
