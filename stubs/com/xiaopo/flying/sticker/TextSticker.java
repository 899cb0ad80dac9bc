// Replacement for the sticker library's text sticker: text drawn over a background box, in its
// typeface, colour or shader and alignment, at the largest size that fits the box.
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Starts with no background, unlike the library's TextSticker, which falls back to a transparent
 * background drawable when none is given; here getWidth, getHeight, draw and resizeText all read
 * the background, so setDrawable has to come first.
 */
public class TextSticker extends Sticker {
    private static final float MIN_TEXT_SIZE = 6;

    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private Drawable background;
    private String text = "";
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    private StaticLayout layout;

    public TextSticker(Context context) {
        paint.setTextSize(context.getResources().getDisplayMetrics().scaledDensity * 32);
    }

    public TextSticker setDrawable(Drawable background) {
        this.background = background;
        return this;
    }

    public TextSticker setText(String text) {
        this.text = text;
        layout = null;
        return this;
    }

    public TextSticker setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        layout = null;
        return this;
    }

    public TextSticker setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
        layout = null;
        return this;
    }

    public TextSticker setShader(Shader shader) {
        paint.setShader(shader);
        return this;
    }

    public TextSticker setTextColor(int color) {
        paint.setColor(color);
        return this;
    }

    /** Shrinks the text until it fits inside the box. */
    public TextSticker resizeText() {
        float size = getHeight();
        do {
            paint.setTextSize(size);
            layout = makeLayout();
            size--;
        } while (size >= MIN_TEXT_SIZE && (layout.getHeight() > getHeight() || widest(layout) > getWidth()));
        return this;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return paint.getTypeface();
    }

    public int getTextColor() {
        return paint.getColor();
    }

    private static float widest(StaticLayout layout) {
        float widest = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            widest = Math.max(widest, layout.getLineWidth(line));
        }
        return widest;
    }

    private StaticLayout makeLayout() {
        return new StaticLayout(text, paint, getWidth(), alignment, 1, 0, false);
    }

    @Override
    int getWidth() {
        return background.getIntrinsicWidth();
    }

    @Override
    int getHeight() {
        return background.getIntrinsicHeight();
    }

    @Override
    void draw(Canvas canvas) {
        background.setBounds(0, 0, getWidth(), getHeight());
        background.draw(canvas);
        if (layout == null) {
            layout = makeLayout();
        }
        canvas.save();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }
}
