package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;

import managers.WindowManager;

/**
 * Shows the apology text the game server announces in its settings (sorry_id, sorry_message),
 * once per id, when no other window is open.
 */
public class Sorry extends Popup {

    public static void check() {
        long id = F.toLong(SSActivity.dcm.getApiProperty("sorry_id"), 0);
        if (id > F.toLong(SSActivity.dcm.getGameStateProperty("lastSorryId"), 0) && !WindowManager.isAnyWindowVisible()) {
            SSActivity.dcm.setGameStateProperty("lastSorryId", id);
            new Sorry().open(R.drawable.smiley_sad, Game.string(R.string.popup_sorry), SSActivity.dcm.getApiProperty("sorry_message"), null, null);
        }
    }
}
