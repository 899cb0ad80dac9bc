// Stand-in for the Google Mobile Ads SDK's AdView (the SDK is not served here): an empty banner
// view that keeps its size and unit id; a load never fills and calls no listener back.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private static final int HEIGHT_DP = 50;

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** As tall as a banner ({@value #HEIGHT_DP} dp), as wide as it is allowed. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed at 50 dp; a real smart banner is 32, 50 or 90 dp tall, by screen height.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), Math.round(HEIGHT_DP * getResources().getDisplayMetrics().density));
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
