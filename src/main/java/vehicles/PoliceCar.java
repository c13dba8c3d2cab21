/*
 * Builds XP-only missions for the police vehicle. getRandomMission always adds one generic
 * candidate, plus one more for each of port, supermarket, coffee corner and bank that exists at
 * least once in the city. All candidates share a single level-scaled XP value, and one of them is
 * returned at random. The inner mission class fixes the police icon and zero cash cost and profit.
 */
package vehicles;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

public class PoliceCar extends Vehicle {

	// ------------------------------
	// constructor
	// ------------------------------
	public PoliceCar() {
		super("police");
	}

	// ------------------------------
	// missions
	// ------------------------------
	public Mission getRandomMission() {
		// Once level progression is maxed out no mission is offered; giveRandomMission treats the
		// null as no mission given.
		if (LevelDefinition.isMaxedOut()) {
			return null;
		}
		Mission mission = null;
		ArrayList<PoliceCarMission> missions = new ArrayList<PoliceCarMission>();

		// Levels 1 to 10 give a multiplier of 1; level 25 gives ceil(2.5) = 3, so XP is
		// F.getRandom(5, 15) times 3.
		int XPmulti = (int) Math.max(1, Math.ceil(GameState.getLevel() / 10.0));

		int xp = F.getRandom(5, 15) * XPmulti;
		missions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar), xp));

		if (GameActivity.dcm.objectCount("port") > 0) {
			missions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_port), xp));
		}
		if (GameActivity.dcm.objectCount("supermarket") > 0) {
			missions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_supermarket), xp));
		}
		if (GameActivity.dcm.objectCount("coffeecorner") > 0) {
			missions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_coffeecorner), xp));
		}
		if (GameActivity.dcm.objectCount("bank") > 0) {
			missions.add(new PoliceCarMission(this, GameActivity.instance.getResources().getString(R.string.mission_policecar_bank), xp));
		}

		if (missions.size() != 0) {
			// The generic entry is always present, so the list holds one to five entries here.
			mission = missions.size() == 1 ? missions.get(0) : missions.get(F.getRandom(0, missions.size() - 1));
		}
		return mission;
	}

	// ------------------------------
	// mission sub-class
	// ------------------------------
	public class PoliceCarMission extends Mission {
		public PoliceCarMission(PoliceCar police, String text, int XPProfit) {
			super(police, text, R.drawable.icon_police, 0, 0, XPProfit);
		}
	}
}
