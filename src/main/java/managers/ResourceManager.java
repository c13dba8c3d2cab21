package managers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.F;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Bitmaps from the assets by path (e.g. "images/objects/farm.png"), cached: as stored, scaled to
 * a size, or as an alpha-only copy used for hit testing. A missing asset gives a 1x1 transparent
 * bitmap.
 */
public class ResourceManager {

    private static final HashMap<String, Bitmap> unscaled = new HashMap<String, Bitmap>();
    private static final HashMap<String, Bitmap> scaled = new HashMap<String, Bitmap>();
    private static final HashMap<String, Bitmap> alpha = new HashMap<String, Bitmap>();

    public static synchronized Bitmap getBitmapUnscaled(String path) {
        Bitmap bitmap = unscaled.get(path);
        if (bitmap == null) {
            bitmap = load(path);
            unscaled.put(path, bitmap);
        }
        return bitmap;
    }

    public static synchronized Bitmap getBitmap(String path, int width, int height) {
        String cacheKey = path + "@" + width + "x" + height;
        Bitmap bitmap = scaled.get(cacheKey);
        if (bitmap == null) {
            bitmap = Bitmap.createScaledBitmap(getBitmapUnscaled(path), width, height, true);
            scaled.put(cacheKey, bitmap);
        }
        return bitmap;
    }

    /**
     * The alpha channel of the asset as an ALPHA_8 bitmap of the same size.
     */
    public static synchronized Bitmap getAlphaBitmapUnscaled(String path) {
        Bitmap bitmap = alpha.get(path);
        if (bitmap == null) {
            bitmap = getBitmapUnscaled(path).extractAlpha();
            alpha.put(path, bitmap);
        }
        return bitmap;
    }

    private static Bitmap load(String path) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = DataCollectionManager.getContext().getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            F.debug("ResourceManager: missing asset " + path);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    F.debug(e);
                }
            }
        }
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}
