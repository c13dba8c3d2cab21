/*
 * Models a house whose tenant count rises and falls in 10% steps of its room. The step depends on
 * roads, jobs and the environmental score. checkTenants() is driven by update(), which calls it
 * every frame during the tutorial and otherwise after a random interval. The house also shows the
 * order that OrderManager assigns through setOrder(). Three overlay sprites display it, along with
 * an icon for a ready reward or a suggested new order. Clicks either open order popups or collect
 * the ready reward. Removing, demolishing or upgrading the house releases it from OrderManager.
 * The tenant count is saved with the object's other properties.
 */
package objects;

import com.sparklingsociety.cigbasis.R;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.GameActivity;
import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.OrderIncreasePopup;
import gui.OrderPopup;
import gui.Tutorial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import managers.OrderManager;

public class Residential extends GridObject {

    private OrderManager.Order order;
    private int currentTenants = 0;
	/**
	 * A percentage kept at a multiple of 10 from 0 to 100 by setCurrentTenants() and
	 * checkTenants().
	 */
	private int currentEfficiency = 50;
    /**
     * A random interval per house, set in the constructor, so houses do not all recheck tenants on
     * the same frame.
     */
    private int updateFrequencySeconds = 20;
    private long lastUpdate = 0;
    private int initialMaxTenants = 0;

    private SpriteHolder orderLabel, orderAmount, orderImage;

    public Residential(Integer id, String key, int state){
        super(id, key, state);
        updateFrequencySeconds = F.getRandom(10, 30);
        lastUpdate = System.currentTimeMillis();
        // This is the base capacity from the object's "maxTenants" property, with 0 when it is
        // absent. Upgrades add to it through getRoomForPeople().
        this.initialMaxTenants = F.toInt(SSActivity.game.getObjectProperty(this.key, "maxTenants"), 0);
        // During the tutorial the house starts full.
        if(!Tutorial.isFinished()){
            setCurrentTenants(initialMaxTenants);
        }

        final Residential residential = this;
        // The label and image also show during a cooldown with no currency. The amount needs a
        // non-blank currency. All three hide unless this house owns an unready order, the view is
        // the default one and the state is not 1.
        orderLabel = new SpriteHolder(){
            public boolean isVisible(){
                return Residential.this.order != null && !Residential.this.order.isReady() && Residential.this.order.getHouse() == residential && ((Residential.this.order.getCurrency() != null && !Residential.this.order.getCurrency().trim().equals("")) || Residential.this.order.isInCoolingDown()) && SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT && residential.getState() != 1;
            }
        };
        orderLabel.setSprite(Image.fromCache("images/orders/order.png"));

        orderAmount = new SpriteHolder(){
            public boolean isVisible(){
                return Residential.this.order != null && !Residential.this.order.isReady() && Residential.this.order.getHouse() == residential && Residential.this.order.getCurrency() != null && !Residential.this.order.getCurrency().trim().equals("") && SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT && residential.getState() != 1;
            }
        };

        orderImage = new SpriteHolder(){
            public boolean isVisible(){
                return Residential.this.order != null && !Residential.this.order.isReady() && Residential.this.order.getHouse() == residential && ((Residential.this.order.getCurrency() != null && !Residential.this.order.getCurrency().trim().equals("")) || Residential.this.order.isInCoolingDown()) && SSActivity.instance.getViewType() == SSActivity.ViewType.DEFAULT && residential.getState() != 1;
            }
        };
    }

    public long getUpgradeCostCash(){
        long upgradeCost;
        if(getConstructionGold() > 0){
            // Gold-priced houses cost (level+1)·gold²·upgradeTenants²/3. For example, level 0,
            // gold 2 and 2 upgrade tenants give 16/3, which truncates to 5.
            upgradeCost = (int)(((getCurrentUpgradeLevel() + 1) * Math.pow(getConstructionGold(), 2) * Math.pow(getUpgradeTenants(), 2)) / 3);
        } else {
            upgradeCost = super.getUpgradeCostCash();
            long cashCost = this.getConstructionCash();
            if(cashCost == 0){
                // This branch is reached only when gold is at most 0, so the fallback is always
                // 1000.
                cashCost = Math.max(1, this.getConstructionGold()) * 1000;
            }
            if(initialMaxTenants != 0 && cashCost != 0){
                // The alternative price scales the cash cost by upgrade capacity over base
                // capacity. The result doubles the lower of the two prices. For example, level 1,
                // 10 base tenants, 2 upgrade tenants and a cash cost of 500 give an alternative of
                // 200. With a parent price of 300, the result is 2·200 = 400. When the base
                // capacity is 0, the parent price stands.
                long alternativePrice = (getCurrentUpgradeLevel()+1) * getUpgradeTenants() * cashCost / initialMaxTenants;
                upgradeCost = 2*(Math.min(upgradeCost, alternativePrice));
            }
        }
        return upgradeCost;
    }

    public int getMaxTenants(){
        return this.initialMaxTenants;
    }

    public void setCurrentTenants(final int tenants) {
		// When disableOptions() is true, the requested count is ignored and the house empties.
		int tenantBase = disableOptions() ? 0 : tenants;
		currentEfficiency = getRoomForPeople() == 0 ? 0 : tenantBase * 100 / getRoomForPeople();
        // Rounds the percentage up to the next multiple of 10, capped at 100. For example, 7
        // tenants in room for 20 is 35%, which becomes 40%, and the stored count becomes 20·40/100
        // = 8. A restored count can therefore be higher than the one passed in.
        if(currentEfficiency > 90){
            currentEfficiency = 100;
        } else if(currentEfficiency > 80){
            currentEfficiency = 90;
        } else if(currentEfficiency > 70){
            currentEfficiency = 80;
        } else if(currentEfficiency > 60){
            currentEfficiency = 70;
        } else if(currentEfficiency > 50){
            currentEfficiency = 60;
        } else if(currentEfficiency > 40){
            currentEfficiency = 50;
        } else if(currentEfficiency > 30){
            currentEfficiency = 40;
        } else if(currentEfficiency > 20){
            currentEfficiency = 30;
        } else if(currentEfficiency > 10){
            currentEfficiency = 20;
        } else if(currentEfficiency > 0){
            currentEfficiency = 10;
        } else {
            currentEfficiency = 0;
        }
		currentTenants = currentEfficiency == 0 ? 0 : getRoomForPeople() * currentEfficiency / 100;
	}

	public Integer getCurrentTenants() {
		return currentTenants;
	}

	public int getRoomForPeople(){
		// Capacity grows linearly with upgrade level. For example, 10 base tenants at level 2 give
		// 10 + 2·2 = 14.
		return getMaxTenants() + (getCurrentUpgradeLevel() * getUpgradeTenants());
	}

    public int getUpgradeTenants(){
        // Each upgrade adds a fifth of the base capacity, rounded up, with a minimum of 2. For
        // example, 12 gives ceil(2.4) = 3.
        return Math.max(2, (int)Math.ceil(getMaxTenants()/5.0));
    }

    public void checkTenants(){
        // Skipped in state 1.
        if(getState() == 1){
            return;
        }
        int prevTenants = currentTenants;
        // Disabled houses and states 2 and 5 empty the house. Otherwise only the first matching
        // rule moves efficiency by one 10% step. The rules in order are: a missing road, jobs
        // below 85% of population, an environmental score above population (the only rule that
        // raises efficiency), then environment or jobs below 75%.
        if(disableOptions()){
            this.currentEfficiency = 0;
        } else if(getState() == 2){
            currentEfficiency = 0;
        } else if(getState() == 5){
            currentEfficiency = 0;
        } else if(checkForRoad() && !hasRoad()){
            currentEfficiency = Math.max(0, currentEfficiency-10);
        } else if(GameState.getJobs() < GameState.getPopulation() * 0.85){
            currentEfficiency = Math.max(0, currentEfficiency-10);
        } else if(GameState.getEnvironmentalScore() > GameState.getPopulation()){
            currentEfficiency = Math.min(100, currentEfficiency+10);
        } else if(GameState.getEnvironmentalScore() < GameState.getPopulation() * 0.75){
            currentEfficiency = Math.max(0, currentEfficiency-10);
        } else if(GameState.getJobs() < GameState.getPopulation() * 0.75){
            currentEfficiency = Math.max(0, currentEfficiency-10);
        }
        // Rounds up, unlike setCurrentTenants(). For example, room 14 at 30% gives ceil(4.2) = 5.
        currentTenants = currentEfficiency == 0 ? 0 : (int)Math.ceil(getRoomForPeople() * currentEfficiency / 100.0);
        // Writes to the database only when the count actually changed.
        if(prevTenants != currentTenants){
            saveToDb();
        }
    }

    public boolean build(){
        if(super.build()){
            // Uses base capacity, not upgraded room. For example, 7 tenants at 50% gives ceil(3.5)
            // = 4.
            this.currentTenants = (int)Math.ceil(getMaxTenants() * this.currentEfficiency / 100.0);
            return true;
        } else {
            return false;
        }
    }

    public String getSummary(){
        String summary;
        // State 2 shows construction time left, 4 the upgrade progress and 5 the demolition time.
        // A missing road comes next. Otherwise the summary shows occupancy, the upgrade level, and
        // the next upgrade's cash price and added tenants while below the maximum level.
        if(getState() == 2) {
            summary = GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(this.getConstructionTimeLeftSeconds()));
        } else if(getState() == 4) {
            summary = GameActivity.instance.getResources().getString(R.string.upgrading_to_level, getCurrentUpgradeLevel()+1) + "\n\n" + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
        } else if(getState() == 5) {
            summary = GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
        } else if(checkForRoad() && !hasRoad()){
            summary = GameActivity.instance.getResources().getString(R.string.building_needs_road);
        } else {
            String tenants = GameActivity.instance.getResources().getString(R.string.residential_people, getCurrentTenants(), getRoomForPeople());
            String upgradeLevel = GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, this.getCurrentUpgradeLevel(), this.getUpgradeMaxLevel());
            String tradeCurrency = GameActivity.instance.getResources().getString(R.string.cash);
            String upgrade = getCurrentUpgradeLevel() < getUpgradeMaxLevel() ?
                    GameActivity.instance.getResources().getString(R.string.building_upgrade_option, getCurrentUpgradeLevel()+1, F.numberFormat(getUpgradeCostCash(), false))+" "+tradeCurrency+"\n"+
                    GameActivity.instance.getResources().getString(R.string.building_upgrade_option_residential, getUpgradeTenants())
		        : "";
            summary = tenants + "\n" + upgradeLevel + "\n" + upgrade;
        }
        return summary;
    }


    public void onRemoveFromScene(){
        super.onRemoveFromScene();
        // Swaps the overlays to a transparent image rather than removing them, so they can be
        // reused.
        orderLabel.setSprite(Image.fromCache("images/icon_transparent.png"));
        orderAmount.setSprite(Image.fromCache("images/icon_transparent.png"));
        orderImage.setSprite(Image.fromCache("images/icon_transparent.png"));
    }

    public void removeFromDb(){
        // Detaches the house from its order before the database record goes.
        OrderManager.removeHouse(this);
        super.removeFromDb();
    }

    // These release the house from its order only once it has left state 3 (or the units), so
    // OrderManager.update() cannot hand it a new order at once.
    public void demolish() {
        super.demolish();
        // Runs whether or not demolition itself was performed.
        OrderManager.removeHouse(this);
    }

    public boolean startUpgrade(){
        boolean started = super.startUpgrade();
        // Runs even when the upgrade did not start.
        OrderManager.removeHouse(this);
        return started;
    }

    // StaticUnit.startDemolish() calls this one.
    public boolean startDemolish(boolean playSound){
        boolean started = super.startDemolish(playSound);
        // As with startUpgrade(), the house is released even if demolition did not start.
        OrderManager.removeHouse(this);
        return started;
    }

    @Override
    public boolean click(){
        if(getState() == 3){
            // In state 3, a house suggested for a new order opens the increase popup. Otherwise
            // the first ready order belonging to this house is collected, with a gift label
            // animated to match its reward size.
            if(OrderManager.getSuggestedNewOrderHouse() != null && OrderManager.getSuggestedNewOrderHouse() == this){
                OrderIncreasePopup.open(this);
                return true;
            } else {
                ArrayList<OrderManager.Order> orders = OrderManager.getOrders();
                for(OrderManager.Order order : orders){
                    if(order.getHouse() == this && order.isReady()){
                        icon.setImagePath("images/icon_transparent.png");
                        ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
                        labels.add(new ProfitLabel(Image.fromCache("images/currencies/gift"+order.getRewardSize()+".png"), 1));
                        createLabels(labels);
                        animateProfitLabels();
                        OrderManager.collectReward(order);
                        return true;
                    }
                }
            }
        }
        // Clicks that handle no order fall through to the normal building click.
        return super.click();
    }

    public boolean orderClicked(int x, int y){
        if(orderLabel.isVisible()) {
            int minx = orderLabel.getX();
            int maxx = orderLabel.getX() + orderLabel.getWidth();
            int miny = orderLabel.getY();
            int maxy = orderLabel.getY() + orderLabel.getHeight();
            // Hits must fall strictly inside the label's bounds, because the edges are excluded.
            if(x > minx && x < maxx && y > miny && y < maxy){
                if(getState() == 3){
                    ArrayList<OrderManager.Order> orders =  OrderManager.getOrders();
                    for(OrderManager.Order order : orders){
                        // Opens the first order of this house that is not ready or not cooling
                        // down. A return value of false tells the caller the click was not
                        // consumed.
                        if(order.getHouse() == this && (!order.isReady() || !order.isInCoolingDown())){
                            OrderPopup.open(order);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void update(boolean forced){
        // Nothing runs until loading completes, unless forced, and nothing runs in the upgrades
        // view.
        if((Game.isLoadingCompleted() || forced) && SSActivity.instance.getViewType() != SSActivity.ViewType.UPGRADES){
            long now = System.currentTimeMillis();
            // During the tutorial, tenants are rechecked on every update. Otherwise they are
            // rechecked once the per-house interval has elapsed.
            if(!Tutorial.isFinished() || (now - lastUpdate >= (updateFrequencySeconds * 1000))){
                this.checkTenants();
                lastUpdate = now;
            }
            // The offsets stack the label, image and amount above the house and above each other.
            orderLabel.setZindex(getZindex()+1001);
            orderImage.setZindex(getZindex()+1002);
            orderAmount.setZindex(getZindex()+1003);
            // Clears the icon before the parent update. State 3 then picks the icon again after
            // that update.
            icon.setImagePath("images/icon_transparent.png");
            if(order != null && !order.isReady() && order.getHouse() == this) {
                if(order.getCurrency() != null && !order.getCurrency().trim().equals("") && order.getAmountCollected() < order.getAmountRequested()) {
                    // The amount image is chosen by progress. For example, 2 of 5 collected loads
                    // "images/orders/2-5.png".
                    orderAmount.setSprite(Image.fromCache("images/orders/" + order.getAmountCollected() + "-" + order.getAmountRequested() + ".png"));
                    orderImage.setSprite(Image.fromCache("images/currencies/" + order.getCurrency() + ".png"));
                    orderLabel.setLocation(getX() + getWidth() / 2 - orderLabel.getWidth() / 2, getY() - orderLabel.getHeight() + 25);
                    orderImage.setLocation(orderLabel.getX() + orderLabel.getWidth() / 2 - orderImage.getWidth() / 2+2, orderLabel.getY() + 40 - orderImage.getHeight() / 2);
                    orderAmount.setLocation(orderLabel.getX() + orderLabel.getWidth() / 2 - orderAmount.getWidth() / 2, orderLabel.getY() + 68);
                } else if(order.isInCoolingDown()) {
                    orderImage.setSprite(Image.fromCache("images/orders/clock.png"));
                    orderLabel.setLocation(getX() + getWidth() / 2 - orderLabel.getWidth() / 2, getY() - orderLabel.getHeight() + 25);
                    orderImage.setLocation(orderLabel.getX() + orderLabel.getWidth() / 2 - orderImage.getWidth() / 2, orderLabel.getY() + 45 - orderImage.getHeight() / 2);
                }
            }
            // Always passes true, so the parent update is forced whenever this point is reached.
            super.update(true);
            if(getState() == 3) {
                if(order != null && order.isReady()) {
                    icon.setSprite(Image.fromCache("images/currencies/gift"+order.getRewardSize()+"_collect.png"));
                } else if(OrderManager.getSuggestedNewOrderHouse() != null && OrderManager.getSuggestedNewOrderHouse() == this) {
                    icon.setSprite(Image.fromCache("images/icon_exclamation_mark.png"));
                }  else {
                    icon.setSprite(Image.fromCache("images/icon_transparent.png"));
                }
            }
        }
    }

    public void setOrder(final OrderManager.Order order){
        // Holds only a reference. The overlays and icon also check order.getHouse() before showing
        // it.
        this.order = order;
    }

    public HashMap<String, String> getObjectProperties(){
        HashMap<String, String> properties = super.getObjectProperties();
        // Stored as text so setObjectProperties() can restore it.
        properties.put("currentTenants", getCurrentTenants()+"");
        return properties;
    }

    public void setObjectProperties(HashMap<String, String> properties){
        super.setObjectProperties(properties);
        if(properties != null){
            // Goes through setCurrentTenants(), so the loaded value is snapped to its 10% step.
            // The current count is passed to F.toInt as the default.
            setCurrentTenants(F.toInt(properties.get("currentTenants"), currentTenants));
        }
    }
}
