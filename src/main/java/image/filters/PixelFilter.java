package image.filters;

import android.support.v8.renderscript.Allocation;

/**
 * Runs a per-pixel colour rule over an input allocation into an output allocation of the same
 * size. Alpha is kept, and every colour channel is clamped to 0..255.
 */
public abstract class PixelFilter {

    private Allocation input;
    private Allocation output;
    private int[] pixels;

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setOutput(Allocation output) {
        this.output = output;
    }

    /** Prepares filter's pixel buffer for the size of its input. */
    public void initFilter(PixelFilter filter) {
        filter.pixels = new int[filter.input.getType().getCount()];
    }

    public void apply() {
        // pixels must hold exactly the input's element count, which initFilter sets.
        input.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // Pixels are packed as ARGB: the top byte, alpha, is kept, and filter supplies the low
            // 24 bits.
            pixels[i] = (p & 0xff000000) | filter((p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff);
        }
        output.copyFrom(pixels);
    }

    /** Returns the new colour of a pixel as 0xRRGGBB. */
    protected abstract int filter(int r, int g, int b);

    static int rgb(float r, float g, float b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float value) {
        // Rounds to the nearest value before clamping: 255.6 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    static float luminance(int r, int g, int b) {
        // For rgb(100, 150, 200) this is 29.9 + 88.05 + 22.8 = 140.75.
        return 0.299f * r + 0.587f * g + 0.114f * b;
    }
}
