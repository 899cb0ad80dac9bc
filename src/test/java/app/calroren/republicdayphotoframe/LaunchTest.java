/*
 * Drives the splash screen through its permission check on launch. One case grants every
 * permission up front and expects the splash to hand over to the start screen and finish. The
 * other leaves them ungranted and answers the splash's request with a read-storage denial. It then
 * checks that the splash asks again while the system would still show its rationale, and closes
 * once that rationale is switched off.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launch through QuickSplashActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * The order matters: the denial array in the second case lines up with it by index, so its
     * slot 1 is the read-storage answer.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void grantedPermissionsOpenTheStartScreen() {
        // Granted before the activity is built, so the splash's check already passes when setup
        // runs it and no permission request is raised.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();

        assertEquals(AskUserToStartActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDenialAsksAgainUntilTheSystemStopsAsking() {
        QuickSplashActivity splash = Robolectric.buildActivity(QuickSplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest first = shadowOf(splash).getLastRequestedPermission();
        // Code 1 is the one the splash uses, and it is passed back unchanged to
        // onRequestPermissionsResult below.
        assertEquals(1, first.requestCode);
        int[] readDenied = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED};
        // With the rationale flag on, the denial counts as one the user can still reverse, so the
        // splash should ask again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);

        splash.onRequestPermissionsResult(1, PERMISSIONS, readDenied);

        assertEquals("Permission Not Granted", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest second = shadowOf(splash).getLastRequestedPermission();
        // A new request object shows that a second requestPermissions call was made after the
        // toast.
        assertNotSame(first, second);
        assertFalse(splash.isFinishing());

        // Denied for good: the system would answer without its dialog, so the splash closes.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        splash.onRequestPermissionsResult(1, PERMISSIONS, readDenied);

        // The same object as before: no third request was made, and the splash finished instead.
        assertSame(second, shadowOf(splash).getLastRequestedPermission());
        assertTrue(splash.isFinishing());
    }
}
