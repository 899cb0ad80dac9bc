/*
 * Brightens by adding brightness · 255 to red, green and blue before PixelFilter.rgb clamps them.
 * For example, brightness 0.2 adds 51, turning (100, 150, 200) into (151, 201, 251).
 */
package image.filters;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * Adds brightness · 255 to each colour channel.
 */
public class BrightnessFilter extends PixelFilter {

    private float brightness;

    public BrightnessFilter(RenderScript rs, Resources resources, int kernelId) {
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    @Override
    protected int filter(int r, int g, int b) {
        float add = brightness * 255;
        return rgb(r + add, g + add, b + add);
    }
}
