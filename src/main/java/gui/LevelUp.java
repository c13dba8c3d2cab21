package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.SSActivity;

import game.Game;
import game.GameState;

import managers.AdManager;

/**
 * Shown once per new level, adding that level's cash; the level-up interstitial follows it.
 */
public class LevelUp extends Popup {

    public static boolean check() {
        int level = GameState.getLevel();
        int shown = F.toInt(SSActivity.dcm.getGameStateProperty("lastLevelShown"), 0);
        SSActivity.dcm.setGameStateProperty("lastLevelShown", level);
        // The first check of a new city only records its level.
        if (shown == 0 || level <= shown) {
            return false;
        }
        long cash = 0;
        for (int l = shown + 1; l <= level; l++) {
            cash += new LevelDefinition(l).getCash();
        }
        GameState.addCash(cash);
        SSActivity.game.playApplauseSound();
        new LevelUp().open(R.drawable.welcome, Game.string(R.string.popup_level_up, level),
            Game.string(R.string.popup_level_up_text, F.numberFormat(cash, false)), new Runnable() {
                @Override
                public void run() {
                    AdManager.showInterstitial(AdManager.InterstitialType.LEVELUP);
                }
            }, null);
        return true;
    }
}
