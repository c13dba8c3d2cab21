/*
 * Runs a grid building that turns cash into gold over time. The player picks one of five fixed
 * exchanges in the nested window, and the cash is taken at once. The pending gold amount is
 * written to a game-state property keyed by the building id, and a profit timer counts down the
 * production minutes. When the timer runs out, update shows a gold icon and a click collects the
 * gold, clearing both the stored amount and the timer. Speed-up prices scale with the share of the
 * running construction, upgrade or demolition time still left, and two static checks scan saved
 * object records to decide on notifications.
 */
package objects;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;

import data.DataCollection;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import gui.Building;
import gui.Dialog;
import gui.ErrorMessage;
import gui.GoToBank;
import gui.Window;
import gui.WareHouse;

import java.util.ArrayList;
import java.util.HashMap;

import managers.WindowManager;

public class CurrencyExchangeOffice extends GridObject {

	
	/**
	 * Serves as the object key, as the upper-cased prefix of the gold-output property name, and as
	 * the match value when the static checks scan saved records.
	 */
	public static final String KEY = "currency_exchange_office";
	public static final String DB_GOLD_PROFIT = "currencyExchangeOfficeGoldProfit";
	/**
	 * Name of the game-state property holding pending gold; only checkOutput assigns it, and only
	 * once the office has a non-zero id and is in state 3.
	 */
	private String dbProperyGoldOutput = "";
	// possible exhcanges are [input, output, minutes to produce] 
	public static final long[][] PROPERTIES = {
		{2500000, 3, 12*60},	// lvl 1
		{7500000, 10, 24*60},	// lvl 2
		{15*1000000, 25, 36*60}, // lvl 3
		{25*1000000, 45, 48*60},	// lvl 4
		{35*1000000, 70, 60*60}, // lvl 5
	};
	/**
	 * Gold produced by the running or finished exchange; zero means nothing is waiting to be
	 * collected, and update then drops the profit timer.
	 */
	private long outputGold = 0;

	/**
	 * Counts down the production time of the current exchange; null when none is running.
	 * exchangeCash and setObjectProperties set it, while collectProfit and update clear it.
	 */
	protected Alert profitTimer;

	/**
	 * Loads any gold already pending for a built office, so a reload keeps uncollected output.
	 */
	public CurrencyExchangeOffice(Integer id, int state) {
		super(id, KEY, state);
		checkOutput();
	}

	@Override
	public boolean mayShowUpgradeLabel() {
		return true;
	}

	/**
	 * The price is the share of the running phase still left, rounded up to 10%, applied to a
	 * fixed base. Example: 1000 s left of a 3600 s construction gives 100100/3600 = 27, which
	 * rounds up to 30%, so the price is 100,000,000*30/100 = 30,000,000. With no running timer
	 * (e.g. state 3) the percentage stays 100, so the full 35,000,000 applies.
	 */
	@Override
	public long getSpeedUpCostCash() {
		long result = 0;
		long percentage = 100;
		if (state == 2
				&& constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			percentage = (((constructionTimer.getTimeLeftSeconds() + 1) * 100) / getConstructionTime());
		} else if (state == 4 && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			percentage = (((upgradeTimer.getTimeLeftSeconds() + 1) * 100) / getUpgradeTime());
		}
		else if (state == 5 && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			percentage = (((demolishTimer.getTimeLeftSeconds() + 1) * 100) / getDemolishTime());
		}

		// percentage is rounded up to a multiple of 10%
		percentage = ((int) Math.ceil(percentage / 10.0)) * 10;

		// Caps the share because time left plus one can exceed the phase duration.
		percentage = Math.min(100, percentage);
		// no cost once a running timer has run out
		if ((state != 2 || constructionTimer == null || constructionTimer
				.getTimeLeftSeconds() > 0)
				&& (state != 4 || upgradeTimer == null || upgradeTimer
						.getTimeLeftSeconds() > 0)
				&& (state != 5 || demolishTimer == null || demolishTimer
						.getTimeLeftSeconds() > 0)) {
			result = 35000000 * percentage / 100;
			if( state == 2 ) {
				result = 100000000*percentage /100;	// scale the construction a bit
			}
		}

		return result;
	}

	/**
	 * This is the cost in gold
	 */
	@Override
	public long getSpeedUpCostGold() {
		long percentage = 100;
		if (state == 2
				&& constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			percentage = (((constructionTimer.getTimeLeftSeconds() + 1) * 100) / getConstructionTime());
		} else if (state == 4 && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			percentage = (((upgradeTimer.getTimeLeftSeconds() + 1) * 100) / getUpgradeTime());
		}
		else if (state == 5 && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			percentage = (((demolishTimer.getTimeLeftSeconds() + 1) * 100) / getDemolishTime());
		}
		percentage = ((int) Math.ceil(percentage / 10.0)) * 10;

		percentage = Math.min(100, percentage);

		// Converts the cash price at 200,000 cash per gold, with a minimum of 1 gold.
		long cashCost = Math.max(1, getSpeedUpCostCash() / 200000); // 200000
																	// Cash for
																	// 1 Gold
		long time = 0;

		if (state == 2
				&& constructionTimer != null
				&& constructionTimer.getTimeLeftSeconds() > 0) {
			time = getConstructionTime();
		} else if (state == 4 && upgradeTimer != null
				&& upgradeTimer.getTimeLeftSeconds() > 0) {
			time = getUpgradeTime();
		}
		else if (state == 5 && demolishTimer != null
				&& demolishTimer.getTimeLeftSeconds() > 0) {
			time = getDemolishTime();
		}

		// With no running phase timer there is nothing to speed up, so gold costs nothing even
		// though the cash price may be non-zero.
		if (time <= 0) {
			return 0;
		}

		// Whole hours of the full phase duration (at least 1), times 1.65, rounded up. Example: a
		// level-0 upgrade of 21,600 s is 6 h, giving ceil(9.9) = 10 gold; at 30% left that is 3,
		// but the cash conversion 10,500,000/200,000 = 52 is larger and wins.
		long timeCost = Math.max(1, (time / 60) / 60);
		timeCost = (int) Math.ceil(timeCost * 1.65);

		timeCost = Math.max(cashCost, (timeCost * percentage) / 100);

		return timeCost;
	}

	@Override
	public boolean mayDemolish() {
		return false;
	}
	
	@Override
	public boolean mayRelocate() {
		return true;
	}
	
	/**
	 * Because this returns false, update never waits on hasRoad before showing the gold icon.
	 */
	@Override
	public boolean checkForRoad() {
		return false;
	}

	/**
	 * Levels 0 to 4 line up with the five PROPERTIES rows and the five window options.
	 */
	@Override
	public int getUpgradeMaxLevel() {
		return 4;
	}
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}

	@Override
	public long getUpgradeCostCash() {
		// Price of the next upgrade step from the current level; level 4 and above all fall
		// through to 20,000,000.
		return currentUpgradeLevel < 1 ? 2500000 : 
			currentUpgradeLevel == 1 ? 5000000 :
			currentUpgradeLevel == 2 ? 10*1000000 :
			currentUpgradeLevel == 3 ? 15*1000000 : 20*1000000;
	}
	
	@Override
	public long getUpgradeCostGold() {
		return 0;
	}

	@Override
	public long getUpgradeTime() {
		// Six more hours per level: level 0 takes 6 h to upgrade, level 3 takes 24 h. This value
		// also feeds the speed-up percentage in state 4.
		return currentUpgradeLevel < 1 ? 6*3600 : 
			currentUpgradeLevel == 1 ? 12*3600 :
			currentUpgradeLevel == 2 ? 18*3600 :
			currentUpgradeLevel == 3 ? 24*3600 : 30*3600;
	}
	
	@Override
	public long warpSeconds(long seconds) {
		// The seconds applied to the profit timer are the requested seconds minus what the base
		// warp returns. update(true) runs first and may already have dropped the timer if no gold
		// is pending.
		long result = seconds-super.warpSeconds(seconds);

		update(true);
		if(this.getState()==3 ){
			if( this.profitTimer!=null ) {
				profitTimer.speedUpSeconds(result);				
			}
			saveToDb();
		} 
		
		return result;
	}
	
	

	/**
	 * Rebuilds the property name as CURRENCY_EXCHANGE_OFFICE_<id>_goldOutput and reloads the
	 * stored gold, defaulting to 0. It is skipped before the office is built or has an id.
	 */
	private void checkOutput() {
		if (this.getId() != 0 
				&& this.getState() == 3 ) {
			dbProperyGoldOutput = KEY.toUpperCase()+"_"
					+ getId() + "_goldOutput";
			outputGold = F.toLong(GameActivity.dcm
					.getGameStateProperty(dbProperyGoldOutput), 0);
		}
	}

	public void setProfitTimer(Alert timer) {
		profitTimer = timer;
	}

	/**
	 * Returns null while upgrading or under construction; getObjectProperties then stores the
	 * string "null".
	 */
	public Long getProfitExpirationTimeStamp() {
		return ((profitTimer != null)
				&& getState() != 4 && getState() != 2 ? 
						profitTimer.getExpirationTimeStamp()
				: null);
	}

	/**
	 * The office can start a new exchange when no timer exists, or when the timer has expired and
	 * all gold has been collected.
	 */
	public boolean isAvailable() {
		return (profitTimer == null || (profitTimer.isExpired() && outputGold<=0 ));
	}

	/**
	 * The timer is not checked here; click only calls this while the gold icon is visible, and
	 * update sets that icon only once the timer is collectable. Gold is added, the stored property
	 * zeroed and the event tracked before outputGold is reset, so each step uses the collected
	 * amount.
	 */
	public boolean collectProfit() {
		boolean result = false;
		if (outputGold > 0 &&  getState()==3 ) {
			ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
			if (outputGold > 0 ) {
				labels.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"),
						outputGold));
				Game.goldReceivedFromExchangeOffice(outputGold);
			} 
			createLabels(labels);
			animateProfitLabels();
			if (icon != null) {
				icon.setImagePath("images/icon_transparent.png");
			}
			Sfx.cashRegister();
			GameState.addGold(outputGold);
			GameActivity.dcm
					.setGameStateProperty(dbProperyGoldOutput, 0);

			Game.trackGoldProfitEvent(
					"Collect from CurrencyExchangeOffice", outputGold);
			outputGold = 0;
			profitTimer = null;
			saveToDb();
			result = true;
		}
		return result;
	}

	@Override
	public boolean click() {
		boolean result = true;
		if ((!isProfitIconVisible() || !collectProfit())) {
			if (getState() != 1 && SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT &&
					!WindowManager.isAnyWindowVisible()) {
				final CurrencyExchangeOffice office = this;
				Game.executeOnUiThread( new Runnable() {
					
					@Override
					public void run() {
						if (getState() == 3 && isAvailable()) {
							ExchangeWindow.showObject(office);
						} else {
							Building.showObject(office);
						}						
					}
				});
				
			} else {
				result = false;
			}
		}

		return result;
	}

	/**
	 * Only an input equal to a row's cash amount starts production. Example: 7,500,000 gives 10
	 * gold and 1440 minutes, so an 86,400 s timer. An unmatched input leaves outputGold at 0,
	 * takes no cash and returns false. Cash is not checked here; the window's option listener does
	 * that first.
	 */
	public boolean exchangeCash(long input) {
		boolean result = true;
		// Refreshes the property name so an office built after construction writes to its own key.
		checkOutput();
		long minutesProduction = 0;
		outputGold = 0;
		for( long[]props : PROPERTIES ) {
			if( props[0] == input ) {
				outputGold = props[1];
				minutesProduction = props[2];
			}
		}
		
		if (outputGold > 0 && minutesProduction>0 ) {
			GameState.substractCash(input);
			Game.trackCashEvent("Currency Exchange Office: input",
					input);
			GameActivity.dcm.setGameStateProperty(
					dbProperyGoldOutput, outputGold);
			if (icon != null) {
				icon.setImagePath("images/icon_transparent.png");
			}
			profitTimer = Alert
					.setRelativeExpirationSeconds(minutesProduction * 60);
			saveToDb();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Any exception while reading the icon counts as not visible.
	 */
	protected boolean isProfitIconVisible() {
		boolean result = false;

		try {
			if (icon != null
					&& icon.isVisible()
					&& icon.getImagePath() != null
					&& (icon.getImagePath().equalsIgnoreCase(
							"images/icon_gold.png"))) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}

	public String timeUntilProfit() {
		return profitTimer == null ? "" : F.timeFormat(profitTimer
				.getTimeLeftSeconds());
	}

	/**
	 * Returns a String with an object description.
	 * 
	 * @return String containing object description.
	 */
	@Override
	public String getSummary() {
		String result = "";
		if (getState() == 2) {
			result = GameActivity.instance.getResources().getString(
					R.string.construction_time_left,
					F.timeFormat(getConstructionTimeLeftSeconds()));
		} else if (getState() == 4) {
			result = GameActivity.instance.getResources().getString(
					R.string.upgrading_to_level,
					getCurrentUpgradeLevel() + 1)
					+ "\n"
					+ "\n"
					+ GameActivity.instance.getResources().getString(
							R.string.upgrade_time_left,
							F.timeFormat(getUpgradeTimeLeftSeconds()));
		} else if (getState() == 5) {
			result = GameActivity.instance.getResources().getString(
					R.string.destroy_time_left,
					F.timeFormat(getDemolishTimeLeftSeconds()));
		} else {
			// For a built office, shows the pending gold and time left only while an exchange is
			// running or uncollected.
			if (!isAvailable())
				result = Game.string(R.string.current_profit,
						new Object[] { outputGold+" "+Game.string(R.string.gold),timeUntilProfit() });
		}
		return result;
	}

	public boolean isProfitCollectable() {
		return (profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0);
	}

	@Override
	public void update(boolean force) {

		if (Game.isLoadingCompleted() || force) {
			// No timer is kept during construction or upgrade, or when no gold is pending.
			if ( getState()==4 || getState()==2
					|| outputGold <= 0 ) {
				profitTimer = null;
			}

			super.update(force);

			if (((SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT || this
					.getState() != 1)
					&& getState() != 2)) {
				if (getState() == 3 && isProfitCollectable()
						&& !isMarkedForDemolishing()) {
					if (!checkForRoad() || hasRoad()) {

						// A collectable timer with gold pending shows the gold icon that click
						// uses to trigger collection.
						if (icon != null && outputGold>0 ) {
							icon.setImagePath("images/icon_gold.png");
						} else if (profitTimer == null
								|| profitTimer.getTimeLeftSeconds() >= 0) {
							if (icon != null && isProfitIconVisible()) {
								icon.setImagePath("images/icon_transparent.png");
							}
						}
					}
				} else if (getState() == 3) {
					// An idle, available office shows the sleep icon; a producing one shows
					// nothing.
					icon.setImagePath(isAvailable() ? "images/icon_zzz.png"
							: "images/icon_transparent.png");
				}
			}

		}
	}

	@Override
	public HashMap<String, String> getObjectProperties() {
		HashMap<String, String> result = super.getObjectProperties();

		// Saved under profitTimeStamp, which showNotificationOfGoldReady reads back from the
		// object records.
		result.put("profitTimeStamp", (getProfitExpirationTimeStamp() + ""));

		return result;
	}

	@Override
	public void setObjectProperties(HashMap<String, String> properties) {
		super.setObjectProperties(properties);
		if (properties != null) {
			profitTimer = alertFromStamp(properties.get("profitTimeStamp"));
		}
	}
	
	/**
	 * Fires once only. The first time any saved office record has a non-zero upgradeTimeStamp
	 * earlier than now, it returns true and sets the flag. All later calls return false because
	 * the flag is read first.
	 */
	public static boolean showNotificationOfActivation() {
		String dbProperty = "currencyExchangeOfficeActivationNotificationShown";
		int show = F.toInt(Game.dcm.getGameStateProperty(dbProperty),0);
		boolean result = show > 0 ;
		
		if( !result ) {
			result = false;
			long currentTimeStamp = F.getYYYYMMDDHHSS();
			ArrayList<DataCollection.Record> objects = Game.dcm.getObjects();
			
			for( DataCollection.Record r : objects ) {
				if( r!=null && r.getValue("key")!=null && r.getValue("key").equalsIgnoreCase(KEY) ) {
					long upgradeTimeStamp = F.toLong(r.getValue("upgradeTimeStamp"), 0);
					// Timestamps are compared as plain numbers in the same form that
					// F.getYYYYMMDDHHSS returns.
					if( upgradeTimeStamp >0 && upgradeTimeStamp < currentTimeStamp) {
						result = true;
					}
				}
			}
			objects.clear();
			if( result ) {
				Game.dcm.setGameStateProperty(dbProperty, 1);
			}
			return result;
		}
		
		return false;
	}
	
	/**
	 * True when any saved office has gold stored under its id-based property and a profit stamp
	 * that has passed. The property name is built as in checkOutput, but from the trimmed record
	 * id.
	 */
	public static boolean showNotificationOfGoldReady() {
		boolean result = false;
		long currentTimeStamp = F.getYYYYMMDDHHSS();
		ArrayList<DataCollection.Record> objects = Game.dcm.getObjects();
		for( DataCollection.Record r : objects ) {
			if( r!=null && 
					r.getValue("key")!=null && 
					r.getValue("key").equalsIgnoreCase(KEY) &&
					r.getValue("id")!=null ) {

				String dbProperyGoldOutput = KEY.toUpperCase()+"_"
							+ r.getValue("id").trim() + "_goldOutput";
					int gold = F.toInt(Game.dcm
							.getGameStateProperty(dbProperyGoldOutput), 0);
				if( gold > 0 ){
				
					long profitTimeStamp = F.toLong(r.getValue("profitTimeStamp"), 0);
					if( profitTimeStamp >0 && profitTimeStamp < currentTimeStamp) {
						result = true;
					}
				}
			}
		}
		objects.clear();
		return result;
	}
	
	/**
	 * "Currency Exchange" Window
	 * 
	 */
	static class ExchangeWindow extends Window {
		private ImageView close;
		private View option1;
		private View option2;
		private View option3;
		private View option4;
		private View option5;
		private View relocate;
		private View store;
		private TextView level1;
		private TextView level2;
		private TextView level3;
		private TextView level4;
		private TextView level5;
		
		private TextView cashInput1;
		private TextView cashInput2;
		private TextView cashInput3;
		private TextView cashInput4;
		private TextView cashInput5;

		private TextView goldOutput1;
		private TextView goldOutput2;
		private TextView goldOutput3;
		private TextView goldOutput4;
		private TextView goldOutput5;
		
		
		/**
		 * Blocks option taps while true. showObject resets it to false, and it goes back to true
		 * once an upgrade, exchange or storing has started, so repeated taps do nothing.
		 */
		boolean buttonClicked = true;
		CurrencyExchangeOffice object;
		/**
		 * Single open window; hide drops it so the next showObject inflates a fresh one.
		 */
		private static ExchangeWindow instance;

		private ExchangeWindow() {
			super(R.layout.currency_exchange_office, true);
		}

		/**
		 * Does nothing when already open or given null. The office is assigned before update,
		 * which reads its level.
		 */
		public static void showObject(CurrencyExchangeOffice object) {
			if ((!isOpen() && object != null)) {
				checkInstance();
				instance.buttonClicked = false;
				instance.object = object;
				instance.update();
				instance.show();
			}
		}

		public static void close() {
			if (instance != null) {
				instance.hide();
			}
		}

		@Override
		public void hide() {
			super.hide();
			instance = null;
		}

		public static void checkInstance() {
			if (instance == null) {
				instance = new ExchangeWindow();
				instance.inflate();
			}
		}

		public static boolean isOpen() {
			return (instance != null && WindowManager
					.isVisible(ExchangeWindow.class.getName()));
		}

		@Override
		public void getElements() {
			View v = getView();
			close = v.findViewById(R.id.close);
			

			option1 = v.findViewById(R.id.option1);
			option2 = v.findViewById(R.id.option2);
			option3 = v.findViewById(R.id.option3);
			option4 = v.findViewById(R.id.option4);
			option5 = v.findViewById(R.id.option5);
			relocate = v.findViewById(R.id.option_relocate);
			store = v.findViewById(R.id.option_store);
			
			level1 = v.findViewById(R.id.level1);
			level2 = v.findViewById(R.id.level2);
			level3 = v.findViewById(R.id.level3);
			level4 = v.findViewById(R.id.level4);
			level5 = v.findViewById(R.id.level5);

			cashInput1 = v.findViewById(R.id.option1_cash_value);
			cashInput2 = v.findViewById(R.id.option2_cash_value);
			cashInput3 = v.findViewById(R.id.option3_cash_value);
			cashInput4 = v.findViewById(R.id.option4_cash_value);
			cashInput5 = v.findViewById(R.id.option5_cash_value);
			
			goldOutput1 = v.findViewById(R.id.option1_gold_value);
			goldOutput2 = v.findViewById(R.id.option2_gold_value);
			goldOutput3 = v.findViewById(R.id.option3_gold_value);
			goldOutput4 = v.findViewById(R.id.option4_gold_value);
			goldOutput5 = v.findViewById(R.id.option5_gold_value);
		}

		@Override
		public void addListeners() {
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasFocus()) {
						hide();
					}
				}
			});
			
			relocate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasFocus()) {
						hide();
						object.relocate();
					}
				}
			});

			store.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (hasFocus()) {
						Dialog.setTitle(GameActivity.instance.getResources()
								.getString(
										R.string.warehouse_confirm_to_store));
						Dialog.setOkListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (WindowManager.hasFocus(Dialog.class
										.getName())) {
									WindowManager.closeAll();
									if (WareHouse.isFull()) {
										ErrorMessage.show(GameActivity.instance
												.getResources().getString(
														R.string.warehouse_is_full));
									} else {
										buttonClicked = true;
										object.putInWareHouse();
										WareHouse.open();
									}
								}
							}
						});
						Dialog.open();
					}
				}
			});
			
			option1.setOnClickListener(getListener(0));
			option2.setOnClickListener(getListener(1));
			option3.setOnClickListener(getListener(2));
			option4.setOnClickListener(getListener(3));
			option5.setOnClickListener(getListener(4));
			
		}

		/**
		 * Options up to the current upgrade level look enabled: level 1 always, level 5 only at
		 * level 4. Below API 11 View.setAlpha is unavailable, so background drawables mark the
		 * state instead, which is why the NewApi lint is suppressed.
		 */
		@SuppressLint("NewApi")
		public void update() {	
			checkInstance();
			level1.setText(Game.string(R.string.level)+" 1");
			level2.setText(Game.string(R.string.level)+" 2");
			level3.setText(Game.string(R.string.level)+" 3");
			level4.setText(Game.string(R.string.level)+" 4");
			level5.setText(Game.string(R.string.level)+" 5");

			level1.setTextColor(object.currentUpgradeLevel>=0?0xFFFFFFFF:0xFF888888);
			level2.setTextColor(object.currentUpgradeLevel>=1?0xFFFFFFFF:0xFF888888);
			level3.setTextColor(object.currentUpgradeLevel>=2?0xFFFFFFFF:0xFF888888);
			level4.setTextColor(object.currentUpgradeLevel>=3?0xFFFFFFFF:0xFF888888);
			level5.setTextColor(object.currentUpgradeLevel>=4?0xFFFFFFFF:0xFF888888);

			cashInput1.setText(F.numberFormat(PROPERTIES[0][0], false));
			cashInput2.setText(F.numberFormat(PROPERTIES[1][0], false));
			cashInput3.setText(F.numberFormat(PROPERTIES[2][0], false));
			cashInput4.setText(F.numberFormat(PROPERTIES[3][0], false));
			cashInput5.setText(F.numberFormat(PROPERTIES[4][0], false));

			goldOutput1.setText(F.numberFormat(PROPERTIES[0][1], false)+" ");
			goldOutput2.setText(F.numberFormat(PROPERTIES[1][1], false)+" ");
			goldOutput3.setText(F.numberFormat(PROPERTIES[2][1], false)+" ");
			goldOutput4.setText(F.numberFormat(PROPERTIES[3][1], false)+" ");
			goldOutput5.setText(F.numberFormat(PROPERTIES[4][1], false)+" ");

			if( Build.VERSION.SDK_INT<11){
				option1.setBackgroundResource(object.currentUpgradeLevel>=0?
						R.drawable.button_black_inactive:R.drawable.button_gray_inactive);
				option2.setBackgroundResource(object.currentUpgradeLevel>=1?
						R.drawable.button_black_inactive:R.drawable.button_gray_inactive);
				option3.setBackgroundResource(object.currentUpgradeLevel>=2?
						R.drawable.button_black_inactive:R.drawable.button_gray_inactive);
				option4.setBackgroundResource(object.currentUpgradeLevel>=3?
						R.drawable.button_black_inactive:R.drawable.button_gray_inactive);
				option5.setBackgroundResource(object.currentUpgradeLevel>=4?
						R.drawable.button_black_inactive:R.drawable.button_gray_inactive);
			} else {
				option1.setAlpha(object.currentUpgradeLevel>=0?1f:.5f);
				option2.setAlpha(object.currentUpgradeLevel>=1?1f:.5f);
				option3.setAlpha(object.currentUpgradeLevel>=2?1f:.5f);
				option4.setAlpha(object.currentUpgradeLevel>=3?1f:.5f);
				option5.setAlpha(object.currentUpgradeLevel>=4?1f:.5f);
			}
		}
		
		
		/**
		 * The level index is the PROPERTIES row and the level that unlocks the option. Tapping a
		 * locked option offers only the next single upgrade step: at level 0 any locked option
		 * offers level 1 for 2,500,000 cash.
		 */
		private View.OnClickListener getListener(final  int level) {
			return new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if ( hasFocus()  &&  !buttonClicked  ) {
						// Read on each click: addListeners runs before the office is set.
						final long upgradeCostCash = object.getUpgradeCostCash();
						if( object.getCurrentUpgradeLevel() < level ) {
							Dialog.setTitle(Game.string(
									R.string.building_upgrade_option,
									new Object[] { object.getCurrentUpgradeLevel()+1,
									F.numberFormat(upgradeCostCash, false)+" "+Game.string(R.string.cash) }
									));
							Dialog.setOkListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// A shortfall opens the bank with the missing amount instead
									// of upgrading.
									if (upgradeCostCash > GameState.getAmountCash()) {
										GoToBank.open(upgradeCostCash - GameState.getAmountCash(), 0);
									} else {
										buttonClicked = true;
										object.startUpgrade();
										WindowManager.closeAll();
									}
								}
							});
							Dialog.open();
						} else {
							// The window hides before the exchange, so the office's timer and icon
							// are already set when the player is back on the map.
							long input = PROPERTIES[level][0];
							if( input > 0 ) {
								if (input > GameState.getAmountCash()) {
									GoToBank.open(input - GameState.getAmountCash(), 0);
								} else {
									hide();
									object.exchangeCash(input);
									buttonClicked = true;
								}
							}
						}
					}
				}
			};
		}
	}

}
