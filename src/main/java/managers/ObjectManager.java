package managers;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.sparklingsociety.cigbasis.R;

import common.F;

import definitions.ObjectDefinition;

import engine.SSActivity;

import game.Game;
import game.GameState;

import gui.WareHouse;

import java.util.HashMap;

import objects.Commercial;
import objects.CruiseTerminal;
import objects.CurrencyExchangeOffice;
import objects.Environmental;
import objects.GoldMine;
import objects.GridObject;
import objects.Port;
import objects.Residential;
import objects.Road;
import objects.StaticUnit;

/**
 * The catalogue of buildings by key: categories (the lists in GridObject), unlock levels, shop
 * availability, facility maximum, construction details, image files and the unit class for a key.
 */
public class ObjectManager {

    /** Cash per gold when a gold price stands in for a cash price. */
    public static final long CASH_PER_GOLD = 1000;

    private static final HashMap<String, Bitmap> grayPreviews = new HashMap<String, Bitmap>();

    /**
     * Builds the unit for props.get("key") in the given state. The id is props' "id", or a new
     * object id when there is none. When props holds an id, grid position or level (a stored
     * object, or one from the warehouse), the unit takes all of props through
     * setObjectProperties. Keys of no category give null.
     */
    public static StaticUnit getObject(int state, HashMap<String, String> props) {
        String key = props.get("key");
        Integer id = props.get("id") != null ? F.toInt(props.get("id"), 0) : Integer.valueOf(SSActivity.dcm.getNewIdForNewObject());

        StaticUnit unit;
        if (key.equals(Port.KEY)) {
            unit = new Port(id, state);
        } else if (key.equals(GoldMine.KEY)) {
            unit = new GoldMine(id, state);
        } else if (key.equals(CurrencyExchangeOffice.KEY)) {
            unit = new CurrencyExchangeOffice(id, state);
        } else if (key.equals(CruiseTerminal.KEY)) {
            unit = CruiseTerminal.get();
        } else if (key.equals("road")) {
            unit = new Road(id, key, state);
        } else if (isResidential(key)) {
            unit = new Residential(id, key, state);
        } else if (isCommercial(key)) {
            unit = new Commercial(id, key, state);
        } else if (isCommunity(key) || isDecoration(key)) {
            unit = new Environmental(id, key, state);
        } else {
            return null;
        }

        if (props.containsKey("id") || props.containsKey("gridX") || props.containsKey("gridY") || props.containsKey("currentLevel")) {
            unit.setObjectProperties(props);
        }
        return unit;
    }

    public static String getName(String key) {
        return ObjectDefinition.getProperty(key, "name");
    }

    public static boolean isResidential(String key) {
        return contains(GridObject.RESIDENTIAL, key);
    }

    public static boolean isCommercial(String key) {
        return contains(GridObject.COMMERCIAL, key);
    }

    public static boolean isCommunity(String key) {
        return contains(GridObject.COMMUNITY, key);
    }

    public static boolean isDecoration(String key) {
        return contains(GridObject.DECORATION, key);
    }

    private static boolean contains(String[] list, String key) {
        for (String k : list) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    public static int getUnlockLevel(String key) {
        return F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0);
    }

    public static boolean isLocked(String key) {
        return getUnlockLevel(key) > GameState.getLevel();
    }

    /**
     * Unlocked exactly at the player's current level.
     */
    public static boolean isNew(String key) {
        return getUnlockLevel(key) == GameState.getLevel();
    }

    /**
     * Shop items are the keys of the four category lists except the port and the cruise
     * terminal; Christmas keys only at Christmas.
     */
    public static boolean isAvailableInShopMenu(String key) {
        if (key.equals(Port.KEY) || key.equals(CruiseTerminal.KEY)) {
            return false;
        }
        if (contains(GridObject.CHRISTMAS, key) && !Game.isChristmas()) {
            return false;
        }
        return isResidential(key) || isCommercial(key) || isCommunity(key) || isDecoration(key);
    }

    /**
     * True when the key has a strictMax and the built plus stored copies reach it.
     */
    public static boolean maximumFacilitiesReached(String key) {
        int strictMax = F.toInt(ObjectDefinition.getProperty(key, "strictMax"), 0);
        return strictMax > 0 && GameState.countFacilities(key) + WareHouse.countFacilities(key) >= strictMax;
    }

    /**
     * The gold price of a further copy once the maximum is reached: the gold price when the key
     * has one, else the cash price at CASH_PER_GOLD cash per gold (rounded up, at least 1).
     */
    public static long getGoldCostWhenMaximumReached(String key) {
        long gold = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0L);
        if (gold > 0) {
            return gold;
        }
        long cash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0L);
        return Math.max(1, (cash + CASH_PER_GOLD - 1) / CASH_PER_GOLD);
    }

    /**
     * Lines of text for the construction window: price, construction time, XP and, as the key
     * has them, tenants, jobs, profit and environment points; the unlock level while locked.
     */
    public static String getConstructionDetails(String key) {
        Resources res = SSActivity.instance.getResources();
        StringBuilder text = new StringBuilder();

        long cash = F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0L);
        long gold = F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0L);
        long diamonds = F.toLong(ObjectDefinition.getProperty(key, "constructionDiamonds"), 0L);
        if (gold == 0 && maximumFacilitiesReached(key)) {
            gold = getGoldCostWhenMaximumReached(key);
            cash = 0;
        }

        if (isLocked(key)) {
            line(text, res.getString(R.string.obj_details_unlock_level, String.valueOf(getUnlockLevel(key))));
        }
        if (cash > 0) {
            line(text, res.getString(R.string.obj_details_cost_cash, F.numberFormat(cash, false)));
        }
        if (gold > 0) {
            line(text, res.getString(R.string.obj_details_cost_gold, F.numberFormat(gold, false)));
        }
        if (diamonds > 0) {
            line(text, res.getString(R.string.obj_details_cost_diamonds, F.numberFormat(diamonds, false)));
        }
        if (cash == 0 && gold == 0 && diamonds == 0) {
            line(text, res.getString(R.string.obj_details_cost_free));
        }

        long time = F.toLong(ObjectDefinition.getProperty(key, "constructionTime"), 0L);
        line(text, res.getString(R.string.obj_details_time, time > 0 ? F.timeFormat(time) : res.getString(R.string.obj_details_time_instant)));

        long xp = F.toLong(ObjectDefinition.getProperty(key, "constructionXP"), 0L);
        if (xp > 0) {
            line(text, res.getString(R.string.obj_details_xp, F.numberFormat(xp, false)));
        }

        int tenants = F.toInt(ObjectDefinition.getProperty(key, "maxTenants"), 0);
        if (tenants > 0) {
            line(text, res.getString(R.string.obj_details_tenants, String.valueOf(tenants)));
        }
        int jobs = F.toInt(ObjectDefinition.getProperty(key, "jobs"), 0);
        if (jobs > 0) {
            line(text, res.getString(R.string.obj_details_jobs, String.valueOf(jobs)));
        }
        long profit = F.toLong(ObjectDefinition.getProperty(key, "profit"), 0L);
        long profitTime = F.toLong(ObjectDefinition.getProperty(key, "profitTime"), 0L);
        if (profit > 0 && profitTime > 0) {
            line(text, res.getString(R.string.obj_details_profit, F.numberFormat(profit, false), F.timeFormat(profitTime)));
        }
        long profitGold = F.toLong(ObjectDefinition.getProperty(key, "profitGold"), 0L);
        if (profitGold > 0 && profitTime > 0) {
            line(text, res.getString(R.string.obj_details_profit_gold, String.valueOf(profitGold), F.timeFormat(profitTime)));
        }
        int envPoints = F.toInt(ObjectDefinition.getProperty(key, "envPoints"), 0);
        if (envPoints != 0) {
            line(text, res.getString(R.string.obj_details_env_points, String.valueOf(envPoints)));
        }

        return text.toString();
    }

    private static void line(StringBuilder text, String line) {
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }

    /**
     * The asset path of an object's sprite. Every key has one image for all levels, frames,
     * previews and gray variants: "images/objects/<key>.png".
     */
    public static String getImageFileName(String key, Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
        return "images/objects/" + key + ".png";
    }

    public static Bitmap getPreviewBitmap(String key) {
        return ResourceManager.getBitmapUnscaled(getImageFileName(key, 1, 0, 0, true, false));
    }

    /**
     * The preview in gray tones (locked items), cached.
     */
    public static synchronized Bitmap getGrayPreviewBitmap(String key) {
        Bitmap bitmap = grayPreviews.get(key);
        if (bitmap == null) {
            bitmap = F.toGrayscale(getPreviewBitmap(key));
            grayPreviews.put(key, bitmap);
        }
        return bitmap;
    }

    public static Bitmap getAlphaBitmapUnscaled(String key, int level) {
        return ResourceManager.getAlphaBitmapUnscaled(getImageFileName(key, level, 0, 0, false, false));
    }
}
