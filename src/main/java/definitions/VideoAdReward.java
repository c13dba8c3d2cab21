/*
 * Pays one gold for each completed video. Completed videos are counted in game state within a time
 * window, and the API can change both the count limit and the window length. The base progress is
 * reset after each update so the reward can repeat. It is available only after the tutorial, while
 * the count is below the cap and a video can be shown.
 */
package definitions;

import android.view.View;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.GameActivity;
import engine.SSActivity;

import gui.Tutorial;

import managers.AdManager;

public class VideoAdReward extends RewardDefinition {
	/**
	 * These defaults are replaced by the constructor with API values when those parse.
	 */
	private static int MAX_REWARDS = 4;
	private static int MAX_HOURS = 2;

	/**
	 * Makes sure all definitions exist, then returns the first VideoAdReward among them, or null
	 * when there is none.
	 */
	public static VideoAdReward get() {
		createAll();
		RewardDefinition result = null;
		for (RewardDefinition reward : all) {
			if (reward instanceof VideoAdReward) {
				result = reward;
				break;
			}
		}
		return (VideoAdReward) result;
	}

	public VideoAdReward() {
		super("WATCH_VIDEOS", R.plurals.reward_watch_videos, true,
				"watchVideos", "incentivized_video.png",
				new long[][] { { 1, 0, 0, 0, 0 } });
		super.reset();
		MAX_HOURS = F.toInt(SSActivity.dcm.getApiProperty("video_rewards_timespan_hours"), MAX_HOURS);
		MAX_REWARDS = F.toInt(SSActivity.dcm.getApiProperty("video_rewards_max"), MAX_REWARDS);
		timeCheck();
	}

	private static void timeCheck() {
		long timeNow = F.getYYYYMMDDHHSS();
		long timeDb = F.toLong(
				SSActivity.dcm
						.getGameStateProperty("timeVideoRewardCheck"), 0);
		// The count covers a fixed window that starts at the stored time. Once more than MAX_HOURS
		// * 3600 seconds pass, for example 7201 with two hours, the window restarts now and the
		// count goes to 0. A stored 0 also starts a new window.
		if (timeDb == 0
				|| F.getSecondsDiff(timeDb, timeNow) > (MAX_HOURS * 3600)) {
			F.debug("** reset video reward limit");
			SSActivity.dcm
					.setGameStateProperty("timeVideoRewardCheck", timeNow);
			SSActivity.dcm.setGameStateProperty(
					"videoRewardsReceived", 0);
		}
	}

	private static int rewardsRecieved() {
		timeCheck();
		return F.toInt(
				SSActivity.dcm
						.getGameStateProperty("videoRewardsReceived"), 0);
	}

	private static void rewardRecieved() {
		// Reading through rewardsRecieved resets an expired window before the increment.
		int current = rewardsRecieved();
		SSActivity.dcm.setGameStateProperty(
				"videoRewardsReceived",
				current + 1);
	}

	@Override
	public void setCurrentValue(long value) {
		// Amounts are taken for the level held before the update, since completing that level is
		// what paid them.
		int lastLevel = super.getCurrentLevel();
		long lastCash = getCashReward(lastLevel);
		long lastGold = getGoldReward(lastLevel);
		long lastXp = getXpReward(lastLevel);
		super.setCurrentValue(value);
		if (lastLevel != super.getCurrentLevel()) {
			rewardRecieved();
			if (lastCash > 0)
				GameActivity.trackCashProfitEvent("Video Reward",
						lastCash);
			if (lastGold > 0)
				GameActivity.trackGoldProfitEvent("Video Reward",
						lastGold);
			if (lastXp > 0)
				GameActivity.trackXpProfitEvent("Video Reward", lastXp);
		}
		// The base is reset after every update, whether or not a level was completed.
		super.reset();
	}

	@Override
	public long getCashReward(int level) {
		return 0;
	}

	@Override
	public long getGoldReward(int level) {
		return 1;
	}

	@Override
	public long getXpReward(int level) {
		return 0;
	}

	/**
	 * Ahead of the counters in the quest bar, where its progress window offers the video.
	 */
	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public boolean isVisibleInRewardsListWindow() {
		return false;
	}

	@Override
	public String getButtonText() {
		return !AdManager.isVideoAvailable() ? null : GameActivity.instance
				.getString(R.string.click_to_watch_video);
	}

	@Override
	public View.OnClickListener getButtonListener() {
		return (!AdManager.isVideoAvailable()) ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdManager.showVideo(null);
				GameActivity.trackClickEvent("Watch video button");
			}
		};
	}

	@Override
	public boolean isAvailable() {
		// rewardsRecieved also checks the window on each call, so availability returns once the
		// window expires.
		return Tutorial.isFinished() && rewardsRecieved() < MAX_REWARDS
				&& AdManager.isVideoAvailable();
	}
}
