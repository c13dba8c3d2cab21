/*
 * Turns game events into updates of reward counters looked up by string key in RewardDefinition.
 * Most events add one through plusOne; some add a quantity or overwrite the counter with an
 * absolute value. Counters fetched with get are null-checked, so a missing definition is skipped.
 * Several handlers have empty bodies and record nothing.
 */
package managers;

import definitions.GoldBuildingReward;
import definitions.RewardDefinition;
import definitions.VideoAdReward;

import objects.GridObject;
import objects.StaticUnit;

import vehicles.Vehicle;

/**
 * Forwards in-game events to the reward (achievement) counters.
 */
public class RewardManager {

   /* ACHIEVEMENTS */

   public static void roadsBuilt(int quantity){
      // Adds the whole quantity at once rather than one per road.
      RewardDefinition award = RewardDefinition.get("ROADS_BUILT");
      if (award != null){
         long value = award.getCurrentValue();
         award.setCurrentValue(value + quantity);
      }
   }

   public static void objectBuilt(GridObject object) {
      // Roads and trees are not counted as facilities; every other building also notifies
      // GoldBuildingReward by its key.
      if (!object.isRoad() && ! object.isTree()) {
         RewardDefinition.plusOne("FACILITIES_BUILT");
         GoldBuildingReward.someBuildingHasJustBeenBuilt(object.getKey());
      }
      // Only the first matching category is counted, and trees are never counted as decoration.
      if (ObjectManager.isResidential(object.getKey())) {
         RewardDefinition.plusOne("RESIDENTIAL_BUILT");
      } else if (ObjectManager.isCommercial(object.getKey())){
         RewardDefinition.plusOne("COMMERCIAL_BUILT");
      } else if (ObjectManager.isCommunity(object.getKey())){
         RewardDefinition.plusOne("COMMUNITY_BUILT");
      } else if (!object.isTree() && ObjectManager.isDecoration(object.getKey())){
         RewardDefinition.plusOne("DECORATION_BUILT");
      }
   }

   public static void objectUpgraded(GridObject object) {
      RewardDefinition.plusOne("UPGRADES");
      // Upgrade level 4 counts as the maximum.
      if (object.getCurrentUpgradeLevel() == 4) {
         RewardDefinition.plusOne("UPGRADES_MAX");
      }
   }

   public static void objectDemolished(GridObject object){
      RewardDefinition.plusOne("DEMOLISH");
   }

   public static void storageUpgraded(){
   }

   public static void orderGiftCollected(int size) {
      // The key is built from the size, so LARGE (3) increments "ORDERS_REWARD_GIFT3".
      RewardDefinition.plusOne("ORDERS_REWARD_GIFT" + size);
   }

   /**
    * Counts the collection once and adds the amount to a running total.
    */
   public static void profitCollected(long profitAmount){
      RewardDefinition.plusOne("PROFIT_COLLECTED");
      RewardDefinition award = RewardDefinition.get("TOTAL_PROFIT");
      if (award != null){
         long total = award.getCurrentValue();
         total += profitAmount;
         award.setCurrentValue(total);
      }
   }

   public static void shipReceivedFromFacebookFriend() {
   }

   public static void shipSentToFacebookFriend() {
   }

   public static void minutePlayed(){
      //we don't collect this
   }

   public static void missionCompleted(Vehicle vehicle){
   }

   public static void fishCaught(){
   }

   public static void pirateChestFound(){
      RewardDefinition.plusOne("PIRATE_CHESTS");
   }

   public static void speedUpMaxExecuted(StaticUnit staticUnit) {
      RewardDefinition.plusOne("SPEEDUP_MAX");
   }

   public static void videoAdWatched() {
      VideoAdReward award = VideoAdReward.get();
      if (award != null) {
         award.plusOne();
      }
   }

   public static void cashAdded(){
   }

   public static void populationUpdated(int population){
      RewardDefinition award = RewardDefinition.get("POPULATION");
      if (award != null){
         // Population and employees overwrite the counter instead of adding to it.
         award.setCurrentValue(population);
      }
   }

   public static void employeesUpdated(int employees){
      RewardDefinition award = RewardDefinition.get("EMPLOYEES");
      if (award != null){
         award.setCurrentValue(employees);
      }
   }

}
