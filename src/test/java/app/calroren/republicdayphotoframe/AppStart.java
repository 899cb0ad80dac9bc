/*
 * Chains the screens by hand. Each activity is built from the intent its predecessor started,
 * captured through the shadow's getNextStartedActivity. A change in what one screen launches
 * therefore makes the next build open a different screen or fail. Only the camera button's
 * visibility is asserted; the rest is printed output.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host (README: mvn test -Dtest=AppStart): the manifest's launcher,
 * QuickSplashActivity, with the permissions granted, then each screen it opens,
 * AskUserToStartActivity and MainOptionChoiceActivity, printing what each one shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LaunchTest.PERMISSIONS);
        Activity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        // The component of this intent decides which class the next build creates.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("QuickSplashActivity opened " + next.getComponent().getShortClassName());

        Activity ask = Robolectric.buildActivity(AskUserToStartActivity.class, next).setup().get();
        Button choice = (Button) ask.findViewById(R.id.btn_personalized);
        System.out.println("AskUserToStartActivity: pressing \"" + choice.getText() + "\"");
        // The personalised button saves the choice with nonPersonalized false and loads the ad
        // settings before starting the main screen.
        choice.performClick();
        next = shadowOf(ask).getNextStartedActivity();

        MainOptionChoiceActivity main = Robolectric.buildActivity(MainOptionChoiceActivity.class, next).setup().get();
        System.out.println("MainOptionChoiceActivity shows:");
        for (int id : new int[]{R.id.btn_camera, R.id.btn_gallery, R.id.btn_gallery1, R.id.imgPrivacyPolicy}) {
            System.out.println("  button \"" + ((Button) main.findViewById(id)).getText() + "\"");
        }
        LinearLayout ads = (LinearLayout) main.findViewById(R.id.llAds);
        // The first child of llAds is the banner. With no child it is null, and the print below
        // throws a NullPointerException.
        View banner = ads.getChildAt(0);
        System.out.println("  banner: " + banner.getClass().getName());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_camera).getVisibility());
    }
}
