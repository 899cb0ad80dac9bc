// Stand-in for the StartApp SDK's Banner (the SDK is not served here): an empty banner view that
// keeps its tag; it never receives an ad and calls no listener back.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.view.View;

public class Banner extends View {
    private final BannerListener listener;
    private String adTag;

    public Banner(Context context, BannerListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }
}
