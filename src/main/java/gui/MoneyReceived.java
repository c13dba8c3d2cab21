/*
 * Credits cash, gold and diamonds, then opens a popup listing the three amounts.
 */
package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;
import game.GameState;

/**
 * Adds the money received and tells the player how much it was.
 */
public class MoneyReceived extends Popup {

    public static void show(String title, int cash, int gold) {
        // The int form passes no diamonds.
        show(title, cash, gold, 0);
    }

    public static void show(String title, long cash, long gold, long diamonds) {
        GameState.addCash(cash);
        GameState.addGold(gold);
        SSActivity.game.addDiamonds(diamonds);
        // Any gold picks the gold image, otherwise the cash image is shown.
        new MoneyReceived().open(gold > 0 ? R.drawable.gold : R.drawable.cash, title,
            Game.string(R.string.popup_money_amount, F.numberFormat(cash, false), F.numberFormat(gold, false), diamonds), null, null);
    }
}
