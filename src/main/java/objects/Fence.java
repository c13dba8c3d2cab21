package objects;

import drawables.Image;

import engine.IsometricShape;
import engine.Tile;

import java.util.Locale;

/**
 * A piece of the border fence standing on a tile just outside the unlocked area. The image is
 * images/fence_<type>.png (e.g. fence_far_left.png), placed centred on the tile with its bottom on
 * the tile's bottom corner. Its z-index is coordX + coordY, the tile's depth.
 */
public class Fence extends SpriteHolder {

    public enum Type {
        FAR_LEFT,
        LEFT,
        MID,
        RIGHT,
        FAR_RIGHT
    }

    private final Tile tile;
    private final Type type;

    public Fence(Tile tile, Type type) {
        this.tile = tile;
        this.type = type;
        setSprite(Image.fromCache("images/fence_" + type.name().toLowerCase(Locale.US) + ".png"));
        setLocation(tile.x + (IsometricShape.TILE_WIDTH - getWidth()) / 2, tile.y + IsometricShape.TILE_HEIGHT - getHeight());
        setZindex(tile.getCoordX() + tile.getCoordY());
    }

    public Tile getTile() {
        return tile;
    }

    public Type getType() {
        return type;
    }
}
