package objects;

import common.F;

import drawables.Image;
import drawables.ProfitLabel;

import engine.IsometricShape;
import engine.Tile;

import game.Game;
import game.GameState;

import interfaces.Buildable;

import java.util.ArrayList;

/**
 * A sprite that drives over the roads: it starts on a random placed road and goes tile by tile to
 * a neighbouring road tile, turning back only at a dead end. The image is
 * "images/<path>_<direction>.png" with direction ne, nw, se or sw (e.g.
 * images/vehicles/taxi_se.png). A unit whose road disappears starts again on another road; with no
 * road left in the city it leaves the scene. It carries an icon above it (mission icon) and can
 * show rising profit labels.
 */
public class MovingUnit extends SpriteHolder {

    private static final ArrayList<MovingUnit> allObjects = new ArrayList<MovingUnit>();

    private static final String ICON = "images/icon_exclamation_mark.png";
    /** The icon is drawn this far above the unit. */
    private static final int ICON_Z = 1000;

    private final String path;
    private final int millisPerTile;
    private final Class<? extends StaticUnit> roadClass;
    private final SpriteHolder icon;
    private final ArrayList<SpriteHolder> waitingLabels = new ArrayList<SpriteHolder>();
    private final ArrayList<SpriteHolder> risingLabels = new ArrayList<SpriteHolder>();

    /** Tile the unit comes from and the tile it drives to; -1 before it is on a road. */
    private int fromX = -1, fromY = -1, toX = -1, toY = -1;
    private boolean removed;

    /**
     * @param path          image path prefix below images/, e.g. "vehicles/police"
     * @param millisPerTile time to drive from one tile to the next
     * @param roadClass     the unit type it drives on
     */
    public MovingUnit(String path, int millisPerTile, Class<? extends StaticUnit> roadClass) {
        super();
        this.path = path;
        this.millisPerTile = millisPerTile;
        this.roadClass = roadClass;
        setSprite(Image.fromCache(imageFor("se")));
        setVisible(false);
        icon = new SpriteHolder();
        icon.setSprite(Image.fromCache(ICON));
        icon.setVisible(false);
        allObjects.add(this);
    }

    /**
     * Every moving unit in the scene; the live list.
     */
    public static ArrayList<MovingUnit> getAllObjects() {
        return allObjects;
    }

    /**
     * The icon above the unit, hidden until a mission shows it.
     */
    public SpriteHolder getIcon() {
        return icon;
    }

    private String imageFor(String direction) {
        return "images/" + path + "_" + direction + ".png";
    }

    /**
     * Whether the scene point is on the unit or on its visible icon.
     */
    public boolean isClicked(int x, int y) {
        if (removed || !isVisible()) {
            return false;
        }
        boolean onUnit = x >= getX() && x < getX() + getWidth() && y >= getY() && y < getY() + getHeight();
        boolean onIcon = icon.isVisible() && x >= icon.getX() && x < icon.getX() + icon.getWidth() && y >= icon.getY() && y < icon.getY() + icon.getHeight();
        return onUnit || onIcon;
    }

    /**
     * Prepares the labels above the unit; animateProfitLabels() lets them rise.
     */
    public void createLabels(ArrayList<ProfitLabel> labels) {
        waitingLabels.addAll(StaticUnit.makeLabels(labels, getX() + getWidth() / 2, getY(), getZindex() + ICON_Z + 1));
    }

    public void animateProfitLabels() {
        StaticUnit.startRising(waitingLabels, risingLabels);
    }

    @Override
    public void removeFromScene() {
        if (!removed) {
            super.removeFromScene();
        }
    }

    @Override
    public void onRemoveFromScene() {
        super.onRemoveFromScene();
        removed = true;
        allObjects.remove(this);
        icon.setVisible(false);
        icon.removeFromScene();
        StaticUnit.removeAllLabels(waitingLabels);
        StaticUnit.removeAllLabels(risingLabels);
    }

    @Override
    public void onSceneUpdate() {
        super.onSceneUpdate();
        if (removed) {
            return;
        }
        MoveModifier modifier = getMoveModifier();
        if (toX < 0) {
            start();
        } else if (modifier == null || modifier.isFinished()) {
            if (isRoad(toX, toY)) {
                driveOn();
            } else {
                start();
            }
        }
        if (!removed) {
            icon.setLocation(getX() + getWidth() / 2 - icon.getWidth() / 2, getY() - icon.getHeight());
            icon.setZindex(getZindex() + ICON_Z);
            StaticUnit.removeRisenLabels(risingLabels);
        }
    }

    /**
     * Puts the unit on a random placed road, or takes it out of the scene when there is none.
     */
    private void start() {
        ArrayList<StaticUnit> roads = new ArrayList<StaticUnit>();
        for (Buildable unit : GameState.getUnits()) {
            if (roadClass.isInstance(unit) && unit.getState() != 1 && isRoad(((StaticUnit) unit).getGridX(), ((StaticUnit) unit).getGridY())) {
                roads.add((StaticUnit) unit);
            }
        }
        if (roads.isEmpty()) {
            removeFromScene();
            return;
        }
        StaticUnit road = roads.get(F.getRandom(0, roads.size() - 1));
        fromX = toX = road.getGridX();
        fromY = toY = road.getGridY();
        setMoveModifier(null);
        int[] spot = spotOn(toX, toY);
        setLocation(spot[0], spot[1]);
        setZindex(toX + toY);
        setVisible(true);
        driveOn();
    }

    /**
     * From the tile just reached to a neighbouring road: never straight back unless it is the only
     * way; a lone road tile keeps the unit standing.
     */
    private void driveOn() {
        int[][] steps = { { 1, 0 }, { -1, 0 }, { 0, 1 }, { 0, -1 } };
        ArrayList<int[]> ways = new ArrayList<int[]>();
        int[] back = null;
        for (int[] step : steps) {
            int x = toX + step[0];
            int y = toY + step[1];
            if (isRoad(x, y)) {
                if (x == fromX && y == fromY) {
                    back = step;
                } else {
                    ways.add(step);
                }
            }
        }
        if (ways.isEmpty() && back != null) {
            ways.add(back);
        }
        if (ways.isEmpty()) {
            fromX = toX;
            fromY = toY;
            setMoveModifier(null);
            return;
        }
        int[] step = ways.get(F.getRandom(0, ways.size() - 1));
        fromX = toX;
        fromY = toY;
        toX = fromX + step[0];
        toY = fromY + step[1];

        // coordX grows down-right (se), coordY grows down-left (sw).
        String direction = step[0] == 1 ? "se" : step[0] == -1 ? "nw" : step[1] == 1 ? "sw" : "ne";
        setSprite(Image.fromCache(imageFor(direction)));
        int[] start = spotOn(fromX, fromY);
        int[] end = spotOn(toX, toY);
        setMoveModifier(new MoveModifier(start[0], start[1], end[0], end[1], millisPerTile));
        setZindex(Math.max(fromX + fromY, toX + toY));
    }

    /**
     * Top-left for the sprite standing in the middle of tile (x, y).
     */
    private int[] spotOn(int x, int y) {
        int[] top = StaticUnit.topCorner(x, y);
        if (top == null) {
            return new int[] { getX(), getY() };
        }
        int centreY = top[1] + IsometricShape.TILE_HEIGHT / 2;
        return new int[] { top[0] - getWidth() / 2, centreY + getHeight() / 4 - getHeight() };
    }

    private boolean isRoad(int x, int y) {
        Tile tile = Game.grid == null ? null : Game.grid.getTile(x, y);
        return tile != null && roadClass.isInstance(tile.getObject());
    }
}
