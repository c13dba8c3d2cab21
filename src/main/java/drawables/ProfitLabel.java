package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import common.F;

/**
 * A collected amount shown as "+amount" beside its currency icon, e.g. the XP icon and "+25".
 */
public class ProfitLabel {

    private static final int TEXT_SIZE = 24;
    private static final int GAP = 4;

    private final Image icon;
    private final long amount;
    private Image image;

    public ProfitLabel(Image icon, long amount) {
        this.icon = icon;
        this.amount = amount;
    }

    public Image getIcon() {
        return icon;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * "+amount", or empty for 0 (a plain icon, such as a collected gift).
     */
    public String getText() {
        return amount == 0 ? "" : "+" + F.numberFormat(amount, false);
    }

    /**
     * The icon with the text to its right, drawn once into one image for a SpriteHolder.
     */
    public Image getImage() {
        if (image == null) {
            Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
            text.setTextSize(TEXT_SIZE);
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setColor(Color.WHITE);
            Paint stroke = new Paint(text);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(3);
            stroke.setColor(Color.BLACK);

            String label = getText();
            int textWidth = label.length() == 0 ? 0 : (int) Math.ceil(stroke.measureText(label)) + GAP + 3;
            int width = Math.max(1, icon.getWidth() + textWidth);
            int height = Math.max(icon.getHeight(), TEXT_SIZE + 8);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(icon.getBitmap(), 0, (height - icon.getHeight()) / 2f, null);
            if (textWidth > 0) {
                float baseline = height / 2f + TEXT_SIZE / 3f;
                float left = icon.getWidth() + GAP;
                canvas.drawText(label, left, baseline, stroke);
                canvas.drawText(label, left, baseline, text);
            }
            image = new Image(icon.getPath() + "#" + label, bitmap);
        }
        return image;
    }
}
