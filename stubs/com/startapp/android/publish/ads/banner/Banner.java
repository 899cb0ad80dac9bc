// Stand-in for the StartApp SDK's Banner (the SDK is not served here): an empty banner view that
// keeps its tag; it never receives an ad and calls no listener back.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    private static final int HEIGHT_DP = 50;

    private final BannerListener listener;
    private String adTag;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    /** As tall as a banner ({@value #HEIGHT_DP} dp), as wide as it is allowed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }
}
