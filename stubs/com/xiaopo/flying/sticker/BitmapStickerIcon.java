// Replacement for the sticker library's icon: a drawable shown at one corner of the selected
// sticker's box (0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right) that runs its event.
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class BitmapStickerIcon {
    /**
     * The library's icons default to a radius of 30.
     */
    static final float RADIUS = 16;

    private final Drawable drawable;
    final int corner;
    StickerIconEvent event;
    float x;
    float y;

    public BitmapStickerIcon(Drawable drawable, int corner) {
        this.drawable = drawable;
        this.corner = corner;
    }

    public void setIconEvent(StickerIconEvent event) {
        this.event = event;
    }

    void draw(Canvas canvas) {
        drawable.setBounds((int) (x - RADIUS), (int) (y - RADIUS), (int) (x + RADIUS), (int) (y + RADIUS));
        drawable.draw(canvas);
    }

    boolean contains(float touchX, float touchY) {
        return Math.hypot(touchX - x, touchY - y) <= RADIUS;
    }
}
