/*
 * Hosts the island game. onCreate sets the shared static instances, clears any city left from an
 * earlier activity, loads or initialises saved data through the data manager, builds the grid with
 * the saved units, stacks the scene, HUD and window layers, and starts the managers. A main-thread
 * Handler runs the game loop every LOOP_MILLIS: it refreshes the clock, updates the scene, runs
 * Tasks, redraws and reposts itself. onResume starts the loop and cancels the reminder alarm;
 * onPause stops the loop and schedules the alarm. The remaining methods forward interfaces.Game
 * calls to GameState, Tasks or the data manager, or write analytics log lines.
 */
package game;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.Session;
import com.sparklingsociety.cigbasis.R;

import common.F;

import data.DataCollection;
import data.Database;

import definitions.GoldBuildingReward;
import definitions.LevelDefinition;
import definitions.RewardDefinition;

import engine.Constants;
import engine.Engine;
import engine.GameActivity;
import engine.PricePoint;
import engine.SSActivity;
import engine.Scene;
import engine.SceneView;
import engine.Tile;

import gui.HUD;
import gui.NewSocialOptions;
import gui.Quests;
import gui.Tutorial;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;

import managers.AdColonyManager;
import managers.AdManager;
import managers.AdjustManager;
import managers.DataManager;
import managers.FacebookManager;
import managers.FyberManager;
import managers.GCMManager;
import managers.ObjectManager;
import managers.OrderManager;
import managers.RewardManager;
import managers.SoundManager;
import managers.TapJoyManager;
import managers.VungleManager;
import managers.WindowManager;

import objects.MovingUnit;
import objects.SpriteHolder;
import objects.StaticUnit;

/**
 * The launcher activity and the game facade (interfaces.Game) that the managers reach through
 * SSActivity.game. onCreate loads the city and starts everything that runs on its own.
 */
public class Game extends GameActivity implements interfaces.Game
{
    /**
     * Shared statics that are set in onCreate; other code reading them before any activity has
     * been created gets null.
     */
    public static Game instance;
    /**
     * Built in onCreate; it is still null when removeCity runs during the first onCreate of the
     * process.
     */
    public static Grid grid;

    /** Interval of the game loop. */
    private static final long LOOP_MILLIS = 250L;
    /** The reminder alarm fires this long after the game is left. */
    private static final long ALARM_DELAY_MILLIS = 30 * 60 * 1000L;
    /** Top corner of the grid, in scene pixels below the top of the background. */
    private static final int GRID_TOP = 256;
    /** Clouds drifting over the island. */
    private static final int CLOUDS = 5;
    /** No interstitials before this many minutes of play. */
    private static final int INTERSTITIAL_FIRST_MINUTES = 2;
    /** The loading screen stays this long over the started city. */
    private static final long LOADINGSCREEN_MILLIS = 2000L;

    /**
     * Game-state property keys, stored through dcm.
     */
    private static final String PROPERTY_TOTAL_MINUTES = "totalMinutesPlayed";
    private static final String PROPERTY_LEADERBOARD_SCORE = "leaderboardScore";

    /**
     * Uptime since startUptimeMillis, refreshed once per loop pass and reset to 0 in onCreate.
     */
    private static long timePassedMillis = 0L;
    private static int minutesPlayedInThisSession = 0;
    /**
     * Set by islandChanged and cleared by islandSaved; it is only read by
     * islandChangedSinceLastSave.
     */
    private static boolean islandChanged = false;
    private static Constants.TileType tileTypeOfDraggedBuilding = Constants.TileType.LAND;

    /**
     * Created in onCreate; each loop pass invalidates it so onDraw runs again.
     */
    private SceneView sceneView;
    /**
     * Posts to the main thread, so the loop, the scene updates and the drawing all share one
     * thread.
     */
    private final Handler loop = new Handler(Looper.getMainLooper());
    /**
     * Guards against posting tick twice, because startLoop is called from both onCreate and
     * onResume.
     */
    private boolean loopRunning = false;

    /**
     * One pass of the game loop.
     */
    private final Runnable tick = new Runnable()
    {
        @Override
        public void run()
        {
            // The clock is updated first, so holders updated in this pass see the current game
            // time.
            updateTimePassedMillis();
            Scene.update();
            Tasks.runThreadedTask();
            sceneView.invalidate();
            updateScreenOn();
            // Reposts itself; stopLoop removes the pending post, which ends the chain.
            loop.postDelayed(this, LOOP_MILLIS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Stays false until every manager below is set up, and is set false again in onDestroy.
        loadingCompleted = false;
        // Game time is measured in uptime from this point, and uptime does not advance while the
        // device is in deep sleep.
        startUptimeMillis = SystemClock.uptimeMillis();
        timePassedMillis = 0L;
        minutesPlayedInThisSession = 0;
        keepAlive();

        // Every instance static points at this activity before any code that reaches it through
        // SSActivity.game is called.
        SSActivity.instance = this;
        GameActivity.instance = this;
        Game.instance = this;
        SSActivity.game = this;

        // Leftovers of an earlier activity in this process (a restart) go first.
        removeCity();

        // dcm has to be initialised before the first-play check below can read a property.
        dcm = new DataManager();
        dcm.init(this);
        // A missing cash property marks a first launch, so default data and the starting state are
        // written before anything reads them.
        if (dcm.getGameStateProperty("cash") == null)
        {
            // First play
            dcm.initData();
            GameState.initGameState();
        }
        // A stored language is applied before the HUD and views below are built.
        if (dcm.getGameStateProperty(PROPERTY_LANGUAGE) != null)
        {
            applyLocale(getActiveLocale());
        }

        // The grid is centred horizontally on the background with its top corner GRID_TOP pixels
        // down. Tile's constructor reads Game.grid, so grid must be assigned before addTiles.
        grid = new Grid(getBackgroundTotalWidth() / 2, GRID_TOP);
        grid.addTiles();

        // Restore the saved buildings and roads
        for (DataCollection.Record record : dcm.getObjects())
        {
            HashMap<String, String> props = record.getProperties();
            // The saved state property chooses how the unit is built, with 3 as the fallback given
            // to F.toInt. A null result leaves that record out of the restored city.
            StaticUnit unit = ObjectManager.getObject(F.toInt(props.get("state"), 3), props);
            if (unit != null)
            {
                // The unit is placed on the grid first and then registered with GameState.
                unit.placeOnGrid();
                GameState.addUnit(unit);
            }
        }
        // Stats are computed once, after all restored units have been added.
        GameState.updateCityStats();
        // The view has no size yet; SceneView.onSizeChanged later calls setSize, which keeps this
        // same centre point.
        resetViewport();

        hud = new HUD(this);

        final FrameLayout root = new FrameLayout(this);
        sceneView = new SceneView(this);
        windowLayer = new FrameLayout(this);
        // The layers stack from bottom to top as scene, HUD and windows; the loading screen added
        // next covers all three.
        root.addView(sceneView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(hud.getView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(windowLayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        // The loading screen, with a promo banner of the publisher's other games
        final View loadingScreen = getLayoutInflater().inflate(R.layout.loadingscreen, root, false);
        root.addView(loadingScreen);
        AdManager.addSparkSocBanner(this, (RelativeLayout) loadingScreen.findViewById(R.id.loadingscreen_banner));

        // Ads, offerwalls, push and social; a blank id skips that network's set-up
        AdColonyManager.init(string("ADCOLONY_APP_ID"), string("ADCOLONY_ZONE_ID"));
        VungleManager.init(string("VUNGLE_APP_ID"));
        TapJoyManager.init(string("TAPJOY_APP_ID"), string("TAPJOY_SECRET_KEY"));
        FyberManager.init(string("FYBER_APP_ID"), string("FYBER_SECURITY_TOKEN"));
        AdManager.init();
        AdjustManager.init();
        GCMManager.init();
        FacebookManager.enable();
        FacebookManager.init();
        NewSocialOptions.enableGifts();

        OrderManager.init();
        GoldBuildingReward.getList();
        Tasks.startUp();

        AdManager.showInterstitial(AdManager.InterstitialType.LOADINGSCREEN);
        loadingCompleted = true;
        // The loop starts here, before onResume; startLoop's guard keeps onResume from adding a
        // second one.
        startLoop();
        // Removes the loading screen LOADINGSCREEN_MILLIS later on the same handler. stopLoop does
        // not cancel this post, because it removes only tick.
        loop.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                root.removeView(loadingScreen);
            }
        }, LOADINGSCREEN_MILLIS);
    }

    /**
     * Takes every unit and vehicle out of the scene, the grid and GameState, and empties the
     * scene and the quest bar's key list. The tables are left alone.
     */
    private static void removeCity()
    {
        // Each unit is taken off the scene before GameState drops it.
        for (Buildable unit : GameState.getUnits())
        {
            if (unit instanceof SpriteHolder)
            {
                ((SpriteHolder) unit).removeFromScene();
            }
        }
        GameState.clearUnits();
        // Loops over a copy, so the loop is not disturbed if removeFromScene changes the list
        // being walked.
        for (MovingUnit unit : new ArrayList<MovingUnit>(MovingUnit.getAllObjects()))
        {
            unit.removeFromScene();
        }
        // Skipped on the first onCreate of the process, when no grid exists yet.
        if (grid != null)
        {
            for (Tile tile : grid.getTiles())
            {
                if (tile.getObject() != null)
                {
                    tile.removeObject();
                }
            }
        }
        // Clears whatever holders remain after the per-unit removals.
        Scene.clear();
        Quests.clear();
    }

    private void startLoop()
    {
        if (!loopRunning)
        {
            loopRunning = true;
            loop.postDelayed(tick, LOOP_MILLIS);
        }
    }

    private void stopLoop()
    {
        // Removing the pending tick ends the chain, since tick continues only by reposting itself.
        loop.removeCallbacks(tick);
        loopRunning = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        keepAlive();
        Tasks.gameResumed();
        SoundManager.resume();
        AdManager.onActivityResume();
        AdjustManager.onActivityResume();
        // The reminder is meant for time away, so it is dropped when the player returns.
        cancelAlarm();
        startLoop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stopped first, so no tick runs while the activity is paused.
        stopLoop();
        Tasks.gamePaused();
        SoundManager.pause();
        AdManager.onActivityPause();
        AdjustManager.onActivityPause();
        // alarmIntent always yields the same PendingIntent, so this replaces any reminder still
        // pending.
        scheduleAlarm();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        AdManager.onActivityStop();
    }

    @Override
    protected void onDestroy()
    {
        stopLoop();
        // A newer Game may already be running; the shared statics are then left to it.
        if (SSActivity.instance == this)
        {
            WindowManager.closeAll();
            Tasks.quit();
            AdManager.onActivityDestroy();
            loadingCompleted = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook gets the result only while it is enabled and has an active session; the ad
        // manager always gets it.
        if (FacebookManager.isEnabled() && Session.getActiveSession() != null)
        {
            FacebookManager.onActivityResult(requestCode, resultCode, data);
        }
        AdManager.onActivityResult(requestCode, resultCode, data);
    }

    private PendingIntent alarmIntent()
    {
        Intent intent = new Intent(this, AlarmReceiver.class);
        // Uses the same component and request code 0 each time, so scheduleAlarm and cancelAlarm
        // address one and the same alarm.
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The reminder: AlarmReceiver runs ALARM_DELAY_MILLIS after the player left.
     */
    private void scheduleAlarm()
    {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at that wall-clock time, which is 30 * 60 * 1000 = 1,800,000
        // ms after leaving.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + ALARM_DELAY_MILLIS, alarmIntent());
    }

    private void cancelAlarm()
    {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
    }

    /**
     * Empties every table, removes all units from the scene and the grid and starts the
     * first-play city again.
     */
    @Override
    public void newGame()
    {
        // No loop pass may save the old units again once the tables are empty.
        stopLoop();
        // Runs after the loop has stopped: units leave the scene and the grid, and the tutorial is
        // reset, before super.newGame runs.
        removeCity();
        Tutorial.reset();
        super.newGame();
    }

    public View inflate(int layoutId, ViewGroup root)
    {
        return getLayoutInflater().inflate(layoutId, root);
    }

    public static String string(int id, Object... args)
    {
        // With no args, the plain string is returned, so the resource text is not run through
        // formatting.
        return args == null || args.length == 0 ? instance.getString(id) : instance.getString(id, args);
    }

    /**
     * December 20th to 31st.
     */
    public static boolean isChristmas()
    {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.MONTH) == Calendar.DECEMBER && now.get(Calendar.DAY_OF_MONTH) >= 20;
    }

    // ---------------------------------------------------------------- game clock and play time

    /**
     * Game time since the start, as last set by updateTimePassedMillis (every loop pass).
     */
    public static long getTimePassedMillis()
    {
        return timePassedMillis;
    }

    public static void updateTimePassedMillis()
    {
        // For example, 90,000 ms of uptime since onCreate gives 90,000; time the device spent in
        // deep sleep is not included.
        timePassedMillis = SystemClock.uptimeMillis() - startUptimeMillis;
    }

    /**
     * Counts one more minute for this session and in total.
     */
    public static void minutePlayedInThisSession()
    {
        minutesPlayedInThisSession++;
        // The stored total is read, raised by one and written back, so 41 becomes 42; the session
        // count is kept only in memory.
        dcm.setGameStateProperty(PROPERTY_TOTAL_MINUTES, getTotalMinutesPlayedStatic() + 1);
        RewardManager.minutePlayed();
    }

    public static int getTotalMinutesPlayedStatic()
    {
        // A missing property counts as 0 minutes.
        return F.toInt(dcm.getGameStateProperty(PROPERTY_TOTAL_MINUTES), 0);
    }

    // ---------------------------------------------------------------- analytics (logged)

    public static void trackGameEvent(String category, String action)
    {
        // Each analytics hook in this section only writes a debug log line under the Analytics
        // tag.
        F.debug("Analytics", "game event " + category + ": " + action);
    }

    public static void buildingConstructed(String key)
    {
        F.debug("Analytics", "building constructed: " + key);
    }

    public static void buildingUpgraded(String key)
    {
        F.debug("Analytics", "building upgraded: " + key);
    }

    public static void buildingDestroyed(String key)
    {
        F.debug("Analytics", "building destroyed: " + key);
    }

    public static void buttonClicked(String window, String button)
    {
        F.debug("Analytics", "button clicked in " + window + ": " + button);
    }

    public static void goldReceivedFromExchangeOffice(long gold)
    {
        F.debug("Analytics", "gold received from exchange office: " + gold);
    }

    public static void goldReceivedFromGoldMine(long gold)
    {
        F.debug("Analytics", "gold received from gold mine: " + gold);
    }

    public static void goldReceivedFromTreasureChest(long gold)
    {
        F.debug("Analytics", "gold received from treasure chest: " + gold);
    }

    public static void goldSpentOnConstruction(String key, long gold)
    {
        F.debug("Analytics", "gold spent on construction of " + key + ": " + gold);
    }

    public static void goldSpentOnExpansion(int expansion, long gold)
    {
        F.debug("Analytics", "gold spent on expansion " + expansion + ": " + gold);
    }

    public static void goldSpentOnNewOrderHouse(int houses, int gold)
    {
        F.debug("Analytics", "gold spent on order house " + houses + ": " + gold);
    }

    public static void goldSpentOnOrderCompletion(String currency, int gold)
    {
        F.debug("Analytics", "gold spent on completing an order of " + currency + ": " + gold);
    }

    public static void goldSpentOnOrderRefreshUpspeed(String currency, int gold)
    {
        F.debug("Analytics", "gold spent on speeding up an order of " + currency + ": " + gold);
    }

    public static void goldSpentOnTimewarp(int hours, long gold)
    {
        F.debug("Analytics", "gold spent on time warp " + hours + ": " + gold);
    }

    // ---------------------------------------------------------------- interfaces.Game

    @Override
    public String getUserKey()
    {
        return GameState.getUserKey();
    }

    @Override
    public Integer getNumericUserId()
    {
        return GameState.getUserId();
    }

    /**
     * A video became available or unavailable: the rewards (with their video button) are
     * rebuilt.
     */
    @Override
    public void onVideoAvailabilityChanged()
    {
        // Only sets a flag; the rebuild happens wherever the flag is read.
        RewardDefinition.hasChanged = true;
    }

    @Override
    public boolean isTutorialFinished()
    {
        return Tutorial.isFinished();
    }

    @Override
    public void initGameState()
    {
        GameState.initGameState();
    }

    @Override
    public void addTask(Runnable task)
    {
        Tasks.add(task);
    }

    @Override
    public void runThreadedTask()
    {
        Tasks.runThreadedTask();
    }

    @Override
    public int countFacilities(String type)
    {
        return GameState.countFacilities(type);
    }

    /**
     * Centres the view on the unlocked part of the island.
     */
    @Override
    public void resetViewport()
    {
        // Centres on the horizontal middle of the background, a quarter of the grid's height below
        // its top corner; the viewport clamps the result to the background.
        Engine.viewport.center(getBackgroundTotalWidth() / 2, GRID_TOP + grid.getHeight() / 4);
    }

    @Override
    public void quit()
    {
        finish();
    }

    @Override
    public void playApplauseSound()
    {
        Sfx.applause();
    }

    @Override
    public boolean objectExists(String type)
    {
        return GameState.countFacilities(type) > 0;
    }

    @Override
    public boolean isPlayerMaxedOut()
    {
        return LevelDefinition.isMaxedOut();
    }

    @Override
    public void addXP(long val)
    {
        GameState.addXP(val);
    }

    @Override
    public long getAmountXP()
    {
        return GameState.getAmountXP();
    }

    @Override
    public void addGold(long goldAmount)
    {
        GameState.addGold(goldAmount);
    }

    @Override
    public void addGold(long goldAmount, boolean substract)
    {
        // Each boolean overload subtracts when the flag is true and otherwise adds the same
        // amount.
        if (substract)
        {
            GameState.substractGold(goldAmount);
        }
        else
        {
            GameState.addGold(goldAmount);
        }
    }

    @Override
    public void addDiamonds(long diamondAmount)
    {
        GameState.addDiamonds(diamondAmount);
    }

    @Override
    public void addDiamonds(long diamondAmount, boolean substract)
    {
        if (substract)
        {
            GameState.substractDiamonds(diamondAmount);
        }
        else
        {
            GameState.addDiamonds(diamondAmount);
        }
    }

    /**
     * The starter pack is the price point whose name contains "starter"; null when there is none.
     */
    private static PricePoint getStartersPack()
    {
        for (PricePoint pricePoint : dcm.getPricePoints())
        {
            // The first match in the order dcm returns wins; the name is lowered first, so
            // "Starter" also matches.
            if (pricePoint.name != null && pricePoint.name.toLowerCase().contains("starter"))
            {
                return pricePoint;
            }
        }
        return null;
    }

    @Override
    public long getAmountDiamondsInStartersPack()
    {
        PricePoint pack = getStartersPack();
        // 0 when no price point matches.
        return pack == null ? 0L : pack.diamondsAmount;
    }

    @Override
    public long getAmountDiamonds()
    {
        return GameState.getAmountDiamonds();
    }

    @Override
    public long getAmountGoldInStartersPack()
    {
        PricePoint pack = getStartersPack();
        return pack == null ? 0L : pack.goldAmount;
    }

    @Override
    public long getAmountGold()
    {
        return GameState.getAmountGold();
    }

    @Override
    public long getAmountCash()
    {
        return GameState.getAmountCash();
    }

    @Override
    public void addCash(long cash)
    {
        GameState.addCash(cash);
    }

    @Override
    public void addCash(long cash, boolean substract)
    {
        if (substract)
        {
            GameState.substractCash(cash);
        }
        else
        {
            GameState.addCash(cash);
        }
    }

    @Override
    public int getUserLevel()
    {
        return GameState.getLevel();
    }

    @Override
    public void substractGold(long goldAmount)
    {
        GameState.substractGold(goldAmount);
    }

    @Override
    public void substractDiamonds(long diamondAmount)
    {
        GameState.substractDiamonds(diamondAmount);
    }

    @Override
    public void substractCash(long amount)
    {
        GameState.substractCash(amount);
    }

    @Override
    public ArrayList<Buildable> getUnits()
    {
        return GameState.getUnits();
    }

    /**
     * Constants.TileType ordinals per tile of the grid array; the island grid holds land only.
     */
    @Override
    public int[][] getGridTileTypes()
    {
        // Indexed [x][y] by tile count, and every entry holds LAND's ordinal.
        int[][] types = new int[grid.getTileCountX()][grid.getTileCountY()];
        for (int x = 0; x < types.length; x++)
        {
            for (int y = 0; y < types[x].length; y++)
            {
                types[x][y] = Constants.TileType.LAND.ordinal();
            }
        }
        return types;
    }

    @Override
    public void clearQuests()
    {
        Quests.clear();
    }

    @Override
    public Constants.TileType getTileTypeOfDraggedBuilding()
    {
        return tileTypeOfDraggedBuilding;
    }

    @Override
    public void setTileTypeOfDraggedBuilding(Constants.TileType type)
    {
        tileTypeOfDraggedBuilding = type;
    }

    /**
     * Every row of the gamestate table, property to value.
     */
    @Override
    public HashMap<String, String> getGameStateAsHashMap()
    {
        HashMap<String, String> result = new HashMap<String, String>();
        // Each row maps a property to its value; if a property appears twice, the row returned
        // last wins.
        for (LinkedHashMap<String, String> row : Database.instance.query("SELECT property, value FROM gamestate", null))
        {
            result.put(row.get("property"), row.get("value"));
        }
        return result;
    }

    @Override
    public Buildable getDraggingObject()
    {
        return GameState.getDraggingObject();
    }

    @Override
    public ArrayList<Buildable> getDraggingObjects()
    {
        return GameState.getDraggingObjects();
    }

    @Override
    public void islandChanged()
    {
        islandChanged = true;
    }

    @Override
    public void islandSaved()
    {
        islandChanged = false;
    }

    @Override
    public boolean islandChangedSinceLastSave()
    {
        return islandChanged;
    }

    @Override
    public void releaseDraggedObjects()
    {
        GameState.releaseDraggedObjects();
    }

    @Override
    public String getObjectProperty(String type, String key)
    {
        return dcm.getObjectProperty(type, key);
    }

    @Override
    public void startUp()
    {
        Tasks.startUp();
    }

    @Override
    public void addUnit(Buildable unit)
    {
        GameState.addUnit(unit);
    }

    @Override
    public void removeUnit(Buildable unit)
    {
        GameState.removeUnit(unit);
    }

    /**
     * Stores the xp as the leaderboard score; it goes to the server with the saved game state.
     */
    @Override
    public void postScoreToGameLeaderboard()
    {
        // The current xp overwrites the stored score each time this is called.
        dcm.setGameStateProperty(PROPERTY_LEADERBOARD_SCORE, GameState.getAmountXP());
    }

    @Override
    public interfaces.Grid getGrid()
    {
        return grid;
    }

    @Override
    public void videoAdWatched()
    {
        RewardManager.videoAdWatched();
    }

    /**
     * Credits from a video network are paid in gold.
     */
    @Override
    public void addSSAVideoCredits(long amount)
    {
        GameState.addGold(amount);
    }

    @Override
    public int getCloudAmount()
    {
        return CLOUDS;
    }

    @Override
    public int getMinutesPlayedInThisSession()
    {
        return minutesPlayedInThisSession;
    }

    @Override
    public long getTotalMinutesPlayed()
    {
        return getTotalMinutesPlayedStatic();
    }

    /**
     * Not before the tutorial is finished and INTERSTITIAL_FIRST_MINUTES have been played in all.
     */
    @Override
    public boolean mayShowInterstital()
    {
        // For example, with the tutorial finished and 1 total minute played this is false; at 2
        // minutes it becomes true.
        return isTutorialFinished() && getTotalMinutesPlayedStatic() >= INTERSTITIAL_FIRST_MINUTES;
    }

    @Override
    public AssetManager getAssetManager()
    {
        return getAssets();
    }
}
