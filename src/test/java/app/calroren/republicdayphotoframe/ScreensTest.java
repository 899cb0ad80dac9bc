/*
 * Checks the start, main, my-work and share screens against a fake media provider and a real JPEG
 * in the app's photo folder. setUp clears the app's statics and FileProvider's root cache, then
 * writes saved.jpg and moves it to a timestamp-style name in that folder. Each share check can
 * then open the photo back through the provider, and each delete can be seen on disk. Camera and
 * gallery results enter through onActivityResult directly, and started intents are read back from
 * the shadow activity. Two helpers run the same share and delete checks on both share screens.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import ads.AdConsentChecker;

/** Jobs 2 to 6, 16 and 17: the start, main, my-work and share screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The media store's row for a picked image: its DATA column holds path. */
    public static class MediaRows extends ContentProvider {
        /**
         * Static because setupContentProvider builds the instance itself; a test sets it before
         * the activity queries, and every query returns it as its single row.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has one value, so MatrixCursor.addRow throws unless the caller asks for
            // exactly one column, and a null projection fails as well.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private File saved;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetGlobals();
        // FileProvider keeps the roots it found per authority; each test has its own storage folder.
        ((java.util.Map<?, ?>) TestSupport.staticField(FileProvider.class, "sCache")).clear();
        // A 40 by 30 solid red JPEG with normal EXIF orientation, written first to the cache
        // folder.
        saved = TestSupport.photo("saved.jpg", 40, 30, Color.RED, Color.RED, ExifInterface.ORIENTATION_NORMAL);
        File inFolder = new File(TestSupport.photoFolder(), "20260126_101010_Image.jpg");
        // Moved, not copied, into the folder the editor saves to, so the my-work list and the
        // delete checks find it there.
        assertTrue(saved.renameTo(inFolder));
        saved = inFolder;
    }

    @Test
    public void theAdChoiceIsKeptAndTheMainScreenOpens() {
        AskUserToStartActivity ask = Robolectric.buildActivity(AskUserToStartActivity.class).setup().get();

        ask.findViewById(R.id.btn_non_personalized).performClick();

        // One tap on the non-personalised button both stores the consent choice and loads the ad
        // settings before the next screen starts.
        assertTrue(new AdConsentChecker(ask).canShowAds());
        assertTrue(Global.nonPersonalizedAds);
        assertNotNull(Global.adSettings);
        assertEquals(MainOptionChoiceActivity.class.getName(), shadowOf(ask).getNextStartedActivity().getComponent().getClassName());
        assertTrue(ask.isFinishing());
    }

    @Test
    public void aCameraThumbnailIsSavedAndOpensTheEditor() {
        MainOptionChoiceActivity main = Robolectric.buildActivity(MainOptionChoiceActivity.class).setup().get();
        Bitmap thumbnail = Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888);

        // Request code 1 with a "data" bitmap is the camera result; the editor gets index 0 for
        // it, and index 1 for a gallery pick, as the next case shows.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));

        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoFrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("index", -1));
        Bitmap stored = BitmapFactory.decodeFile(editor.getStringExtra("pic"));
        float density = main.getResources().getDisplayMetrics().scaledDensity;
        // The stored file is scaled by scaledDensity; for example, at a scaledDensity of 1.5 the
        // 16-pixel thumbnail is stored 24 pixels wide.
        assertEquals(Math.round(16 * density), stored.getWidth());
    }

    @Test
    public void aGalleryPickOpensTheEditorOnItsPath() {
        Robolectric.setupContentProvider(MediaRows.class, "media");
        MediaRows.path = saved.getPath();
        MainOptionChoiceActivity main = Robolectric.buildActivity(MainOptionChoiceActivity.class).setup().get();

        // A result with no intent must start nothing.
        main.onActivityResult(2, Activity.RESULT_OK, null);
        assertNull(shadowOf(main).getNextStartedActivity());

        main.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(saved.getPath(), editor.getStringExtra("pic"));
        assertEquals(1, editor.getIntExtra("index", -1));
    }

    @Test
    public void thePrivacyPolicyShowsWithItsLink() {
        MainOptionChoiceActivity main = Robolectric.buildActivity(MainOptionChoiceActivity.class).setup().get();

        main.findViewById(R.id.imgPrivacyPolicy).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Privacy Policy", shadowOf(dialog).getTitle().toString());
        TextView text = (TextView) dialog.findViewById(R.id.txtHTML);
        assertTrue(text.getText().toString().contains("photos"));
        // The policy text is shown as HTML that holds exactly one link span.
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
    }

    @Test
    public void myWorkListsTheSavedPhotosAndOpensThePagerOnTheTappedOne() throws Exception {
        // An empty file whose name is stamped a day earlier; the list holds it second, after the
        // newer photo.
        File older = new File(saved.getParentFile(), "20260125_101010_Image.jpg");
        assertTrue(older.createNewFile());
        // The my-work screen lists this static folder, so it is pointed at the one setUp filled.
        MainOptionChoiceActivity.photoDirectory = saved.getParentFile();
        DisplayYourWorkActivity work = Robolectric.buildActivity(DisplayYourWorkActivity.class).setup().get();
        GridView grid = (GridView) work.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(older.getPath(), DisplayYourWorkActivity.imagePaths.get(1));

        // Position 1 is the older photo, and the pager must open on that same index.
        grid.performItemClick(null, 1, 1);

        Intent next = shadowOf(work).getNextStartedActivity();
        ShareFromPagerActivity pager = Robolectric.buildActivity(ShareFromPagerActivity.class, next).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());

        // A delete there comes back as RESULT_OK and reloads the list.
        assertTrue(older.delete());
        // Code 1 with RESULT_OK is how the pager's delete reports back; the list is read again and
        // now counts only the remaining file.
        work.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(1, grid.getAdapter().getCount());
    }

    private static Activity shareAfterSave(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareAfterSaveActivity.class).putExtra("ImagePath", photo.getPath());
        return Robolectric.buildActivity(ShareAfterSaveActivity.class, intent).setup().get();
    }

    private static Activity sharePager(File photo) {
        // imagePaths is static and shared with the my-work screen, so it is cleared before the
        // pager reads its one path at pos 0.
        DisplayYourWorkActivity.imagePaths.clear();
        DisplayYourWorkActivity.imagePaths.add(photo.getPath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareFromPagerActivity.class).putExtra("pos", 0);
        return Robolectric.buildActivity(ShareFromPagerActivity.class, intent).setup().get();
    }

    /** Each share button sends the photo's FileProvider URI to its app; a missing app gives a toast. */
    private void assertTheShareButtonsSendThePhoto(Activity screen) throws Exception {
        // Parallel arrays: button i must send to package i.
        int[] buttons = {R.id.facebook, R.id.instagram, R.id.whatsapp};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.whatsapp"};
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // Each button starts a chooser, and the real send intent sits inside it under
            // EXTRA_INTENT.
            Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals(packages[i], share.getPackage());
            Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("app.calroren.republicdayphotoframe.provider", uri.getAuthority());
            // Reading the URI back through the content resolver shows that the FileProvider maps
            // it to the photo; this needs the root cache cleared in setUp.
            try (InputStream in = screen.getContentResolver().openInputStream(uri)) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
        screen.findViewById(R.id.done_setwallpaper).performClick();
        Intent wallpaper = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, wallpaper.getAction());
        assertEquals("app.calroren.republicdayphotoframe.provider", wallpaper.getData().getAuthority());
        screen.findViewById(R.id.more).performClick();
        Intent more = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(more.getStringExtra(Intent.EXTRA_TEXT).contains("Download now"));
        assertEquals("app.calroren.republicdayphotoframe.provider", ((Uri) more.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        // With activity checks on, starting an intent that no installed app handles throws, and
        // the screen turns that into a toast; the checks are switched off again so later steps are
        // unaffected.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.whatsapp).performClick();
        assertEquals("Failded to Share", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    private void assertDeleteRemovesThePhoto(Activity screen) {
        screen.findViewById(R.id.done_delete).performClick();
        // The dialog's negative button is the one that confirms the delete on these screens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work posted to the main looper, so the delete, toast and finish happen before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(saved.exists());
        assertEquals(screen.getString(R.string.msg_delete), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theShareScreenAfterSaveSharesAndDeletes() throws Exception {
        // Ad settings are loaded before the screen is built, as they would be after the start
        // screen.
        TestSupport.adsOn();
        Activity screen = shareAfterSave(saved);
        assertTheShareButtonsSendThePhoto(screen);
        assertDeleteRemovesThePhoto(screen);
    }

    @Test
    public void thePagerSharesAndDeletesWithResultOk() throws Exception {
        // The ad choice made but no ad settings loaded.
        new AdConsentChecker(RuntimeEnvironment.getApplication()).saveChoice(false);
        Activity screen = sharePager(saved);
        assertTheShareButtonsSendThePhoto(screen);
        assertDeleteRemovesThePhoto(screen);
        // RESULT_OK is what makes the my-work screen reload its list, as checked in the my-work
        // case.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }
}
