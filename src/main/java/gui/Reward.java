/*
 * Pays and announces one reached achievement level per call, and returns false when no level is
 * unpaid.
 */
package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.RewardDefinition;

import game.Game;

/**
 * Shows a reached achievement level whose reward is not paid yet, and pays it.
 */
public class Reward extends Popup {

    public static boolean check() {
        RewardDefinition def = RewardDefinition.getUnpaidReward();
        if (def == null) {
            return false;
        }
        // The level is read before paying, so the texts below name the level being paid.
        int level = def.getUnpaidLevel();
        def.payReward();
        new Reward().open(R.drawable.welcome, Game.string(R.string.popup_reward), Game.string(R.string.popup_reward_text, def.getTitle(level),
            F.numberFormat(def.getCashReward(level), false), F.numberFormat(def.getGoldReward(level), false), def.getXpReward(level)), null, null);
        return true;
    }
}
