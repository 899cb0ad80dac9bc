// Replacement for the sticker library (com.xiaopo.flying.sticker, not served here): the common
// type of every sticker, drawn by StickerView through its own matrix.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

public abstract class Sticker {
    final Matrix matrix = new Matrix();
    /** Mirrored left-right inside its box. */
    boolean flipped;

    abstract int getWidth();

    abstract int getHeight();

    abstract void draw(Canvas canvas);

    /** Whether the view point (x, y) falls on this sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= getWidth() && point[1] <= getHeight();
    }

    /** Where the sticker's point (x, y) stands in the view. */
    float[] mapped(float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    /** Where the sticker's centre stands in the view. */
    float[] centre() {
        return mapped(getWidth() / 2f, getHeight() / 2f);
    }
}
