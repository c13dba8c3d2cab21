/*
 * Manages orders, each asking one finished residential house for a random amount of one currency,
 * with state persisted as DataManager records keyed by order id. init reloads up to maxOrders
 * records. update removes orders that have no house or repeat a house, resets the first empty
 * order, and opens an order at a new house while slots remain. Deliveries from commercial
 * buildings raise the collected amount; once it is reached, collectReward removes the order and
 * forwards its reward size to RewardManager. A shared Alert timer holds update and reset back
 * until it expires. Each Order caches its record and must call collectData after every DataManager
 * write.
 */
package managers;

import android.os.Handler;
import android.view.MotionEvent;

import common.Alert;
import common.F;
import common.Point;

import data.DataCollection;

import definitions.ObjectDefinition;

import engine.Engine;
import engine.SSActivity;

import game.Game;
import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.Collections;

import objects.Commercial;
import objects.GridObject;
import objects.Residential;

public class OrderManager{

   /**
    * Reward sizes, chosen by getRandomRewardSize and appended to the reward key in
    * RewardManager.orderGiftCollected.
    */
   public static final int SMALL = 1;
   public static final int MEDIUM = 2;
   public static final int LARGE = 3;

   /**
    * In-memory orders; after update, at most one per house.
    */
   private static ArrayList<Order> orders = new ArrayList<Order>();
   private static boolean isInitiated = false;

   /**
    * House offered for buying an extra order slot; update keeps only a house in state 3.
    */
   private static Residential suggestedNewOrderHouse;
   /**
    * Shared throttle: while set and unexpired, update does nothing and reset leaves orders
    * unchanged.
    */
   private static Alert timer;

   /**
    * Orders start at this level; at exactly this level a reset asks for minproduction.
    */
   public static final int MIN_LEVEL = 12;

   /**
    * Number of data keys with a currency property; a house is suggested only while maxOrders is
    * below it.
    */
   private static int totalCurrenciesAmount = 1;
   /**
    * Order slot limit, read from the game state property "maxOrders" with a default of 1.
    */
   private static int maxOrders = 1;

   /**
    * Runs at each start of the game. Stored orders beyond maxOrders (default 1) are deleted from
    * storage, and records with an id of 0 or less are skipped.
    */
   public static void init(){
      if (!isInitiated){
         isInitiated = true;
      }else{
         // A restart or a new game in the same process: the orders are read again and linked to
         // the new city's houses at once.
         orders.clear();
         suggestedNewOrderHouse = null;
         timer = null;
      }

      totalCurrenciesAmount = Game.dcm.getKeysWithProperty("currency").size();

      maxOrders = F.toInt(Game.dcm.getGameStateProperty("maxOrders"), 1);

      ArrayList<DataCollection.Record> records = ((DataManager) Game.dcm).getOrders();
      for(DataCollection.Record rec: records){
         // A non-numeric id becomes 0 and is skipped.
         int id = F.toInt(rec.getId(), 0);
         if (id > 0){
            if (orders.size() < maxOrders){
               orders.add(new Order(id));
            }else{
               ((DataManager) Game.dcm).removeOrder(id);
            }
         }
      }
      // Runs update at once so invalid orders are pruned and free slots are filled.
      update();
   }

   /**
    * One order, identified by its DataManager record id; every field except id is refreshed from
    * that record by collectData.
    */
   public static class Order{
      private int id;
      private Residential house;
      private String currency;
      private int amountRequested;
      private int amountCollected;
      private int rewardSize;
      /**
       * Compared numerically with F.getYYYYMMDDHHSS(); 0 means no cooldown has been recorded.
       */
      private long coolingDownEndStamp;

      /**
       * The record for this id must already exist, because collectData reads it immediately.
       */
      public Order(int id){
         this.id = id;
         collectData();
      }

      public Residential getHouse(){
         return house;
      }

      public int getRewardSize(){
         return rewardSize;
      }

      public String getCurrency(){
         return currency;
      }

      public int getAmountRequested(){
         return amountRequested;
      }

      public int getAmountCollected(){
         return amountCollected;
      }

      public long getCoolingDownEndStamp(){
         return coolingDownEndStamp;
      }

      /**
       * The stored amount goes up by the same delta. Once ready, a random 10–30 second timer
       * pauses updates, and setOrder refreshes the house's display.
       */
      public void increaseAmountCollected(int amount){
         this.amountCollected += amount;
         ((DataManager) Game.dcm).updateOrder(id, amount);
         if (isReady()){
            timer = Alert.setRelativeExpirationSeconds(F.getRandom(10, 30));
            house.setOrder(this);
         }
         OrderManager.update();
      }

      public boolean isReady(){
         // A fresh order has amountRequested 0, so it never counts as ready.
         return amountRequested > 0 && amountCollected >= amountRequested;
      }

      public void reset(){
         reset(null);
      }

      /**
       * Only acts when the timer is idle and the order is not cooling down. It picks the given
       * house or a random free one, then a currency that no other order uses, writes the new
       * request, and reloads the record.
       */
      public void reset(Residential residential){
         if ((timer == null || timer.isExpired()) && ! isInCoolingDown()){
            Residential house;
            if (residential != null){
               house = residential;
            }else{
               house = OrderManager.getAvailableResidential();
            }
            if (house != null){
               ArrayList<String> availableCurrencies = OrderManager.getAvailableCurrencies();
               if (availableCurrencies.size() > 0){
                  String pickedCurrency = availableCurrencies.get(F.getRandom(0, availableCurrencies.size() - 1));
                  int amount = 1;
                  ArrayList<String> keys = Game.dcm.getKeysWithPropertyAndValue("currency", pickedCurrency);
                  // amount is overwritten on every pass, so when several keys share the currency,
                  // the last key's production range decides.
                  for(String key: keys){
                     int minproduction = F.toInt(SSActivity.game.getObjectProperty(key, "minproduction"), 0);
                     int maxproduction = F.toInt(SSActivity.game.getObjectProperty(key, "maxproduction"), 0);
                     if (GameState.getLevel() == OrderManager.MIN_LEVEL) {
                        amount = minproduction;
                     } else
                     if (GameState.getLevel() <= 14){
                        amount = F.getRandom(minproduction, maxproduction);
                     }else
                     if (GameState.getLevel() <= 24){
                        // For example, at level 20 with production 2–4: a draw of 3 times a
                        // multiplier of 2 gives 6.
                        amount = F.getRandom(minproduction, maxproduction) * F.getRandom(1, 2);
                     }else
                     if (GameState.getLevel() <= 34){
                        amount = ((minproduction + maxproduction) / 2) *  F.getRandom(1, 4);
                     }else
                     if (GameState.getLevel() <= 44){
                        amount = ((minproduction + maxproduction) / 2) *  F.getRandom(2, 5);
                     }else
                     if (GameState.getLevel() <= 54){
                        amount = ((minproduction + maxproduction) / 2) *  F.getRandom(2, 6);
                     }else
                     if (GameState.getLevel() <= 64){
                        amount = ((minproduction + maxproduction) / 2) *  F.getRandom(3, 6);
                     }else{
                        amount = ((minproduction + maxproduction) / 2) *  F.getRandom(3, 7);
                     }
                     //factor in the number of orders
                     amount *= (maxOrders / 20) + 1;
                     if (amount > 10){
                        amount = 10;
                     }
                     // Keeps the request in 1..10, even when the production properties are missing
                     // and read as 0.
                     if (amount <= 0){
                        amount = 1;
                     }
                  }
                  ((DataManager) Game.dcm).updateOrder(house.getId(), id, pickedCurrency, amount, Order.getRandomRewardSize());
                  collectData();
               }
            }
            // Uses the house field set by collectData, not the local variable, and runs even when
            // no new request was written.
            this.house.setOrder(this);
         }
      }

      /**
       * Stores a cooldown of the given seconds, then reloads so coolingDownEndStamp and the house
       * display match the record.
       */
      public void coolDown(int seconds){
         ((DataManager) Game.dcm).coolDownOrder(id, seconds);
         collectData();
         this.house.setOrder(this);
      }

      public String getCoolDownTimeLeftFormatted(){
         return F.timeFormat(
                 F.getSecondsDiff(F.getYYYYMMDDHHSS(), coolingDownEndStamp)
         );
      }

      public boolean isInCoolingDown(){
         // A ready order is never counted as cooling down.
         return !isReady() && coolingDownEndStamp > F.getYYYYMMDDHHSS();
      }

      public boolean coolingDownHasExpired(){
         // Because && binds tighter than ||, this is true when no stamp exists or the stamp is
         // already in the past.
         return coolingDownEndStamp == 0 || coolingDownEndStamp > 0 && coolingDownEndStamp < F.getYYYYMMDDHHSS();
      }

      public void upspeedCoolDown(){
         ((DataManager) Game.dcm).coolDownUpspeed(id);
         collectData();
         // The shared timer is cleared first, since it would hold the reset back.
         timer = null;
         // Reset with the same house, so the order stays where it was.
         reset(house);
         OrderManager.update();
      }

      /**
       * A draw below 50 gives SMALL, 50–79 gives MEDIUM, and anything higher gives LARGE.
       */
      public static int getRandomRewardSize(){
         int random = F.getRandom(0, 100);
         if (random < 50){
            return SMALL;
         }else
         if (random < 80){
            return MEDIUM;
         }else{
            return LARGE;
         }
      }

      /**
       * Reloads every field from the stored record. The house is matched by comparing ids as
       * strings; if no unit matches, the previous house is kept.
       */
      private void collectData(){
         DataCollection.Record rec = ((DataManager) Game.dcm).getOrderById(id);
         String houseId = rec.getValue("houseId");
         this.currency = rec.getValue("currency");
         this.amountRequested = F.toInt(rec.getValue("amount"), 0);
         this.amountCollected = F.toInt(rec.getValue("collected"), 0);
         this.coolingDownEndStamp = F.toLong(rec.getValue("coolingDownEndStamp"), 0);
         this.rewardSize = F.toInt(rec.getValue("rewardSize"), 0);
         //link the order to its house:
         ArrayList<Buildable> buildables = GameState.getUnits();
         for(Buildable b: buildables){
            if (String.valueOf(b.getId()).equals(houseId)){
               this.house = (Residential)b;
            }
         }
      }

      @Override
      public String toString(){
         return ((DataManager) Game.dcm).getOrderById(id).toString();
      }

   }

   /**
    * Drops the suggestion and holds update back for 10 seconds, so a new one is not chosen at
    * once.
    */
   public static void clearSuggestion(){
      suggestedNewOrderHouse = null;
      timer = Alert.setRelativeExpirationSeconds(10);
   }

   /**
    * Cash price by current slot count: 10000 with one slot, 100000 with two, otherwise 0.
    */
   public static int getCashPrice(){
      if (maxOrders == 1){
         return 10000;
      }else
      if (maxOrders == 2){
         return 100000;
      }else{
         return 0;
      }
   }

   public static int getMaxOrders(){
      return maxOrders;
   }

   /**
    * Gold price by slot count: 0 below 3 slots, then 10, 20, 35, and 50 from 30 slots up.
    */
   public static int getGoldPrice(){
      int price = 10;
      if (maxOrders < 3){
         price = 0;
      }else
      if (maxOrders >= 3 && maxOrders < 10){
         price = 10;
      }else
      if (maxOrders >= 10 && maxOrders < 20){
         price = 20;
      }else
      if (maxOrders >= 20 && maxOrders < 30){
         price = 35;
      }else{
         price = 50;
      }
      return price;
   }

   /**
    * Returns true for the first order whose house reports a hit at the touch point in viewport
    * coordinates.
    */
   public static boolean onClick(MotionEvent event){
      Point coords = Engine.viewport.getPoint(event);
      for(Order order: orders){
         if (order.getHouse() != null){
            if (order.getHouse().orderClicked(coords.x, coords.y)){
               return true;
            }
         }
      }
      return false;
   }

   public static Residential getSuggestedNewOrderHouse(){
      return suggestedNewOrderHouse;
   }

   public static void update(){
      // Nothing happens below MIN_LEVEL or while the shared timer is running.
      if (GameState.getLevel() >= MIN_LEVEL && (timer == null || timer.isExpired() )){
         if (suggestedNewOrderHouse != null && suggestedNewOrderHouse.getState() != 3){
            suggestedNewOrderHouse = null;
         }
         if (maxOrders < totalCurrenciesAmount && suggestedNewOrderHouse == null){
            suggestedNewOrderHouse = getAvailableResidential();
         }

         //delete redundant orders
         ArrayList<Residential> residentials = new ArrayList<Residential>();
         ArrayList<Order> ordersToDestroy = new ArrayList<Order>();
         for(Order order: orders){
            // An order without a house, or a second order for the same house, is deleted from
            // storage and detached.
            if ((order.getHouse() != null && residentials.contains(order.getHouse())) || (order.getHouse() == null)){
               ordersToDestroy.add(order);
               ((DataManager) Game.dcm).removeOrder(order.id);
               if (order.getHouse() != null){
                  order.getHouse().setOrder(null);
               }
            } else {
               // The first order of each house is kept; a later one for the same house goes.
               residentials.add(order.getHouse());
            }
         }
         // Removal happens after the loop, since removing from a list while a for-each loop walks
         // it throws ConcurrentModificationException.
         orders.removeAll(ordersToDestroy);

         // Only the first order that needs a reset is reset in each update; from then on, later
         // orders are not touched in this pass, not even by setOrder.
         boolean cont = true;
         for(Order order: orders){
            if (cont){
               // A house that already holds an order is not offered as a suggestion.
               if (order.getHouse() == suggestedNewOrderHouse){
                  suggestedNewOrderHouse = null;
               }
               // An order is reset only when it is not ready, its cooldown is over or absent, and
               // it has no currency yet.
               if (!order.isReady() && !order.isInCoolingDown() && order.coolingDownHasExpired() && (order.getCurrency() == null || order.getCurrency().trim().equals(""))){
                  order.reset(order.getHouse());
                  cont = false;
               }
               order.getHouse().setOrder(order);
            }
         }
         // At most one house is added per update, and addHouse returns through its own nested
         // update call.
         if (orders.size() < maxOrders){
            Residential newResidential = getAvailableResidential();
            if (newResidential != null){
               addHouse(newResidential);
               return;
            }
         }
      }
   }

   /**
    * Ignores null and unfinished orders. The order is deleted from storage, the list and the
    * house, and 500 ms later the reward size is passed on by a Handler bound to the calling
    * thread's Looper.
    */
   public static void collectReward(Order order){
      if (order == null || !order.isReady()) {
         return;
      }
      final int rewardSize = order.getRewardSize();
      ((DataManager) Game.dcm).removeOrder(order.id);
      orders.remove(order);
      order.getHouse().setOrder(null);
      new Handler().postDelayed(new Runnable() {
         @Override
         public void run() {
            RewardManager.orderGiftCollected(rewardSize);
         }
      }, 500);
   }

   /**
    * A collection at a commercial building delivers its production (minproduction to
    * maxproduction items) to the open order for its currency.
    */
   public static void deliver(Commercial commercial){
      // The first unfinished order for this building's currency receives a random amount between
      // its minproduction and maxproduction, each defaulting to 1, and records which building
      // delivered it.
      String currency = SSActivity.game.getObjectProperty(commercial.getKey(), "currency");
      for(Order order: getOrders()){
         if (currency != null && currency.equals(order.getCurrency()) && !order.isReady()){
            ((DataManager) Game.dcm).setCommercial(order.id, commercial.getId());
            order.increaseAmountCollected(F.getRandom(F.toInt(SSActivity.game.getObjectProperty(commercial.getKey(), "minproduction"), 1), F.toInt(SSActivity.game.getObjectProperty(commercial.getKey(), "maxproduction"), 1)));
            return;
         }
      }
   }

   /**
    * Shuffles the unit list so a random residential in state 3 without an order is returned;
    * returns null when none qualifies.
    */
   public static Residential getAvailableResidential(){
      ArrayList<Residential> residentials = new ArrayList<Residential>();
      for(Order order: orders){
         if (order.getHouse() != null){
            residentials.add(order.getHouse());
         }
      }
      ArrayList<Buildable> buildables = GameState.getUnits();
      Collections.shuffle(buildables);
      for(Buildable buildable: buildables){
         if ((buildable instanceof Residential)){
            if (buildable.getState() == 3 && !residentials.contains(buildable)){
               return (Residential) buildable;
            }
         }
      }
      return null;
   }

   /**
    * Returns currencies of commercial definitions unlocked at the current level and not used by
    * any order. A currency shared by two definitions appears twice and is more likely to be
    * picked.
    */
   public static ArrayList<String> getAvailableCurrencies(){
      ArrayList<String> filled = new ArrayList<String>();
      for(Order order: orders){
         filled.add(order.getCurrency());
      }
      ArrayList<String> currencies = new ArrayList<String>();
      for(String key: GridObject.COMMERCIAL){
         String currency = ObjectDefinition.getProperty(key, "currency");
         if (currency != null && !currency.trim().equals("") && F.toInt(ObjectDefinition.getProperty(key, "unlockLevel"), 0) <= GameState.getLevel() && !filled.contains(currency)){
            currencies.add(currency);
         }
      }
     return currencies;
   }

   /**
    * Each order at this house is put into a 100 second cooldown, detached and dropped; the timer
    * is then cleared so update can refill the slot at once.
    */
   public static void removeHouse(Residential residential){
      ArrayList<Order> ordersToRemove = new ArrayList<Order>();
      for(Order order: orders){
          if (order.getHouse() != null && residential == order.getHouse()){
             if (order.getHouse() != null){
                order.coolDown(100);
                order.getHouse().setOrder(null);
                ordersToRemove.add(order);
             }
          }
      }
      orders.removeAll(ordersToRemove);
      timer = null;
      update();
   }

   /**
    * The house is added before the limit rises, so the nested update still sees the old maxOrders.
    * Always returns true.
    */
   public static boolean buyHouse(Residential residential){
      addHouse(residential);
      suggestedNewOrderHouse = null;

      //increase orders limit
      maxOrders = F.toInt(Game.dcm.getGameStateProperty("maxOrders"), 1);
      maxOrders++;
      Game.dcm.setGameStateProperty("maxOrders", maxOrders);

      return true;
   }

   public static void addHouse(Residential residential){
      if (residential != null){
         for(Order order: orders){
            if (order.getHouse() != null && residential == order.getHouse()){
               return; // we dont need residences existing in the list multiple times
            }
         }
         // The new record starts with an empty currency and amount 0; if reset is held back by the
         // timer, the empty currency makes the following update reset it.
         int id = ((DataManager) Game.dcm).addOrder(residential.getId(), "", 0, Order.getRandomRewardSize());
         Order order = new Order(id);
         order.reset(residential);
         orders.add(order);
         // Cleared so the nested update can run; afterwards a fresh 10–30 second timer delays the
         // next one.
         timer = null;
         OrderManager.update();
         timer = Alert.setRelativeExpirationSeconds(F.getRandom(10, 30));
      }
   }

   public static ArrayList<Order> getOrders(){
      // Shallow copy, so callers such as deliver can loop over it while orders are removed from
      // the real list.
      return (ArrayList<Order>)orders.clone();
   }

}
