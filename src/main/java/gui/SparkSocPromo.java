package gui;

import com.sparklingsociety.cigbasis.R;

import game.Game;

import managers.AdManager;
import managers.SparkSocAppManager;

/**
 * Cross-promotion interstitial: one app of the catalogue; OK opens it in the store.
 */
public class SparkSocPromo extends Popup {

    /**
     * The in-game interstitial, which follows AdManager's rules and may show a promo app instead.
     */
    public static void check() {
        AdManager.showInterstitial(AdManager.InterstitialType.INGAME);
    }

    public static void show(final SparkSocAppManager.SparkSocApp app) {
        new SparkSocPromo().open(R.drawable.icon, app.getDisplayName(), "", new Runnable() {
            @Override
            public void run() {
                app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
            }
        }, Game.string(R.string.popup_close_text));
    }
}
