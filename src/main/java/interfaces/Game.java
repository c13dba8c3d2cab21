/*
 * Declares the contract between the game and the engine code around it: currency, XP and level
 * accounting, placed units and dragged buildings, island save state, quests, session timing and ad
 * hooks. The engine reaches all game state through this interface and never through a concrete
 * class, so any change here must be carried into every implementation.
 */
package interfaces;

import android.content.res.AssetManager;

import engine.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * AdColonyManager reaches this through SSActivity.game for addTask, videoAdWatched and
 * onVideoAvailabilityChanged.
 */
public interface Game {
    
    // first a few setters and getters
    
    String getUserKey();
    Integer getNumericUserId();
    
    /**
     * AdColonyManager calls this after each availability change, once it has stored the new flag,
     * so an implementation can read AdColonyManager.isVideoAvailable() to get the current state.
     */
    void onVideoAvailabilityChanged();
    
    // some game methods
    
    boolean isTutorialFinished();
    
    void initGameState();
    
    /**
     * AdColonyManager passes the pending reward callback here from the SDK's finish listener
     * rather than running it directly.
     */
    void addTask (Runnable task);
    
    
    void runThreadedTask();
    
    int countFacilities (String type);
    
    void resetViewport();
    
    
    
    void quit();

    void playApplauseSound();

    boolean objectExists(String type);
        
    boolean isPlayerMaxedOut();
    
    void addXP(long val);
    
    long getAmountXP();
    
    void addGold (long goldAmount);
    
    void addGold (long goldAmount, boolean substract);
    
    void addDiamonds (long diamondAmount);
    
    void addDiamonds (long diamondAmount, boolean substract);
    
    long getAmountDiamondsInStartersPack();
    
    long getAmountDiamonds();
    
    long getAmountGoldInStartersPack();
    
    long getAmountGold();
    
    long getAmountCash();
    
    void addCash (long cash);
    
    void addCash (long cash, boolean substract);
        
    int getUserLevel();
    
    
    
    void substractGold (long goldAmount);
    
    void substractDiamonds (long diamondAmount);
    
    void substractCash (long amount);

    
    ArrayList<Buildable> getUnits();
    
    
    int[][] getGridTileTypes();
    
    
    
    void clearQuests();
    
    
    
    String[] getAvailableLanguages();
    
    Constants.TileType getTileTypeOfDraggedBuilding();
    
    HashMap<String,String> getGameStateAsHashMap();
    
    Buildable getDraggingObject();
    
    ArrayList<Buildable> getDraggingObjects();
    
    
    
    void setTileTypeOfDraggedBuilding(Constants.TileType type);
    
    void islandChanged();

    void islandSaved();
    
    void releaseDraggedObjects();
    
    String getObjectProperty(String type, String key);
    
    boolean islandChangedSinceLastSave();
    
    void startUp();
    
    void addUnit (Buildable unit);
    
    void removeUnit (Buildable unit);
    
    void postScoreToGameLeaderboard();
    
    Grid getGrid();
            
    /**
     * Called when a video played to its end and no callback was given to showAdColonyVideoAd.
     */
    void videoAdWatched();
    
    void addSSAVideoCredits (long amount);
    
    int getCloudAmount();
    
    int getMinutesPlayedInThisSession();
    
    long getTotalMinutesPlayed();
    
    boolean mayShowInterstital();
    
    AssetManager getAssetManager();
    
}
