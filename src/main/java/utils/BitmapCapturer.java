package utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * Bitmaps for the editor: the Flip button's mirror image and the Save button's capture of the
 * photo with its frame and stickers.
 */
public class BitmapCapturer {

    /** Returns a copy of source mirrored left-right. */
    public Bitmap captureWithEffect(Bitmap source) {
        Matrix mirror = new Matrix();
        // Scales x by -1; createBitmap shifts the result back into its bounds, so no translate is
        // needed.
        mirror.preScale(-1, 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), mirror, true);
    }

    /** Returns what the view shows, drawn at its current size. */
    public static Bitmap captureView(View view) {
        // The view must be laid out first, because a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
