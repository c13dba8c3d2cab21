package game;

import common.F;

import data.DataCollection;

import definitions.LevelDefinition;

import engine.SSActivity;

import interfaces.Buildable;

import java.security.SecureRandom;
import java.util.ArrayList;

import managers.ObjectManager;
import managers.RewardManager;

import objects.Commercial;
import objects.CurrencyExchangeOffice;
import objects.GoldMine;
import objects.GridObject;
import objects.Residential;
import objects.SpriteHolder;
import objects.StaticUnit;

/**
 * Static game state: the currencies and xp (rows of the gamestate table), the units placed in
 * the city, the object being dragged and the city statistics.
 */
public class GameState
{
    public static final long START_CASH = 5000L;
    public static final long START_GOLD = 20L;
    public static final long START_DIAMONDS = 0L;
    public static final long START_XP = 0L;

    private static final String CASH = "cash";
    private static final String GOLD = "gold";
    private static final String DIAMONDS = "diamonds";
    private static final String XP = "xp";
    private static final String USER_KEY = "userKey";
    private static final String USER_ID = "userId";

    /** Characters of a user key; look-alikes (0/O, 1/I) are left out because players type it. */
    private static final String KEY_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final int KEY_LENGTH = 8;

    private static final ArrayList<Buildable> units = new ArrayList<Buildable>();
    private static Buildable draggingObject;

    // City statistics, computed by updateCityStats
    private static int population = 0;
    private static int jobs = 0;
    private static int employees = 0;
    private static int environmentalScore = 0;

    /**
     * The currencies of a first play.
     */
    public static void initGameState()
    {
        set(CASH, START_CASH);
        set(GOLD, START_GOLD);
        set(DIAMONDS, START_DIAMONDS);
        set(XP, START_XP);
    }

    private static long get(String property)
    {
        return F.toLong(SSActivity.dcm.getGameStateProperty(property), 0);
    }

    private static void set(String property, long value)
    {
        SSActivity.dcm.setGameStateProperty(property, value);
    }

    // ---------------------------------------------------------------- currencies and xp

    public static long getAmountCash()
    {
        return get(CASH);
    }

    public static long getAmountGold()
    {
        return get(GOLD);
    }

    public static long getAmountDiamonds()
    {
        return get(DIAMONDS);
    }

    public static long getAmountXP()
    {
        return get(XP);
    }

    public static void addCash(long amount)
    {
        set(CASH, getAmountCash() + amount);
    }

    public static void addGold(long amount)
    {
        set(GOLD, getAmountGold() + amount);
    }

    public static void addDiamonds(long amount)
    {
        set(DIAMONDS, getAmountDiamonds() + amount);
    }

    public static void addXP(long amount)
    {
        set(XP, getAmountXP() + amount);
    }

    public static void substractCash(long amount)
    {
        set(CASH, getAmountCash() - amount);
    }

    public static void substractGold(long amount)
    {
        set(GOLD, getAmountGold() - amount);
    }

    public static void substractDiamonds(long amount)
    {
        set(DIAMONDS, getAmountDiamonds() - amount);
    }

    public static int getLevel()
    {
        return LevelDefinition.getLevelByXP(getAmountXP());
    }

    // ---------------------------------------------------------------- player identity

    /**
     * A random key made on first use and kept in the game state, e.g. "K7QWM2XA".
     */
    public static String getUserKey()
    {
        String key = SSActivity.dcm.getGameStateProperty(USER_KEY);
        if (key == null)
        {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < KEY_LENGTH; i++)
            {
                sb.append(KEY_CHARACTERS.charAt(random.nextInt(KEY_CHARACTERS.length())));
            }
            key = sb.toString();
            SSActivity.dcm.setGameStateProperty(USER_KEY, key);
        }
        return key;
    }

    /**
     * The numeric id stored under "userId", or null while there is none.
     */
    public static Integer getUserId()
    {
        String id = SSActivity.dcm.getGameStateProperty(USER_ID);
        if (id == null)
        {
            return null;
        }
        try
        {
            return Integer.valueOf(id.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    // ---------------------------------------------------------------- units

    /**
     * A copy of the placed units (roads included), so callers may add or remove units while
     * looping over it.
     */
    public static ArrayList<Buildable> getUnits()
    {
        return new ArrayList<Buildable>(units);
    }

    /**
     * A unit in state 1 becomes the object being dragged. Adding a unit twice keeps one entry.
     */
    public static void addUnit(Buildable unit)
    {
        if (!units.contains(unit))
        {
            units.add(unit);
        }
        if (unit.getState() == 1)
        {
            draggingObject = unit;
        }
    }

    /**
     * Removing the object being dragged also takes it out of the scene, since it was never
     * placed.
     */
    public static void removeUnit(Buildable unit)
    {
        units.remove(unit);
        if (unit == draggingObject)
        {
            draggingObject = null;
            if (unit instanceof SpriteHolder)
            {
                ((SpriteHolder) unit).removeFromScene();
            }
        }
    }

    /**
     * Forgets every unit without touching the scene or the tables; for a restart of the city.
     */
    static void clearUnits()
    {
        units.clear();
        draggingObject = null;
    }

    public static void setDraggingObject(Buildable object)
    {
        draggingObject = object;
    }

    /**
     * The object being dragged, or null once it has left state 1 (placed) or when there is none.
     */
    public static Buildable getDraggingObject()
    {
        return draggingObject != null && draggingObject.getState() == 1 ? draggingObject : null;
    }

    /**
     * Every unit in state 1, and the dragged object.
     */
    public static ArrayList<Buildable> getDraggingObjects()
    {
        ArrayList<Buildable> result = new ArrayList<Buildable>();
        for (Buildable unit : units)
        {
            if (unit.getState() == 1)
            {
                result.add(unit);
            }
        }
        Buildable dragged = getDraggingObject();
        if (dragged != null && !result.contains(dragged))
        {
            result.add(dragged);
        }
        return result;
    }

    /**
     * Drops every object in state 1 from the units and the scene.
     */
    public static void releaseDraggedObjects()
    {
        for (Buildable unit : getDraggingObjects())
        {
            units.remove(unit);
            if (unit instanceof SpriteHolder)
            {
                ((SpriteHolder) unit).removeFromScene();
            }
        }
        draggingObject = null;
    }

    /**
     * Placed units (not in state 1) with this key.
     */
    public static int countFacilities(String key)
    {
        int count = 0;
        for (Buildable unit : units)
        {
            if (unit.getState() != 1 && key.equals(unit.getKey()))
            {
                count++;
            }
        }
        return count;
    }

    /**
     * Placed units (not in state 1) of this class, e.g. Road.class.
     */
    public static int countFacilities(Class<?> type)
    {
        int count = 0;
        for (Buildable unit : units)
        {
            if (unit.getState() != 1 && type.isInstance(unit))
            {
                count++;
            }
        }
        return count;
    }

    public static void updateAllUnits()
    {
        updateAllUnits(false);
    }

    /**
     * Calls update(forced) on every StaticUnit.
     */
    public static void updateAllUnits(boolean forced)
    {
        for (Buildable unit : getUnits())
        {
            if (unit instanceof StaticUnit)
            {
                ((StaticUnit) unit).update(forced);
            }
        }
    }

    // ---------------------------------------------------------------- city statistics

    /**
     * Running (3) or upgrading (4): the states in which a building houses, employs or pleases.
     */
    private static boolean isActive(Buildable unit)
    {
        return unit.getState() == 3 || unit.getState() == 4;
    }

    /**
     * Recomputes population (tenants of the houses), jobs and employees (of the commercial
     * buildings) and the environmental score (points of every building), counting active
     * buildings only, and reports population and employees to the rewards.
     */
    public static void updateCityStats()
    {
        int newPopulation = 0;
        int newJobs = 0;
        int newEmployees = 0;
        int newEnvironmentalScore = 0;

        for (Buildable unit : units)
        {
            if (!isActive(unit))
            {
                continue;
            }
            if (unit instanceof Residential)
            {
                newPopulation += ((Residential) unit).getCurrentTenants();
            }
            if (unit instanceof Commercial)
            {
                newJobs += ((Commercial) unit).getJobs();
                newEmployees += ((Commercial) unit).getCurrentEmployees();
            }
            if (unit instanceof GridObject)
            {
                newEnvironmentalScore += ((GridObject) unit).getEnvironmentalPoints();
            }
        }

        population = newPopulation;
        jobs = newJobs;
        employees = newEmployees;
        environmentalScore = newEnvironmentalScore;

        RewardManager.populationUpdated(population);
        RewardManager.employeesUpdated(employees);
    }

    public static int getPopulation()
    {
        return population;
    }

    public static int getJobs()
    {
        return jobs;
    }

    public static int getEnvironmentalScore()
    {
        return environmentalScore;
    }

    /**
     * True when there is at least one running commercial building and the profit of every one of
     * them is ready now or within the given minutes. With no city loaded (a process the alarm
     * started) the stored rows answer by their profit stamps.
     */
    public static boolean allProfitIsCollectable(int minutes)
    {
        int commercials = 0;
        if (units.isEmpty())
        {
            long soon = F.addSeconds(F.getYYYYMMDDHHSS(), minutes * 60L);
            for (DataCollection.Record row : SSActivity.dcm.getObjects())
            {
                String key = row.getValue("key");
                if (ObjectManager.isCommercial(key) && !key.equals(GoldMine.KEY) && !key.equals(CurrencyExchangeOffice.KEY) && "3".equals(row.getValue("state")))
                {
                    if (F.toLong(row.getValue("profitTimeStamp"), 0) > soon)
                    {
                        return false;
                    }
                    commercials++;
                }
            }
        }
        for (Buildable unit : units)
        {
            if (unit instanceof Commercial && unit.getState() == 3)
            {
                Commercial commercial = (Commercial) unit;
                if (!commercial.isProfitReady() && commercial.getProfitTimeLeftSeconds() > minutes * 60L)
                {
                    return false;
                }
                commercials++;
            }
        }
        return commercials > 0;
    }
}
