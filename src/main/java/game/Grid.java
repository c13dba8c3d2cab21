/*
 * Models the isometric tile field as a fixed square array of GRID_TILES by GRID_TILES tiles, of
 * which only a top-left square of tileCountX by tileCountY is unlocked. The constructor sizes that
 * unlocked square from the expansions already executed, addTiles fills the array and marks the
 * unlocked square, and expand grows the square by two in each direction. After each of these,
 * addFences hides every existing fence sprite and lays a new row and column of fences just outside
 * the unlocked square. Lookup methods map coordinates or a mouse point to tiles and the objects on
 * them.
 */
package game;

import common.F;
import common.Point;
import common.Polygon;

import definitions.ExpansionDefinition;

import engine.GameActivity;
import engine.IsometricShape;
import engine.Scene;
import engine.Tile;

import interfaces.Buildable;

import java.util.ArrayList;

import objects.Fence;
import objects.SpriteHolder;

public class Grid extends IsometricShape implements interfaces.Grid
{
    /**
     * Static, so the array and both unlocked counts are shared by every Grid instance, and each
     * constructor call replaces them.
     */
    private static Tile[][] grid;
    private static int tileCountX = 22;
    private static int tileCountY = 22;
    
    public Grid(int topX, int topY)
    {
        // The shape origin is moved left by half the pixel width of GRID_TILES tiles.
        super(topX - TILE_WIDTH * GameActivity.GRID_TILES / 2, topY, GameActivity.GRID_TILES, GameActivity.GRID_TILES);
        
        grid = new Tile[GameActivity.GRID_TILES][GameActivity.GRID_TILES];
        
        int expansions = ExpansionDefinition.expansionsExecuted();
        
        // Each executed expansion adds two tiles per side, so three expansions give a 28 by 28
        // unlocked square.
        tileCountX = 22 + expansions * 2;
        tileCountY = 22 + expansions * 2;
    }

    /**
     * Must run before expand, getTile or inside are used, because the array holds only nulls until
     * this fills it.
     */
    public void addTiles()
    {
        for (int x = 0, xlen = grid.length; x < xlen; x++)
        {
            for (int y = 0, ylen = grid[x].length; y < ylen; y++)
            {
                grid[x][y] = new Tile(x, y);
                grid[x][y].setUnlocked(x < tileCountX && y < tileCountY);
            }
        }
        // Fences are laid through the grid held in Game.grid, not through this instance.
        Game.grid.addFences();
    }

    private void addFences()
    {
        // Old fences are hidden by clearing their sprite and visibility, and new ones are created
        // for the current size.
        ArrayList<SpriteHolder> toRemove = new ArrayList<>();
        
        ArrayList<SpriteHolder> holders = Scene.getHolders();
        if (holders != null)
        {
            for (int i = 0, len = holders.size(); i < len; i++)
            {
                try
                {
                    SpriteHolder holder = holders.get(i);
                    if (holder instanceof Fence)
                    {
                        // Collect first and hide afterwards, so the holder list isn't changed while iterating
                        toRemove.add(holder);
                    }
                }
                catch (Exception e)
                {
                    F.debug(e);
                    // If reading the holder list throws, scanning stops and only the fences found
                    // so far are hidden.
                    break;
                }
            }
            for (SpriteHolder holder : toRemove)
            {
                holder.setSprite(null);
                holder.setVisible(false);
            }
        }

        // The fence row and column sit at index tileCountX and tileCountY, which would lie outside
        // the array once either count reaches GRID_TILES.
        if (tileCountX >= GameActivity.GRID_TILES || tileCountY >= GameActivity.GRID_TILES)
        {
            return;
        }

        // (Top) right side of tile-field
        for (int x = 0; x <= tileCountX; x++)
        {
            // With tileCountX and tileCountY at 22, this loop fences row 22 at x from 0 to 22: x 0
            // gets FAR_LEFT, x 22 gets MID and the rest get LEFT.
            Fence.Type type = Fence.Type.LEFT;
            if (x == 0)
            {
                type = Fence.Type.FAR_LEFT;
            }
            if (x == tileCountX)
            {
                type = Fence.Type.MID;
            }
            new Fence(grid[x][tileCountY], type);
        }
        // (Top) Left side of tile-field
        for (int y = 0; y < tileCountY; y++)
        {
            Fence.Type type = Fence.Type.RIGHT;
            if (y == 0)
            {
                type = Fence.Type.FAR_RIGHT;
            }
            // The column at x equal to tileCountX is fenced for y from 0 to 21 only, because the
            // corner tile was already fenced by the row loop; y 0 gets FAR_RIGHT.
            new Fence(grid[tileCountX][y], type);
        }
    }

    public int getWidth()
    {
        // Uses the unlocked counts, not the array size: 22 by 22 gives 44 times TILE_WIDTH.
        return (tileCountX + tileCountY) * TILE_WIDTH;
    }
    
    public int getHeight()
    {
        return (tileCountX + tileCountY) * TILE_HEIGHT;
    }
    
    public void expand()
    {
        // The new size is applied to every tile, so tiles inside the grown square become unlocked,
        // and the fences are then rebuilt at the new border.
        tileCountX += 2;
        tileCountY += 2;

        for (int x = 0, xlen = grid.length; x < xlen; x++)
        {
            for (int y = 0, ylen = grid[x].length; y < ylen; y++)
            {
                grid[x][y].setUnlocked(x < tileCountX && y < tileCountY);
            }
        }
        addFences();
    }
    
    public ArrayList<Tile> getTiles()
    {
        ArrayList<Tile> tiles = new ArrayList<>();
        
        for (int x = 0, xlen = grid.length; x < xlen; x++)
        {
            for (int y = 0, ylen = grid[x].length; y < ylen; y++)
            {
                tiles.add(grid[x][y]);
            }
        }
        
        return tiles;
    }
    
    public static int getPercentageFreeSpace()
    {
        // Only unlocked, non-null tiles are counted; with 500 unlocked and 125 empty the result is
        // 125 * 100 / 500 = 25, and integer division truncates any fraction.
        int tilecount = 0;
        int free = 0;
        
        for (int x = 0, xlen = grid.length; x < xlen; x++)
        {
            for (int y = 0, ylen = grid[x].length; y < ylen; y++)
            {
                if (grid[x][y] != null && grid[x][y].isUnlocked())
                {
                    tilecount++;
                    if (grid[x][y].getObject() == null)
                    {
                        free++;
                    }
                }
            }
        }
        
        return free * 100 / tilecount;
    }
            
    /**
     * Returns the full array size including locked tiles, unlike the tileCountX field.
     */
    public int getTileCountX()
    {
        return grid.length;
    }

    public int getTileCountY()
    {
        return grid[0].length;
    }
    
    public Tile getTile(int x, int y)
    {
        // Coordinates outside the array give null instead of an exception.
        return x < 0 || x >= grid.length || y < 0 || y >= grid[x].length ? null : grid[x][y];
    }
    
    public boolean isOccupied(int x, int y)
    {
        Tile tile = getTile(x, y);
        
        // A coordinate outside the array counts as occupied, so callers never place anything
        // there.
        return tile == null || tile.getObject() != null;
    }
    
    public boolean isWithinBounds(int x, int y, boolean mayBuildOnLockedExpansion)
    {
        // Delegates to the two-argument check without reading the flag.
        return isWithinBounds(x, y);
    }
    
    public boolean isWithinBounds(int x, int y)
    {
        // Tests against the unlocked square, so locked tiles inside the array are out of bounds.
        return x >= 0 && x < tileCountX && y >= 0 && y < tileCountY;
    }
    
    public boolean isUnavailable(int x, int y)
    {
        // Expects a coordinate inside the array, since getTile returns null otherwise; the tile is
        // unavailable when any corner touches or passes the background edges.
        Tile tile = getTile(x, y);
        return tile.getTopCorner().y <= 0 || tile.getBottomCorner().y >= GameActivity.getBackgroundTotalHeight() || tile.getLeftCorner().x <= 0 || tile.getRightCorner().x >= GameActivity.getBackgroundTotalWidth();
    }
    
    public Buildable getClickedObject(Point mouse)
    {
        Tile tile = inside(mouse);
        
        // Objects on locked tiles are not returned even when the mouse is over them.
        return tile != null && isWithinBounds(tile.getCoordX(), tile.getCoordY()) ? tile.getObject() : null;
    }
    
    public Tile inside(Point mouse)
    {
        if (mouse != null)
        {
            Tile tile;
            
            for (int x = 0, xlen = grid.length; x < xlen; x++)
            {
                for (int y = 0, ylen = grid[x].length; y < ylen; y++)
                {
                    tile = grid[x][y];
                    if (tile != null)
                    {
                        // we first check if the mouse is in the rectangle entirely surrounding the diamond shape (fast)
                        if (mouse.x > tile.x && mouse.y > tile.y && mouse.x < tile.x + TILE_WIDTH && mouse.y < tile.y + TILE_HEIGHT)
                        {
                            // if so, we check if the mouse is actually in the diamond shape
                            Polygon shape = tile.getShape();
                            if (shape != null && shape.contains(mouse))
                            {
                                // Tiles are tested in x-then-y order, so the first one whose
                                // diamond contains the point is returned.
                                return tile;
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
}
