package definitions;

import com.sparklingsociety.cigbasis.R;

import common.F;

import engine.SSActivity;

import game.Game;
import game.GameState;

import managers.ApiManager;

/**
 * One map expansion by id. Expansions are bought in order; the count bought is kept in the game
 * state under "expansionsExecuted", and id 0 stands for the starting island (always owned).
 * Each one adds 2 tiles per side (game.Grid).
 */
public class ExpansionDefinition {
	public static final int MAX_ID = 20;

	private static final String PROPERTY_EXECUTED = "expansionsExecuted";

	private final int id;

	public ExpansionDefinition(Integer id) {
		this.id = id;
	}

	public static int expansionsExecuted() {
		return F.toInt(SSActivity.dcm.getGameStateProperty(PROPERTY_EXECUTED), 0);
	}

	/**
	 * 5000 times the square of the id; half during an expansion sale.
	 */
	public long getCostCash() {
		long cost = 5000L * id * id;
		return ApiManager.isExpansionSale() ? cost / 2 : cost;
	}

	/**
	 * 10 gold per id; half (rounded up) during an expansion sale.
	 */
	public long getCostGold() {
		long cost = 10L * id;
		return ApiManager.isExpansionSale() ? (cost + 1) / 2 : cost;
	}

	public String getName() {
		return SSActivity.instance.getResources().getString(R.string.expansion_name, id);
	}

	/**
	 * Expansion n needs level 3n - 1 (level 2 for the first, 59 for the twentieth).
	 */
	private int getRequiredLevel() {
		return 3 * id - 1;
	}

	public boolean isLocked() {
		return GameState.getLevel() < getRequiredLevel();
	}

	public boolean isAlreadyExecuted() {
		return id <= expansionsExecuted();
	}

	/**
	 * Only the next one in order.
	 */
	public boolean mayExecute() {
		return id == expansionsExecuted() + 1;
	}

	/**
	 * Stores the new count and grows the grid. Payment is the caller's.
	 */
	public void execute() {
		SSActivity.dcm.setGameStateProperty(PROPERTY_EXECUTED, id);
		Game.grid.expand();
	}
}
