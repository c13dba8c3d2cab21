package definitions;

import android.graphics.Bitmap;
import android.view.View;

import com.sparklingsociety.cigbasis.R;

import common.F;

import drawables.Image;

import engine.SSActivity;

import game.GameState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Quest/achievement reward keyed by a string. The counter is kept in the game state under the
 * database name; each row of levels is {threshold, cash, gold, xp}. The current level is the
 * number of thresholds reached; getThreshold(l) and the getXReward(l) methods take a row index,
 * so with l = getCurrentLevel() they describe the next level to reach.
 * Levels reached but not yet paid wait in the game state until payReward() (the Reward window).
 */
public class RewardDefinition {
	public static ArrayList<RewardDefinition> all = new ArrayList<RewardDefinition>();
	/** Set whenever a counter, a level or a payment changes; readers reset it. */
	public static boolean hasChanged = false;

	private static final HashMap<String, RewardDefinition> byKey = new HashMap<String, RewardDefinition>();
	private static boolean creating = false;

	protected String key;
	private int pluralNameResId;
	private boolean backgroundInBitmap;
	private String dbName;
	private String imageFileName;
	private long[][] levels;

	public RewardDefinition(String key, int pluralNameResId, boolean useBackgroundInBitmap,
			String dbName, String imageFileName, long[][] levels) {
		this.key = key;
		this.pluralNameResId = pluralNameResId;
		this.backgroundInBitmap = useBackgroundInBitmap;
		this.dbName = dbName;
		this.imageFileName = imageFileName;
		this.levels = levels;
	}

	/**
	 * Builds the registry once: the counters of the game events, the three order gift sizes, the
	 * video reward and the gold cash-back rewards. Later calls do nothing.
	 */
	public static void createAll() {
		if (creating || all.size() > 0)
			return;
		creating = true;
		try {
			register(plain("ROADS_BUILT", R.plurals.reward_goal_roads_built, "reward_roads_built.png",
					new long[] { 10, 25, 50, 100, 250 }, 250));
			register(plain("FACILITIES_BUILT", R.plurals.reward_goal_facilities_built, "reward_facilities_built.png",
					new long[] { 1, 5, 10, 25, 50, 100 }, 500));
			register(plain("RESIDENTIAL_BUILT", R.plurals.reward_goal_residential_built, "reward_residential_built.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("COMMERCIAL_BUILT", R.plurals.reward_goal_commercial_built, "reward_commercial_built.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("COMMUNITY_BUILT", R.plurals.reward_goal_community_built, "reward_community_built.png",
					new long[] { 1, 3, 5, 10, 25 }, 750));
			register(plain("DECORATION_BUILT", R.plurals.reward_goal_decoration_built, "reward_decoration_built.png",
					new long[] { 1, 5, 10, 25, 50 }, 250));
			register(plain("UPGRADES", R.plurals.reward_goal_upgrades, "reward_upgrades.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("UPGRADES_MAX", R.plurals.reward_goal_upgrades_max, "reward_upgrades_max.png",
					new long[] { 1, 3, 5, 10, 25 }, 1000));
			register(plain("DEMOLISH", R.plurals.reward_goal_demolish, "reward_demolish.png",
					new long[] { 1, 5, 10, 25, 50 }, 250));
			for (int size = 1; size <= 3; size++)
				register(new OrdersReward(size));
			register(plain("PROFIT_COLLECTED", R.plurals.reward_goal_profit_collected, "reward_profit_collected.png",
					new long[] { 10, 50, 100, 250, 500, 1000 }, 500));
			register(plain("TOTAL_PROFIT", R.plurals.reward_goal_total_profit, "reward_total_profit.png",
					new long[] { 1000, 10000, 50000, 100000, 500000, 1000000 }, 1000));
			register(plain("PIRATE_CHESTS", R.plurals.reward_goal_pirate_chests, "reward_pirate_chests.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("SANTA_PRESENTS", R.plurals.reward_goal_santa_presents, "reward_santa_presents.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("SPEEDUP_MAX", R.plurals.reward_goal_speedup_max, "reward_speedup_max.png",
					new long[] { 1, 5, 10, 25, 50 }, 500));
			register(plain("POPULATION", R.plurals.reward_goal_population, "reward_population.png",
					new long[] { 50, 100, 250, 500, 1000, 2500, 5000 }, 500));
			register(plain("EMPLOYEES", R.plurals.reward_goal_employees, "reward_employees.png",
					new long[] { 25, 50, 100, 250, 500, 1000, 2500 }, 500));
			register(new VideoAdReward());
			for (GoldBuildingReward reward : GoldBuildingReward.getList())
				register(reward);
		} finally {
			creating = false;
		}
		hasChanged = true;
	}

	private static void register(RewardDefinition reward) {
		all.add(reward);
		byKey.put(reward.key, reward);
	}

	/**
	 * A reward whose row i pays cash i+1 times the base, xp 10 per step and, from the third row
	 * on, gold 1, 2, 3...
	 */
	private static RewardDefinition plain(String key, int pluralNameResId, String imageFileName,
			long[] thresholds, long cashBase) {
		long[][] rows = new long[thresholds.length][];
		for (int i = 0; i < thresholds.length; i++)
			rows[i] = new long[] { thresholds[i], cashBase * (i + 1), i >= 2 ? i - 1 : 0, 10 * (i + 1) };
		return new RewardDefinition(key, pluralNameResId, true, key, imageFileName, rows);
	}

	/**
	 * Null for an unknown key.
	 */
	public static RewardDefinition get(String key) {
		createAll();
		return byKey.get(key);
	}

	/**
	 * Available rewards first, then by priority (lower first; for plain rewards the share of the
	 * way still to go to the next threshold).
	 */
	public static ArrayList<RewardDefinition> getAllSorted() {
		createAll();
		final HashMap<RewardDefinition, Boolean> available = new HashMap<RewardDefinition, Boolean>();
		final HashMap<RewardDefinition, Integer> priority = new HashMap<RewardDefinition, Integer>();
		ArrayList<RewardDefinition> result = new ArrayList<RewardDefinition>(all);
		for (RewardDefinition reward : result) {
			available.put(reward, reward.isAvailable());
			priority.put(reward, reward.getPriority());
		}
		Collections.sort(result, new Comparator<RewardDefinition>() {
			@Override
			public int compare(RewardDefinition o1, RewardDefinition o2) {
				boolean a1 = available.get(o1);
				boolean a2 = available.get(o2);
				if (a1 != a2)
					return a1 ? -1 : 1;
				return Integer.compare(priority.get(o1), priority.get(o2));
			}
		});
		return result;
	}

	public static void plusOne(String key) {
		RewardDefinition reward = get(key);
		if (reward != null)
			reward.plusOne();
	}

	/**
	 * The first reward with a reached level that is not paid yet, or null.
	 */
	public static RewardDefinition getUnpaidReward() {
		createAll();
		for (RewardDefinition reward : all) {
			if (reward.getUnpaidLevel() >= 0)
				return reward;
		}
		return null;
	}

	public String getKey() {
		return key;
	}

	public void plusOne() {
		setCurrentValue(getCurrentValue() + 1);
	}

	public long getCurrentValue() {
		return F.toLong(SSActivity.dcm.getGameStateProperty(dbName), 0);
	}

	/**
	 * Stores the value. Levels above the highest one reached so far are queued for payment, so a
	 * value that falls and rises again (population) pays each level once.
	 */
	public void setCurrentValue(long value) {
		// Absolute counters (population) are set every update; an unchanged value writes nothing.
		if (value == getCurrentValue())
			return;
		SSActivity.dcm.setGameStateProperty(dbName, value);
		int level = getCurrentLevel();
		int maxLevel = F.toInt(SSActivity.dcm.getGameStateProperty(dbName + "_maxLevel"), 0);
		if (level > maxLevel) {
			ArrayList<String> unpaid = getUnpaidLevels();
			for (int l = maxLevel; l < level; l++)
				unpaid.add(String.valueOf(l));
			setUnpaidLevels(unpaid);
			SSActivity.dcm.setGameStateProperty(dbName + "_maxLevel", level);
		}
		hasChanged = true;
	}

	/**
	 * Starts the counter over: value and highest level back to 0. Unpaid levels stay queued.
	 */
	public void reset() {
		SSActivity.dcm.setGameStateProperty(dbName, 0);
		SSActivity.dcm.setGameStateProperty(dbName + "_maxLevel", 0);
		hasChanged = true;
	}

	/**
	 * The number of thresholds reached.
	 */
	public int getCurrentLevel() {
		long value = getCurrentValue();
		int level = 0;
		while (level < levels.length && value >= levels[level][0])
			level++;
		return level;
	}

	/**
	 * The threshold of a level row (like the rewards: getThreshold(getCurrentLevel()) is the next
	 * one to reach); the last one past the end.
	 */
	public long getThreshold(int level) {
		return levels[Math.max(0, Math.min(level, levels.length - 1))][0];
	}

	public long getCashReward(int level) {
		return level >= 0 && level < levels.length ? levels[level][1] : 0;
	}

	public long getGoldReward(int level) {
		return level >= 0 && level < levels.length ? levels[level][2] : 0;
	}

	public long getXpReward(int level) {
		return level >= 0 && level < levels.length ? levels[level][3] : 0;
	}

	public long getNextLevelGold() {
		return getGoldReward(getCurrentLevel());
	}

	/**
	 * The oldest level reached and not paid, or -1.
	 */
	public int getUnpaidLevel() {
		ArrayList<String> unpaid = getUnpaidLevels();
		return unpaid.size() > 0 ? F.toInt(unpaid.get(0), 0) : -1;
	}

	/**
	 * Pays the cash, gold and xp of the oldest unpaid level once.
	 */
	public void payReward() {
		ArrayList<String> unpaid = getUnpaidLevels();
		if (unpaid.size() == 0)
			return;
		int level = F.toInt(unpaid.remove(0), 0);
		setUnpaidLevels(unpaid);
		long cash = getCashReward(level);
		long gold = getGoldReward(level);
		long xp = getXpReward(level);
		if (cash > 0)
			GameState.addCash(cash);
		if (gold > 0)
			GameState.addGold(gold);
		if (xp > 0)
			GameState.addXP(xp);
		hasChanged = true;
	}

	private ArrayList<String> getUnpaidLevels() {
		ArrayList<String> result = new ArrayList<String>();
		for (String s : SSActivity.dcm.getGameStateProperty(dbName + "_unpaidLevels", "").split(",")) {
			if (s.trim().length() > 0)
				result.add(s.trim());
		}
		return result;
	}

	private void setUnpaidLevels(ArrayList<String> unpaid) {
		StringBuilder sb = new StringBuilder();
		for (String s : unpaid) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(s);
		}
		SSActivity.dcm.setGameStateProperty(dbName + "_unpaidLevels", sb.toString());
	}

	/**
	 * False until the progress window was shown at the current level (the quest bar's
	 * exclamation mark).
	 */
	public boolean isShown() {
		return F.toInt(SSActivity.dcm.getGameStateProperty(dbName + "_shownLevel"), -1) >= getCurrentLevel();
	}

	/**
	 * Called by the progress window: the current level has been seen.
	 */
	public void setShown() {
		SSActivity.dcm.setGameStateProperty(dbName + "_shownLevel", getCurrentLevel());
		hasChanged = true;
	}

	/**
	 * Available while some level is still to be reached.
	 */
	public boolean isAvailable() {
		return getCurrentLevel() < levels.length;
	}

	public boolean isVisibleInRewardsListWindow() {
		return true;
	}

	/**
	 * Lower comes first: 10 plus the percentage of the way still to go to the next threshold.
	 */
	public int getPriority() {
		int level = getCurrentLevel();
		if (level >= levels.length)
			return 1000;
		long from = level > 0 ? levels[level - 1][0] : 0;
		long to = levels[level][0];
		long togo = to - Math.min(getCurrentValue(), to);
		return 10 + (int) (to > from ? togo * 100 / (to - from) : 0);
	}

	/**
	 * The display name at the current level.
	 */
	public String getTitle() {
		return getTitle(getCurrentLevel());
	}

	/**
	 * The display name at a given level: the goal of that level's row.
	 */
	public String getTitle(int level) {
		return getName(level);
	}

	/**
	 * The plural named in the constructor with the threshold of the next level as quantity and
	 * argument; the key when there is none.
	 */
	protected String getName(int currentLevel) {
		if (pluralNameResId == 0)
			return key;
		long threshold = levels[Math.min(currentLevel, levels.length - 1)][0];
		return SSActivity.instance.getResources().getQuantityString(pluralNameResId,
				(int) Math.min(threshold, Integer.MAX_VALUE), F.numberFormat(threshold, false));
	}

	public boolean useBackgroundInBitmap() {
		return backgroundInBitmap;
	}

	public Bitmap getBitmap() {
		return Image.fromCache("images/rewards/" + imageFileName).getBitmap();
	}

	public Bitmap getSmallBitmap() {
		return Image.fromCache("images/rewards/small/" + imageFileName).getBitmap();
	}

	public String getButtonText() {
		return null;
	}

	public View.OnClickListener getButtonListener() {
		return null;
	}
}
