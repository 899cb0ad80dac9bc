/*
 * Wraps one app's JSON entry and reads a key from it each time a question is asked, so a later
 * change to the entry object shows on the next call. Switches come back as boxed Booleans; the
 * StartApp id and the app link come back as strings.
 */
package ads;

import org.json.JSONObject;

/**
 * The ad switches of one app, read from its entry in the ad settings file (Global.loadAdSettings).
 * A switch missing from the entry reads as off.
 */
public class AdSettings {

    private final JSONObject entry;

    public AdSettings(JSONObject entry) {
        this.entry = entry;
    }

    /**
     * Every is…Enabled method goes through here. A missing key gives false, and the primitive
     * result is boxed, so none of them returns null.
     */
    private Boolean flag(String name) {
        return entry.optBoolean(name, false);
    }

    public Boolean isAdMobEnabled() {
        return flag("admob");
    }

    public Boolean isAdMobBannerEnabled() {
        return flag("admobBanner");
    }

    public Boolean isAdMobInterstitialEnabled() {
        return flag("admobInterstitial");
    }

    public Boolean isFacebookEnabled() {
        return flag("facebook");
    }

    public Boolean isFacebookBannerEnabled() {
        return flag("facebookBanner");
    }

    public Boolean isFacebookInterstitialEnabled() {
        return flag("facebookInterstitial");
    }

    public Boolean isStartAppEnabled() {
        return flag("startApp");
    }

    public Boolean isStartAppBannerEnabled() {
        return flag("startAppBanner");
    }

    public Boolean isStartAppInterstitialEnabled() {
        return flag("startAppInterstitial");
    }

    public Boolean isStartAppAutoInterstitialEnabled() {
        return flag("startAppAutoInterstitial");
    }

    public Boolean isStartAppSplashEnabled() {
        return flag("startAppSplash");
    }

    public Boolean isStartAppReturnAdsEnabled() {
        return flag("startAppReturnAds");
    }

    /**
     * Unlike the switches, a missing startAppId or appLink key gives null rather than a default
     * value.
     */
    public String getStartAppId() {
        return entry.optString("startAppId", null);
    }

    public String getAppLink() {
        return entry.optString("appLink", null);
    }
}
