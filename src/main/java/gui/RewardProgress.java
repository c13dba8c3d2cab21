package gui;

import android.view.View;

import com.sparklingsociety.cigbasis.R;

import definitions.RewardDefinition;

import game.Game;

/**
 * Progress of one achievement and its next reward, with the definition's own button when it has one.
 */
public class RewardProgress extends Popup {

    public static void open(final RewardDefinition def) {
        def.setShown();
        // The quest strip is rebuilt on its next update, without this definition's exclamation mark.
        Quests.clear();
        int next = def.getCurrentLevel();
        String text = Game.string(R.string.popup_reward_progress, def.getCurrentValue(), def.getThreshold(next)) + "\n"
            + Game.string(R.string.popup_reward_next, def.getCashReward(next), def.getGoldReward(next), def.getXpReward(next));
        final View.OnClickListener listener = def.getButtonListener();
        RewardProgress window = new RewardProgress();
        window.open(R.drawable.welcome, def.getTitle(), text, listener == null ? null : new Runnable() {
            @Override
            public void run() {
                listener.onClick(null);
            }
        }, listener == null ? null : Game.string(R.string.popup_close_text));
        if (listener != null && def.getButtonText() != null) {
            window.setOkText(def.getButtonText());
        }
    }
}
