package vehicles;

import common.Alert;
import common.F;

import game.Game;
import game.GameState;

import gui.Tutorial;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import objects.MovingUnit;
import objects.Road;

/**
 * MISSIONS_ACTIVE is shared by all vehicles. Every path that drops a set mission lowers it exactly
 * once.
 */
public class Vehicle extends MovingUnit {

	private static final int MAX_MISSIONS = 3; // maximum number of active missions at one moment in the game
	protected static int MISSIONS_ACTIVE = 0; // how many active missions right now
	private static int TOTAL_SPAWNED_VEHICLES = 0; // to prevent early missions
	/**
	 * A vehicle is listed from its construction until it leaves the scene; clear() removes each
	 * one from the scene.
	 */
	private static ArrayList<Vehicle> vehicles = new ArrayList<Vehicle>();

	// data
	protected Mission currentMission; // currently active mission
	private Alert missionAlert; // if the mission is not clicked in time, it has expired


	public static void clear() {
		for (Vehicle v : new ArrayList<Vehicle>(vehicles)) {
			v.removeFromScene();
		}
	}

	// ------------------------------
	// constructor
	// ------------------------------
	public Vehicle(String drawablePath) {
		super("vehicles/" + drawablePath, F.getRandom(1100, 1500), Road.class);
		TOTAL_SPAWNED_VEHICLES++;
		vehicles.add(this);
	}

	@Override
	public void removeFromScene() {
		super.removeFromScene();
		// Pairs with the increment and the listing in the constructor.
		TOTAL_SPAWNED_VEHICLES--;
		vehicles.remove(this);
	}

	// ------------------------------
	// missions
	// ------------------------------
	public static void clearMissions() {
		// Works on a copy so the scene list may change during the loop.
		ArrayList<MovingUnit> cars = (ArrayList<MovingUnit>) getAllObjects().clone();
		for (MovingUnit m : cars) {
			if (m instanceof Vehicle) {
				Vehicle c = (Vehicle) m;
				if (c.currentMission != null) {
					c.currentMission = null;
					c.getIcon().setVisible(false);
					MISSIONS_ACTIVE--;
				}
			}
		}
		cars.clear();
	}

	/**
	 * @param scene_x	scene coordinate x
	 * @param scene_y	scene coordinate y
	 */
	public static boolean checkClicked(int scene_x, int scene_y) {
		ArrayList<MovingUnit> cars;
		try {
			// A concurrent change is swallowed and reported as no click. Only the first vehicle
			// hit is handled, on the UI thread.
			cars = (ArrayList<MovingUnit>) getAllObjects().clone();
			for (MovingUnit m : cars) {
				if (m instanceof Vehicle) {
					final Vehicle c = (Vehicle) m;
					if (c.currentMission != null) {
						if (c.isClicked(scene_x, scene_y)) {
							Game.executeOnUiThread(new Runnable() {
								public void run() {
									c.onClick();
								}
							});
							return true;
						}
					}
				}
			}
			cars.clear();
		} catch (ConcurrentModificationException e) {
			// ignored
		}
		return false;
	}

	public boolean isMissionActive() {
		return this.currentMission != null;
	}

	/** triggered when the mission of this car is confirmed by the player */
	public void onClick() {
		// The mission is spent even when confirm returns without a reward.
		if (currentMission != null) {
			MISSIONS_ACTIVE--;
			currentMission.confirm();
			getIcon().setVisible(false);
			currentMission = null;
		}
	}

	/**
	 * @return true if a new mission can be given to a car now. depending on the
	 *         amount of cars on the screen and the amount of active missions,
	 *         then the new car may not get a mission when this method returns
	 *         true.
	 */
	public boolean isNewMissionAvailable() {
		// Needs a free slot, a finished tutorial, level 3 or higher and more than two spawned
		// vehicles.
		return MISSIONS_ACTIVE < MAX_MISSIONS && Tutorial.isFinished() && GameState.getLevel() >= 3 && TOTAL_SPAWNED_VEHICLES > 2;
	}

	/**
	 * selects a random mission and gives it to the car.
	 * 
	 * @return true if a mission was given, or false if no missions could be
	 *         given to this car (quota filled, no mission available, ...)
	 */
	public boolean giveRandomMission() {
		boolean given = false; // whether a new mission could be given?
		if (isNewMissionAvailable()) {
			currentMission = getRandomMission();
			if (currentMission != null) {
				MISSIONS_ACTIVE++;
				getIcon().setVisible(true);
				// An unclicked mission expires 10–20 seconds after it is given.
				missionAlert = Alert.setRelativeExpirationSeconds(F.getRandom(10, 20));
				given = true;
			}
		}
		return given;
	}

	public static void checkMission() {
		if (MISSIONS_ACTIVE < MAX_MISSIONS) {
			try {
				ArrayList<Vehicle> validCars = new ArrayList<Vehicle>();
				ArrayList<MovingUnit> units = (ArrayList<MovingUnit>) getAllObjects().clone();
				for (MovingUnit m : units) {
					if (m instanceof Vehicle) {
						Vehicle v = (Vehicle) m;
						if (v.currentMission == null) {
							validCars.add(v);
						}
					}
				}
				// start trying to give a mission, one by one from randomly removed cars
				for (boolean assigned = false; assigned == false && validCars.size() > 0;) {
					Vehicle candidate = validCars.remove(validCars.size() == 1 ? 0 : F.getRandom(0, validCars.size() - 1));
					if (candidate.giveRandomMission()) {
						assigned = true;
					}
				}
				validCars.clear();
				units.clear();

			} catch (Exception e) {
				F.debug(e);
			}

		}
	}

	/** every vehicle produces missions in a different way */
	public Mission getRandomMission() {
		// Plain vehicles never get missions; subclasses override this.
		return null;
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();

		// The counter drops only when a mission was still set.
		if (missionAlert != null && missionAlert.isExpired()) {
			if (currentMission != null) {
				MISSIONS_ACTIVE--;
			}
			missionAlert = null;
			currentMission = null;
		}

		if (currentMission == null) {
			getIcon().setVisible(false);
		}
	}

	@Override
	public void onRemoveFromScene() {
		// A vehicle leaving with a mission frees its slot.
		if (currentMission != null) {
			MISSIONS_ACTIVE--;
		}
		super.onRemoveFromScene();
	}

}
