/*
 * Reads object properties from the database. The safe variants return the raw value. The other
 * variants apply overrides on top of it: names resolved through string resources, tutorial unlock
 * levels, a fixed strictMax, a free first gold mine, and a 25 percent sale discount on
 * construction prices when the special rate is respected.
 */
package definitions;

import common.F;

import engine.GameActivity;

import game.Game;
import game.GameState;

import gui.Tutorial;
import gui.WareHouse;

import java.util.ArrayList;

import managers.ApiManager;

public class ObjectDefinition {
	public static ArrayList<String> getKeysWithPropertyName(String key) {
		return GameActivity.dcm.getKeysWithProperty(key);
	}

	public static String getProperty(String key, String name) {
		return getProperty(key, name, false);
	}

	private static String getProperty(String key, String name, boolean safe) {
		return getProperty(key, name, safe, true);
	}

	public static String getPropertySafe(String key, String name) {
		return getProperty(key, name, true);
	}

	public static String getPropertySafeWithoutMultiplier(String key,
			String name) {
		return getProperty(key, name, true, false);
	}

	public static String getPropertyWithoutMultiplier(String key, String name) {
		return getProperty(key, name, false, false);
	}

	private static String getProperty(String key, String name, boolean safe,
			boolean respectSpecialRate) {
		String result = null;
		// The safe path returns the raw database value, null included, with none of the overrides
		// below.
		if (safe) {
			result = GameActivity.dcm.getObjectProperty(key, name);
		} else {
			// Two keys take their name from another object and keep the same flags.
			if (name.equals("name")) {
				if (key.equals("appartment7")) {
					result = getProperty("appartment6", name, safe,
							respectSpecialRate);
				} else if (key.equals("offices")) {
					result = getProperty("mediumoffice", name, safe,
							respectSpecialRate);
				} else {
					String stringReference = Game.dcm.getObjectProperty(key,
							"stringReference");
					if (stringReference != null && !stringReference.equals(""))
						key = stringReference;
					// Without a game instance the name is read from the database. Otherwise the
					// key, possibly replaced by stringReference, is looked up as a string
					// resource.
					result = (Game.instance == null) ? GameActivity.dcm
							.getObjectProperty(key, name) : GameActivity
							.string(key);
				}
			} else if (name.equals("unlockLevel")
					&& key.equalsIgnoreCase("wishing_well")
					&& !Tutorial.isFinished()) {
				result = "" + 5;
			} else if (name.equals("unlockLevel")
					&& key.equalsIgnoreCase("gold_mine")
					&& !Tutorial.isFinished()) {
				result = "" + 5;
			} else if (name.equals("strictMax")
					&& key.equalsIgnoreCase("currency_exchange_office")) {
				result = "" + 1;
			} else if (key.equalsIgnoreCase("gold_mine")
					&& (name.equals("constructionCash") || name
							.equals("constructionGold"))
					&& GameState.countFacilities(key)
							+ WareHouse.countFacilities(key) < 1) {
				// While no gold mine is placed or in the warehouse, both of its prices read 0,
				// before any sale rate is applied.
				result = "" + 0;
			}

			else {
				// Construction prices become a number string, "0" when missing or unparsable. On
				// sale they drop to 75 percent with integer division, so 10 becomes 7.
				if (name.equals("constructionCash")) {
					result = ""
							+ F.toLong(GameActivity.dcm.getObjectProperty(key,
									name), 0);
					if (respectSpecialRate && ApiManager.isItemOnSale(key))
						result = "" + (F.toLong(result, 0) * 75 / 100);
				} else if (name.equals("constructionGold")) {
					result = ""
							+ F.toLong(GameActivity.dcm.getObjectProperty(key,
									name), 0);
					if (respectSpecialRate && ApiManager.isItemOnSale(key))
						result = "" + (F.toLong(result, 0) * 75 / 100);
				} else {
					result = GameActivity.dcm.getObjectProperty(key, name);
				}
			}

		}
		return result;
	}
}
