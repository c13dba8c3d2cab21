/*
 * Drives the game's periodic work from static state. Each call of runThreadedTask first drains the
 * queued runnables, then, once loading is complete, runs blocks gated by four timers: per-second
 * unit, stats and HUD updates, a two-second window check chain on the UI thread, a level-dependent
 * save interval, and a thirty-second server check. startUp and quit bracket a session, gameResumed
 * and gamePaused reset the play-minute timer, and alarmReceived can run without the game loaded,
 * showing at most one notification. addVehicles is shared by startup and the save interval to top
 * up the city's vehicles.
 */
package game;

import android.content.Context;

import com.sparklingsociety.cigbasis.R;

import common.F;
import common.Timer;

import engine.GameActivity;

import gui.AddCurrency;
import gui.DailyReward;
import gui.FriendReward;
import gui.ItemSaleNotification;
import gui.LevelUp;
import gui.OfferwallDialog;
import gui.RateGame;
import gui.Reward;
import gui.SaleNotification;
import gui.Sorry;
import gui.SparkSocGames;
import gui.SparkSocPromo;
import gui.Tutorial;

import interfaces.Alarm;
import interfaces.Buildable;

import java.util.ArrayList;

import managers.AdManager;
import managers.ApiManager;
import managers.DataManager;
import managers.FacebookManager;
import managers.OrderManager;
import managers.WindowManager;

import objects.Cloud;
import objects.CruiseTerminal;
import objects.MovingUnit;
import objects.PirateChest;
import objects.Road;
import objects.SnowFlake;
import objects.StaticUnit;

import vehicles.Ambulance;
import vehicles.Car;
import vehicles.FireTruck;
import vehicles.PoliceCar;
import vehicles.SantaDriving;
import vehicles.SantaFlying;
import vehicles.Taxi;
import vehicles.Vehicle;

public class Tasks
{
    /**
     * Measures the current minute of play; it is null while paused and is recreated on resume or
     * by the per-second block.
     */
    private static Timer timePlayed;
    
    // Days after which a retention reward applies
    private static final int[] RETENTION_REWARDS = { 3, 7, 14, 30 };
    /**
     * Each interval timer is restarted inside its own block, so the next interval counts from the
     * moment that block ran.
     */
    private static final Timer secondTimer = new Timer();
    private static final Timer twoSecondTimer = new Timer();
    private static final Timer saveTimer = new Timer();
    private static final Timer thirtySecondTimer = new Timer();

    /**
     * Runnables queued here run once, in the order they were added, at the start of the next
     * runThreadedTask call.
     */
    private static ArrayList<Runnable> tasks = new ArrayList<>();
    
    public static void add(Runnable task)
    {
        tasks.add(task);
    }
    
    public static void startUp()
    {
        // Retention reward properties are zeroed both at startup and at quit.
        clearRetentionRewards();
        Cloud.spawn();
        if (Game.isChristmas() || Game.instance.getResources().getBoolean(R.bool.enable_snow))
        {
            // Three hundred snowflakes are created when it is Christmas or the snow resource flag
            // is set.
            for (int i = 0; i < 300; i++)
            {
                new SnowFlake();
            }
        }
        
        // Update all buildings
        GameState.updateAllUnits(true);
        
        // Add non-existing vehicles
        addVehicles();

        if (FacebookManager.isEnabled())
        {
            CruiseTerminal.spawn();
        }
    }
    
    public static void quit()
    {
        // The stored timestamp is read back by alarmReceived to measure the time since the last
        // exit.
        GameActivity.dcm.setGameStateProperty("datetimeOfLastExit", F.getYYYYMMDDHHSS());
        clearRetentionRewards();
    }
    
    private static void clearRetentionRewards()
    {
        for (int i = 0; i < RETENTION_REWARDS.length; i++)
        {
            // Sets one property per entry, for example rewardForReturningInTheGameAfter3Days, to
            // zero.
            GameActivity.dcm.setGameStateProperty("rewardForReturningInTheGameAfter" + RETENTION_REWARDS[i] + "Days", 0);
        }
    }
    
    public static void gameResumed()
    {
        // Starting a fresh timer on resume means seconds played before a pause do not count toward
        // the next minute.
        timePlayed = new Timer();
        timePlayed.start();
    }
    
    public static void gamePaused()
    {
        timePlayed = null;
    }
    
    public static void alarmReceived(Alarm alarm, Context context)
    {
        // An alarm can arrive while the game is not running, so the data manager is created and
        // initialised from the given context.
        if (GameActivity.dcm == null)
        {
            GameActivity.dcm = new DataManager();
            GameActivity.dcm.init(context);
        }
        
        // Send pending purchase confirmations to the server
        ApiManager.sendPurchaseSuccessToServer(context);
        
        boolean notified = false;
        long lastExit = F.toLong(GameActivity.dcm.getGameStateProperty("datetimeOfLastExit"), 0);
        // Seconds are divided down to whole days, so 200000 seconds gives 2; no stored exit time
        // gives 0.
        long daysSinceLastExit = lastExit > 0 ? (F.getSecondsDiff(lastExit, F.getYYYYMMDDHHSS()) / 60 / 60 / 24) : 0;
        
        // Check for commercial notification
        if (alarm.pushNotificationsEnabled() && GameState.allProfitIsCollectable(30))
        {
            // Notification id 1 is shown only when push notifications are on and every profit is
            // collectable.
            notified = alarm.showNotification(context, 1, context.getResources().getString(R.string.notification_commercial_buildings_ready));
        }
        
        // Only show it if the previous notification has not been displayed
        if (!notified && alarm.pushNotificationsEnabled() && PirateChest.isAvailable())
        {
            alarm.showNotification(context, 2, context.getResources().getString(R.string.notification_pirate_chest));
        }
    }
    
    public static void runThreadedTask()
    {
        if (tasks != null)
        {
            // Fire any scheduled tasks
            while (tasks.size() > 0)
            {
                // Each task is removed before it runs, so a task that queues another has it run in
                // the same drain, and the loop ends only when the queue is empty.
                tasks.remove(0).run();
            }
        }
        
        if (Game.isLoadingCompleted())
        {
            // Read once per pass and final, so the UI-thread runnable below sees the same value as
            // the rest of this pass.
            final boolean tutorialIsFinished = Tutorial.isFinished();

            if (!tutorialIsFinished)
            {
                Tutorial.check();
            }

            // Once per second
            if (secondTimer.getProgressMillis() >= 1000)
            {
                secondTimer.start();
                
                if (timePlayed == null)
                {
                    timePlayed = new Timer();
                    timePlayed.start();
                }
                // At 59 seconds of progress a minute is credited and the timer restarts for the
                // next minute.
                if (timePlayed != null && timePlayed.getProgressSeconds() >= 59)
                {
                    timePlayed.start();
                    Game.minutePlayedInThisSession();
                }
                
                GameState.updateAllUnits();
                GameState.updateCityStats();
                
                // Update the hud
                GameActivity.hud.update();
            }
            
            // Once every two seconds
            if (twoSecondTimer.getProgressMillis() >= 2000)
            {
                twoSecondTimer.start();
                
                OrderManager.update();
                PirateChest.check();
                
                // Handle windows
                Game.executeOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Sorry.check();
                        boolean windowVisible = WindowManager.isAnyWindowVisible();
                        if (!windowVisible)
                            windowVisible = AddCurrency.check();
                        if (!windowVisible)
                            windowVisible = FriendReward.check();
                        if (!windowVisible && tutorialIsFinished)
                            windowVisible = SaleNotification.check();
                        if (!windowVisible && tutorialIsFinished)
                            windowVisible = ItemSaleNotification.check();
                        if (!windowVisible)
                            windowVisible = LevelUp.check();
                        if (!windowVisible)
                            windowVisible = Reward.check();
                        if (!windowVisible && tutorialIsFinished)
                            windowVisible = RateGame.check();
                        if (!windowVisible && tutorialIsFinished)
                            windowVisible = DailyReward.check();
                        if (!windowVisible && tutorialIsFinished)
                            windowVisible = SparkSocGames.check();
                        if (!windowVisible && tutorialIsFinished && OfferwallDialog.check(AdManager.getOfferwallImageResourceId(), ""))
                            OfferwallDialog.open(AdManager.getOfferwallImageResourceId(), Game.string(R.string.sale_offerwall_description));
                        if (!windowVisible && tutorialIsFinished)
                            SparkSocPromo.check();
                    }
                });
            }

            // Every 8 seconds, plus one second per 5 levels
            if (saveTimer.getProgressMillis() >= (8000+Math.ceil(GameState.getLevel()/5)*1000))
            {
                saveTimer.start();
                
                // Pending purchase confirmations are sent before the game state is saved.
                ApiManager.sendPurchaseSuccessToServer(GameActivity.instance);
                ApiManager.saveGameToServer(GameActivity.instance);

                addVehicles();
                
                if (!WindowManager.isAnyWindowVisible())
                {
                    // The car mission check runs only when no window is open.
                    Car.checkMission();
                }
            }
            
            // Every 30 seconds
            if (thirtySecondTimer.getProgressMillis() >= 30000)
            {
                thirtySecondTimer.start();

                ApiManager.check(Game.instance);
            }
        }
    }

    /**
     * Adds the vehicles that are missing in the city
     */
    private static void addVehicles()
    {
        ArrayList<Vehicle> vehicles = new ArrayList<>();
        ArrayList<MovingUnit> units = new ArrayList<>();

        try
        {
            if (Game.isChristmas())
            {
                new SantaFlying();
            }

            // Works on a cloned copy of the moving-unit list.
            units.addAll((ArrayList) MovingUnit.getAllObjects().clone());

            for (MovingUnit unit : units)
            {
                if (unit instanceof Vehicle)
                {
                    vehicles.add((Vehicle)unit);
                }
            }

            int add = vehicles.size();

            // One police car, ambulance and fire truck are wanted per matching building stored in
            // the data manager.
            int policeCount = GameActivity.dcm.objectCount("policestation");
            int ambulanceCount = GameActivity.dcm.objectCount("hospital");
            int fireTruckCount = GameActivity.dcm.objectCount("firedepartment");

            // Road-based target capped at 20. Example: 300 roads give min(20, 30) = 20; one police
            // station and one hospital leave 18, then taxi = max(1, 18 / 8) = 2 and 16 cars. The
            // vehicles already driving are taken off per type below.
            add = Math.min(20, Math.max(0, GameState.countFacilities(Road.class) / 10));
            add = add - policeCount - ambulanceCount - fireTruckCount;

            int santa = 0;
            if (Game.isChristmas())
            {
                // At Christmas at least one driving Santa is wanted: with 12 left, 12 / 6 gives 2,
                // leaving 10, then taxi = max(1, 10 / 8) = 1 and 9 cars.
                santa = Math.max(1, add / 6);
            }
            add -= santa;

            int taxi = Math.max(1, add / 8);
            add -= taxi;

            // Each vehicle already present reduces the wanted count of its type; a count at or
            // below zero spawns nothing because the loops below then never run.
            for (Vehicle v : vehicles)
            {
                if (v instanceof PoliceCar)
                {
                    policeCount--;
                }
                else if (v instanceof Ambulance)
                {
                    ambulanceCount--;
                }
                else if (v instanceof FireTruck)
                {
                    fireTruckCount--;
                }
                else if (v instanceof Taxi)
                {
                    taxi--;
                }
                else if (v instanceof SantaDriving)
                {
                    santa--;
                }
                else
                {
                    add--;
                }
            }

            for (int i = 0; i < policeCount; i++)
            {
                new PoliceCar();
            }
            for (int i = 0; i < ambulanceCount; i++)
            {
                new Ambulance();
            }
            for (int i = 0; i < fireTruckCount; i++)
            {
                new FireTruck();
            }
            for (int i = 0; i < taxi; i++)
            {
                new Taxi();
            }
            for (int i = 0; i < santa; i++)
            {
                new SantaDriving();
            }
            for (int i = 0; i < add; i++)
            {
                new Car();
            }
        }
        catch (Exception e)
        {
            // A failure is logged and the loops that have not run yet spawn nothing.
            F.debug(e);
        }

        vehicles.clear();
        units.clear();

    }

    /**
     * Runs on the UI thread: marked roads are demolished at once, while any other marked static
     * unit starts its demolition.
     */
    public static void demolishMarkedObjects()
    {
        Game.executeOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<Buildable> list = GameState.getUnits();

                for (int i = 0, len = list.size(); i < len; i++)
                {
                    if (list.get(i) instanceof StaticUnit)
                    {
                        StaticUnit object = (StaticUnit)list.get(i);
                        if (object != null && object.isMarkedForDemolishing())
                        {
                            if (object instanceof Road)
                            {
                                object.demolish();
                            }
                            else
                            {
                                object.startDemolish();
                            }
                        }
                    }
                }
            }
        });
    }
    
}
