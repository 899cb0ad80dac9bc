package image.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Sepia tone: from the grey (r + g + b) / 3, red gains 2 · depth · 255, green depth · 255, and
 * blue loses intensity · 255.
 */
public class SepiaFilter extends PixelFilter {

    private float depth;
    private float intensity;

    public SepiaFilter(RenderScript rs, Resources resources, int kernelId) {
    }

    public void setDepth(float depth) {
        this.depth = depth;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    @Override
    protected int filter(int r, int g, int b) {
        // The division is on ints before widening: (100 + 150 + 201) / 3 gives 150, not 150.33.
        float grey = (r + g + b) / 3;
        // With depth · 255 = 20 and intensity · 255 = 30, grey 150 becomes rgb(190, 170, 120).
        return rgb(grey + 2 * depth * 255, grey + depth * 255, grey - intensity * 255);
    }
}
