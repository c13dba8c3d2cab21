package vehicles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.sparklingsociety.cigbasis.R;

import common.Point;

import definitions.LevelDefinition;
import definitions.RewardDefinition;

import game.Game;
import game.GameState;
import game.Play;

import java.util.ArrayList;

import managers.OrdersTest;
import managers.WindowManager;

import objects.MovingUnit;
import objects.Road;
import objects.StaticUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Traffic and vehicle missions, on roads laid by the player in the running game.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {

    /** A new city at the given level, with the tutorial done when asked (its stored flag). */
    private static void city(int level, boolean tutorialDone) {
        WindowManager.closeAll();
        Play.continueTheClock();
        Play.start();
        Game.dcm.setGameStateProperty("tutorialReady", tutorialDone ? 1 : 0);
        GameState.addXP(LevelDefinition.getXpNeededForLevel(level) - GameState.getAmountXP());
        OrdersTest.settle();
    }

    /** Road mode, a tap on each tile of the rows, confirm; then the loop adds the vehicles. */
    private static void roads(int firstRow, int rows) {
        Play.tap(R.id.hud_button_road);
        for (int y = firstRow; y < firstRow + rows; y++) {
            for (int x = 1; x <= 10; x++) {
                Play.tapTile(x, y);
            }
        }
        Play.tap(R.id.hud_button_confirm);
        Play.idle(12);
        OrdersTest.settle();
    }

    private static ArrayList<String> vehicles() {
        ArrayList<String> names = new ArrayList<String>();
        for (MovingUnit unit : MovingUnit.getAllObjects()) {
            // Santa's cars join the traffic from 20 December, by the date.
            if (!(unit instanceof SantaDriving)) {
                names.add(unit.getClass().getSimpleName());
            }
        }
        return names;
    }

    /** The first vehicle (of the class) that the loop gives a mission. */
    private static Vehicle withMission(Class<?> type) {
        for (int i = 0; i < 10; i++) {
            for (MovingUnit unit : MovingUnit.getAllObjects()) {
                if (type.isInstance(unit) && ((Vehicle) unit).isMissionActive()) {
                    return (Vehicle) unit;
                }
            }
            Play.idle(5);
        }
        return null;
    }

    private static void tap(MovingUnit unit) {
        Play.tapScene(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() / 2);
    }

    @Test
    public void vehiclesComeByTheRoadsAndStationsAndDriveOnTheRoads() {
        city(3, false);
        roads(1, 1);
        assertEquals("[Taxi]", vehicles().toString());
        roads(2, 2);
        // From 20 December Santa's car counts as one of the three.
        assertEquals(Game.isChristmas() ? "[Taxi, Car]" : "[Taxi, Car, Car]", vehicles().toString());
        OrdersTest.build("policestation", R.id.shop_tab_community);
        Play.idle(12);
        assertTrue(vehicles().contains("PoliceCar"));

        for (int i = 0; i < 20; i++) {
            Play.idle(1);
            for (MovingUnit unit : MovingUnit.getAllObjects()) {
                Point wheels = new Point(unit.getX() + unit.getWidth() / 2, unit.getY() + unit.getHeight() * 3 / 4);
                assertTrue(Game.grid.inside(wheels).getObject() instanceof Road);
            }
        }
    }

    @Test
    public void aTapOnAVehicleWithAMissionConfirmsItForXp() {
        city(3, true);
        roads(1, 3);
        Vehicle taxi = withMission(Taxi.class);
        assertTrue(taxi.getIcon().isVisible());
        long xp = GameState.getAmountXP();
        tap(taxi);
        assertTrue(GameState.getAmountXP() >= xp + 5 && GameState.getAmountXP() <= xp + 15);
        assertFalse(taxi.isMissionActive());
        assertFalse(taxi.getIcon().isVisible());
    }

    @Test
    public void noMissionBelowLevel3() {
        city(2, true);
        roads(1, 3);
        assertEquals(null, withMission(Vehicle.class));
    }

    /**
     * At Christmas (from the date, which a test cannot move) addVehicles puts Santa's car on the
     * road; here it is put there as addVehicles does.
     */
    @Test
    public void aTapOnSantaDuringHisMissionCountsOnePresent() {
        city(3, true);
        roads(1, 3);
        new SantaDriving();
        Vehicle santa = withMission(SantaDriving.class);
        RewardDefinition presents = RewardDefinition.get("SANTA_PRESENTS");
        long counted = presents.getCurrentValue();
        tap(santa);
        assertEquals(counted + 1, presents.getCurrentValue());
        assertFalse(santa.isMissionActive());
        tap(santa);
        assertEquals(counted + 1, presents.getCurrentValue());
    }
}
