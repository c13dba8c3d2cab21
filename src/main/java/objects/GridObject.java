/*
 * Provides the shared behaviour of buildings placed on the city grid: placement, construction,
 * moving, warehouse storage, demolition marking and speed-up pricing. build marks every tile the
 * object covers by one of three paths: a warehouse restore, a first paid build or a move. It sets
 * state 2 while a construction timer runs and state 3 otherwise. setState swaps in the
 * construction sprite for state 2, and getAlphaBitmap follows the same rule. Upgrade, demolish and
 * speed-up calls go to the superclass and report to the reward manager only when it succeeds.
 */
package objects;

import android.graphics.Bitmap;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.Building;
import gui.Tutorial;

import interfaces.Grid;

import java.util.ArrayList;

import managers.DataManager;
import managers.ObjectManager;
import managers.ResourceManager;
import managers.RewardManager;
import managers.SoundManager;

public class GridObject extends StaticUnit {
	
	/**
	 * Key lists by category; a key can appear in more than one list: gold_mine is in both PREMIUM
	 * and COMMERCIAL, and several Christmas keys also appear in COMMUNITY or COMMERCIAL.
	 */
	public static final String[] PREMIUM = {"gold_mine"};	
	public static final String[] CHRISTMAS = {"santashouse", "christmasmarket", "reindeerfarm", "christmastree", "christmasstable", "fireworks"};
	public static final String[] RESIDENTIAL = {"smallhouse1", "smallhouse2", "santashouse", "mediumhouse1", "smallhouse3", "smallhouse4", "mediumhouse2", "bighouse1", "mansion", "bighouse2", "bighouse3", "bighouse4", "bighouse5"
		, "appartment1", "appartment2", "skyscraper1", "appartment3", "appartment4", "skyscraper2", "appartment5", "skyscraper3", "skyscraper4", "skyscraper5", "skyscraper6", "appartment6", "skyscraper7", "appartment7"};
	public static final String[] COMMERCIAL = {"currency_exchange_office", "farm", "gold_mine", "christmasmarket", "reindeerfarm", "animalfarm", "wishing_well" , "newsstand", "donutcafe", "florist", "candyshop", "port", "coffeecorner", "hotdogstand", "diner", "gasstation", "tvtower", "supermarket", "oilplatform", "bakery"
		, "toystore", "hotel", "hotelonwater", "burgerrestaurant", "factory", "cafe", "disco", "bank", "smalloffice", "bowlingcentre", "bedandbreakfast", "italianrestaurant", "cinema", "fashionstore", "sushi", "mediumoffice"
		, "zoo", "bighotel", "largeoffice", "casino", "seafood", "icecream", "bookstore", "musicstore", "mexican", "petstore", "pub", "large_office2", "pharmacy", "office_center", "sportsstore", "carservice", "waterhotel1"
		, "beachbar", "busstation", "waterresort", "dentist", "beachrestaurant", "waterhotel2", "large_office3", "beachclub", "taxistation", "large_office4", "fastfood", "offices"
		, "jumping_ride", "ranch", "floater_with_playing_kids", "market_stalls_1", "market_stalls_2", "cotton_candy", "market_stalls_3", "watercycling_rental", "market_stalls_4", "market_stalls_5", "bumper_cars", "market_stalls_6"
		, "salesman_on_the_beach", "market_stalls_7", "market_stalls_8", "bungy_trampoline", "beach_hotel", "large_parking", "shooting_gallery", "hotel_on_water"};
	public static final String[] COMMUNITY = {"church", "policestation", "christmastree", "christmasstable", "fireworks", "lighthouse", "firedepartment", "school", "weddingchapel", "hospital", "soccerstadium", "playground", "baseballfield", "ferriswheel"
		, "daycare", "library", "cityhall", "theatre", "museum", "university", "circus", "highschool", "observatory", "taj_mahal",	"clocktower", "eiffel_tower", "prison", "statue_liberty", "opera", "parthenon", "bigben_clocktower", "golfcourse1"
		, "sydney_opera", "beachvolleyball", "moscow_kremlin", "golfcourse2", "pisa", "buddha", "colosseum", "modern_museum", "carousel", "beach_playground", "rollercoaster"};
	public static final String[] DECORATION = {"statue", "modernsculpture", "smallpark1", "smallpark2", "mediumpark1", "mediumpark2", "largepark", "largepark2", "roses", "lavender", "fountain", "flowers", "plaza", "fishermans_boat"
		, "beach_beds", "sand_castle", "umbrella", "palm_tree", "tree_palm", "tree_palms"
		, "cactus1", "cactus2", "cactus3", "tree1", "tree2", "tree3", "tree4", "tree5", "tree6"
	};
	/**
	 * Set when the object comes out of the warehouse; while it is non-null, build restores the
	 * object without cost and then clears it.
	 */
	private Integer warehouseId;
	private boolean isTree;
	private int envPoints;
	
	private String constructionImageFilePath;
	private Image constructionImage;
	
	public GridObject(Integer id, String key, int state) {
		super(id, key, state);
		// Prefix match only: "tree_palm" and "tree1" count as trees, "palm_tree" does not.
		isTree = key.startsWith("tree");
		envPoints = F.toInt(SSActivity.game.getObjectProperty(key, "envPoints"), 0);
		// A nonzero "crane" property selects the crane image; a 2 by 3 object without one uses
		// images/construction_yard_2_3.png.
		String craneOrYard = F.toInt(SSActivity.game.getObjectProperty(key, "crane"), 0)==0?"yard":"crane";
		constructionImageFilePath = "images/construction_"+craneOrYard+"_"+getBlocksSizeX()+"_"+getBlocksSizeY()+".png";
		constructionImage = Image.fromCache("images/construction_"+craneOrYard+"_"+getBlocksSizeX()+"_"+getBlocksSizeY()+".png");
	}
	
	public void finalize () {
		try {
			// Any failure in the superclass finalizer is ignored, so the references below are
			// still cleared.
			super.finalize();
		} catch (Throwable e) {
		}
		constructionImage = null;
		warehouseId = null;
	}
	
	
	public void setWarehouseId(Integer warehouseId) {
		this.warehouseId = warehouseId;
	}
	
	@Override
	public int getUpgradeMaxLevel() {
		return 5;
	}

	@Override
	public String getKeyWithLevel(int level) {

		// The level is ignored, so every level uses the same key.
		return key;
	}
	
	@Override
	public int getIconLocationY(int bitmapHeight) {
		// Places the icon 25 pixels above the vertical midpoint, raised by the icon's own height:
		// y 100, height 80 and a 30 pixel bitmap give 85.
		return getY()+getHeight()/2-25-bitmapHeight;
	}
	
	@Override
	public Bitmap getAlphaBitmap() {
		Bitmap alphaBmp = ObjectManager.getAlphaBitmapUnscaled(key, getCurrentUpgradeLevel());
		// During construction the hit mask comes from the construction image, matching the sprite
		// set in setState; mirroring applies to either choice.
		if(getState()==2) alphaBmp = ResourceManager.getAlphaBitmapUnscaled(constructionImageFilePath);
		return isMirrored()?F.mirrorImage(alphaBmp):alphaBmp;		
	}
	
	public int getEnvironmentalPoints() {
		return envPoints;
	}
	
	public boolean isTree() {
		return isTree;
	}
	
	public boolean mayPutInWarehouse(){
		return true;
	}
	
	public boolean isWithinBounds(){
		return Game.grid.isWithinBounds(gridX, gridY);
	}
	
	public long getConstructionTime(){
		// Construction is instant until the tutorial is finished or the level passes 3, so build
		// goes straight to state 3.
		return Tutorial.isFinished()||GameState.getLevel()>3?super.getConstructionTime():0;
	}
	
	@Override
	public void setState(int state) {
		super.setState(state);
		// Only entering state 2 changes the sprite here; other states keep the current sprite.
		if(getState()==2){
			setSprite(constructionImage);
		}
	}
	
	public void putInWareHouse(){
		// Only finished buildings can be stored, and the warehouse entry is written before
		// demolish is called.
		if(getState()==3){
			((DataManager) GameActivity.dcm).putInWarehouse(this);
			demolish();
		}
	}
	
	public boolean click() {
		boolean success = true;
		
		// In destroy mode a click toggles the demolition mark. In default mode any state other
		// than 1 opens the building panel unless it is already open. Every other case returns
		// false.
		if(SSActivity.instance.getMode()==SSActivity.Mode.DESTROY&&getState()==3&&isVisible()){
			setMarkForDemolishing(isMarkedForDemolishing()?false:true);
		} else if(getState()!=1&&SSActivity.instance.getMode()==SSActivity.Mode.DEFAULT&&!Building.isOpen()){
			final GridObject object = this;
			// The panel is opened on the UI thread; the final local gives the runnable its
			// reference to this object.
			Game.executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					Building.showObject(object);
				}
			});
		} else
			success = false;
		return success;
	}
	
	public void findSuitableBuildSpot() {
		centerOnViewport();
		
		// A valid spot at the viewport centre is kept as it is.
		if (isValidLocation()){
			return;
		}
		
		Integer startingX = this.getGridX();
		Integer startingY = this.getGridY();
		
		// Guards the unboxing below when the object has no grid coordinates yet.
		if(startingX == null || startingY == null) return;
		
		// search rings of growing radius around the start for the first valid spot
		int radius = GameActivity.GRID_TILES + 1;
		// Ring i holds the cells exactly i steps out along x or y, with the square clamped to 0
		// through GRID_TILES: from (5,5), ring 1 tests the eight neighbours. The first valid cell
		// wins; if none is found, the object stays at the viewport centre.
		for(int i=1; i<=radius; i++){
			for(int x = Math.max(0,startingX-i); x <= Math.min(GameActivity.GRID_TILES, startingX+i); x++){
				for(int y = Math.max(0,startingY-i); y <= Math.min(GameActivity.GRID_TILES, startingY+i); y++){
					if((
							x == startingX-i
							|| x == startingX+i
							|| y == startingY-i
							|| y == startingY+i
							) && isValidLocation(x, y)){
						this.setCoordinates(x, y);
						this.focus(false);
						return;
					}
				}
			}
		}
	}
	
	@Override
	public long getGoldCostWhenMaximumReached(){
		return ObjectManager.getGoldCostWhenMaximumReached(key);
	}
	
	@Override
	public boolean build(){
		
		// Warehouse restore: no validity check, cost or construction. The object goes straight to
		// state 3, and tiles outside the grid are skipped.
		if(warehouseId!=null){
			
			((DataManager) GameActivity.dcm).removeFromWarehouse(warehouseId);
			setState(3);
			
			int startX = getGridX();
			int startY = getGridY();
			for (int x = startX; x < startX + this.getBlocksSizeX(); x++) {
				for (int y = startY; y < startY + this.getBlocksSizeY(); y++) {
					if(Game.grid.getTile(x, y)!=null) Game.grid.getTile(x, y).placeObject(this);
				}
			}
			
			warehouseId = null;
			saveToDb();
			
			return true;
		} 
		
		Grid grid = SSActivity.game.getGrid();
		// First placement of a new object: the spot must be valid and the object unlocked and
		// affordable before anything is charged.
		if(oldLocation==null&&!constructionComplete){
			
			if(!(isValidLocation()&&!isLocked()&&iCanAffordToBuildThis())) return false;
			
			if(getConstructionXP()>0){
				ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
				labels.add(new ProfitLabel(Image.fromCache("images/icon_xp.png"), getConstructionXP()));
				createLabels(labels);
				animateProfitLabels();
			}
			
			// Cash, gold and diamonds are charged and XP is granted together; the XP label above
			// appears only when XP is positive.
			SSActivity.game.substractCash(getConstructionCash());
			SSActivity.game.substractGold(getConstructionGold());
			SSActivity.game.substractDiamonds(getConstructionDiamonds());
			SSActivity.game.addXP(getConstructionXP());
			icon.setImagePath("images/icon_transparent.png");
			
			RewardManager.objectBuilt(this);
			
			// Gold cost takes precedence, so a build that costs both gold and cash is tracked only
			// as a gold event.
			if (getConstructionGold() > 0) {
				GameActivity.trackGoldEvent(getKey(), getConstructionGold());
				Game.goldSpentOnConstruction(getKey(), getConstructionGold());
			} else if (getConstructionCash() > 0) {
				GameActivity.trackCashEvent(getKey(), getConstructionCash());
			}
			Game.buildingConstructed(getKey());
			
			for (int x = gridX; x < gridX + this.getBlocksSizeX(); x++) {
				for (int y = gridY; y < gridY + this.getBlocksSizeY(); y++) {
					grid.getTile(x, y).placeObject(this);
				}
			}
			
			// A positive construction time starts the timer and enters state 2 with the
			// construction sprite; otherwise the building is finished at once.
			if(getConstructionTime()>0){
				SoundManager.playSfx("build");
				startConstruction();
				setState(2);
			} else setState(3);
			
			setZindex();
			
			saveToDb();
			
			return true;
		}
		
		// Remaining case, an existing object being moved: only the new spot is checked, nothing is
		// charged and the object returns to state 3.
		if(!isValidLocation()) return false;
		
		setState(3);
		
		for (int x = gridX; x < gridX + this.getBlocksSizeX(); x++) {
			for (int y = gridY; y < gridY + this.getBlocksSizeY(); y++) {
				if (grid.getTile(x, y) != null) {
					grid.getTile(x, y).placeObject(this);
				}
			}
		}	
		
		setZindex();
			
		return true;
	}
	
	@Override
	public boolean startUpgrade() {
		// Rewards and statistics are recorded only when the superclass accepts the upgrade;
		// demolish below follows the same rule.
		if (super.startUpgrade()) {
			RewardManager.objectUpgraded(this);
			Game.buildingUpgraded(getKey());
			return true;
		}
		
		return false;
	}
	
	@Override
	public boolean startDemolish() {
		if (super.startDemolish()) {
			RewardManager.objectDemolished(this);
			Game.buildingDestroyed(getKey());
			return true;
		}
				
		return false;
	}
	
	@Override
	public long getSpeedUpCostCash(){
		
		// A "use_old_speedup_formula" API property of "true", trimmed and case-insensitive, keeps
		// the superclass price; otherwise the price is doubled. In both cases it is at least 900.
		String use_old_speedup_formula = SSActivity.dcm.getApiProperty("use_old_speedup_formula",null);
		if (use_old_speedup_formula!= null && use_old_speedup_formula.trim().equalsIgnoreCase("true")) {
			return Math.max(900, super.getSpeedUpCostCash());
		} else {
			return Math.max(900, 2*super.getSpeedUpCostCash());
		}
	}

	@Override
	public long getSpeedUpCostGold(){

		String use_old_speedup_formula = SSActivity.dcm.getApiProperty("use_old_speedup_formula",null);
		if (use_old_speedup_formula!= null && use_old_speedup_formula.trim().equalsIgnoreCase("true")) {
			return super.getSpeedUpCostGold();
		} else {
			
			// Total time comes only from the timer running for the current state (2, 4 or 5); if
			// none is running it stays 0 and the method returns 0.
			double totalTime = 0;
			double goldCost;
			
			if(state==2&&constructionTimer!=null&&constructionTimer.getTimeLeftSeconds()>0){
				totalTime = getConstructionTime();
			} else if(state==4&&upgradeTimer!=null&&upgradeTimer.getTimeLeftSeconds()>0){
				totalTime = getUpgradeTime();
			} else if(state==5&&demolishTimer!=null&&demolishTimer.getTimeLeftSeconds()>0){
				totalTime = getDemolishTime();
			}
			
			// Full price grows with hours plus a square-root term capped at 50, divided by 10: one
			// hour gives (6 + 6 + 6)/10 = 1.8, and ten hours give about (60 + 18.97 + 6)/10 = 8.5.
			goldCost = (6*(totalTime/60/60) + Math.min(50, (Math.sqrt(totalTime/3600))*6) +6)/10;
			goldCost = Math.max(1, goldCost);
			
			if (totalTime>0) {
				long percentageLeft = 100;
				
				if(state==2&&constructionTimer!=null&&constructionTimer.getTimeLeftSeconds()>0){
					// One second is added before the integer division, and the result is capped at
					// 100 below: 1799 of 3600 seconds left gives 1800*100/3600 = 50 percent.
					percentageLeft = ((constructionTimer.getTimeLeftSeconds() + 1)*100)/getConstructionTime();
				} else if(state==4&&upgradeTimer!=null&&upgradeTimer.getTimeLeftSeconds()>0){
					percentageLeft = ((upgradeTimer.getTimeLeftSeconds() + 1)*100)/getUpgradeTime();
				} else if(state==5&&demolishTimer!=null&&demolishTimer.getTimeLeftSeconds()>0){
					percentageLeft = ((demolishTimer.getTimeLeftSeconds() + 1)*100)/getDemolishTime();
				}
				
				percentageLeft = Math.min(100, percentageLeft);
				
				// The charge scales with the share left and is truncated, but never falls below 1:
				// 50 percent of 1.8 is 0.9, which becomes 1, and 100 percent of 8.5 becomes 8.
				long goldCostToBuyOutRest = (long)Math.max(1, (percentageLeft*goldCost)/100);
				return goldCostToBuyOutRest;
			} else {
				return 0;
			}
			
		}
	}
	
	public boolean speedUp(long seconds){
		boolean result = super.speedUp(seconds);
		if(result) {
			// Reported to the reward manager only when the superclass accepted the speed-up.
			RewardManager.speedUpMaxExecuted(this);
		}
		return result;
	}
	
	public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
		// The file name comes from the object manager by key alone; nothing here depends on this
		// object's state.
		return ObjectManager.getImageFileName(key, level, imageIndex, frame, preview, gray);
	}

}
