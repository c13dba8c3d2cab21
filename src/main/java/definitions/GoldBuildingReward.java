/*
 * Offers gold cashback for building one specific building that is priced in gold. The static list
 * holds a reward for each key in the four building categories that has a positive gold price,
 * except gold_mine. check sorts that list and offers only the first reward it finds possible,
 * giving it a random window of 6 to 24 hours, and closes the running windows of the rewards after
 * it. When the building is placed, someBuildingHasJustBeenBuilt ends its offer and calls check
 * again. Expiry stamps are stored in game state under a per-building property.
 */
package definitions;

import android.graphics.Bitmap;
import android.view.View;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.ConstructionOption;
import gui.WareHouse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.ObjectManager;
import managers.WindowManager;

import objects.GridObject;

public class GoldBuildingReward extends RewardDefinition {
	/**
	 * Both formats take a building key. The first gives the reward key and the name passed to the
	 * base class. The second gives the game-state property that stores the reward's expiry stamp.
	 */
	private static final String dbPropertyRewardName = "%s_gold_cashback_reward";
	private static final String dbPropertyExpireStamp = "%s_ExpirestampGoldReward";

	@Override
	public int getPriority() {
		return 1;
	}

	private static ArrayList<GoldBuildingReward> list;
	/**
	 * Sorts by expiry stamp ascending, so a stamp of 0 comes first. Ties go to the lower current
	 * value, then to the higher unlock level: when o1 has the greater unlock level the result is
	 * -1. Equal in all three gives 0.
	 */
	private static final Comparator<GoldBuildingReward> comparator = new Comparator<GoldBuildingReward>() {
		@Override
		public int compare(GoldBuildingReward o1, GoldBuildingReward o2) {
			int result = -1;
			if(o1.getExpireStamp()>=o2.getExpireStamp())
			{
				if(o1.getExpireStamp()>o2.getExpireStamp()) result = 1;
				else if(o1.getCurrentValue()>=o2.getCurrentValue())
				{
					if(o1.getCurrentValue()>o2.getCurrentValue()) result = 1;
					else {
						final int o1Unlock = ObjectManager.getUnlockLevel(o1.buildingKey);
						final int o2Unlock = ObjectManager.getUnlockLevel(o2.buildingKey);
						if(o1Unlock<=o2Unlock)
						{
							if(o1Unlock<o2Unlock) result = 1;
							else result = 0;
						}
					}
				}
			}
			return result;
		}
	};

	/**
	 * If the reward is missing or not currently available, only check runs.
	 */
	public static void someBuildingHasJustBeenBuilt(String name) {
		GoldBuildingReward reward = (GoldBuildingReward) RewardDefinition
				.get(String.format(dbPropertyRewardName, name));
		if (reward != null && reward.isAvailable()) {
			reward.plusOne();
			// Stamping with the same clock value that check treats as now closes the window, and
			// the built reward sorts behind rewards with older stamps.
			reward.setExpireStamp(F.getYYYYMMDDHHSS(-1));
			reward.available = false;
		}
		check();
	}

	public static void check() {
		if (list == null || list.size() == 0)
			return;
		// Sorting first makes the reward that expired longest ago, or was never offered, the one
		// offered.
		Collections.sort(list, comparator);
		final long now = F.getYYYYMMDDHHSS(-1);
		// only the first possible reward in sorted order is offered, the ones after it expire
		boolean offered = false;
		for (int i = 0; i < list.size(); i++) {
			GoldBuildingReward reward = list.get(i);
			// Rewards sorted ahead of the offered one that are not possible are left untouched.
			if (!offered && reward.isPossible() ) {
				offered = true;
				// A window that is still running is kept. An expired or unset one gets a new stamp
				// offset by F.getRandom(6, 24) hours times 3600, so 10 hours is 36000.
				if (reward.getExpireStamp() < now)
					reward.setExpireStamp(F.getYYYYMMDDHHSS(F.getRandom(6, 24)
							* 3600));
				reward.available = true;
				continue;
			}
			if (offered) {
				// Only a running offer ends now. A stamp of 0 and older stamps are kept, so
				// never-offered and longest-ago offered rewards keep sorting first.
				if (reward.getExpireStamp() > now)
					reward.setExpireStamp(now);
				reward.available = false;
			}
		}
		// The HUD is refreshed only once loading is done; before that, only the flag is set.
		RewardDefinition.hasChanged = true;
		if (Game.isLoadingCompleted()) {
			Game.hud.update(true);
		}
	}

	public static ArrayList<GoldBuildingReward> getList() {
		// An empty list is rebuilt on every call, so the scan repeats while no building qualifies.
		if (list != null && list.size() > 0)
			return list;
		list = new ArrayList<GoldBuildingReward>();
		// The same filter runs over all four categories: a key qualifies when it is not gold_mine
		// and its raw database gold price parses to more than 0.
		for (String s : GridObject.COMMERCIAL) {
			if (s != null && !s.equalsIgnoreCase("gold_mine")
					&& 0 < F.toInt(ObjectDefinition.getPropertySafe(s, "constructionGold"), 0))
				list.add(new GoldBuildingReward(s));
		}
		for (String s : GridObject.RESIDENTIAL) {
			if (s != null && !s.equalsIgnoreCase("gold_mine")
					&& 0 < F.toInt(ObjectDefinition.getPropertySafe(s, "constructionGold"), 0))
				list.add(new GoldBuildingReward(s));
		}
		for (String s : GridObject.COMMUNITY) {
			if (s != null && !s.equalsIgnoreCase("gold_mine")
					&& 0 < F.toInt(ObjectDefinition.getPropertySafe(s, "constructionGold"), 0))
				list.add(new GoldBuildingReward(s));
		}
		for (String s : GridObject.DECORATION) {
			if (s != null && !s.equalsIgnoreCase("gold_mine")
					&& 0 < F.toInt(ObjectDefinition.getPropertySafe(s, "constructionGold"), 0))
				list.add(new GoldBuildingReward(s));
		}
		check();
		return list;
	}

	private boolean available;
	private String buildingKey;

	public GoldBuildingReward(String target) {
		super(String.format(dbPropertyRewardName, target), 0, false,
				String.format(dbPropertyRewardName, target), "gold_cashback.png",
				new long[][] { { 1, 0, 0, 0 }, { 2, 0, 0, 0 }, { 3, 0, 0, 0 },
						{ 4, 0, 0, 0 }, { 5, 0, 0, 0 } });
		buildingKey = target;
	}

	private void setExpireStamp(long time) {
		GameActivity.dcm.setGameStateProperty(
				String.format(dbPropertyExpireStamp, buildingKey), time);
	}

	private long getExpireStamp() {
		return F.toLong(
				GameActivity.dcm.getGameStateProperty(String.format(
						dbPropertyExpireStamp, buildingKey)), 0);
	}

	@Override
	public boolean isAvailable() {
		// Both the flag set by check and an expiry stamp strictly after the current time are
		// needed before the base rules apply.
		if (available && getExpireStamp() > F.getYYYYMMDDHHSS())
			return super.isAvailable();
		return false;
	}

	@Override
	protected String getName(int currentLevel) {
		return Game.instance.getResources().getString(
				R.string.reward_build_a_specific_building,
				ObjectDefinition.getProperty(buildingKey, "name"));
	}

	@Override
	public long getCashReward(int level) {
		return 0;
	}

	@Override
	public long getGoldReward(int level) {
		// Every level pays the same amount, which is derived from the building's gold price.
		return getNextLevelGold();
	}
	@Override
	public long getNextLevelGold() {
		// The safe lookup reads the raw database price, so any sale discount is not applied here.
		final int constructionPrice = F.toInt(ObjectDefinition.getPropertySafe(buildingKey, "constructionGold"),0);
		// one gold for every started block of four gold in the construction price
		int result = 0;
		// Rounds the price divided by four up. A price of 10 loops on 10, 6 and 2, giving 3. A
		// price of 0, or a missing value, gives 0.
		int price = constructionPrice;
		while(price>0)
		{
			result++;
			price-=4;
		}
		return result;
	}

	@Override
	public long getXpReward(int level) {
		return 0;
	}

	@Override
	public boolean isVisibleInRewardsListWindow() {
		return true;
	}

	@Override
	public String getButtonText() {
		return "** " + GameActivity.instance.getString(R.string.click_here) + " **";
	}

	@Override
	public Bitmap getBitmap() {
		return ObjectManager.getPreviewBitmap(buildingKey);
	}

	@Override
	public View.OnClickListener getButtonListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowManager.closeAll();
				ConstructionOption.open(buildingKey);
			}
		};
	}

	private boolean isPossible() {
		// Possible when the building costs gold, is in the shop, and none is placed or stored. The
		// player must also be at level 300 or above, or at least four levels past its unlock
		// level; at level 10 that allows unlock levels up to 6.
		if (0 < F.toInt(
				ObjectDefinition.getPropertySafe(buildingKey, "constructionGold"),
				0)
				&& ObjectManager.isAvailableInShopMenu(buildingKey)
				&& 0 >= GameState.countFacilities(buildingKey)
						+ WareHouse.countFacilities(buildingKey)
				&& (GameState.getLevel() >= 300 || (ObjectManager.getUnlockLevel(buildingKey) <= (GameState.getLevel() - 4)))
				)
			return true;
		return false;
	}

}
