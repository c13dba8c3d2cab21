/*
 * Builds XP-only missions for the taxi. getRandomMission offers two fixed texts with the same
 * level-scaled XP value and returns one at random, or null once level progression is maxed out.
 * The inner mission class fixes the taxi icon.
 */
package vehicles;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.LevelDefinition;

import engine.GameActivity;

import game.GameState;

import java.util.ArrayList;

public class Taxi extends Vehicle {

	// ------------------------------
	// constructor
	// ------------------------------
	public Taxi() {
		super("taxi");
	}

	// ------------------------------
	// missions
	// ------------------------------
	public Mission getRandomMission() {
		if (LevelDefinition.isMaxedOut()) {
			return null;
		}

		Mission mission = null;
		ArrayList<TaxiMission> missions = new ArrayList<TaxiMission>();

		// Level 25 gives ceil(2.5) = 3, so XP is F.getRandom(5, 15) times 3.
		int XPmulti = (int) Math.max(1, Math.ceil(GameState.getLevel() / 10.0));

		int xp = F.getRandom(5, 15) * XPmulti;
		missions.add(new TaxiMission(this, GameActivity.instance.getResources().getString(R.string.mission_taxi_1), 0, 0, xp));
		missions.add(new TaxiMission(this, GameActivity.instance.getResources().getString(R.string.mission_taxi_2), 0, 0, xp));

		if (missions.size() == 0) {
			mission = null;
		} else {
			// Both texts are always added, so this picks one of two entries.
			mission = missions.size() == 1 ? missions.get(0) : missions.get(F.getRandom(0, missions.size() - 1));
		}
		return mission;
	}

	// ------------------------------
	// mission sub-class
	// ------------------------------
	public class TaxiMission extends Mission {
		public TaxiMission(Taxi taxi, String text, int cashCost, int cashProfit, int XPProfit) {
			super(taxi, text, R.drawable.icon_taxi, cashCost, cashProfit, XPProfit);
		}
	}
}
