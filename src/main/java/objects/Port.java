/*
 * Runs a port building that owns a single boat. It also keeps a static list of every port, so
 * reset() can reset all their boats at once. The boat is created by update() or by entering state
 * 3 through setState(), and is dropped when the port enters any other state. A cached check of the
 * unlock status gates the summary text, profit collection and whether the boat may sail. After
 * each collection the boat is allowed to sail again.
 */
package objects;

import com.sparklingsociety.cigbasis.R;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

import managers.ObjectManager;
import managers.RewardManager;

import vehicles.Boat;

public class Port extends Commercial {

    public static final String KEY = "port";

    /**
     * Each constructor adds its instance here so reset() can visit all ports.
     */
    public static ArrayList<Port> ports = new ArrayList<Port>();
    private Boat boat;
    private boolean mayBeUsed = false;
    private int levelAtLastCheck = 1;

    public static void reset(){
        for(Port port: ports){
            if(port.boat != null){
                port.boat.reset();
            }
        }
    }

    public Port(Integer id, int state){
       super(id, KEY, state);
       disableOptionsUntilUnlocked = true;
       ports.add(this);
    }

    public boolean mayBeUsed(){
        // Re-queries the lock status only when the player level has changed. Because the cache
        // starts at level 1 with false, level 1 returns false without asking ObjectManager.
        if(levelAtLastCheck != GameState.getLevel()){
            mayBeUsed = !ObjectManager.isLocked(getKey());
            levelAtLastCheck = GameState.getLevel();
        }
        return mayBeUsed;
    }

    /**
     * The empty body replaces the inherited mirroring, so calling mirror() on a port does nothing.
     */
    @Override
    public void mirror(){

    }
    public void onRemoveFromScene(){
        super.onRemoveFromScene();
        if(boat != null){
            // The boat is drawn separately from the building, so it is hidden here as well.
            boat.setSprite(null);
            boat.setVisible(false);
        }
    }

    public void demolish(){
        super.demolish();
        if(boat != null){
            boat.setSprite(null);
            boat.setVisible(false);
        }
    }

    public String getSummary(){
        if(!mayBeUsed()){
            // While the port is locked, the summary shows only the level that unlocks it.
            return GameActivity.instance.getResources().getString(R.string.building_can_be_used_at_level, KEY, getUnlockLevel());
        } else {
            return super.getSummary();
        }
    }

    @Override
    public void putInWareHouse(){
        super.putInWareHouse();
        if(boat != null){
            boat.setSprite(null);
        }
    }

    public boolean isProfitCollectable() {
        // Profit is ready only when the boat has docked and stopped moving.
        return mayBeUsed() && boat != null && boat.getState() == Boat.State.IN_PORT && !boat.isMoving();
    }

    public boolean collectProfit() {
        boolean performed = true;
        // Short-circuiting means super.collectProfit() runs only when a boat exists and the port
        // is usable.
        if(boat == null || !mayBeUsed() || !super.collectProfit()){
            performed = false;
        } else {
            RewardManager.fishCaught();
            // Lets the boat leave again after its catch is collected.
            boat.setAllowToSail(true);
        }
        return performed;
    }

    public void setZindex(){
        // Uses the dragging layer in state 1. Otherwise the grid X is used, so ports further right
        // draw on top.
        setZindex(getState() == 1 ? DRAGGING_Z :  getGridX());
    }

    public void setState(int state){
        super.setState(state);
        // Any state other than 3 discards the boat. State 3 creates one if it is missing and
        // allows it to sail.
        if(getState() != 3){
            if(boat != null){
                boat.setSprite(null);
                boat.setVisible(false);
            }
            boat = null;
        } else {
            if(boat == null){
                boat = new Boat(this);
            }
            boat.setAllowToSail(true);
        }
    }

    public String timeUntilProfit(){
        // Returns a fixed waiting message rather than a countdown.
        return GameActivity.instance.getResources().getString(R.string.port_wait_for_boat);
    }

    public void update(boolean forced){
        // Creates the boat lazily, even in states other than 3. In that case sailing stays off
        // unless the port is usable and in state 3.
        if(boat == null){
            boat = new Boat(this);
            boat.setAllowToSail(mayBeUsed() && getState() == 3);
        }
        super.update(forced);
    }
}
