/*
 * Pays one gold for each playing friend beyond the stored rewarded count. It then raises that
 * count so no friend is paid twice, and opens a popup with the amount.
 */
package gui;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;
import game.GameState;

import managers.FacebookManager;

/**
 * Rewards one gold for each friend who plays beyond those already rewarded.
 */
public class FriendReward extends Popup {

    public static boolean check() {
        int friends = F.toInt(SSActivity.dcm.getGameStateProperty(FacebookManager.PROPERTY_FRIENDS_COUNT), 0);
        int rewarded = F.toInt(SSActivity.dcm.getGameStateProperty("friendsRewarded"), 0);
        // A friend count at or below the rewarded one pays nothing and leaves the stored count
        // unchanged.
        if (friends <= rewarded) {
            return false;
        }
        // Example: 5 friends and 3 rewarded give 2 gold, and 5 is stored.
        int gold = friends - rewarded;
        SSActivity.dcm.setGameStateProperty("friendsRewarded", friends);
        GameState.addGold(gold);
        new FriendReward().open(R.drawable.social_friends, Game.string(R.string.popup_friend_reward),
            Game.string(R.string.popup_friend_reward_text, gold, gold), null, null);
        return true;
    }
}
