package image.filters;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * Moves each colour away from or towards its grey (luminance): saturation 0 gives grey, 1 keeps
 * the colour, 2 doubles its distance from grey.
 */
public class SaturationFilter extends PixelFilter {

    private float saturation = 1;

    public SaturationFilter(RenderScript rs) {
    }

    public void setSaturation(float saturation) {
        this.saturation = saturation;
    }

    public void apply(Allocation input, Allocation output) {
        setInput(input);
        setOutput(output);
        // Sizes the buffer on every call, so inputs of different sizes can follow one another.
        initFilter(this);
        apply();
    }

    @Override
    protected int filter(int r, int g, int b) {
        float grey = luminance(r, g, b);
        // For rgb(100, 150, 200) grey is 140.75; saturation 2 gives 59.25, 159.25 and 259.25,
        // clamped to 59, 159 and 255.
        return rgb(grey + saturation * (r - grey), grey + saturation * (g - grey), grey + saturation * (b - grey));
    }
}
