package app.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Draws app icons into square bitmaps.
 */
public final class IconRenderer {

    private IconRenderer() {
    }

    /**
     * The icon is drawn centred in a size x size bitmap, scaled by scale (1 fills the square).
     */
    public static Bitmap createIconBitmap(Drawable icon, int size, float scale) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // For example, size 48 and scale 0.75 give inner 36 and offset 6. A scale above 1 gives a
        // negative offset, and the icon is clipped.
        int inner = Math.round(size * scale);
        int offset = (size - inner) / 2;
        icon.setBounds(offset, offset, offset + inner, offset + inner);
        icon.draw(canvas);
        return bitmap;
    }
}
