/*
 * Recommends the catalogue's loading-screen app at most once a day; check() returns whether the
 * popup opened, and OK opens that app's store page.
 */
package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;

import managers.SparkSocAppManager;

/**
 * Recommends the publisher's other game from the cross-promotion catalogue, at most once a day;
 * OK opens it in the store.
 */
public class SparkSocGames extends Popup {

    public static boolean check() {
        final SparkSocAppManager.SparkSocApp app = SparkSocAppManager.isDataLoaded() ? SparkSocAppManager.getLoadingScreenApp() : null;
        long last = F.toLong(SSActivity.dcm.getGameStateProperty("lastMoreGamesStamp"), 0);
        // No popup when the catalogue is not loaded or names no app, or when the last showing is
        // under 86400 seconds old; a stored stamp of 0 lifts the time limit.
        if (app == null || (last > 0 && F.getSecondsDiff(last, F.getYYYYMMDDHHSS()) < 24 * 60 * 60)) {
            return false;
        }
        // Saved before the popup opens, so the day counts from this showing.
        SSActivity.dcm.setGameStateProperty("lastMoreGamesStamp", F.getYYYYMMDDHHSS());
        new SparkSocGames().open(R.drawable.icon, Game.string(R.string.popup_more_games), app.getDisplayName(), new Runnable() {
            @Override
            public void run() {
                app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
            }
        }, Game.string(R.string.popup_close_text));
        return true;
    }
}
