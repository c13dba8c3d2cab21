/*
 * Renders the game scene and turns touches into either panning or taps. onDraw fills the sea
 * colour, paints each on-screen grid tile as a checkered diamond, then draws a z-sorted copy of
 * Scene's holders, all offset by Engine.viewport. onTouchEvent follows one gesture from down to
 * up. Once the finger strays past the system touch slop, the gesture is a drag that moves the
 * viewport; otherwise the release counts as a tap and goes through onTap. onSizeChanged keeps the
 * viewport's size equal to the view's size.
 */
package engine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import common.Point;

import game.Game;
import game.GameState;

import gui.HUD;

import interfaces.Buildable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import managers.OrderManager;

import objects.CruiseTerminal;
import objects.PirateChest;
import objects.SpriteHolder;
import objects.StaticUnit;

import vehicles.Vehicle;

/**
 * Draws the scene through Engine.viewport: the sea, the island's tiles (unlocked ones green,
 * locked ones sand) and the visible sprite holders by rising z-index. A drag pans the viewport;
 * a tap is handed to the game (see onTap).
 */
public class SceneView extends View {

    /**
     * These come in light and dark pairs: a tile whose cx + cy is even takes the lighter colour
     * and the others take the darker one, which gives a checkerboard.
     */
    private static final int SEA = Color.rgb(0x2E, 0x86, 0xC1);
    private static final int GRASS = Color.rgb(0x6A, 0xB0, 0x4C);
    private static final int GRASS_DARK = Color.rgb(0x5E, 0xA3, 0x42);
    private static final int SAND = Color.rgb(0xE8, 0xD3, 0x9A);
    private static final int SAND_DARK = Color.rgb(0xDE, 0xC7, 0x8A);

    /**
     * Sorts by ascending z-index, so higher values are drawn later and appear on top. Equal
     * z-indexes compare as 0, and Collections.sort is stable, so those holders keep the Scene's
     * insertion order.
     */
    private static final Comparator<SpriteHolder> BY_Z = new Comparator<SpriteHolder>() {
        @Override
        public int compare(SpriteHolder a, SpriteHolder b) {
            return a.getZindex() < b.getZindex() ? -1 : (a.getZindex() == b.getZindex() ? 0 : 1);
        }
    };

    /**
     * Reused for every tile in every frame, so drawing allocates no Paint or Path per tile; only
     * the colour and the points change.
     */
    private final Paint tilePaint = new Paint();
    private final Path diamond = new Path();
    /**
     * How far, in pixels, a finger may move before the gesture counts as a drag rather than a tap.
     */
    private final int touchSlop;

    /**
     * Where the current gesture went down, to test the distance moved against touchSlop.
     */
    private float downX;
    private float downY;
    /**
     * Where the last pan step ended, so each move shifts the viewport only by the change since
     * then.
     */
    private float lastX;
    private float lastY;
    private boolean dragging;

    public SceneView(Context context) {
        this(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The viewport needs the view size to clamp and centre itself; setSize keeps the same
        // scene point in the middle.
        Engine.viewport.setSize(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Viewport viewport = Engine.viewport;
        canvas.drawColor(SEA);
        drawIsland(canvas, viewport);

        // Works on a copy, so sorting does not reorder the live Scene list, and holders added or
        // removed meanwhile do not disturb the loop.
        ArrayList<SpriteHolder> holders = Scene.getHoldersCopy();
        Collections.sort(holders, BY_Z);
        for (SpriteHolder holder : holders) {
            holder.draw(canvas, viewport);
        }
    }

    /**
     * Only tiles whose bounding box overlaps the viewport are drawn.
     */
    private void drawIsland(Canvas canvas, Viewport viewport) {
        game.Grid grid = Game.grid;
        if (grid == null) {
            return;
        }
        int w = IsometricShape.TILE_WIDTH;
        int h = IsometricShape.TILE_HEIGHT;
        // Visits every tile and culls with intersects. For example, a tile at x = 1000 with the
        // viewport at x = 0 and width = 800 fails 1000 < 800 and is skipped.
        for (int cx = 0, xlen = grid.getTileCountX(); cx < xlen; cx++) {
            for (int cy = 0, ylen = grid.getTileCountY(); cy < ylen; cy++) {
                Tile tile = grid.getTile(cx, cy);
                if (tile == null || !viewport.intersects(tile.x, tile.y, w, h)) {
                    continue;
                }
                boolean even = (cx + cy) % 2 == 0;
                if (tile.isUnlocked()) {
                    tilePaint.setColor(even ? GRASS : GRASS_DARK);
                } else {
                    tilePaint.setColor(even ? SAND : SAND_DARK);
                }
                // Converts scene coordinates to screen coordinates by subtracting the viewport
                // origin. The four points are the midpoints of the top, right, bottom and left
                // edges of the tile's box, matching Tile's corner getters.
                float left = tile.x - viewport.x;
                float top = tile.y - viewport.y;
                // rewind clears the previous tile's points but keeps the path's storage for reuse.
                diamond.rewind();
                diamond.moveTo(left + w / 2f, top);
                diamond.lineTo(left + w, top + h / 2f);
                diamond.lineTo(left + w / 2f, top + h);
                diamond.lineTo(left, top + h / 2f);
                diamond.close();
                canvas.drawPath(diamond, tilePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop on either axis, the gesture stays a drag until up or cancel.
                // lastX and lastY still hold the down point at that moment, so the first pan step
                // includes the distance covered within the slop.
                if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    dragging = true;
                }
                if (dragging) {
                    // The viewport moves opposite to the finger. For example, a finger going from
                    // x 300 to 320 gives move(-20, ...), so the scene follows the finger; Viewport
                    // then clamps the result.
                    Engine.viewport.move(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A release without a drag is a tap; the redraw shows whatever the tap changed.
                if (!dragging) {
                    onTap(event);
                    invalidate();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is neither a drag nor a tap, so nothing reaches onTap.
                dragging = false;
                return true;
            default:
                // Returning true for every action keeps the later events of the gesture coming to
                // this view.
                return true;
        }
    }

    /**
     * Hands a tap to the first taker: order labels, the pirate chest, the cruise terminal,
     * vehicles; then a building being placed moves to the tapped tile; in road mode a free
     * unlocked tile gets a road; otherwise the building on the tapped tile is clicked.
     */
    private void onTap(MotionEvent event) {
        // These handlers take the raw screen event and are tried in order; the first that returns
        // true consumes the tap, and the rest are skipped.
        if (OrderManager.onClick(event) || PirateChest.onClick(event) || CruiseTerminal.onClick(event)) {
            return;
        }
        // From here on, the tap is in scene pixels.
        Point p = Engine.viewport.getPoint(event);
        if (Vehicle.checkClicked(p.x, p.y)) {
            return;
        }
        game.Grid grid = Game.grid;
        // The result may be null when the tap lands off the grid, so each use below checks it.
        Tile tile = grid.inside(p);
        Buildable dragged = GameState.getDraggingObject();
        // While a building is being placed, taps only move it, and nothing else on the island
        // reacts.
        if (dragged instanceof StaticUnit) {
            if (tile != null) {
                ((StaticUnit) dragged).setCoordinates(tile.getCoordX(), tile.getCoordY());
            }
            return;
        }
        if (HUD.isRoadMode()) {
            // A road goes only on a tile that has no building and that the grid counts as within
            // bounds.
            if (tile != null && tile.getObject() == null && grid.isWithinBounds(tile.getCoordX(), tile.getCoordY())) {
                HUD.placeRoad(tile);
            }
            return;
        }
        // Reached only when no building is being placed and road mode is off.
        Buildable clicked = grid.getClickedObject(p);
        if (clicked instanceof StaticUnit) {
            ((StaticUnit) clicked).click();
        }
    }
}
