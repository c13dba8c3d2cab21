/*
 * Extends DataCollectionManager with two SQLite-backed collections: a warehouse of stored units
 * and a table of placed orders. init opens both tables after the superclass init. While it does
 * so, it relaxes StrictMode so disk access on this thread is allowed, then restores the previous
 * policy. Order methods write raw SQL through Database.instance and then call orders.reloadData so
 * the in-memory collection matches the table. Warehouse methods go through the DataCollection's
 * own update and delete instead.
 */
package managers;

import android.content.Context;
import android.os.StrictMode;

import common.F;

import data.DataCollection;
import data.DataCollection.Record;
import data.Database;

import java.util.ArrayList;
import java.util.HashMap;

import objects.StaticUnit;

public class DataManager extends DataCollectionManager {
	
	/**
	 * Rows of the warehouse table keyed by id; assigned in init, so null until init has run.
	 */
	public DataCollection warehouse;
	/**
	 * Rows of the placedOrders table keyed by id; every order-writing method below reloads it
	 * after its SQL runs.
	 */
	public DataCollection orders;
	
	
	@Override
	public void init(Context context) {
		super.init(context);
		
		// The current policy is kept so it can be restored once both tables are open; the builder
		// starts from it and only adds the disk read and write permits.
		StrictMode.ThreadPolicy old  = StrictMode.getThreadPolicy();
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(old).permitDiskWrites().permitDiskReads().build()); 
		
		// CREATE TABLE IF NOT EXISTS lets this run on every start without failing when the table
		// already exists; the tabs and newlines only shape the SQL text.
		warehouse = DataCollection.fromSqLite("warehouse", "id", "CREATE TABLE IF NOT EXISTS warehouse\t\n" +
																		"(\t\t\t\t\t\t\t\t\t\t\n" +
																		"\t  id INTEGER PRIMARY KEY\t\t\t\n" + 
																		"\t, key TEXT\t\t\t\t\t\t\t\n" +
																		"\t, currentLevel TEXT\t\t\t\t\t\n" +
																		")" );
		
		orders  = DataCollection.fromSqLite("placedOrders", "id", "CREATE TABLE IF NOT EXISTS placedOrders\t\n" +
																		"(\t\t\t\t\t\t\t\t\t\t\n" +
																		"\t  id INTEGER PRIMARY KEY\t\t\t\n" +
																		"\t, houseId INTEGER\t\t\t\t\t\n" + 
																		"\t, commercialId INTEGER\t\t\t\t\n" +
																		"\t, currency TEXT\t\t\t\t\t\t\n" +
																		"\t, amount INTEGER\t\t\t\t\t\n" +
																		"\t, collected INTEGER\t\t\t\t\t\n" +
																		"\t, coolingDownEndStamp INTEGER\t\t\n" +
																		"\t, rewardSize INTEGER\t\t\t\t\n" +
																		")" );
		
		// Restores the policy captured before opening, so later disk access on this thread is
		// checked as before.
		StrictMode.setThreadPolicy(old);
	}
	
	/**
	 * Seeds one port object with fixed key, state, employee count and grid position through
	 * saveObject, under a fresh id from objects.
	 */
	@Override
	public void initData() {
		//this record exists always
		HashMap<String, String> port = new HashMap<String, String>();
		port.put("key", "port");
		port.put("state", "3");
		port.put("currentEmployees", "2");
		port.put("gridX", "10");
		port.put("gridY", "4");
		
		saveObject(String.valueOf(objects.getNewId()), port);
	}

	
	
	public Record getOrderById(int orderId)	{
		return orders.getRecordById(String.valueOf(orderId));
	}
	
	public ArrayList<Record> getOrders(){
		return orders.getAllRecords();
	}
	
	/**
	 * Returns the new order's id, taken from orders before the insert. commercialId, collected and
	 * coolingDownEndStamp are left out of the INSERT, and the CREATE statement gives no defaults,
	 * so they start as NULL.
	 */
	public int addOrder(int houseId, String currency, int amount, int rewardSize)	 {
		int id = orders.getNewId();
		// quotes are doubled so the value stays inside its SQL string literal
		String query = "INSERT into placedOrders (id, houseId, currency, amount, rewardSize) values ("+id+", "+houseId+", '"+String.valueOf(currency).replace("'", "''")+"', "+amount+", "+rewardSize+")";
		Database.instance.exec(query);
		// Reloading after exec lets getOrderById and getOrders see the new row.
		orders.reloadData();
		return id;
	}
	
	/**
	 * Adds amountCollected to the stored collected count by reading the current value, summing in
	 * Java and writing the total; for example, stored 3 plus amountCollected 2 writes collected =
	 * 5.
	 */
	public void updateOrder(int orderId, int amountCollected){
		int collected = F.toInt(orders.getRecordById(String.valueOf(orderId)).getValue("collected"), 0);
		
		collected += amountCollected;
		
		String query = "UPDATE placedOrders set collected = "+collected+" where id = "+ orderId;
		Database.instance.exec(query);
		orders.reloadData();
		
	}
	
	/**
	 * Links an order to a commercial id and leaves every other column unchanged.
	 */
	public void setCommercial(int orderId, int commercialId){
		String query = "UPDATE placedOrders set commercialId = "+commercialId+" where id = "+ orderId;
		Database.instance.exec(query);
		orders.reloadData();
		
	}
	
	/**
	 * Replaces an order's request with a new house, currency, amount and reward. It also zeroes
	 * collected and coolingDownEndStamp, so progress and any cooldown from the previous request
	 * are dropped.
	 */
	public void updateOrder(int houseId, int orderId, String currency, int amountRequested, int rewardSize){
		String query = "UPDATE placedOrders set houseId = "+ houseId +", currency = '"+ String.valueOf(currency).replace("'", "''") +"', amount = " 
									+ amountRequested + ", rewardSize = " + rewardSize + ", collected = 0, coolingDownEndStamp = 0 where id = "+ orderId;
		Database.instance.exec(query);
		orders.reloadData();
	}
	
	public void removeOrder(int orderId)	{
		String query = "DELETE from placedOrders where id = "+orderId;
		Database.instance.exec(query);
		orders.reloadData();
	}
	
	
	/**
	 * Clears currency, amount and collected, and stores the value F.getYYYYMMDDHHSS returns for
	 * the given seconds as coolingDownEndStamp, written unquoted into an INTEGER column.
	 */
	public void coolDownOrder(int orderId, int coolingDownDurationSeconds) {
		String query = "UPDATE placedOrders set currency = '', amount = 0, collected = 0, coolingDownEndStamp = "+F.getYYYYMMDDHHSS(coolingDownDurationSeconds)+" where id = " + orderId;
		Database.instance.exec(query);
		orders.reloadData();
		
	}
	
	/**
	 * Same reset as coolDownOrder, but the stamp is set to 0, the value updateOrder also writes
	 * when it resets an order.
	 */
	public void coolDownUpspeed(int orderId) {
		String query = "UPDATE placedOrders set currency = '', amount = 0, collected = 0, coolingDownEndStamp = 0 where id = " + orderId;
		Database.instance.exec(query);
		orders.reloadData();
	}
	
	/**
	 * Stores a unit's key and current upgrade level as a new warehouse row under
	 * warehouse.getNewId(), written through warehouse.update rather than raw SQL.
	 */
	public void putInWarehouse(StaticUnit object){
		Record record = new Record();
		record.setId("id", String.valueOf(warehouse.getNewId()));
		record.setValue("key", object.getKey());
		record.setValue("currentLevel", String.valueOf(object.getCurrentUpgradeLevel()));
		warehouse.update(record);
	}
	
	public void removeFromWarehouse(int warehouseId){
		warehouse.delete(String.valueOf(warehouseId));
	}

	/**
	 * Clears the superclass data and then the warehouse; the orders collection is not truncated
	 * here.
	 */
	@Override
	public void truncateAllData() {
		super.truncateAllData();
		warehouse.truncateData();
	}
	
	
	
	
}
