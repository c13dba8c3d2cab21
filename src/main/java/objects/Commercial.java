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

import managers.OrderManager;
import managers.RewardManager;

/**
 * A business: it offers jobs and earns cash every profitTime seconds while running. When the
 * profit is ready the cash icon shows above it, and a tap collects it and starts the next cycle.
 * Definition properties: jobs, profit (cash per cycle at level 0), profitTime (seconds).
 * Each upgrade level adds a fifth of the base profit.
 * Row in the objects table: the StaticUnit columns plus profitTimeStamp and currentEmployees.
 */
public class Commercial extends GridObject {

    public static final String ICON_PROFIT = "images/icon_cash.png";

    /** With this set the unit's options stay disabled while its key is locked (the port). */
    public boolean disableOptionsUntilUnlocked = false;

    protected Alert profitTimer;
    private final int jobs;
    private final long baseProfit;
    private final long profitTime;
    private int currentEmployees = 0;

    public Commercial(Integer id, String key, int state) {
        super(id, key, state);
        jobs = F.toInt(SSActivity.game.getObjectProperty(key, "jobs"), 0);
        baseProfit = F.toLong(SSActivity.game.getObjectProperty(key, "profit"), 0);
        profitTime = F.toLong(SSActivity.game.getObjectProperty(key, "profitTime"), 0);
    }

    @Override
    public boolean disableOptions() {
        return disableOptionsUntilUnlocked && isLocked();
    }

    /**
     * Jobs offered while the business works (running or upgrading), else 0.
     */
    public int getJobs() {
        return (getState() == 3 || getState() == 4) && !disableOptions() ? jobs : 0;
    }

    /**
     * The jobs filled by the city's people: the population is shared over all jobs in the city.
     */
    public int getCurrentEmployees() {
        return currentEmployees;
    }

    private int countEmployees() {
        double cityJobs = GameState.getJobs();
        if (getJobs() <= 0 || cityJobs <= 0) {
            return 0;
        }
        return (int) Math.min(getJobs(), Math.floor(getJobs() * GameState.getPopulation() / cityJobs));
    }

    /**
     * Cash per cycle: the base profit plus a fifth of it per upgrade level.
     */
    public long getProfit() {
        return baseProfit + getCurrentUpgradeLevel() * baseProfit / 5;
    }

    /**
     * Seconds per cycle.
     */
    public long getProfitTime() {
        return profitTime;
    }

    public long getProfitTimeLeftSeconds() {
        return profitTimer == null ? profitTime : profitTimer.getTimeLeftSeconds();
    }

    public Long getProfitExpirationTimeStamp() {
        return profitTimer != null && getState() != 2 && getState() != 4 ? profitTimer.getExpirationTimeStamp() : null;
    }

    public String timeUntilProfit() {
        return F.timeFormat(getProfitTimeLeftSeconds());
    }

    /**
     * The cycle's time is up (the port overrides this with its boat).
     */
    public boolean isProfitCollectable() {
        return profitTimer != null && profitTimer.getTimeLeftSeconds() <= 0;
    }

    /**
     * The profit can be taken now: running, usable, connected by road when it needs one, not
     * marked for demolition and the cycle done.
     */
    public boolean isProfitReady() {
        return getState() == 3 && !disableOptions() && !isMarkedForDemolishing() && (!checkForRoad() || hasRoad()) && isProfitCollectable();
    }

    /**
     * Adds the cycle's cash, shows it as a rising label and starts the next cycle.
     */
    public boolean collectProfit() {
        if (!isProfitReady()) {
            return false;
        }
        long profit = getProfit();
        GameState.addCash(profit);
        RewardManager.profitCollected(profit);
        OrderManager.deliver(this);
        profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
        icon.setImagePath(ICON_TRANSPARENT);
        ArrayList<ProfitLabel> labels = new ArrayList<ProfitLabel>();
        labels.add(new ProfitLabel(Image.fromCache(ICON_PROFIT), profit));
        createLabels(labels);
        animateProfitLabels();
        Sfx.cashRegister();
        saveToDb();
        return true;
    }

    /**
     * A tap collects ready profit; otherwise it does what any building does.
     */
    @Override
    public boolean click() {
        if (SSActivity.instance.getMode() == SSActivity.Mode.DEFAULT && isProfitReady() && collectProfit()) {
            return true;
        }
        return super.click();
    }

    @Override
    public void update(boolean force) {
        if (!force && !Game.isLoadingCompleted()) {
            return;
        }
        // A running business without a cycle starts one; construction and upgrades drop it.
        if (getState() == 3 && profitTimer == null && !disableOptions()) {
            profitTimer = Alert.setRelativeExpirationSeconds(profitTime);
            saveToDb();
        } else if (getState() == 2 || getState() == 4) {
            profitTimer = null;
        }

        super.update(force);

        int employees = countEmployees();
        if (employees != currentEmployees) {
            currentEmployees = employees;
            saveToDb();
        }

        if (isProfitReady()) {
            icon.setImagePath(ICON_PROFIT);
        } else if (ICON_PROFIT.equals(icon.getImagePath())) {
            icon.setImagePath(ICON_TRANSPARENT);
        }
    }

    /**
     * The seconds the construction or upgrade does not use go to the profit cycle.
     *
     * @return the seconds left for the profit cycle
     */
    @Override
    public long warpSeconds(long seconds) {
        long secondsLeft = seconds - super.warpSeconds(seconds);
        update(true);
        if (getState() == 3 && profitTimer != null) {
            profitTimer.speedUpSeconds(Math.min(secondsLeft, profitTimer.getTimeLeftSeconds()));
            saveToDb();
        }
        return secondsLeft;
    }

    @Override
    public String getSummary() {
        if (getState() != 3 || (checkForRoad() && !hasRoad())) {
            return super.getSummary();
        }
        String summary = GameActivity.instance.getResources().getString(R.string.profit) + ": "
                + F.numberFormat(getProfit(), false) + " " + GameActivity.instance.getResources().getString(R.string.cash) + "\n"
                + (this instanceof Port ? timeUntilProfit() : GameActivity.instance.getResources().getString(R.string.time_until_profit, timeUntilProfit())) + "\n"
                + GameActivity.instance.getResources().getString(R.string.commercial_employees, getCurrentEmployees(), getJobs());
        if (getUpgradeMaxLevel() > 0) {
            summary += "\n" + GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, getCurrentUpgradeLevel(), getUpgradeMaxLevel());
        }
        return summary;
    }

    @Override
    public HashMap<String, String> getObjectProperties() {
        HashMap<String, String> properties = super.getObjectProperties();
        Long stamp = getProfitExpirationTimeStamp();
        properties.put("profitTimeStamp", String.valueOf(stamp == null ? 0 : stamp));
        properties.put("currentEmployees", String.valueOf(currentEmployees));
        return properties;
    }

    @Override
    public void setObjectProperties(HashMap<String, String> properties) {
        super.setObjectProperties(properties);
        if (properties == null) {
            return;
        }
        profitTimer = alertFromStamp(properties.get("profitTimeStamp"));
        currentEmployees = F.toInt(properties.get("currentEmployees"), currentEmployees);
    }
}
