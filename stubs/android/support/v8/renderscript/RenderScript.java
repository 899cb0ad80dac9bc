// Stand-in for the RenderScript support library (not served here, and its native part can't run
// under Robolectric): a context object that allocations are made against.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    /**
     * The context is ignored; the library starts a native context from it.
     */
    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
