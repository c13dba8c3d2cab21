package objects;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import drawables.Image;

import engine.Scene;
import engine.Viewport;

/**
 * A sprite in the scene: an image at a scene position (top-left, in pixels) with visibility,
 * z-index (lower is drawn first), horizontal mirroring, scale and an optional MoveModifier. A new
 * holder adds itself to the Scene.
 */
public class SpriteHolder {

    private static final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Image sprite;
    private String imagePath;
    private int x;
    private int y;
    private int zIndex;
    private boolean visible = true;
    private boolean mirrored;
    private float scaleX = 1f;
    private float scaleY = 1f;
    private boolean paintWhenOutsideViewport;
    private MoveModifier moveModifier;
    private final RectF drawRect = new RectF();

    public SpriteHolder() {
        Scene.add(this);
    }

    /**
     * Takes the holder out of the scene.
     */
    public void removeFromScene() {
        Scene.remove(this);
        onRemoveFromScene();
    }

    /**
     * Called after the holder has left the scene.
     */
    public void onRemoveFromScene() {
    }

    /**
     * Called on every scene update; follows the MoveModifier when there is one.
     */
    public void onSceneUpdate() {
        if (moveModifier != null) {
            setLocation(moveModifier.getX(), moveModifier.getY());
        }
    }

    public Image getSprite() {
        return sprite;
    }

    /**
     * Sets the image; the image path follows it (null for no image).
     */
    public void setSprite(Image sprite) {
        this.sprite = sprite;
        this.imagePath = sprite == null ? null : sprite.getPath();
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Loads the image at the asset path and shows it.
     */
    public void setImagePath(String path) {
        setSprite(Image.fromCache(path));
    }

    public void setLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Width of the image as drawn (scaled); 0 without an image.
     */
    public int getWidth() {
        return sprite == null ? 0 : Math.round(sprite.getWidth() * scaleX);
    }

    public int getHeight() {
        return sprite == null ? 0 : Math.round(sprite.getHeight() * scaleY);
    }

    public void scale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getZindex() {
        return zIndex;
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public MoveModifier getMoveModifier() {
        return moveModifier;
    }

    public void setMoveModifier(MoveModifier moveModifier) {
        this.moveModifier = moveModifier;
    }

    /**
     * Holders are normally skipped when they lie outside the viewport; with this set they are
     * always painted.
     */
    public void setPaintWhenOutsideViewport(boolean paint) {
        this.paintWhenOutsideViewport = paint;
    }

    /**
     * Paints the sprite at its position relative to the viewport, scaled and mirrored as set.
     */
    public void draw(Canvas canvas, Viewport viewport) {
        Image image = sprite;
        if (image == null || !isVisible()) {
            return;
        }
        int left = getX();
        int top = getY();
        int width = getWidth();
        int height = getHeight();
        if (!paintWhenOutsideViewport && !viewport.intersects(left, top, width, height)) {
            return;
        }
        drawRect.set(left - viewport.x, top - viewport.y, left - viewport.x + width, top - viewport.y + height);
        if (mirrored) {
            canvas.save();
            canvas.scale(-1f, 1f, drawRect.centerX(), drawRect.centerY());
            canvas.drawBitmap(image.getBitmap(), null, drawRect, paint);
            canvas.restore();
        } else {
            canvas.drawBitmap(image.getBitmap(), null, drawRect, paint);
        }
    }
}
