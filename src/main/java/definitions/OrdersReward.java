/*
 * Defines the order-gift rewards in three sizes, and amountCollected sums the levels of sizes 1 to
 * 3. The gold for each level is rolled once and stored in game state under the reward key plus the
 * level, so it stays fixed. How the roll is made depends on the API setting order_reward_setup.
 * The reward is available from player level 12, and it ranks last while still at level 0.
 */
package definitions;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

public class OrdersReward extends RewardDefinition {
	private int size;

	public static int amountCollected() {
		return get("ORDERS_REWARD_GIFT1").getCurrentLevel()
				+ get("ORDERS_REWARD_GIFT2").getCurrentLevel()
				+ get("ORDERS_REWARD_GIFT3").getCurrentLevel();
	}

	public OrdersReward(int size) {
		super(
				"ORDERS_REWARD_GIFT" + size,
				(size == 1 ? R.plurals.reward_order_gifts_blue : (size == 2 ? R.plurals.reward_order_gifts_green
						: R.plurals.reward_order_gifts_yellow)),
				true, "_ordersRewardGift" + size, "ordersRewardGift" + size
						+ ".png", getRewardList(size));
		this.size = size;
	}

	@Override
	public long getGoldReward(int level) {
		long result = 0;
		String key = this.key + "_goldReward_l" + level;
		result = F.toLong(
				GameActivity.dcm
						.getGameStateProperty(key, null), 0);
		if (result == 0) {
			
			// The roll happens only when no positive amount is stored. Setup 1 gives size times 5,
			// scaled by a 50 to 150 percent roll and at least 2; size 2 with a roll of 100 gives
			// 10. Setup 2 caps the base amount at 25 and scales it by 100 to 200 percent. Any
			// other value scales by 50 to 150 percent, at least 1.
			int setup = F.toInt(Game.dcm.getApiProperty("order_reward_setup",null), 0);
			if(setup==1)
				result =  Math.max(2,  size * 5 * F.getRandom(50, 150) / 100);
			else if(setup==2){
				result = Math.min(25,  super.getGoldReward(level));
				result = Math.max(1, F.getRandom(100,200)*result/100);
			}	else {
				result = Math.min(25,  super.getGoldReward(level));
				result = Math.max(1, F.getRandom(50,150)*result/100);
			}
			
			GameActivity.dcm.setGameStateProperty(key, result);
		}
		return result;
	}

	@Override
	public boolean isVisibleInRewardsListWindow() {
		return true;
	}

	@Override
	public int getPriority() {
		// Before the first level is reached, the priority is 999999 plus size, so 1000000 to
		// 1000002 for the three sizes.
		if (super.getCurrentLevel() == 0)
			return 999999 + size;
		return super.getPriority();
	}

	@Override
	public boolean isAvailable() {
		if (GameState.getLevel() >= 12)
			return true;
		return false;
	}

	private final static long[][] getRewardList(int n) {
		// Builds 10000 rows. The first column runs 1, 2, 3, 5, 10 and then (i - 3) * 10, so row 5
		// holds 20 and row 6 holds 30. The third column is n times 5 to 15, capped at 20: for n =
		// 3, row 0 holds 15 and row 4 holds 20.
		int fixed = 5;
		long[][] result = new long[10000][];
		result[0] = new long[] { 1, 0, Math.min(20, n * fixed), 0 };
		result[1] = new long[] { 2, 0, Math.min(20, n * (fixed + 1)), 0 };
		result[2] = new long[] { 3, 0, Math.min(20, n * (fixed + 2)), 0 };
		result[3] = new long[] { 5, 0, Math.min(20, n * (fixed + 3)), 0 };
		result[4] = new long[] { 10, 0, Math.min(20, n * (fixed + 5)), 0 };
		for (int i = 5; i < result.length; i++) {
			result[i] = new long[] { (i - 3) * 10, 0,
					Math.min(20, n * (fixed + 10)), 0 };
		}
		return result;
	}
}
