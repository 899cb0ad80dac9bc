/*
 * Drives the real screens against the bundled ad settings and checks Global's static state after
 * each step. Every test starts from TestSupport.resetGlobals; several switch ads on with
 * TestSupport.adsOn. The tests then build MainOptionChoiceActivity or ShareFromPagerActivity and
 * read the rotation counters bannerNetwork and interstitialAdNetwork. These move 1 → 2 → 3 → 1 and
 * skip any network whose switch is off.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import ads.AdConsentChecker;
import ads.AdSettings;

/** The ad settings, the consent rule, and the banner and interstitial rotations. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * The keys are unquoted, which org.json's parser accepts. Every banner and interstitial switch
     * is on, so a test turns one off with put.
     */
    private static final String ALL_ON = "{admob:true,admobBanner:true,admobInterstitial:true,facebook:true,"
            + "facebookBanner:true,facebookInterstitial:true,startApp:true,startAppBanner:true,startAppInterstitial:true}";

    @Before
    public void setUp() {
        TestSupport.resetGlobals();
    }

    private static MainOptionChoiceActivity mainScreen() {
        return Robolectric.buildActivity(MainOptionChoiceActivity.class).setup().get();
    }

    private static ShareFromPagerActivity pagerScreen() {
        // Opens the pager at index 0 of DisplayYourWorkActivity.imagePaths.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFromPagerActivity.class).putExtra("pos", 0);
        return Robolectric.buildActivity(ShareFromPagerActivity.class, intent).setup().get();
    }

    @Test
    public void theSettingsComeFromThisAppsEntryOnly() {
        Global.loadAdSettings(RuntimeEnvironment.getApplication().getPackageName());
        assertTrue(Global.adSettings.isAdMobBannerEnabled());
        // An ad unit's key is the ad-type string followed by the screen's class name.
        assertEquals("test-fb-inter-ShareFromPagerActivity", Global.adUnits.get("fb_inter_ShareFromPagerActivity").getAdUnitId());

        // A package with no entry leaves both adSettings and adUnits empty, because loadAdSettings
        // clears them before reading.
        Global.loadAdSettings("some.other.app");
        assertNull(Global.adSettings);
        assertTrue(Global.adUnits.isEmpty());
    }

    @Test
    public void noBannerBeforeTheAdChoice() {
        Global.loadAdSettings(RuntimeEnvironment.getApplication().getPackageName());
        // No choice has been saved, so canShowAds is false. The main screen then adds no banner
        // and the rotation stays at 1.
        assertFalse(new AdConsentChecker(RuntimeEnvironment.getApplication()).canShowAds());

        assertEquals(0, mainScreen().adContainer.getChildCount());
        assertEquals(1, Global.getInstance().bannerNetwork);
    }

    @Test
    public void theBannerRotatesThroughTheEnabledNetworks() {
        // With the choice made, a fresh launch loads the settings.
        new AdConsentChecker(RuntimeEnvironment.getApplication()).saveChoice(false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        Robolectric.buildActivity(QuickSplashActivity.class).setup();
        assertNotNull(Global.adSettings);
        MainOptionChoiceActivity main = mainScreen();
        LinearLayout ads = main.adContainer;

        AdView admob = (AdView) ads.getChildAt(0);
        assertEquals("test-admob-banner-MainOptionChoiceActivity", admob.getAdUnitId());
        // After showing AdMob, the counter already points at the next network, Facebook.
        assertEquals(2, Global.getInstance().bannerNetwork);

        main.loadBanner(ads);
        assertTrue(ads.getChildAt(0) instanceof com.facebook.ads.AdView);
        assertEquals(3, Global.getInstance().bannerNetwork);

        main.loadBanner(ads);
        assertTrue(ads.getChildAt(0) instanceof Banner);
        assertEquals(1, Global.getInstance().bannerNetwork);
        // Each loadBanner replaces the previous banner rather than adding a second one.
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void theBannerRotationSkipsADisabledNetwork() throws Exception {
        TestSupport.adsOn();
        MainOptionChoiceActivity main = mainScreen();
        // With the counter at 1, AdMob loads and the counter would move to 2. Facebook's banner is
        // off, so it lands on 3.
        Global.adSettings = new AdSettings(new JSONObject(ALL_ON).put("facebookBanner", false));
        Global.getInstance().bannerNetwork = 1;

        main.loadBanner(main.adContainer);

        assertEquals(3, Global.getInstance().bannerNetwork);
    }

    @Test
    public void theInterstitialRotatesThroughTheEnabledNetworks() throws Exception {
        TestSupport.adsOn();
        ShareFromPagerActivity pager = pagerScreen();
        // From the reset value of 1, each call moves one step: 2, 3, then back to 1.
        int[] expected = {2, 3, 1};
        for (int network : expected) {
            pager.showInterstitial();
            assertEquals(network, Global.getInstance().interstitialAdNetwork);
        }

        // The counter is 1 after the loop; with Facebook's interstitial off, the next step goes to
        // 3 instead of 2.
        Global.adSettings = new AdSettings(new JSONObject(ALL_ON).put("facebookInterstitial", false));
        pager.showInterstitial();
        assertEquals(3, Global.getInstance().interstitialAdNetwork);
    }

    @Test
    public void afterSaveTheShareScreenOpensBehindTheAdDialog() throws Exception {
        TestSupport.adsOn();
        PhotoFrameEditorActivity editor = EditorTest.openPlainPhoto();
        Intent share = new Intent(editor, ShareAfterSaveActivity.class).putExtra("ImagePath", "/saved.jpg");

        // Passing false keeps the editor open; the share intent starts only after the progress
        // dialog, and the counter moves from 1 to 2.
        editor.startActivityAfterAd(share, 0, false);

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The start comes after the dialog, not within this call, so the test polls until it
        // appears.
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        assertEquals("/saved.jpg", shadowOf(editor).getNextStartedActivity().getStringExtra("ImagePath"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, Global.getInstance().interstitialAdNetwork);
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aDeleteInThePagerFinishesAfterTheAd() throws Exception {
        TestSupport.adsOn();
        DisplayYourWorkActivity.imagePaths.clear();
        ShareFromPagerActivity pager = pagerScreen();

        // A null intent with finish true closes the pager after the ad dialog. The list was
        // emptied above, so the pager has no pages.
        pager.openWithInterstitial(null, 0, true);

        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        TestSupport.waitFor(pager::isFinishing);
    }
}
