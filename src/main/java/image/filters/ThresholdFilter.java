package image.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Black and white: a pixel whose luminance reaches threshold · 255 turns white, any other black.
 */
public class ThresholdFilter extends PixelFilter {

    private float threshold;

    public ThresholdFilter(RenderScript rs, Resources resources, int kernelId) {
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    @Override
    protected int filter(int r, int g, int b) {
        // Reaching the threshold counts: luminance 140.75 turns white at 140/255 and black at
        // 142/255.
        return luminance(r, g, b) >= threshold * 255 ? 0xffffff : 0;
    }
}
