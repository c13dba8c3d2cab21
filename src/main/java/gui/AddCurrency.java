package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;
import game.GameState;

/**
 * Shows a currency grant that the game server announces in its settings (add_currency_id,
 * add_cash, add_gold) and adds it, once per grant id.
 */
public class AddCurrency extends Popup {

    public static boolean check() {
        long id = F.toLong(SSActivity.dcm.getApiProperty("add_currency_id"), 0);
        if (id <= F.toLong(SSActivity.dcm.getGameStateProperty("lastAddCurrencyId"), 0)) {
            return false;
        }
        long cash = F.toLong(SSActivity.dcm.getApiProperty("add_cash"), 0);
        long gold = F.toLong(SSActivity.dcm.getApiProperty("add_gold"), 0);
        SSActivity.dcm.setGameStateProperty("lastAddCurrencyId", id);
        GameState.addCash(cash);
        GameState.addGold(gold);
        new AddCurrency().open(R.drawable.cash, Game.string(R.string.popup_currency_received),
            Game.string(R.string.popup_currency_amount, F.numberFormat(cash, false), F.numberFormat(gold, false)), null, null);
        return true;
    }
}
