// Replacement for the sticker library's StickerView (com.xiaopo.flying.sticker, not served
// here): draws its stickers over its children, selects the one touched, drags it, and runs the
// events of the icons shown at the corners of the selected sticker's box.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of stickers drawn in order over the children, with one selected sticker whose box
 * and corner icons are drawn and whose icons take a touch before the stickers do; unlike the
 * library's StickerView, it follows one finger only, so extra pointers reach the default case and
 * are ignored, and there is no two-finger pinch to scale or turn a sticker.
 */
public class StickerView extends FrameLayout {
    private final List<Sticker> stickers = new ArrayList<>();
    private final List<BitmapStickerIcon> icons = new ArrayList<>();
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix downMatrix = new Matrix();
    private Sticker current;
    private BitmapStickerIcon touchedIcon;
    private boolean locked;
    private boolean constrained;
    private boolean dragging;
    private float lastX, lastY, downDistance, downAngle;

    public StickerView(Context context) {
        this(context, null);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStrokeWidth(2);
    }

    public void setIcons(List<BitmapStickerIcon> icons) {
        this.icons.clear();
        this.icons.addAll(icons);
        invalidate();
    }

    /** True hides the box and icons and ignores touches; false shows them again. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    /** True keeps every sticker's centre inside the view. */
    public void setConstrained(boolean constrained) {
        this.constrained = constrained;
    }

    /** Adds the sticker in the middle of the view, no larger than half of it, and selects it. */
    public void addSticker(Sticker sticker) {
        float scale = 1;
        if (getWidth() > 0 && getHeight() > 0) {
            scale = Math.min(1, Math.min(getWidth() / 2f / sticker.getWidth(), getHeight() / 2f / sticker.getHeight()));
        }
        sticker.matrix.setScale(scale, scale);
        sticker.matrix.postTranslate((getWidth() - sticker.getWidth() * scale) / 2, (getHeight() - sticker.getHeight() * scale) / 2);
        stickers.add(sticker);
        current = sticker;
        invalidate();
    }

    /** Puts the sticker in the selected one's place. */
    public void replace(Sticker sticker) {
        if (current == null) {
            return;
        }
        if (sticker != current) {
            sticker.matrix.set(current.matrix);
            stickers.set(stickers.indexOf(current), sticker);
            current = sticker;
        }
        invalidate();
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    void removeCurrentSticker() {
        stickers.remove(current);
        current = null;
        invalidate();
    }

    void flipCurrentSticker() {
        if (current != null) {
            current.flipped = !current.flipped;
            invalidate();
        }
    }

    void zoomAndRotateCurrentSticker(MotionEvent event) {
        if (current == null || downDistance == 0) {
            return;
        }
        float[] centre = current.centre();
        float scale = distance(centre, event) / downDistance;
        current.matrix.set(downMatrix);
        current.matrix.postScale(scale, scale, centre[0], centre[1]);
        current.matrix.postRotate(angle(centre, event) - downAngle, centre[0], centre[1]);
        invalidate();
    }

    private static float distance(float[] centre, MotionEvent event) {
        return (float) Math.hypot(event.getX() - centre[0], event.getY() - centre[1]);
    }

    private static float angle(float[] centre, MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY() - centre[1], event.getX() - centre[0]));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.matrix);
            if (sticker.flipped) {
                canvas.scale(-1, 1, sticker.getWidth() / 2f, sticker.getHeight() / 2f);
            }
            sticker.draw(canvas);
            canvas.restore();
        }
        if (locked || current == null) {
            return;
        }
        float w = current.getWidth(), h = current.getHeight();
        float[] box = new float[8];
        current.matrix.mapPoints(box, new float[]{0, 0, w, 0, w, h, 0, h});
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(box[i], box[i + 1], box[(i + 2) % 8], box[(i + 3) % 8], boxPaint);
        }
        placeIcons();
        for (BitmapStickerIcon icon : icons) {
            icon.draw(canvas);
        }
    }

    private void placeIcons() {
        for (BitmapStickerIcon icon : icons) {
            float[] at = current.mapped(icon.corner % 2 == 0 ? 0 : current.getWidth(), icon.corner < 2 ? 0 : current.getHeight());
            icon.x = at[0];
            icon.y = at[1];
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (locked) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return onDown(event);
            case MotionEvent.ACTION_MOVE:
                if (touchedIcon != null) {
                    touchedIcon.event.onActionMove(this, event);
                } else if (dragging && current != null) {
                    drag(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedIcon != null) {
                    touchedIcon.event.onActionUp(this, event);
                }
                touchedIcon = null;
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private boolean onDown(MotionEvent event) {
        lastX = event.getX();
        lastY = event.getY();
        touchedIcon = null;
        dragging = false;
        if (current != null) {
            placeIcons();
            for (BitmapStickerIcon icon : icons) {
                if (icon.event != null && icon.contains(lastX, lastY)) {
                    touchedIcon = icon;
                    downMatrix.set(current.matrix);
                    float[] centre = current.centre();
                    downDistance = distance(centre, event);
                    downAngle = angle(centre, event);
                    icon.event.onActionDown(this, event);
                    return true;
                }
            }
        }
        current = null;
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(lastX, lastY)) {
                current = stickers.get(i);
                dragging = true;
                break;
            }
        }
        invalidate();
        return current != null;
    }

    private void drag(float dx, float dy) {
        current.matrix.postTranslate(dx, dy);
        if (constrained) {
            float[] centre = current.centre();
            current.matrix.postTranslate(Math.max(0, Math.min(getWidth(), centre[0])) - centre[0],
                    Math.max(0, Math.min(getHeight(), centre[1])) - centre[1]);
        }
        invalidate();
    }
}
