/*
 * Grants and displays a daily login reward. check is meant to be called repeatedly; it throttles
 * itself to once per 30 seconds and grants only after more than five minutes of play and once the
 * stored next-reward timestamp has expired. When more than 24 hours have passed since that
 * timestamp it resets the streak, then adds cash or gold, stores a timestamp 24 hours ahead, opens
 * the window and increments the day count. The streak count and timestamp are kept as game-state
 * properties through GameActivity.dcm. The window lists one item per DAILY_REWARDS entry for the
 * current cycle, and amounts grow with each completed cycle.
 */
package gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.component.Button;
import gui.component.TextStrokeView;

import managers.WindowManager;

public class DailyReward extends Window {
	private LinearLayout items;
	
	private TextView currencyAmount;
	private TextView receivedText;
	private TextView title;
	
	private ImageView currencyImage;
	
	private Button thankYou;
	
	private static DailyReward instance = null;
	
	/**
	 * Throttle for check; while it is unexpired, check returns false without reading any state.
	 */
	private static Alert checkAlert;
	
	private DailyReward() {
		super(R.layout.daily_rewards, true);
	}
	
	/**
	 * Items are rebuilt on each open so the checkmarks follow the current streak; check calls open
	 * before addDay, so the amount uses the round count from before the increment.
	 */
	public static void open(Reward reward) {
		if (!isOpen()) {
			checkInstance();
			
			instance.items.removeAllViews();
			for (int i = 0; i < DAILY_REWARDS.length; i++) {
				instance.items.addView(getView(i));
			}
			instance.currencyImage.setImageResource(reward.getImageResourceId());
			instance.currencyAmount.setText(F.numberFormat(getAmount(reward, getRounds()), false));
			
			instance.title.setText("*** " + GameActivity.instance.getResources().getString(R.string.daily_reward) + " ***");
			instance.receivedText.setText(GameActivity.instance.getResources().getString(R.string.daily_reward_received) + ": ");

			instance.show();
		}
	}
	
	public static void close() {
		if (instance != null) { instance.hide(); }
	}
	
	@Override
	public void hide() {
		super.hide();
		
		instance = null;
	}
	
	public static void checkInstance() {
		if (instance == null) {
			instance = new DailyReward();
			
			instance.inflate();
		}
	}
	
	public static boolean isOpen() {
		return instance != null && WindowManager.isVisible(DailyReward.class.getName());
	}
	
	public void getElements() {
		View view = getView();
		
		items = view.findViewById(R.id.daily_reward_items);
		
		currencyImage = view.findViewById(R.id.daily_reward_currency_image);
		
		currencyAmount = view.findViewById(R.id.daily_reward_currency_amount);
		title = view.findViewById(R.id.daily_reward_title);
		receivedText = view.findViewById(R.id.daily_reward_received_text);
		
		thankYou = view.findViewById(R.id.daily_reward_thank_you);
	}

	public void addListeners() {
		thankYou.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			if (!hasFocus()) { return; }
			
			hide();
		} });
	}
	
	public enum Type {
		GOLD, CASH;
	}
	
	/**
	 * Rewards by position in the cycle; getReward wraps days with modulo, so day index 5 maps back
	 * to entry 0.
	 */
	public static final Reward[] DAILY_REWARDS = new Reward[] {
		new Reward(Type.CASH, 10000),
		new Reward(Type.CASH, 25000), // 2
		new Reward(Type.CASH, 50000), // 3
		new Reward(Type.CASH, 100000), // 4
		new Reward(Type.GOLD, 2)
	};
	
	static class Reward {
		private Type type;
		private int amount;
		
		public Reward(Type type, int amount) {
			this.type = type;
			this.amount = amount;
		}
		
		public int getImageResourceId() {
			// Any type other than CASH or GOLD falls back to the transparent drawable.
			return type == Type.CASH ? R.drawable.cash : (type == Type.GOLD ? R.drawable.gold : R.drawable.transparent);
		}
	}
	
	/**
	 * Counts completed cycles by subtracting the cycle length while the remainder stays
	 * non-negative. Example: days 0 to 4 give 0, days 5 gives 1, days 12 gives remainders 7 and 2,
	 * so 2.
	 */
	private static int getRounds() {
        int rounds = 0;

        int days = getDaysInRow();
        int remaining = days - DAILY_REWARDS.length;

        while (remaining >= 0) {
            remaining -= DAILY_REWARDS.length;

            rounds++;
        }

		return rounds;
	}
	
	private static int getDaysInRow() {
		return F.toInt(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_DAYS"), 0);
	}
	
	private static void addDay() {
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_DAYS", getDaysInRow() + 1);
	}
	
	private static void reset() {
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_DAYS", 0);
	}
	
	private static Reward getReward(int day) {
		return DAILY_REWARDS[day % DAILY_REWARDS.length];
	}
	
	/**
	 * Gold gains 2 per round. Cash gains a fifth of its base per round through integer division,
	 * so the ceil sees a whole number already. Example: 25000 cash at 2 rounds gives 25000 +
	 * 50000/5 = 35000; 2 gold at 1 round gives 4.
	 */
	private static int getAmount(Reward reward, int rounds) {
		return
			reward.type == Type.GOLD ?
				(reward.amount + (rounds * 2)) :
				(int)Math.ceil((reward.amount + ((reward.amount * rounds) / 5)));
	}
	
	public static boolean isAvailable() {
		if (Game.getTotalMinutesPlayedStatic() <= 5) {
			return false;
		}
		
		long stamp = F.toLong(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP"), 0);
		// A zero stamp (no reward granted yet) returns false here, while check treats it as a
		// first reward.
		if (stamp == 0 || !(new Alert(stamp).isExpired())) {
			return false;
		}
		
		int hoursDiff = (stamp == 0 ? 0 : (int)Math.floor(F.getSecondsDiff(stamp, F.getYYYYMMDDHHSS()) / 60 / 60));
		
		// True only for 19 to 23 whole hours between the stamp and now.
		return hoursDiff > 18 && hoursDiff < 24;
	}
	
	public static boolean check() {
		if (Game.getTotalMinutesPlayedStatic() <= 5) {
			return false;
		}
		
		if (checkAlert != null && !checkAlert.isExpired()) {
			return false;
		}
		
		// The throttle is set before the remaining early returns, so even a call that finds no
		// reward delays the next check by 30 seconds.
		checkAlert = Alert.setRelativeExpirationSeconds(30);
		
		long stamp = F.toLong(GameActivity.dcm.getGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP"), 0);
		if (stamp != 0 && !(new Alert(stamp).isExpired())) {
			return false;
		}
		
		int hoursDiff = (stamp == 0 ? 0 : (int)Math.floor(F.getSecondsDiff(stamp, F.getYYYYMMDDHHSS()) / 60 / 60));
		
		// More than 24 hours past the due time, or a first reward, restarts the streak at day 0.
		if (hoursDiff > 24 || stamp == 0) {
			reset();
		}
		
		int days = getDaysInRow();
		int rounds = getRounds();
		
		// Example: days 7 gives rounds 1 and entry 2 (50000 cash), so 50000 + 50000/5 = 60000.
		Reward reward = getReward(days);
		int amount = getAmount(reward, rounds);
		
		if (reward.type == Type.CASH) {
			GameState.addCash(amount);
			
		} else if (reward.type == Type.GOLD) {
			GameState.addGold(amount);
		}
		
		// The next reward is due 24 hours from now. Because addDay runs after open, the window
		// marks the day just granted as checked.
		GameActivity.dcm.setGameStateProperty("DAILY_REWARD_NEXT_TIMESTAMP", F.getYYYYMMDDHHSS(24 * 60 * 60));
		
		DailyReward.open(reward);
		
		addDay();
		
		return true;
	}
	
	/**
	 * Repeats getRounds' loop on the same stored day count. Day labels are 1-based, and amounts
	 * below 10000 are shown unformatted.
	 */
	public static View getView(int position) {
		int currentDays = getDaysInRow();
        int currentRounds = 0;
        int remaining = currentDays - DAILY_REWARDS.length;

        while (remaining >= 0) {
            remaining -= DAILY_REWARDS.length;

            currentRounds++;
        }

		LayoutInflater layoutInflater = (LayoutInflater)Game.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = layoutInflater.inflate(R.layout.daily_reward_item, null);
		
		ImageView image = view.findViewById(R.id.item_currency_image);
		ImageView checkmark = view.findViewById(R.id.item_checkmark);
		TextStrokeView day = view.findViewById(R.id.item_currency_day);
        TextStrokeView amount = view.findViewById(R.id.item_currency_value);
        
        Window.setCustomFontToAllTextViews(view);
        
		Reward reward = DAILY_REWARDS[position];
		int start = currentRounds * DAILY_REWARDS.length;
		// Example: days 7 and position 0 give start 5, thisDay 5, label "Day 6", checked because 5
		// <= 7; since start is a multiple of the cycle length, getReward(thisDay) is the entry at
		// position.
		int thisDay = start + position;
		int rewardAmount = getAmount(getReward(thisDay), currentRounds);
		
		day.setText(F.capitalizeFirstLetter(GameActivity.instance.getResources().getString(R.string.day)) + " " + String.valueOf(thisDay + 1));
		amount.setText(rewardAmount < 10000 ? String.valueOf(rewardAmount) : F.numberFormat(rewardAmount, false));
		image.setImageResource(reward.getImageResourceId());
		
		checkmark.setImageResource(thisDay <= currentDays ? R.drawable.checkmark : R.drawable.transparent);
		
		return view;
	}
}
