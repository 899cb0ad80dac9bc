// Stand-in for the StartApp SDK's StartAppAd (the SDK is not served here): with no network an
// interstitial never loads, so isReady() is false; the statics keep the switches they are given.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd implements Ad {
    public enum AdMode { AUTOMATIC }

    static boolean splashEnabled = true;
    static boolean autoInterstitialEnabled = true;

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        splashEnabled = false;
    }

    public static void enableAutoInterstitial() {
        autoInterstitialEnabled = true;
    }

    public static void disableAutoInterstitial() {
        autoInterstitialEnabled = false;
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd(AdDisplayListener listener) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
