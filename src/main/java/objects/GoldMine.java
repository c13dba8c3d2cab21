/*
 * Makes a grid building that yields gold on a repeating timer and allows no upgrades. update
 * starts profitTimer once the building is in state 3 and clears it in states 2 and 4. When the
 * timer runs out and any road check passes, update loads currentProfitGold and shows the gold
 * icon. click detects that icon and calls collectProfit, which credits the gold, restarts the
 * timer and saves. The timer's expiry is stored under "profitTimeStamp", restored through
 * setObjectProperties, and warpSeconds moves it forward.
 */
package objects;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;
import game.Sfx;

import java.util.ArrayList;
import java.util.HashMap;

public class GoldMine extends GridObject {
	public static final String KEY = "gold_mine";
	/**
	 * Both are read once from this key's object definition; a missing or zero profitTime gives 0.
	 */
	private int initialProfitGold, initialProfitTime;
	/**
	 * Gold waiting to be collected; while it is zero, collectProfit does nothing and returns
	 * false.
	 */
	private int currentProfitGold;
	protected Alert profitTimer;
	
	public GoldMine(Integer id, int state) {
		super(id, KEY, state);
		initialProfitGold = F.toInt(SSActivity.game.getObjectProperty(key, "profitGold"), 0);
		initialProfitTime = F.toInt(SSActivity.game.getObjectProperty(key, "profitTime"), 0)!=0?(int) Math.ceil(F.toInt(SSActivity.game.getObjectProperty(key, "profitTime"), 1)):0;
	}

	@Override
	public long warpSeconds(long maxSeconds) {
		// Only the part of maxSeconds that the superclass warp did not report back is applied to
		// the profit timer, and only in state 3; the timer is created first if none exists.
		long secondsLeft = maxSeconds-super.warpSeconds(maxSeconds);
		update(true);
		if(getState()==3){
			if(profitTimer==null) profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
			profitTimer.speedUpSeconds(secondsLeft);
			saveToDb();
		}
		return secondsLeft;
	}
	
	@Override
	public boolean allowUpgrades() {
		return false;
	}

	public int getProfitGold() {
		return initialProfitGold;
	}
	
	public int getProfitTime() {
		return initialProfitTime;
	}
	
	public Alert getProfitTimer() {
		return profitTimer;
	}
	
	public void setProfitTimer(Alert profittimer) {
		this.profitTimer = profittimer;
	}
	
	public void setProfitTimeStamp(Long timeStamp){
		if(timeStamp!=null) this.profitTimer = new Alert(timeStamp);
	}
	
	public Long getProfitExpirationTimeStamp() {
		// Null when there is no timer or in states 2 and 4, so getObjectProperties then writes the
		// string "null".
		return profitTimer!=null&&getState()!=4&&getState()!=2?profitTimer.getExpirationTimeStamp():null;
	}
	
	public String timeUntilProfit() {
		return F.timeFormat(profitTimer==null?initialProfitTime:profitTimer.getTimeLeftSeconds());
	}
	
	protected boolean isProfitIconVisible(){
		try {
			// Pending gold is detected by the icon's image path, so this path must match the one
			// set in update; any failure while reading the icon counts as not visible.
			return icon!=null&&icon.isVisible()&&icon.getImagePath()!=null&&icon.getImagePath().equalsIgnoreCase("images/icon_gold.png");
		} catch (Exception e) {
			return false;
		}
	}
	
	@Override
	public boolean click(){
		if(isProfitIconVisible()&&collectProfit()) return true;
		return super.click();
	}
	
	public boolean collectProfit(){
		boolean success = false;
		// State 3 is required, so gold cannot be taken during construction, upgrade or demolition.
		if(currentProfitGold>0&&getState()==3){
			ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
			if(currentProfitGold>0) {
				labels.add(new ProfitLabel(Image.fromCache("images/icon_gold.png"), currentProfitGold));
				Game.goldReceivedFromGoldMine(currentProfitGold);
			}
			GameState.addGold(currentProfitGold);
			currentProfitGold = 0;
			// The next period starts at the moment of collection, not at the old expiry.
			profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
			icon.setImagePath("images/icon_transparent.png");
			if(labels.size()>0) {
				createLabels(labels);
				animateProfitLabels();
			}
			Sfx.cashRegister();
			saveToDb();
			success = true;
		}
		return success;
	}
	
	@Override
	public String getSummary(){
		// States 2, 4 and 5 show their remaining time; otherwise a missing required road is shown
		// before the profit line.
		return getState()==2?GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds())):
			getState()==4?GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel()+1)+"\n\n"+GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds())):
			getState()==5?GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds())):
			checkForRoad() && !hasRoad()?GameActivity.instance.getResources().getString(R.string.building_needs_road):
			GameActivity.instance.getResources().getString(R.string.profit)+": "+F.numberFormat(initialProfitGold, false)+" "+GameActivity.instance.getResources().getString(R.string.gold)+"\n"+GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit());
	}
	
	public boolean isProfitCollectable(){
		return profitTimer!=null&&profitTimer.getTimeLeftSeconds()<=0;
	}
	
	@Override
	public void update(boolean force) {
		if(Game.isLoadingCompleted()||force){
			
			// The timer is started on the first update in state 3 and dropped in states 2 and 4,
			// so a new period begins once state 3 is reached again.
			if(getState()==3&&profitTimer==null){
				profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
				saveToDb();
			} else if(getState()==4||getState()==2){
				profitTimer = null;
			}
			
			super.update(force);
		
			if(getState()==3&&isProfitCollectable()&&!isMarkedForDemolishing()){
				// A building that needs a road but has none keeps its gold unloaded and its icon
				// unchanged until a road exists.
				if(checkForRoad() && !hasRoad()) return;
				
				// Loaded only when empty, so repeated updates after expiry do not add up: with
				// profitGold 50, the pending amount stays 50 until collected.
				if(currentProfitGold==0&&profitTimer!=null) currentProfitGold = initialProfitGold;
				
				if(profitTimer==null) profitTimer = Alert.setRelativeExpirationSeconds(initialProfitTime);
				
				if(icon!=null&&currentProfitGold>0){
					if(currentProfitGold>0) icon.setImagePath("images/icon_gold.png");
				} else if((profitTimer==null||profitTimer.getTimeLeftSeconds()>=0)&&icon!=null&&isProfitIconVisible()){
					icon.setImagePath("images/icon_transparent.png");
				}
				
			}
			
		}
	}
	
	@Override
	public HashMap<String,String> getObjectProperties(){
		HashMap<String,String> data = super.getObjectProperties();
		data.put("profitTimeStamp", ""+getProfitExpirationTimeStamp());
		return data;
	}

	@Override
	public void setObjectProperties(HashMap<String,String> properties){
		super.setObjectProperties(properties);
		// Replaces any timer set earlier with the saved timestamp; null properties leave the timer
		// as it is.
		if(properties!=null) profitTimer = alertFromStamp(properties.get("profitTimeStamp"));
	}

}
