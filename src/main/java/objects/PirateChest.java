package objects;

import android.view.MotionEvent;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;
import common.Point;
import common.Rectangle;

import definitions.RewardDefinition;

import drawables.Image;

import engine.Engine;
import engine.GameActivity;
import engine.Scene;

import game.Game;
import game.GameState;

import gui.MoneyReceived;

import managers.RewardManager;

public class PirateChest extends SpriteHolder {

	private static Alert showAlert;
	private static PirateChest theChest;
	
	public PirateChest(){
		setSprite(Image.fromCache("images/piratechest.png"));
		// Placed 900 pixels left of the background's right edge, at y 250. The chest starts
		// hidden, and the first check() only creates it.
		setLocation(GameActivity.getBackgroundTotalWidth()-900, 250);
		setVisible(false);
	}
	
	public static void check(){
		// A start (also a restart or a new game in the same process) puts a new chest in the scene
		// and reads the stored schedule again.
		if(theChest==null||!Scene.getHolders().contains(theChest)){
			theChest = new PirateChest();
			showAlert = null;
		} else {
			theChest.setVisible(isAvailable());
		}
	}
	
	public static boolean isAvailable(){
		// The schedule is read from saved state at each start and kept in memory. If none is saved: 30
		// minutes before the first chest ever, then 4, 6, 8, 10 or 12 hours for levels up to 10,
		// 15, 20, 30 and above. It is saved so it survives a restart.
		if(showAlert==null){
			Long timestamp = F.toLong(GameActivity.dcm.getGameStateProperty("nextPirateChestTimeStamp", null), 0);
			if(timestamp==null||timestamp==0){
				long pirateChestsFound = RewardDefinition.get("PIRATE_CHESTS").getCurrentValue();
				if(pirateChestsFound==0){
					showAlert = Alert.setRelativeExpirationSeconds(60*30); // 30 minutes
				} else {
					int numberOfHours = 4;
					if(GameState.getLevel()<=10){
						numberOfHours = 4;
					} else if(GameState.getLevel()<=15){
						numberOfHours = 6;
					} else if(GameState.getLevel()<=20){
						numberOfHours = 8;
					} else if(GameState.getLevel()<=30){
						numberOfHours = 10;
					} else {
						numberOfHours = 12;
					}
					showAlert = Alert.setRelativeExpirationSeconds(60*60*numberOfHours);
				}
				GameActivity.dcm.setGameStateProperty("nextPirateChestTimeStamp", ""+showAlert.getExpirationTimeStamp());
			} else {
				showAlert = new Alert(timestamp);
			}
		}
		return showAlert.isExpired();
	}
	
	public static boolean onClick(MotionEvent event){
		boolean result = false;
		if(theChest!=null&&theChest.isVisible()&&showAlert!=null&&showAlert.isExpired()){
			Point touchEnd = Engine.viewport.getPoint(event);
			// The tap area is twice the chest's size. Example: a 100x60 chest at (500,250) accepts
			// taps in the 200x120 rectangle starting at (450,220).
			Rectangle rect = new Rectangle(theChest.getX()-theChest.getWidth()/2, theChest.getY()-theChest.getHeight()/2, theChest.getWidth()*2, theChest.getHeight()*2);
			if(rect.contains(touchEnd)){
				// After a find, the next chest always comes after 4 hours, whatever the level.
				showAlert = Alert.setRelativeExpirationSeconds(60*60*4);
				GameActivity.dcm.setGameStateProperty("nextPirateChestTimeStamp", ""+showAlert.getExpirationTimeStamp());
				
				int cashReward = 0;
				int goldReward = 0;
				int level = GameState.getLevel();
				// The count is read before pirateChestFound() is called. Gold is given when it is
				// a nonzero multiple of 6, and cash otherwise.
				long pirateChestsFound = 0;
				RewardDefinition def = RewardDefinition.get("PIRATE_CHESTS");
				if(def!=null){
					pirateChestsFound = def.getCurrentValue();
				}
				RewardManager.pirateChestFound();
				
				if(pirateChestsFound>0&&pirateChestsFound%6==0){
					goldReward = 1;
				} else {
					// Example: at level 5 the cash lies between 2500 and 12500.
					cashReward = F.getRandom(level*500, level*2500);
				}
				if(goldReward>0) Game.goldReceivedFromTreasureChest(goldReward);
				MoneyReceived.show(GameActivity.instance.getResources().getString(R.string.pirate_chest_found), cashReward, goldReward);
				result = true;
			}
		}
		return result;
	}
	
}
