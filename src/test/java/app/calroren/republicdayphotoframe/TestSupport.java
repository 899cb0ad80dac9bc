package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import ads.AdConsentChecker;

/** Photos, waits and app state shared by the tests. */
final class TestSupport {

    private TestSupport() {
    }

    /** A JPEG whose left half is left and right half is right, with the given EXIF orientation. */
    static File photo(String name, int width, int height, int left, int right, int orientation) throws Exception {
        // The whole canvas is painted with left, then right is drawn from width/2. For example,
        // width 40 gives right from x=20.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Even at quality 100, JPEG shifts colours slightly, which is why near() allows a
            // small difference.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // EXIF is written after compressing, because compress writes none. saveAttributes rewrites
        // the file.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The folder the editor saves into, as the main screen makes it. */
    static File photoFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
        // The mkdirs result is ignored: the folder may already exist from another test.
        folder.mkdirs();
        return folder;
    }

    /** The ad choice made (personalised), and the settings file loaded, as after AskUserToStartActivity. */
    static void adsOn() {
        // The consent is saved before the settings are loaded, as on the start screen.
        new AdConsentChecker(RuntimeEnvironment.getApplication()).saveChoice(false);
        Global.loadAdSettings(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Clears the static state the app keeps between screens. */
    static void resetGlobals() {
        Global.adSettings = null;
        Global.adUnits.clear();
        Global.nonPersonalizedAds = false;
        // Network 1 is the starting value the screens expect.
        Global.getInstance().bannerNetwork = 1;
        Global.getInstance().interstitialAdNetwork = 1;
        // These match the text style's starting colour, font and shader.
        TextStyle.color = Color.parseColor("#f37735");
        TextStyle.fontIndex = 1;
        TextStyle.shader = null;
    }

    /** Lets background tasks and the main looper run until the condition holds (5 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms give the 5 s limit.
        for (int i = 0; i < 250; i++) {
            // The looper is drained before each check so posted results land.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // A final check turns a timeout into a failure with a message.
        assertTrue("timed out", condition.call());
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the runtime class itself, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    static Object staticField(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Each RGB channel may differ by up to 4, and alpha is ignored. For example, #ff0000 and
     * #fc0303 count as near.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 4
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 4
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 4;
    }

    static void assertNear(int expected, int actual) {
        assertTrue(String.format("expected #%08x, was #%08x", expected, actual), near(expected, actual));
    }
}
