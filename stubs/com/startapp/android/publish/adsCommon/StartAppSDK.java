// Stand-in for the StartApp SDK's StartAppSDK: keeps the app id and consent it is given.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    static String appId;
    static boolean returnAdsEnabled;
    static boolean consentGiven;

    private StartAppSDK() {
    }

    public static void init(Context context, String id, boolean returnAds) {
        appId = id;
        returnAdsEnabled = returnAds;
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean given) {
        consentGiven = given;
    }
}
