package app.calroren.republicdayphotoframe;

import android.app.Application;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

import ads.AdSettings;
import ads.AdUnitConfig;

/**
 * App-wide state: the ad settings and unit ids, the user's ad choice, and the banner and
 * interstitial network rotation (1 AdMob, 2 Facebook, 3 StartApp) carried from screen to screen.
 */
public class Global extends Application {

    static final String AD_SETTINGS_FILE = "ad_settings.json";

    /** Null until loadAdSettings finds this app's entry; the screens then skip their ads. */
    public static AdSettings adSettings;
    public static Map<String, AdUnitConfig> adUnits = new HashMap<>();
    public static boolean nonPersonalizedAds;
    public static boolean isTablet;

    private static Global instance;

    /**
     * Instance fields of the Application, so the rotation lasts for the whole process; both start
     * at AdMob.
     */
    public int bannerNetwork = 1;
    public int interstitialAdNetwork = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Large and xlarge layouts count as tablets, because the masked size values rise with
        // screen size.
        int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        isTablet = size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static Global getInstance() {
        return instance;
    }

    /** The extras that ask AdMob for non-personalised ads. */
    public static Bundle getNonPersonalizedAdsExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * Reads the entry of packageName from the settings file in assets: its switches become
     * adSettings and its "adUnits" (key: ad string + screen tag, value: unit id) fill adUnits.
     * Without an entry adSettings stays null.
     */
    public static void loadAdSettings(String packageName) {
        // Cleared first, so a package without an entry, or a failed read, leaves adSettings null
        // rather than an earlier call's settings.
        adSettings = null;
        adUnits.clear();
        // Needs onCreate to have run, since instance is set there.
        try (InputStream in = instance.getAssets().open(AD_SETTINGS_FILE)) {
            // The "\A" delimiter reads the whole file as one token. An empty file throws, and the
            // catch below handles it.
            JSONObject entry = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).optJSONObject(packageName);
            if (entry == null) {
                return;
            }
            JSONObject units = entry.optJSONObject("adUnits");
            if (units != null) {
                for (Iterator<String> keys = units.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    adUnits.put(key, new AdUnitConfig(units.getString(key)));
                }
            }
            // Set last, so a non-null adSettings means the units were all read without an error.
            adSettings = new AdSettings(entry);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
