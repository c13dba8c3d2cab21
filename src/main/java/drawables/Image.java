/*
 * Loads bitmaps from the app's assets and caches them by path. fromCache takes the lock, checks
 * the cache, and calls load only on a miss. Callers get the same Image object each time for a
 * path, and its bitmap is never null.
 */
package drawables;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.F;

import engine.SSActivity;

import java.io.InputStream;
import java.util.HashMap;

import managers.DataCollectionManager;

/**
 * A bitmap loaded from the assets, kept in a cache by its path so each file loads once.
 */
public class Image {

    /**
     * Entries are only added here, never removed, so every loaded bitmap stays in memory for the
     * life of the process.
     */
    private static final HashMap<String, Image> cache = new HashMap<String, Image>();

    private final String path;
    private final Bitmap bitmap;

    public Image(String path, Bitmap bitmap) {
        this.path = path;
        this.bitmap = bitmap;
    }

    /**
     * The image at the asset path. A missing or unreadable file gives a 1x1 transparent image.
     */
    public static Image fromCache(String path) {
        // The lock covers both the lookup and the load, so two threads asking for one path get one
        // Image and decode the file once.
        synchronized (cache) {
            Image image = cache.get(path);
            if (image == null) {
                image = new Image(path, load(path));
                cache.put(path, image);
            }
            return image;
        }
    }

    private static Bitmap load(String path) {
        // With no running activity, such as in a receiver, the assets come from the data manager's
        // context.
        AssetManager assets = SSActivity.instance != null ? SSActivity.instance.getAssets() : DataCollectionManager.getContext().getAssets();
        Bitmap bitmap = null;
        try {
            InputStream in = assets.open(path);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closes the stream even when decoding throws.
                in.close();
            }
        } catch (Exception e) {
            // A failed open or decode is only logged, and the fallback below still supplies a
            // bitmap.
            F.debug("Image: cannot load " + path + ": " + e);
        }
        // decodeStream returns null without throwing for data it cannot decode.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
