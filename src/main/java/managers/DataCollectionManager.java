/*
 * Keeps the game's saved data in SQLite-backed DataCollection tables and one read-only collection
 * of object definitions loaded from a properties file. init must run first: it stores the shared
 * Context, creates every table and sets all the collection fields, and most other methods read
 * those fields without a null check. Callers then use typed helpers for purchases, placed objects,
 * inventory items, price points, API and game-state key/value pairs, and friend messages and
 * gifts. Message and gift ids are tracked against maximum ids kept in the gamestate table, so
 * those helpers depend on the game-state accessors.
 */
package managers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.Database;

import engine.PricePoint;
import engine.SSActivity;

import interfaces.Buildable;

import items.Gift;
import items.Item;
import items.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class DataCollectionManager {
    /**
     * Static, so every instance and getContext share the last Context passed to init; it is null
     * until init has run.
     */
    private static Context      context;
    
    /**
     * Each collection is null until init assigns it, and nearly all methods below use these fields
     * directly.
     */
    protected DataCollection    objects, gamestate, purchased, apidata, itemsInInventory, itemsReceived;
    protected DataCollection    definitions, pricepoints;
    protected DataCollection    messages, gifts;

    /**
     * The gamestate property name under which init records the app version on the first run.
     */
    public static String GAME_VERSION_ON_FIRST_PLAY = "GameVersionOnFirstPlay";
    
    public static Context getContext () {
        return DataCollectionManager.context;
    }
    
    public void upgrade (SQLiteDatabase db, int oldVer, int newVer) {
    }
    
    /**
     * Creates or opens every table in a fixed order, then loads definitions, then seeds game state
     * and prunes messages and gifts; the pruning reads gamestate, so it must follow the table
     * setup.
     */
    public void init (Context activityContext) {        
        DataCollectionManager.context = activityContext;
        
        // Disk reads and writes are allowed on this thread only while the tables are set up; the
        // saved policy is put back at the end of the method.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.getThreadPolicy();
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(oldPolicy).
          permitDiskWrites().permitDiskReads().build());
        
        // Removes any table named purchases before the purchased table is created.
        Database.instance.exec("DROP TABLE IF EXISTS purchases");
        
        // Each fromSqLite call gets the table name, the column used as the record id, and a CREATE
        // TABLE IF NOT EXISTS statement, so an existing table and its rows are kept.
        purchased = DataCollection.fromSqLite("purchased", "id",
          "CREATE TABLE IF NOT EXISTS purchased\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
          "\t, sku TEXT\t\t\t\t\t\t\t\t\n" +
          "\t, orderId BLOB\t\t\t\t\t\t\t\n" +
          "\t, purchaseData BLOB\t\t\t\t\t\t\n" +
          "\t, signature BLOB\t\t\t\t\t\t\n" +
          ")");

        objects = DataCollection.fromSqLite("objects", "id",
          "CREATE TABLE IF NOT EXISTS objects\t\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
          "\t, key TEXT\t\t\t\t\t\t\t\t\n" +
          "\t, state TEXT\t\t\t\t\t\t\t\n" +
          "\t, constructionTimeStamp TEXT\t\t\t\n" +
          "\t, upgradeTimeStamp TEXT\t\t\t\t\t\n" +
          "\t, demolishTimeStamp TEXT\t\t\t\t\n" +
          "\t, profitTimeStamp TEXT\t\t\t\t\t\n" +
          "\t, currentLevel TEXT\t\t\t\t\t\t\n" +
          "\t, currentTenants TEXT\t\t\t\t\t\n" +
          "\t, currentEmployees TEXT\t\t\t\t\t\n" +
          "\t, powerConsumption TEXT\t\t\t\t\t\n" +
          "\t, blockSize TEXT\t\t\t\t\t\t\n" +
          "\t, mirrored TEXT\t\t\t\t\t\t\t\n" +
          "\t, gridX TEXT\t\t\t\t\t\t\t\n" +
          "\t, gridY TEXT\t\t\t\t\t\t\t\n" +
          ")");

        // gamestate and apidata are plain key/value tables keyed by property, read and written by
        // the get/set property methods below.
        gamestate = DataCollection.fromSqLite("gamestate", "property",
          "CREATE TABLE IF NOT EXISTS gamestate\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  property TEXT\t\t\t\t\t\t\t\n" +
          "\t, value TEXT\t\t\t\t\t\t\t\n" +
          ")");
        
        apidata = DataCollection.fromSqLite("apidata", "property",
          "CREATE TABLE IF NOT EXISTS apidata\t\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  property TEXT\t\t\t\t\t\t\t\n" +
          "\t, value TEXT\t\t\t\t\t\t\t\n" +
          ")");

        itemsInInventory = DataCollection.fromSqLite("items", "id",
          "CREATE TABLE IF NOT EXISTS items\t\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
          "\t, key TEXT\t\t\t\t\t\t\t\t\n" +
          "\t, parameters TEXT\t\t\t\t\t\t\n" +
          ")");

        itemsReceived = DataCollection.fromSqLite("items_received", "id",
          "CREATE TABLE IF NOT EXISTS items_received\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
          "\t, key TEXT\t\t\t\t\t\t\t\t\n" +
          "\t, parameters TEXT\t\t\t\t\t\t\n" +
          ")");

        // Price points are keyed by their text name rather than a numeric id, which lets
        // savePricePoints update them by name.
        pricepoints = DataCollection.fromSqLite("pricepoints", "name",
          "CREATE TABLE IF NOT EXISTS pricepoints\t\t\n" +
          "(\t\t\t\t\t\t\t\t\t\t\n" +
          "\t  name TEXT PRIMARY KEY\t\t\t\t\t\n" +
          "\t, dollar TEXT\t\t\t\t\t\t\t\n" +
          "\t, euro TEXT\t\t\t\t\t\t\t\t\n" +
          "\t, amount_cash TEXT\t\t\t\t\t\t\n" +
          "\t, amount_gold TEXT\t\t\t\t\t\t\n" +
          "\t, amount_diamonds TEXT\t\t\t\t\t\n" +
          ")");
        
        // New messages get unread = 1 from the column default, since storeMessage never sets that
        // column itself.
        messages = DataCollection.fromSqLite("messages", "id",
            "CREATE TABLE IF NOT EXISTS messages\t\t\n" +
            "(\t\t\t\t\t\t\t\t\t\t\n" +
            "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
            "\t, friend_id TEXT\t\t\t\t\t\t\n" +
            "\t, friend_name TEXT\t\t\t\t\t\t\n" +
            "\t, message TEXT\t\t\t\t\t\t\t\n" +
            "\t, unread INTEGER DEFAULT 1\t\t\t\t\n" +
            ")");
        
        gifts = DataCollection.fromSqLite("gifts", "id",
            "CREATE TABLE IF NOT EXISTS gifts\t\t\t\n" +
            "(\t\t\t\t\t\t\t\t\t\t\n" +
            "\t  id INTEGER PRIMARY KEY\t\t\t\t\n" +
            "\t, friend_id TEXT\t\t\t\t\t\t\n" +
            "\t, friend_name TEXT\t\t\t\t\t\t\n" +
            "\t, gift TEXT\t\t\t\t\t\t\t\t\n" +
            ")");

        // Definitions come from a bundled properties file rather than SQLite and are keyed by
        // their key property.
        definitions = DataCollection.fromPropertiesFile("files/objects.properties", "key");
        
        // The version is written only when no value is stored yet, so on later runs the first-play
        // version is left as it is.
        if (getGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, null) == null) {
            setGameStateProperty(GAME_VERSION_ON_FIRST_PLAY, SSActivity.getVersion());
        }
        
        // drop messages and gifts that were sent by the player's own account
        if (gamestate != null) {
            // The account id defaults to an empty string, so this lookup does not return null when
            // no id is stored.
            String fbid = SSActivity.dcm.getGameStateProperty("fb_myFacebookId", "");
            if (fbid != null) {
	            if (messages != null) {
	                for (DataCollection.Record record : messages.getAllRecords()) {
	                    // A record is removed only when its id and friend_id are both present and
	                    // friend_id matches the account id, ignoring case.
	                    if (record != null &&
	                        record.getId() != null &&
	                        record.getValue("friend_id") != null &&
	                        record.getValue("friend_id").equalsIgnoreCase(fbid)) {
	                        
	                        F.debug("delete message (" + record.getId() + ")");
	                        messages.delete(record.getId());
	                    }
	                }
	            }
	            
	            if (gifts != null) {
	                for (DataCollection.Record record : gifts.getAllRecords()) {
	                    if (record != null &&
	                        record.getId() != null &&
	                        record.getValue("friend_id") != null &&
	                        record.getValue("friend_id").equalsIgnoreCase(fbid)) {
	                        
	                        F.debug("delete gift (" + record.getId() + ")");
	                        gifts.delete(record.getId());
	                    }
	                }
	            }
            }
        }

        StrictMode.setThreadPolicy(oldPolicy);
    }
    
    public void initData () {
    }
    
    public DataCollection getApiData () {
        return this.apidata;
    }
    
    /**
     * Empties every collection returned by DataCollection.getAll, not just the fields of this
     * class.
     */
    public void truncateAllData () {
        ArrayList<DataCollection> list = DataCollection.getAll();
        if (list != null) {
            for (DataCollection dc : list) {
                dc.truncateData();
            }
        }
    }
    
    /**
     * Builds the INSERT by hand from matching column and value lists. The id and sku are always
     * included, while orderId, purchaseData and signature are added only when they are non-null,
     * so omitted ones stay NULL in the row.
     */
    public void addPurchase (String sku, String orderId, String purchaseData, String signature) {
        ArrayList<String> columns = new ArrayList<String>();
        ArrayList<String> values = new ArrayList<String>();
        
        columns.add("id");
        values.add(String.valueOf(purchased.getNewId()));
        
        columns.add("sku");
        values.add(DataCollection.toSql(sku));
        
        if (orderId != null) {
            columns.add("orderId");
            values.add(DataCollection.toSql(orderId));
        }
        
        if (purchaseData != null) {
            columns.add("purchaseData");
            values.add(DataCollection.toSql(purchaseData));
        }
        
        if (signature != null) {
            columns.add("signature");
            values.add(DataCollection.toSql(signature));
        }
        
        // F.toString joins each list with commas. For example, with a null orderId the statement
        // lists the columns id, sku, purchaseData and signature.
        String sql = "INSERT INTO purchased (" + F.toString(columns, ",") + ") VALUES (" +
          F.toString(values, ",") + ")";
        
        Database.instance.exec(sql);
        
        // The row is written with raw SQL instead of through purchased, so the collection is
        // refreshed here before it is printed and read again.
        purchased.collectCache();
        purchased.print();
    }
    
    public ArrayList<DataCollection.Record> getPurchases () {
        return (purchased == null ? null : purchased.getAllRecords());
    }
    
    /**
     * A null id is ignored. Any other id is passed to purchased.delete.
     */
    public void removePurchase (String id) {
        if (id != null) {
            purchased.delete(id);
        }
    }
    
    public void clearPurchases () {
        if (purchased != null) {
            purchased.truncateData();
        }
    }
    
    public int getObjectCount () {
        ArrayList<DataCollection.Record> list = objects.getAllRecords();
        int total = list.size();
        list.clear();
        
        return total;
    }
    
    /**
     * Record ids are stored as strings, so the int id is converted before the lookup.
     */
    public boolean objectWithIdExists (int id) {
        return objects.recordWithIdExists(String.valueOf(id));
    }
    
    public ArrayList<DataCollection.Record> getObjects () {
        return this.objects.getAllRecords();
    }
    
    /**
     * Counts placed objects whose key column equals the given definition key.
     */
    public int objectCount (String key) {
        ArrayList<DataCollection.Record> list = objects.getAllRecordsWherePropertyIsValue("key", key);
        int total = list.size();
        list.clear();
        
        return total;
    }

    /**
     * Each row becomes an Item built from its id, key and parameters text. Integer.valueOf throws
     * NumberFormatException if a stored id is not numeric.
     */
    public ArrayList<Item> getItemsInInventory () {
        ArrayList<Item> result = new ArrayList<Item>();
        ArrayList<DataCollection.Record> list = itemsInInventory.getAllRecords();
        for (DataCollection.Record record : list) {
            result.add(Item.get(Integer.valueOf(record.getId()), record.getValue("key"), record.getValue("parameters")));
        }
        
        list.clear();
        
        return result;
    }
    
    public ArrayList<Item> getItemsReceived () {
        ArrayList<Item> result = new ArrayList<Item>();
        ArrayList<DataCollection.Record> list = itemsReceived.getAllRecords();
        for (DataCollection.Record record : list) {
            result.add(Item.get(Integer.valueOf(record.getId()), record.getValue("key"), record.getValue("parameters")));
        }
        
        list.clear();
        
        return result;
    }
    
    /**
     * Allocates a new id from the inventory table only when the item has none. The item object
     * itself is not given that id, so the caller gets it only through the return value.
     */
    public Integer saveItem (Item item) {
        DataCollection.Record record = new DataCollection.Record();
        Integer id = item.getId();
        if (id == null) {
            id = itemsInInventory.getNewId();
        }
        record.setId("id", String.valueOf(id));
        record.setValue("key", item.getKey());
        record.setValue("parameters", item.getParametersAsString());
        itemsInInventory.update(record);
        
        return id;
    }
    
    /**
     * Uses the same id rule as saveItem but writes to items_received and returns nothing, so a
     * newly allocated id is not passed back.
     */
    public void saveItemReceived (Item item) {
        DataCollection.Record record = new DataCollection.Record();
        Integer id = item.getId();
        if (id == null) {
            id = itemsReceived.getNewId();
        }
        record.setId("id", String.valueOf(id));
        record.setValue("key", item.getKey());
        record.setValue("parameters", item.getParametersAsString());
        itemsReceived.update(record);
    }
    
    /**
     * Items without an id have no row yet, so there is nothing to delete.
     */
    public void removeItem (Item item) {
        if (item.getId() != null) {
            itemsInInventory.delete(String.valueOf(item.getId()));
        }
    }
    
    /**
     * The properties map becomes the column values of the object row with this id; nothing is
     * written if init has not set objects.
     */
    public void saveObject (String id, HashMap<String, String> properties) {
        if (objects != null) {
            DataCollection.Record record = new DataCollection.Record(id, properties);
            objects.update(record);
        }
    }
    
    /**
     * Same as the string-id overload, but the row id comes from the buildable's own id.
     */
    public void saveObject (Buildable unit, HashMap<String, String> properties) {
        if (objects != null) {
            DataCollection.Record record = new DataCollection.Record(String.valueOf(unit.getId()), properties);
            objects.update(record);
        }
    }
    
    public void removeObject (Buildable unit) {
        if (objects != null && unit.getId() != null) {
            objects.delete(String.valueOf(unit.getId()));
        }
    }
    
    /**
     * For a null id the caller gets an empty map. Otherwise it gets whatever the objects
     * collection holds for that id.
     */
    public HashMap<String, String> getObjectProperties (Integer id) {
        HashMap<String, String> props = new HashMap<String, String>();
        if (id != null) {
            props = objects.getDataById(String.valueOf(id));
        }
        
        return props;
    }
    
    /**
     * Price point names are the values of keys ending in .name, and each name then prefixes its
     * own fields. For example, with p1.name=small the record is filled from small.dollar,
     * small.euro, small.cash_value, small.gold_value and small.diamonds_value.
     */
    public void savePricePoints (Properties props) {
        ArrayList<String> pricePoints = new ArrayList<String>();
        for (Object key : props.keySet()) {
            if (((String) key).endsWith(".name")){
                pricePoints.add(props.getProperty((String) key));
            }
        }
        
        // If no .name keys are found, the method returns before truncating, so the existing price
        // points are kept.
        if (pricePoints == null || pricePoints.size() == 0) {
            return;
        }
        
        // The table is emptied first, so after this loop only the price points named in props
        // remain.
        pricepoints.truncateData();
        for (String name : pricePoints) {
            DataCollection.Record record = new DataCollection.Record();
            record.setId("name", name);
            record.setValue("dollar", props.getProperty(name + ".dollar"));
            record.setValue("euro", props.getProperty(name + ".euro"));
            record.setValue("amount_cash", props.getProperty(name + ".cash_value"));
            record.setValue("amount_gold", props.getProperty(name + ".gold_value"));
            record.setValue("amount_diamonds", props.getProperty(name + ".diamonds_value"));
            
            pricepoints.update(name, record);
        }
            
        pricePoints.clear();
    }
    
    /**
     * Amounts that are missing or not numeric become 0 through F.toInt, while the dollar and euro
     * prices are passed through as raw text.
     */
    public ArrayList<PricePoint> getPricePoints () {
        ArrayList<PricePoint> result = new ArrayList<PricePoint>();
        ArrayList<DataCollection.Record> list = pricepoints.getAllRecords();
        for (DataCollection.Record record : list) {
            PricePoint pp = new PricePoint();
            
            pp.name = record.getId();
            pp.cashAmount = F.toInt(record.getValue("amount_cash"), 0);
            pp.goldAmount = F.toInt(record.getValue("amount_gold"), 0);
            pp.diamondsAmount = F.toInt(record.getValue("amount_diamonds"), 0);
            
            pp.dollarPrice = record.getValue("dollar");
            pp.euroPrice = record.getValue("euro");
            result.add(pp);
        }
        
        list.clear();
        
        return result;
    }
    
    /**
     * Returns the key of each definition whose given property is non-empty.
     */
    public ArrayList<String> getKeysWithProperty (String propertyKey) {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<DataCollection.Record> list = definitions.getAllRecordsWherePropertyIsNotEmpty(propertyKey);
        for (DataCollection.Record record : list) {
            keys.add(record.getValue("key"));
        }
        
        list.clear();
        
        return keys;
    }
    
    /**
     * Returns the key of each definition whose given property equals value.
     */
    public ArrayList<String> getKeysWithPropertyAndValue (String propertyKey, String value) {
        ArrayList<String> keys = new ArrayList<String>();
        ArrayList<DataCollection.Record> list = definitions.getAllRecordsWherePropertyIsValue(propertyKey, value);
        for (DataCollection.Record record : list) {
            keys.add(record.getValue("key"));
        }
        
        list.clear();
        
        return keys;
    }
    
    public int getNewIdForNewObject () {
        return objects.getNewId();
    }

    /**
     * Uses an empty string as the default when the definition or the property is missing.
     */
    public String getObjectProperty (String key, String propertyKey) {
        return getObjectProperty(key, propertyKey, "");
    }
    
    /**
     * The default is kept unless both collections are set, a definition exists for key, and it has
     * a non-null value for propertyKey.
     */
    public String getObjectProperty (String key, String propertyKey, String defaultResult) {
        String result = defaultResult;
        if (apidata != null && definitions != null) {
            HashMap<String, String> data = definitions.getDataById(key);
            if (data != null) {
                String fromData = data.get(propertyKey);
                if (fromData != null) {
                    result = fromData;
                }
            }
        }
        
        return result;
    }

    /**
     * Writes one key/value row into apidata, keyed by property.
     */
    public void setApiProperty (String key, String value) {
        DataCollection.Record record = new DataCollection.Record();
        
        record.setId("property", key);
        record.setValue("value", value);
        
        apidata.update(record);
    }

    /**
     * Replaces all API properties. The table is emptied, every entry whose value does not contain
     * the text entry corrupt is written, and then the caller's Properties object is cleared.
     */
    public void saveApiProperties (Properties properties) {
        if (properties != null) {
            apidata.truncateData();
            
            for (Map.Entry<Object, Object> entry : properties.entrySet()) {
                if (!entry.getValue().toString().contains("entry corrupt")) {
                    setApiProperty(entry.getKey().toString(), entry.getValue().toString());
                }
            }

            properties.clear();
        }
    }
    
    public String getApiProperty (String key) {
        return getApiProperty(key, null);
    }

    /**
     * When the key has no row, defaultResult is returned. When the row exists, its value column is
     * returned even if it is null.
     */
    public String getApiProperty (String key, String defaultResult) {
        if (apidata == null) {
            return null;
        }
        
        String result;
        
        HashMap<String, String> data = apidata.getDataById(key);
        if (data != null) {
            result = data.get("value");
        } else {
            result = defaultResult;
        }
        
        return result;
    }

    /**
     * Integer and Long values are stored as text through String.valueOf, so a null argument is
     * stored as the string null.
     */
    public void setGameStateProperty(String key, Integer value) {
        setGameStateProperty(key, String.valueOf(value));
    }

    public void setGameStateProperty(String key, Long value) {
        setGameStateProperty(key, String.valueOf(value));
    }
    
    /**
     * Nothing is written if init has not set gamestate yet.
     */
    public void setGameStateProperty(String key, String value) {
        if (gamestate != null) {
            DataCollection.Record record = new DataCollection.Record();
            
            record.setId("property", key);
            record.setValue("value", value);
            
            gamestate.update(record);
        }
    }
    
    /**
     * A missing key becomes an empty string, and splitting that gives a list with one empty
     * element. The delimiter is a regular expression, so "a,b" split on "," gives [a, b].
     */
    public ArrayList<String> getGameStatePropertyAsArrayList (String key, String delimiter) {
        String value = getGameStateProperty(key, "");
        return F.toArrayList(value.split(delimiter));
    }
    
    public String getGameStateProperty(String key) {
        return getGameStateProperty(key, null);
    }

    /**
     * Falls back to defaultResult when gamestate is unset, when the key has no row, or when the
     * stored value is null.
     */
    public String getGameStateProperty (String key, String defaultResult) {
        if (gamestate != null) {
            String result = null;
            
            HashMap<String, String> data = gamestate.getDataById(key);
            if (data != null && data.get("value") != null) {
                result = data.get("value");
            }
            
            if (result == null) {
                result = defaultResult;
            }
            
            return result;
        }
        
        return defaultResult;
    }

    /**
     * The raw UPDATE bypasses the messages collection, so it has to be reloaded afterwards or it
     * would still show the messages as unread.
     */
    public void setMessagesRead () {
        Database.instance.exec("UPDATE messages SET unread = 0");
        messages.reloadData();
    }

    /**
     * Builds Message objects, newest first, for senders that FacebookManager does not report as
     * blocked. Every distinct sender, including blocked ones, is then passed once to
     * ApiManager.checkIfFriendExists after the loop.
     */
    public ArrayList<Message> getFriendMessages () {
        ArrayList<Message> result = new ArrayList<Message>();
        if (messages != null) {
            ArrayList<String> fbids = new ArrayList<String>();
            ArrayList<DataCollection.Record> list = messages.getAllRecords();
            
            // newest (highest id) first
            Comparator<DataCollection.Record> comparator = new Comparator<DataCollection.Record>() {
                @Override
                        public int compare(DataCollection.Record arg0, DataCollection.Record arg1) {
                    // Ids are compared as longs, and an id that does not parse counts as 0. For
                    // example, ids 3, 10 and 7 are ordered 10, 7, 3.
                    return (F.toLong(arg0.getId(), 0) > F.toLong(arg1.getId(), 0) ? -1 :
                      (F.toLong(arg0.getId(), 0) < F.toLong(arg1.getId(), 0) ? 1 : 0));
                }
            };
            Collections.sort(list, comparator);
            
            for (DataCollection.Record record : list) {
                if (!FacebookManager.isBlocked(record.getValue("friend_id"))) {
                    result.add(Message.get(
                      Long.valueOf(record.getId()),
                      record.getValue("friend_id"),
                      record.getValue("friend_name"),
                      record.getValue("message"),
                      F.toInt(record.getValue("unread"), 0) == 1));
                }
                
                if (!fbids.contains(record.getValue("friend_id"))) {
                    fbids.add(record.getValue("friend_id"));
                }
            }
            
            list.clear();
            
            for (String fbid : fbids) {
                ApiManager.checkIfFriendExists(fbid);
            }
        }
        
        return result;
    }

    public void removeFriendMessage (Long id) {
        messages.delete(String.valueOf(id));
    }
    
    /**
     * Accepts a pushed message only if its id is greater than the stored max_message_id. An id
     * that does not parse becomes 0, so it is rejected whenever the stored max is 0 or more.
     * Returns true when the message was stored.
     */
    public boolean storeMessage (Bundle fcm) {
        long maxId = F.toLong(getGameStateProperty("max_message_id"), 0L);
        long id = F.toLong(fcm.getString("id"), 0);
        if (id > maxId) {
        	// The new maximum is saved before the insert. For example, with a stored max of 5 and
        	// an incoming id of 8, max_message_id becomes 8 and the row is first inserted as 8.
        	setGameStateProperty("max_message_id", id);
        	F.debug("adding message with id " + id);

            DataCollection.Record record = new DataCollection.Record();
            record.setId("id", fcm.getString("id"));
            record.setValue("friend_id", fcm.getString("fbid"));
            record.setValue("friend_name", fcm.getString("name"));
            record.setValue("message", fcm.getString("message"));
            messages.update(record);
            
            ArrayList<DataCollection.Record> list = messages.getAllRecords();
            Collections.sort(list, new Comparator<DataCollection.Record>() {
                public int compare(DataCollection.Record arg0,
                                   DataCollection.Record arg1) {
                    return (F.toInt(arg0.getId(), 0) > F.toInt(arg1.getId(), 0) ? -1 : (F.toInt(
                      arg0.getId(), 0) < F.toInt(arg1.getId(), 0) ? 1 : 0));
                }
            });
            
            // renumber the stored messages downwards starting at the previous max id
            for (DataCollection.Record msgRec : list) {
                messages.delete(msgRec.getId());
                
                msgRec.setId("id", String.valueOf(maxId));
                messages.update(msgRec);
                
                maxId--;
            }
            
            return true;
        }
        
        F.debug("Already have message " + fcm);
        return false;
    }

    public void reloadMessages () {
        messages.reloadData();
    }

    /**
     * Counts only messages from senders that are not blocked, and through getFriendMessages it
     * also triggers the friend-existence checks.
     */
    public long countAllMessages () {
        ArrayList<Message> list = getFriendMessages();
        int total = list.size();
        list.clear();
        
        return total;
    }
    
    /**
     * Counts unread messages among those getFriendMessages returns, so messages from blocked
     * senders are left out.
     */
    public long countUnreadMessages () {
        ArrayList<Message> list = getFriendMessages();
        if (list == null) {
            return 0;
        }
        
        int result = 0;
        for (Message m : list) {
            if (m.unread) {
                result++;
            }
        }
        
        list.clear();
        
        return result;
    }
    
    /**
     * Changes a single message through the collection. An id with no matching record is ignored.
     */
    public void setMessageRead (Long id) {
        DataCollection.Record record = messages.getRecordById(String.valueOf(id));
        if (record != null) {
            record.setValue("unread", "0");
            messages.update(record);
        }
    }

    /**
     * Works like getFriendMessages but keeps the order returned by getAllRecords, since gifts are
     * not sorted here.
     */
    public ArrayList<Gift> getFriendGifts () {
        ArrayList<Gift> result = new ArrayList<Gift>();
        if (gifts != null) {
            ArrayList<String> fbids = new ArrayList<String>();
            ArrayList<DataCollection.Record> list = gifts.getAllRecords();
            for (DataCollection.Record record : list) {
                if (!FacebookManager.isBlocked(record.getValue("friend_id"))) {
                    result.add(Gift.get(
                      Long.valueOf(record.getId()),
                      record.getValue("friend_id"),
                      record.getValue("friend_name"),
                      record.getValue("gift")));
                }
                
                if (!fbids.contains(record.getValue("friend_id"))) {
                    fbids.add(record.getValue("friend_id"));
                }
            }
            
            list.clear();
            
            for (String fbid : fbids) {
                ApiManager.checkIfFriendExists(fbid);
            }
        }
        
        return result;
    }

    public void reloadGifts () {
        gifts.reloadData();
    }
    
    public void removeFriendGift (Long id) {
        gifts.delete(String.valueOf(id));
    }
    
    /**
     * Uses the same scheme as storeMessage, with max_gift_id as the maximum: only ids above it are
     * stored, the maximum is updated first, and the stored gifts are then renumbered.
     */
    public boolean storeGift (Bundle fcm) {
        long maxId = F.toLong(getGameStateProperty("max_gift_id"), 0L);
        long id = F.toLong(fcm.getString("id"), 0);
        if (id > maxId) {
        	setGameStateProperty("max_gift_id", id);
        	F.debug("adding gift with id " + id);
            
            DataCollection.Record record = new DataCollection.Record();
            record.setId("id", fcm.getString("id"));
            record.setValue("friend_id", fcm.getString("fbid"));
            record.setValue("friend_name", fcm.getString("name"));
            record.setValue("gift", fcm.getString("gift"));
            gifts.update(record);
            
            ArrayList<DataCollection.Record> list = gifts.getAllRecords();
            Collections.sort(list, new Comparator<DataCollection.Record>() {
                @Override
		        public int compare(DataCollection.Record arg0,
                                   DataCollection.Record arg1) {
                    return (F.toInt(arg0.getId(), 0) > F.toInt(arg1.getId(), 0) ? -1 : (F.toInt(
                      arg0.getId(), 0) < F.toInt(arg1.getId(), 0) ? 1 : 0));
                }
            });
            
            // renumber the stored gifts downwards starting at the previous max id
            for (DataCollection.Record giftRec : list) {
                gifts.delete(giftRec.getId());
                
                giftRec.setId("id", String.valueOf(maxId));
                gifts.update(giftRec);
                
                maxId--;
            }
            
            return true;
        }
        
        F.debug("Already have gift " + fcm);
        return false;
    }

    /**
     * Counts gifts from senders that are not blocked, and through getFriendGifts it also runs the
     * friend-existence checks.
     */
    public long countGifts () {
        ArrayList<Gift> list = getFriendGifts();
        if (list == null) {
            return 0;
        }
        
        int result = list.size();
        list.clear();
        
        return result;
    }
}
