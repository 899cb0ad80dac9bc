package ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.calroren.republicdayphotoframe.Global;

/**
 * The user's ad choice, made once on AskUserToStartActivity and kept in SharedPreferences. Ads
 * are shown only after the choice; a kept choice of non-personalised ads sets
 * Global.nonPersonalizedAds.
 */
public class AdConsentChecker {

    private static final String PREFS = "ad_consent";
    private static final String CHOICE_MADE = "choice_made";
    private static final String NON_PERSONALIZED = "non_personalized";

    private final SharedPreferences preferences;

    public AdConsentChecker(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Returns false until saveChoice has run once. A kept choice also restores
     * Global.nonPersonalizedAds, a static that starts false in each new process.
     */
    public boolean canShowAds() {
        if (!preferences.getBoolean(CHOICE_MADE, false)) {
            return false;
        }
        Global.nonPersonalizedAds = preferences.getBoolean(NON_PERSONALIZED, false);
        return true;
    }

    public void saveChoice(boolean nonPersonalized) {
        preferences.edit().putBoolean(CHOICE_MADE, true).putBoolean(NON_PERSONALIZED, nonPersonalized).apply();
        // Set here as well, so this launch needs no canShowAds call to pick up the choice.
        Global.nonPersonalizedAds = nonPersonalized;
    }
}
