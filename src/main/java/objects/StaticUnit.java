package objects;

import android.graphics.Bitmap;

import com.sparklingsociety.cigbasis.R;

import common.Alert;
import common.F;

import definitions.ObjectDefinition;

import drawables.Image;
import drawables.ProfitLabel;

import engine.Engine;
import engine.GameActivity;
import engine.IsometricShape;
import engine.SSActivity;
import engine.Tile;
import engine.Viewport;

import game.Game;
import game.GameState;
import game.Sfx;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.HashMap;

import managers.ObjectManager;

/**
 * A building placed on the grid: key, id, state, grid position and footprint, the construction,
 * upgrade and demolish timers with their costs, the profit icon and labels, and its row in the
 * objects table.
 *
 * States: 1 dragging (not placed), 2 under construction, 3 running, 4 upgrading, 5 demolishing.
 *
 * Definition properties read from files/objects.properties (per object key):
 *   blocksX, blocksY       footprint in tiles (1 when missing)
 *   constructionCash       cash price (through ObjectDefinition: sale price, first gold mine free)
 *   constructionGold       gold price (same rules)
 *   constructionDiamonds   diamond price
 *   constructionTime       seconds of construction
 *   constructionXP         XP given when the building is bought
 *   upgradeCash            cash per level: going from level L to L+1 costs upgradeCash * (L+1)
 *   upgradeGold            gold per level, same rule (0 when missing)
 *   upgradeTime            seconds per level: going from level L to L+1 takes upgradeTime * (L+1)
 *   demolishTime           seconds of demolition (0 removes at once)
 *   unlockLevel            player level that unlocks the key (through ObjectManager)
 *   name                   display name (through ObjectManager/ObjectDefinition)
 * Decorations and roads need no road; every other key does (checkForRoad).
 *
 * Row in the objects table (getObjectProperties/setObjectProperties): id, key, state, gridX,
 * gridY, currentLevel, mirrored (1/0), constructionTimeStamp, upgradeTimeStamp,
 * demolishTimeStamp (yyyyMMddHHmmss, 0 for none).
 */
public abstract class StaticUnit extends SpriteHolder implements Buildable {

    /** z-index of a unit being dragged: above every placed unit. */
    public static final int DRAGGING_Z = 99999999;
    public static final String ICON_TRANSPARENT = "images/icon_transparent.png";
    public static final String ICON_DEMOLISH = "images/icon_demolish.png";

    /** Profit labels rise this many pixels in LABEL_MILLIS and are then removed. */
    static final int LABEL_RISE = 80;
    static final int LABEL_MILLIS = 1500;

    protected Integer id;
    protected String key;
    protected int state;
    protected int gridX;
    protected int gridY;
    protected int blocksX;
    protected int blocksY;
    protected int currentUpgradeLevel = 0;
    protected Alert constructionTimer;
    protected Alert upgradeTimer;
    protected Alert demolishTimer;
    /** True once the unit has been running; GridObject.build then treats it as a move. */
    protected boolean constructionComplete;
    /** Grid position the unit was picked up from by relocate(); null for a new unit. */
    protected android.graphics.Point oldLocation;
    /** Status icon above the unit (profit ready, idle, ...), drawn labelZ above it. */
    protected SpriteHolder icon;
    protected int labelZ = 1000;
    protected boolean checkForRoad;

    private boolean markedForDemolishing;
    private SpriteHolder demolishMarker;
    private boolean removed;
    private final ArrayList<SpriteHolder> waitingLabels = new ArrayList<SpriteHolder>();
    private final ArrayList<SpriteHolder> risingLabels = new ArrayList<SpriteHolder>();

    public StaticUnit(Integer id, String key, int state) {
        super();
        this.id = id;
        this.key = key;
        this.state = state;
        this.constructionComplete = state >= 3;
        blocksX = Math.max(1, F.toInt(SSActivity.game.getObjectProperty(key, "blocksX"), 1));
        blocksY = Math.max(1, F.toInt(SSActivity.game.getObjectProperty(key, "blocksY"), 1));
        checkForRoad = !"road".equals(key) && !ObjectManager.isDecoration(key);

        icon = new SpriteHolder() {
            @Override
            public boolean isVisible() {
                return super.isVisible() && StaticUnit.this.isVisible() && StaticUnit.this.state != 1;
            }
        };
        icon.setImagePath(ICON_TRANSPARENT);

        setSprite(Image.fromCache(getImageFileName(currentUpgradeLevel, 0, 0, false, false)));
        setZindex();
    }

    // ------------------------------------------------------------------
    // identity and definition values
    // ------------------------------------------------------------------

    public Integer getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return ObjectManager.getName(key);
    }

    public int getState() {
        return state;
    }

    public String getKeyWithLevel(int level) {
        return key;
    }

    /**
     * The sprite's asset path; GridObject and CruiseTerminal give their own.
     */
    public String getImageFileName(Integer level, Integer imageIndex, Integer frame, boolean preview, boolean gray) {
        return ObjectManager.getImageFileName(key, level, imageIndex, frame, preview, gray);
    }

    public int getBlocksSizeX() {
        return blocksX;
    }

    public int getBlocksSizeY() {
        return blocksY;
    }

    public int getGridX() {
        return gridX;
    }

    public int getGridY() {
        return gridY;
    }

    public int getCurrentUpgradeLevel() {
        return currentUpgradeLevel;
    }

    public int getUnlockLevel() {
        return ObjectManager.getUnlockLevel(key);
    }

    public boolean isLocked() {
        return ObjectManager.isLocked(key);
    }

    public boolean isRoad() {
        return false;
    }

    public long getConstructionCash() {
        return F.toLong(ObjectDefinition.getProperty(key, "constructionCash"), 0);
    }

    public long getConstructionGold() {
        return F.toLong(ObjectDefinition.getProperty(key, "constructionGold"), 0);
    }

    public long getConstructionDiamonds() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "constructionDiamonds"), 0);
    }

    public long getConstructionXP() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "constructionXP"), 0);
    }

    /**
     * In seconds.
     */
    public long getConstructionTime() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "constructionTime"), 0);
    }

    /**
     * In seconds.
     */
    public long getDemolishTime() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "demolishTime"), 0);
    }

    /**
     * Cash for the next level: upgradeCash * (current level + 1).
     */
    public long getUpgradeCostCash() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "upgradeCash"), 0) * (currentUpgradeLevel + 1);
    }

    /**
     * Gold for the next level: upgradeGold * (current level + 1).
     */
    public long getUpgradeCostGold() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "upgradeGold"), 0) * (currentUpgradeLevel + 1);
    }

    /**
     * Seconds for the next level: upgradeTime * (current level + 1).
     */
    public long getUpgradeTime() {
        return F.toLong(SSActivity.game.getObjectProperty(key, "upgradeTime"), 0) * (currentUpgradeLevel + 1);
    }

    /**
     * A plain unit has no upgrade levels; GridObject allows 5.
     */
    public int getUpgradeMaxLevel() {
        return 0;
    }

    public long getGoldCostWhenMaximumReached() {
        return ObjectManager.getGoldCostWhenMaximumReached(key);
    }

    public boolean iCanAffordToBuildThis() {
        return SSActivity.game.getAmountCash() >= getConstructionCash()
                && SSActivity.game.getAmountGold() >= getConstructionGold()
                && SSActivity.game.getAmountDiamonds() >= getConstructionDiamonds();
    }

    // ------------------------------------------------------------------
    // what the player may do (the building window hides the options that are false)
    // ------------------------------------------------------------------

    /**
     * Whether the generic upgrade option is offered; startUpgrade does not check it.
     */
    public boolean allowUpgrades() {
        return true;
    }

    public boolean mayUpgrade() {
        return currentUpgradeLevel < getUpgradeMaxLevel();
    }

    public boolean mayShowUpgradeLabel() {
        return allowUpgrades() && mayUpgrade();
    }

    public boolean mayDemolish() {
        return true;
    }

    public boolean mayRelocate() {
        return true;
    }

    /**
     * Options are disabled while a unit may not be used yet (see Commercial); a plain unit never is.
     */
    public boolean disableOptions() {
        return false;
    }

    // ------------------------------------------------------------------
    // state and timers
    // ------------------------------------------------------------------

    public void setState(int state) {
        int previous = this.state;
        this.state = state;
        if (state >= 3) {
            constructionComplete = true;
        }
        setSprite(Image.fromCache(getImageFileName(currentUpgradeLevel, 0, 0, false, false)));
        setZindex();
        // A moved unit keeps its old row until it is put down; then its new spot is stored.
        if (previous == 1 && state == 3 && oldLocation != null) {
            saveToDb();
        }
    }

    public void startConstruction() {
        constructionComplete = false;
        constructionTimer = Alert.setRelativeExpirationSeconds(getConstructionTime());
    }

    /**
     * Finishes a running construction at once (the tutorial uses it).
     */
    public void forceConstruction() {
        if (state == 2) {
            constructionTimer = null;
            setState(3);
            saveToDb();
        }
    }

    /**
     * Charges the upgrade cost and starts the upgrade timer. Refused unless running, below the
     * maximum level, allowed by mayUpgrade() and affordable.
     */
    public boolean startUpgrade() {
        if (state != 3 || !mayUpgrade()) {
            return false;
        }
        long cash = getUpgradeCostCash();
        long gold = getUpgradeCostGold();
        if (SSActivity.game.getAmountCash() < cash || SSActivity.game.getAmountGold() < gold) {
            return false;
        }
        if (cash > 0) {
            SSActivity.game.substractCash(cash);
        }
        if (gold > 0) {
            SSActivity.game.substractGold(gold);
        }
        setMarkForDemolishing(false);
        upgradeTimer = Alert.setRelativeExpirationSeconds(getUpgradeTime());
        setState(4);
        Sfx.construction();
        saveToDb();
        return true;
    }

    public boolean startDemolish() {
        return startDemolish(true);
    }

    /**
     * Starts the demolition of a running unit; without a demolish time it is removed at once.
     */
    public boolean startDemolish(boolean playSound) {
        if (state != 3 || !mayDemolish()) {
            return false;
        }
        setMarkForDemolishing(false);
        if (playSound) {
            Sfx.bulldozer();
        }
        if (getDemolishTime() <= 0) {
            demolish();
            return true;
        }
        demolishTimer = Alert.setRelativeExpirationSeconds(getDemolishTime());
        setState(5);
        saveToDb();
        return true;
    }

    /**
     * Removes the unit: its tiles are freed, it leaves the scene, the objects table and the
     * game state's units.
     */
    public void demolish() {
        removed = true;
        markedForDemolishing = false;
        freeTiles();
        removeFromScene();
        removeFromDb();
        GameState.removeUnit(this);
    }

    /**
     * Moves the states on when their timers have run out: 2 to 3 after construction, 4 to 3 one
     * level up after an upgrade, 5 removes the unit.
     */
    public void update(boolean force) {
        if (removed || (!force && !Game.isLoadingCompleted())) {
            return;
        }
        if (state == 2 && isExpired(constructionTimer)) {
            constructionTimer = null;
            setState(3);
            saveToDb();
        } else if (state == 4 && isExpired(upgradeTimer)) {
            upgradeTimer = null;
            currentUpgradeLevel++;
            setState(3);
            saveToDb();
        } else if (state == 5 && isExpired(demolishTimer)) {
            demolishTimer = null;
            demolish();
        }
    }

    private static boolean isExpired(Alert timer) {
        return timer == null || timer.getTimeLeftSeconds() <= 0;
    }

    /**
     * The timer of the current state (2, 4 or 5), or null.
     */
    private Alert getRunningTimer() {
        return state == 2 ? constructionTimer : state == 4 ? upgradeTimer : state == 5 ? demolishTimer : null;
    }

    /**
     * Takes up to the given seconds off the running timer and applies the result.
     *
     * @return the seconds used
     */
    private long advance(long seconds) {
        Alert timer = getRunningTimer();
        if (timer == null) {
            return 0;
        }
        long used = Math.max(0, Math.min(seconds, timer.getTimeLeftSeconds()));
        if (used > 0) {
            timer.speedUpSeconds(used);
        }
        update(true);
        saveToDb();
        return used;
    }

    /**
     * Brings the running timer the given seconds forward (the caller has paid for it).
     *
     * @return false when no timer was running
     */
    public boolean speedUp(long seconds) {
        if (getRunningTimer() == null) {
            return false;
        }
        advance(seconds);
        return true;
    }

    /**
     * Time warp: uses what it can of the seconds on the running timer.
     *
     * @return the seconds used; subclasses pass the rest on to their profit timers
     */
    public long warpSeconds(long seconds) {
        return advance(seconds);
    }

    public long getConstructionTimeLeftSeconds() {
        return constructionTimer == null ? 0 : constructionTimer.getTimeLeftSeconds();
    }

    public long getUpgradeTimeLeftSeconds() {
        return upgradeTimer == null ? 0 : upgradeTimer.getTimeLeftSeconds();
    }

    public long getDemolishTimeLeftSeconds() {
        return demolishTimer == null ? 0 : demolishTimer.getTimeLeftSeconds();
    }

    /**
     * 100 cash per minute left on the running timer.
     */
    public long getSpeedUpCostCash() {
        Alert timer = getRunningTimer();
        long secondsLeft = timer == null ? 0 : timer.getTimeLeftSeconds();
        return (secondsLeft * 100 + 59) / 60;
    }

    /**
     * One gold per started 10 minutes left on the running timer, 0 without one.
     */
    public long getSpeedUpCostGold() {
        Alert timer = getRunningTimer();
        long secondsLeft = timer == null ? 0 : timer.getTimeLeftSeconds();
        return (secondsLeft + 599) / 600;
    }

    // ------------------------------------------------------------------
    // demolition mark
    // ------------------------------------------------------------------

    public boolean isMarkedForDemolishing() {
        return markedForDemolishing;
    }

    /**
     * A marked unit shows a red marker over it until it is unmarked or demolished.
     */
    public void setMarkForDemolishing(boolean mark) {
        markedForDemolishing = mark;
        if (mark && demolishMarker == null) {
            demolishMarker = new SpriteHolder() {
                @Override
                public boolean isVisible() {
                    return markedForDemolishing && StaticUnit.this.isVisible();
                }
            };
            demolishMarker.setImagePath(ICON_DEMOLISH);
        }
        positionIcons();
    }

    // ------------------------------------------------------------------
    // position on the grid
    // ------------------------------------------------------------------

    /**
     * Moves the unit to the grid position; the sprite follows.
     */
    public void setCoordinates(int x, int y) {
        gridX = x;
        gridY = y;
        positionSprite();
        setZindex();
    }

    /**
     * Puts the unit on the tile's position without claiming the tiles.
     */
    public void snapToTile(Tile tile) {
        if (tile != null) {
            setCoordinates(tile.getCoordX(), tile.getCoordY());
        }
    }

    /**
     * Claims the footprint's tiles and positions the sprite (restored units).
     */
    public void placeOnGrid() {
        for (int x = gridX; x < gridX + blocksX; x++) {
            for (int y = gridY; y < gridY + blocksY; y++) {
                Tile tile = Game.grid == null ? null : Game.grid.getTile(x, y);
                if (tile != null) {
                    tile.placeObject(this);
                }
            }
        }
        positionSprite();
        setZindex();
    }

    /**
     * Frees every tile that holds this unit.
     */
    protected void freeTiles() {
        for (int x = gridX; x < gridX + blocksX; x++) {
            for (int y = gridY; y < gridY + blocksY; y++) {
                Tile tile = Game.grid == null ? null : Game.grid.getTile(x, y);
                if (tile != null && tile.getObject() == this) {
                    tile.removeObject();
                }
            }
        }
    }

    /**
     * The footprint's depth (coordX + coordY of its front tile), like the fences; a dragged unit
     * is drawn above all.
     */
    public void setZindex() {
        setZindex(state == 1 ? DRAGGING_Z : (gridX + blocksX - 1) + (gridY + blocksY - 1));
    }

    @Override
    public void setZindex(int zIndex) {
        super.setZindex(zIndex);
        positionIcons();
    }

    @Override
    public void setSprite(Image sprite) {
        super.setSprite(sprite);
        positionSprite();
    }

    /**
     * Scene point of the top corner of tile (x, y), worked out from tile (0, 0) so positions
     * outside the array work too. Null before the grid has tiles.
     */
    static int[] topCorner(int x, int y) {
        Tile origin = Game.grid == null ? null : Game.grid.getTile(0, 0);
        if (origin == null) {
            return null;
        }
        return new int[] {
                origin.x + IsometricShape.TILE_WIDTH / 2 + (x - y) * IsometricShape.TILE_WIDTH / 2,
                origin.y + (x + y) * IsometricShape.TILE_HEIGHT / 2
        };
    }

    /**
     * The sprite stands centred over its footprint with its bottom on the footprint's bottom
     * corner.
     */
    private void positionSprite() {
        int[] top = topCorner(gridX, gridY);
        if (top == null) {
            return;
        }
        int centreX = top[0] + (blocksX - blocksY) * IsometricShape.TILE_WIDTH / 4;
        int bottomY = top[1] + (blocksX + blocksY) * IsometricShape.TILE_HEIGHT / 2;
        setLocation(centreX - getWidth() / 2, bottomY - getHeight());
        positionIcons();
    }

    /**
     * The status icon's top for an icon of the given height: just above the sprite.
     */
    public int getIconLocationY(int bitmapHeight) {
        return getY() - bitmapHeight;
    }

    public SpriteHolder getIcon() {
        return icon;
    }

    private void positionIcons() {
        if (icon != null) {
            icon.setLocation(getX() + getWidth() / 2 - icon.getWidth() / 2, getIconLocationY(icon.getHeight()));
            icon.setZindex(getZindex() + labelZ);
        }
        if (demolishMarker != null) {
            demolishMarker.setLocation(getX() + getWidth() / 2 - demolishMarker.getWidth() / 2, getY() + getHeight() / 2 - demolishMarker.getHeight() / 2);
            demolishMarker.setZindex(getZindex() + labelZ);
        }
    }

    public boolean isValidLocation() {
        return isValidLocation(gridX, gridY);
    }

    /**
     * Every tile of the footprint at (x, y) is in the unlocked area, not at the background's edge
     * and free or already this unit's.
     */
    public boolean isValidLocation(int x, int y) {
        if (Game.grid == null) {
            return false;
        }
        for (int tx = x; tx < x + blocksX; tx++) {
            for (int ty = y; ty < y + blocksY; ty++) {
                if (!Game.grid.isWithinBounds(tx, ty)) {
                    return false;
                }
                Tile tile = Game.grid.getTile(tx, ty);
                if (tile == null || (tile.getObject() != null && tile.getObject() != this) || Game.grid.isUnavailable(tx, ty)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean checkForRoad() {
        return checkForRoad;
    }

    /**
     * A road stands on a tile along one of the footprint's four sides.
     */
    public boolean hasRoad() {
        for (int x = gridX; x < gridX + blocksX; x++) {
            if (isRoadAt(x, gridY - 1) || isRoadAt(x, gridY + blocksY)) {
                return true;
            }
        }
        for (int y = gridY; y < gridY + blocksY; y++) {
            if (isRoadAt(gridX - 1, y) || isRoadAt(gridX + blocksX, y)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isRoadAt(int x, int y) {
        Tile tile = Game.grid == null ? null : Game.grid.getTile(x, y);
        return tile != null && tile.getObject() instanceof Road;
    }

    /**
     * Picks the unit up again: its tiles are freed and it is dragged (state 1) from where it
     * stood; the HUD's confirm puts it down (GridObject.build), cancel puts it back.
     */
    public void relocate() {
        if (state != 3 || !mayRelocate()) {
            return;
        }
        setMarkForDemolishing(false);
        oldLocation = new android.graphics.Point(gridX, gridY);
        freeTiles();
        setState(1);
        // The HUD takes the dragged unit's current spot as the place to go back to on cancel.
        GameState.setDraggingObject(this);
        if (SSActivity.hud != null) {
            SSActivity.hud.hideActionIcons();
            SSActivity.hud.showConfirmIcons(true);
            SSActivity.hud.showHelpDescription(GameActivity.instance.getResources().getString(R.string.help_building_drag_to_empty_space));
        }
    }

    /**
     * Turns the unit a quarter: the image is mirrored and the footprint's sides swap. A placed
     * unit only turns when the turned footprint fits.
     */
    public void mirror() {
        boolean placed = state != 1;
        if (placed) {
            freeTiles();
        }
        swapBlocks();
        if (placed && !isValidLocation()) {
            swapBlocks();
        } else {
            setMirrored(!isMirrored());
        }
        if (placed) {
            placeOnGrid();
            saveToDb();
        } else {
            positionSprite();
            setZindex();
        }
    }

    private void swapBlocks() {
        int blocks = blocksX;
        blocksX = blocksY;
        blocksY = blocks;
    }

    // ------------------------------------------------------------------
    // viewport
    // ------------------------------------------------------------------

    public void focus() {
        focus(true);
    }

    /**
     * Centres the viewport on the unit; with force false only when the unit's middle is off
     * screen.
     */
    public void focus(boolean force) {
        Viewport viewport = Engine.viewport;
        int centreX = getX() + getWidth() / 2;
        int centreY = getY() + getHeight() / 2;
        if (force || !viewport.intersects(centreX, centreY, 1, 1)) {
            viewport.center(centreX, centreY);
        }
    }

    /**
     * Moves the unit to the tile in the middle of the viewport.
     */
    public void centerOnViewport() {
        int[] origin = topCorner(0, 0);
        if (origin == null) {
            return;
        }
        double across = (Engine.viewport.getCenterX() - origin[0]) / (double) (IsometricShape.TILE_WIDTH / 2);
        double down = (Engine.viewport.getCenterY() - origin[1]) / (double) (IsometricShape.TILE_HEIGHT / 2);
        int x = (int) Math.floor((down + across) / 2) - blocksX / 2;
        int y = (int) Math.floor((down - across) / 2) - blocksY / 2;
        int max = Game.grid.getTileCountX() - 1;
        setCoordinates(Math.max(0, Math.min(max, x)), Math.max(0, Math.min(max, y)));
    }

    // ------------------------------------------------------------------
    // clicks
    // ------------------------------------------------------------------

    public abstract boolean click();

    public abstract boolean build();

    public abstract void findSuitableBuildSpot();

    /**
     * Hit mask of the sprite (opaque pixels count).
     */
    public Bitmap getAlphaBitmap() {
        return ObjectManager.getAlphaBitmapUnscaled(key, currentUpgradeLevel);
    }

    /**
     * A tap at scene point (x, y) on an opaque pixel of the visible unit clicks it.
     */
    public boolean checkClick(int x, int y) {
        if (!isVisible() || x < getX() || y < getY() || x >= getX() + getWidth() || y >= getY() + getHeight()) {
            return false;
        }
        Bitmap mask = getAlphaBitmap();
        if (mask != null && mask.getWidth() > 1 && mask.getHeight() > 1) {
            int mx = (x - getX()) * mask.getWidth() / Math.max(1, getWidth());
            int my = (y - getY()) * mask.getHeight() / Math.max(1, getHeight());
            if (mx >= mask.getWidth() || my >= mask.getHeight() || (mask.getPixel(mx, my) >>> 24) == 0) {
                return false;
            }
        }
        return click();
    }

    // ------------------------------------------------------------------
    // scene
    // ------------------------------------------------------------------

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        positionIcons();
        removeRisenLabels(risingLabels);
    }

    @Override
    public void onRemoveFromScene() {
        super.onRemoveFromScene();
        if (icon != null) {
            icon.removeFromScene();
        }
        if (demolishMarker != null) {
            demolishMarker.removeFromScene();
        }
        removeAllLabels(waitingLabels);
        removeAllLabels(risingLabels);
    }

    /**
     * Prepares the labels above the unit; animateProfitLabels() lets them rise.
     */
    public void createLabels(ArrayList<ProfitLabel> labels) {
        waitingLabels.addAll(makeLabels(labels, getX() + getWidth() / 2, getY(), getZindex() + labelZ + 1));
    }

    public void animateProfitLabels() {
        startRising(waitingLabels, risingLabels);
    }

    /**
     * One hidden sprite per label, stacked upwards from bottomY and centred on centreX.
     */
    static ArrayList<SpriteHolder> makeLabels(ArrayList<ProfitLabel> labels, int centreX, int bottomY, int z) {
        ArrayList<SpriteHolder> holders = new ArrayList<SpriteHolder>();
        if (labels == null) {
            return holders;
        }
        int y = bottomY;
        for (ProfitLabel label : labels) {
            SpriteHolder holder = new SpriteHolder();
            holder.setSprite(label.getImage());
            y -= holder.getHeight();
            holder.setLocation(centreX - holder.getWidth() / 2, y);
            holder.setZindex(z);
            holder.setVisible(false);
            holders.add(holder);
        }
        return holders;
    }

    static void startRising(ArrayList<SpriteHolder> waiting, ArrayList<SpriteHolder> rising) {
        for (SpriteHolder holder : waiting) {
            holder.setVisible(true);
            holder.setMoveModifier(new MoveModifier(holder.getX(), holder.getY(), holder.getX(), holder.getY() - LABEL_RISE, LABEL_MILLIS));
            rising.add(holder);
        }
        waiting.clear();
    }

    static void removeRisenLabels(ArrayList<SpriteHolder> rising) {
        for (int i = rising.size() - 1; i >= 0; i--) {
            MoveModifier modifier = rising.get(i).getMoveModifier();
            if (modifier == null || modifier.isFinished()) {
                rising.remove(i).removeFromScene();
            }
        }
    }

    static void removeAllLabels(ArrayList<SpriteHolder> labels) {
        for (SpriteHolder holder : labels) {
            holder.removeFromScene();
        }
        labels.clear();
    }

    // ------------------------------------------------------------------
    // text
    // ------------------------------------------------------------------

    /**
     * The time left in states 2, 4 and 5, a missing road, otherwise the upgrade level.
     */
    public String getSummary() {
        if (state == 2) {
            return GameActivity.instance.getResources().getString(R.string.construction_time_left, F.timeFormat(getConstructionTimeLeftSeconds()));
        } else if (state == 4) {
            return GameActivity.instance.getResources().getString(R.string.upgrading_to_level, currentUpgradeLevel + 1) + "\n\n"
                    + GameActivity.instance.getResources().getString(R.string.upgrade_time_left, F.timeFormat(getUpgradeTimeLeftSeconds()));
        } else if (state == 5) {
            return GameActivity.instance.getResources().getString(R.string.destroy_time_left, F.timeFormat(getDemolishTimeLeftSeconds()));
        } else if (checkForRoad() && !hasRoad()) {
            return GameActivity.instance.getResources().getString(R.string.building_needs_road);
        } else if (getUpgradeMaxLevel() > 0) {
            return GameActivity.instance.getResources().getString(R.string.building_current_upgrade_level, currentUpgradeLevel, getUpgradeMaxLevel());
        }
        return "";
    }

    // ------------------------------------------------------------------
    // persistence
    // ------------------------------------------------------------------

    /**
     * The unit's row for the objects table.
     */
    public HashMap<String, String> getObjectProperties() {
        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("id", String.valueOf(id));
        properties.put("key", key);
        properties.put("state", String.valueOf(state));
        properties.put("gridX", String.valueOf(gridX));
        properties.put("gridY", String.valueOf(gridY));
        properties.put("currentLevel", String.valueOf(currentUpgradeLevel));
        properties.put("mirrored", isMirrored() ? "1" : "0");
        properties.put("constructionTimeStamp", String.valueOf(constructionTimer == null ? 0 : constructionTimer.getExpirationTimeStamp()));
        properties.put("upgradeTimeStamp", String.valueOf(upgradeTimer == null ? 0 : upgradeTimer.getExpirationTimeStamp()));
        properties.put("demolishTimeStamp", String.valueOf(demolishTimer == null ? 0 : demolishTimer.getExpirationTimeStamp()));
        return properties;
    }

    /**
     * Restores the unit from its objects-table row; a placed unit takes its tiles.
     */
    public void setObjectProperties(HashMap<String, String> properties) {
        if (properties == null) {
            return;
        }
        if (properties.get("id") != null) {
            id = F.toInt(properties.get("id"), 0);
        }
        gridX = F.toInt(properties.get("gridX"), gridX);
        gridY = F.toInt(properties.get("gridY"), gridY);
        currentUpgradeLevel = F.toInt(properties.get("currentLevel"), currentUpgradeLevel);
        String mirrored = properties.get("mirrored");
        if ("1".equals(mirrored) || "true".equalsIgnoreCase(mirrored)) {
            if (!isMirrored()) {
                swapBlocks();
            }
            setMirrored(true);
        }
        constructionTimer = alertFromStamp(properties.get("constructionTimeStamp"));
        upgradeTimer = alertFromStamp(properties.get("upgradeTimeStamp"));
        demolishTimer = alertFromStamp(properties.get("demolishTimeStamp"));
        setState(F.toInt(properties.get("state"), state));
        if (state != 1) {
            placeOnGrid();
        }
    }

    /**
     * An Alert for a stored yyyyMMddHHmmss stamp; null for none ("0", "", "null").
     */
    protected static Alert alertFromStamp(String stamp) {
        long value = F.toLong(stamp, 0);
        return value > 0 ? new Alert(value) : null;
    }

    /**
     * Stores the unit's row; a unit being dragged or already removed is not stored.
     */
    public void saveToDb() {
        if (removed || state == 1 || SSActivity.dcm == null) {
            return;
        }
        if (id == null) {
            id = SSActivity.dcm.getNewIdForNewObject();
        }
        SSActivity.dcm.saveObject(this, getObjectProperties());
        SSActivity.game.islandChanged();
    }

    public void removeFromDb() {
        if (SSActivity.dcm != null) {
            SSActivity.dcm.removeObject(this);
            SSActivity.game.islandChanged();
        }
    }
}
