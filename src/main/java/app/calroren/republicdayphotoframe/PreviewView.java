package app.calroren.republicdayphotoframe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The editor's photo: draws the current bitmap fitted inside the view and centred. The bitmap is
 * static, so setBitmap swaps it and the editor re-adds the view to show it.
 */
public class PreviewView extends View {

    /**
     * Static, so it is shared by every PreviewView: setBitmap changes what all of them draw.
     */
    private static Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix fit = new Matrix();

    public PreviewView(Context context, Bitmap bitmap) {
        super(context);
        setBitmap(bitmap);
    }

    public static void setBitmap(Bitmap newBitmap) {
        bitmap = newBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a bitmap is set.
        if (bitmap == null) {
            return;
        }
        // CENTER keeps the aspect ratio: a 400×300 bitmap in a 200×200 view draws at 200×150, 25
        // pixels from the top.
        fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, fit, paint);
    }
}
