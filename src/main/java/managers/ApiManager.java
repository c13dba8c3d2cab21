package managers;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;

import common.F;

import data.DataCollection;

import engine.GameActivity;
import engine.SSActivity;

import game.GameState;

import gui.SaleNotification;

import interfaces.Buildable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import objects.StaticUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static client of the game server at the URL of the string resource "api_server_url". Requests
 * are form posts (or GETs), answers are JSON. Calls are synchronous on the calling thread with
 * short timeouts; a failure is logged and answered as false or empty. Settings fetched by check()
 * are kept in the apidata table, where the sale flags are read.
 */
public class ApiManager {
    private static final String TAG = "ApiManager";
    private static final String DEFAULT_URL = "http://127.0.0.1:8765/";
    private static final int TIMEOUT_MS = 2000;

    /** Friend ids already asked about by checkIfFriendExists in this process. */
    private static final Set<String> checkedFriends = new HashSet<String>();

    /**
     * Fetches the settings for this player into apidata (price points, "<n>.name" and
     * "<name>.<field>", also into pricepoints), then lets the sale notification check again.
     */
    public static void check(game.Game game) {
        JSONObject settings = get("settings?user=" + encode(GameState.getUserKey()));
        if (settings == null) {
            return;
        }
        Properties properties = new Properties();
        Iterator<String> keys = settings.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            properties.setProperty(key, settings.optString(key, ""));
        }
        SSActivity.dcm.savePricePoints(properties);
        SSActivity.dcm.saveApiProperties(properties);
        SaleNotification.recheck();
    }

    public static boolean isCashSale() {
        return flag("cash_sale");
    }

    public static boolean isGoldSale() {
        return flag("gold_sale");
    }

    public static boolean isExpansionSale() {
        return flag("expansion_sale");
    }

    public static boolean isOfferwallSale() {
        return flag("offerwall_sale");
    }

    public static boolean isPrivateSale() {
        return flag("private_sale");
    }

    public static boolean isPayingUser() {
        return flag("paying_user");
    }

    public static boolean disableAds() {
        return flag("disable_ads");
    }

    /**
     * True when the key is in the comma-separated setting "items_on_sale".
     */
    public static boolean isItemOnSale(String key) {
        if (SSActivity.dcm == null || key == null) {
            return false;
        }
        String items = SSActivity.dcm.getApiProperty("items_on_sale", "");
        if (items == null) {
            return false;
        }
        for (String item : items.split(",")) {
            if (item.trim().equalsIgnoreCase(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stored setting reads as set when it is "1" or "true".
     */
    private static boolean flag(String name) {
        if (SSActivity.dcm == null) {
            return false;
        }
        String value = SSActivity.dcm.getApiProperty(name, "0");
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
    }

    public static boolean sendGift(Activity activity, String friendId, String myFbId, String myName, String gift) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("to", friendId);
        form.put("from", myFbId);
        form.put("name", myName);
        form.put("gift", gift);
        return ok(post("gift", form));
    }

    /**
     * An empty message is not sent (false).
     */
    public static boolean sendMessage(SSActivity activity, String friendId, String myFbId, String myName, String message) {
        if (message == null || message.trim().length() == 0) {
            return false;
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("to", friendId);
        form.put("from", myFbId);
        form.put("name", myName);
        form.put("message", message);
        return ok(post("message", form));
    }

    /**
     * The levels of the friends that play, by Facebook id; empty when the server can't be
     * reached.
     */
    public static Map<String, Integer> checkFriends(SSActivity activity, String myFbId, List<String> friendIds) {
        Map<String, Integer> result = new HashMap<String, Integer>();
        StringBuilder ids = new StringBuilder();
        for (String id : friendIds) {
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("fbid", myFbId);
        form.put("friends", ids.toString());
        JSONObject answer = post("friends", form);
        JSONObject levels = answer == null ? null : answer.optJSONObject("levels");
        if (levels != null) {
            Iterator<String> keys = levels.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                result.put(id, levels.optInt(id));
            }
        }
        return result;
    }

    /**
     * Registers this player's Facebook id (with name and level) so friends can find them.
     */
    public static void setFacebookId(SSActivity activity, String fbid) {
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("user", GameState.getUserKey());
        form.put("fbid", fbid);
        form.put("name", FacebookManager.getFacebookName());
        form.put("level", String.valueOf(GameState.getLevel()));
        post("player", form);
    }

    /**
     * Posts the game state and the placed objects when the city changed since the last save.
     */
    public static void saveGameToServer(GameActivity activity) {
        interfaces.Game game = SSActivity.game;
        if (game == null || !game.islandChangedSinceLastSave()) {
            return;
        }
        try {
            JSONObject state = new JSONObject();
            state.put("gamestate", new JSONObject(game.getGameStateAsHashMap()));
            JSONArray objects = new JSONArray();
            for (Buildable unit : GameState.getUnits()) {
                if (unit instanceof StaticUnit) {
                    objects.put(new JSONObject(((StaticUnit) unit).getObjectProperties()));
                }
            }
            state.put("objects", objects);

            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("user", GameState.getUserKey());
            form.put("fbid", FacebookManager.getFacebookId());
            form.put("level", String.valueOf(GameState.getLevel()));
            form.put("state", state.toString());
            if (ok(post("save", form))) {
                game.islandSaved();
            }
        } catch (Exception e) {
            F.debug(TAG, "saveGameToServer: " + e);
        }
    }

    /**
     * Posts every pending row of the purchased table; rows the server accepts are removed.
     */
    public static void sendPurchaseSuccessToServer(Context context) {
        if (SSActivity.dcm == null) {
            return;
        }
        ArrayList<DataCollection.Record> purchases = SSActivity.dcm.getPurchases();
        if (purchases == null) {
            return;
        }
        for (DataCollection.Record record : purchases) {
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("user", GameState.getUserKey());
            form.put("id", record.getId());
            form.put("sku", record.getValue("sku"));
            form.put("orderId", record.getValue("orderId"));
            form.put("purchaseData", record.getValue("purchaseData"));
            form.put("signature", record.getValue("signature"));
            if (ok(post("purchase", form))) {
                SSActivity.dcm.removePurchase(record.getId());
            }
        }
    }

    /**
     * A sender not yet among the known friends is asked about once per process; if the server
     * knows the player, their level is added to the friends' level map.
     */
    public static void checkIfFriendExists(String fbid) {
        FacebookManager fb = FacebookManager.instance;
        if (fbid == null || fb == null || fb.levelMap.containsKey(fbid) || checkedFriends.contains(fbid)) {
            return;
        }
        checkedFriends.add(fbid);
        JSONObject answer = get("player?fbid=" + encode(fbid));
        if (answer != null && answer.optBoolean("exists")) {
            fb.levelMap.put(fbid, answer.optInt("level"));
            saveLevelMap(fb.levelMap);
        }
    }

    /**
     * Asks the server again for the levels of all known friends and forgets which senders were
     * checked.
     */
    public static void forceFriendUpdate() {
        checkedFriends.clear();
        FacebookManager fb = FacebookManager.instance;
        if (fb == null) {
            return;
        }
        List<String> ids = new ArrayList<String>(fb.levelMap.keySet());
        if (FacebookManager.getFriends() != null) {
            for (FacebookManager.Friend friend : FacebookManager.getFriends()) {
                if (!ids.contains(friend.id)) {
                    ids.add(friend.id);
                }
            }
        }
        Map<String, String> form = new LinkedHashMap<String, String>();
        form.put("fbid", FacebookManager.getFacebookId());
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        form.put("friends", sb.toString());
        JSONObject answer = post("friends", form);
        JSONObject levels = answer == null ? null : answer.optJSONObject("levels");
        if (levels != null) {
            Map<String, Integer> levelMap = new HashMap<String, Integer>();
            Iterator<String> keys = levels.keys();
            while (keys.hasNext()) {
                String id = keys.next();
                levelMap.put(id, levels.optInt(id));
            }
            fb.levelMap = levelMap;
            saveLevelMap(levelMap);
        }
    }

    /**
     * Same "id=level,id=level" cache FacebookManager reads in init().
     */
    private static void saveLevelMap(Map<String, Integer> levelMap) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Integer> entry : levelMap.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        SSActivity.dcm.setGameStateProperty(FacebookManager.PROPERTY_LEVEL_MAP, sb.toString());
    }

    /**
     * The string resource "TAPJOY_CURRENCY_ID"; blank means no Tapjoy offerwall.
     */
    public static String getTapjoyCurrencyId(SSActivity activity) {
        return resourceString(activity, "TAPJOY_CURRENCY_ID");
    }

    // ---------------------------------------------------------------------------------------
    // HTTP

    private static boolean ok(JSONObject answer) {
        return answer != null && answer.optBoolean("ok");
    }

    private static JSONObject get(String path) {
        return request(path, null);
    }

    private static JSONObject post(String path, Map<String, String> form) {
        return request(path, form);
    }

    /**
     * GET when form is null, else a form POST. Network access is allowed on the calling thread
     * for the call, like DataCollectionManager.init does for disk access.
     */
    private static JSONObject request(String path, Map<String, String> form) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).permitNetwork().build());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (form != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : form.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                }
                byte[] bytes = body.toString().getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                F.debug(TAG, path + ": HTTP " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.write(chunk, 0, n);
            }
            in.close();
            return new JSONObject(buffer.toString("UTF-8"));
        } catch (Exception e) {
            F.debug(TAG, path + ": " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    private static String getServerUrl() {
        String url = SSActivity.instance != null
                ? SSActivity.string("api_server_url")
                : resourceString(DataCollectionManager.getContext(), "api_server_url");
        if (url == null || url.trim().length() == 0) {
            url = DEFAULT_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * A string resource by name, "" when missing (also usable before the activity exists, e.g.
     * from an alarm).
     */
    private static String resourceString(Context context, String name) {
        if (context == null) {
            return "";
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
