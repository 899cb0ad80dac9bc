/*
 * Static text style values shared by the screens: color, font index and shader.
 */
package app.calroren.republicdayphotoframe;

import android.graphics.Color;
import android.graphics.Shader;

class TextStyle {

    public static int color=Color.parseColor("#f37735");

    public static int fontIndex=1;

    public static Shader shader;
}
