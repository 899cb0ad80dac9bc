/*
 * Opens PhotoFrameEditorActivity on small generated JPEGs from TestSupport.photo. It compares
 * pixels of currentBitmap, filteredBitmap, the frame background and the saved file against
 * hand-computed colours. assertNear is used where JPEG compression shifts values. open passes the
 * file path as "pic" and 1 as "index". openPlainPhoto is the shared 40×30 solid photo that AdsTest
 * also uses.
 */
package app.calroren.republicdayphotoframe;

import static app.calroren.republicdayphotoframe.TestSupport.assertNear;
import static app.calroren.republicdayphotoframe.TestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

import ads.AdConsentChecker;

/** Jobs 7 to 11 and 15: the editor's photo, frames, effects, sliders, flip, save and back. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * Its luminance is 0.299·100 + 0.587·150 + 0.114·200 = 140.75, about 141. The threshold and
     * saturation expectations below rest on this.
     */
    static final int PHOTO = Color.rgb(100, 150, 200);

    @Before
    public void setUp() {
        TestSupport.resetGlobals();
    }

    static PhotoFrameEditorActivity open(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFrameEditorActivity.class)
                .putExtra("pic", photo.getAbsolutePath()).putExtra("index", 1);
        return Robolectric.buildActivity(PhotoFrameEditorActivity.class, intent).setup().get();
    }

    static PhotoFrameEditorActivity openPlainPhoto() throws Exception {
        return open(TestSupport.photo("plain.jpg", 40, 30, PHOTO, PHOTO, ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void thePhotoLoadsTurnedByItsExifOrientation() throws Exception {
        // A 40×20 file with red and blue halves and ROTATE_90 metadata must load as 20×40.
        PhotoFrameEditorActivity editor = open(TestSupport.photo("turned.jpg", 40, 20, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90));

        assertEquals(20, editor.currentBitmap.getWidth());
        assertEquals(40, editor.currentBitmap.getHeight());
        // Turned clockwise, the photo's left (red) half is now on top.
        assertNear(Color.RED, editor.currentBitmap.getPixel(10, 2));
        assertNear(Color.BLUE, editor.currentBitmap.getPixel(10, 37));
    }

    @Test
    public void aFramePickSetsThatFrame() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();
        editor.btnFrame.performClick();
        assertEquals(View.VISIBLE, editor.frameGallery.getVisibility());

        // Position 5 must show the f5 drawable and record index 5. Pixel (2, 2) lies in the
        // frame's border, so it is compared.
        editor.frameGallery.performItemClick(null, 5, 5);

        Bitmap shown = ((BitmapDrawable) editor.imgFrames.getBackground()).getBitmap();
        Bitmap frame5 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.f5);
        assertEquals(frame5.getPixel(2, 2), shown.getPixel(2, 2));
        assertEquals(5, editor.selectedFrameIndex);
    }

    @Test
    public void effectTwoTurnsThePreviewGreyAndATintTintsIt() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();
        // The effect strip holds 59 entries.
        assertEquals(59, editor.effectGallery.getAdapter().getCount());

        editor.effectGallery.performItemClick(null, 2, 2);
        int grey = editor.filteredBitmap.getPixel(5, 5);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));

        // Effect 4 multiplies by rgb(242, 215, 213) / 255 and adds 1 to blue; the frame is tinted too.
        editor.effectGallery.performItemClick(null, 4, 4);
        // Integer division gives 100·242/255 = 94, 150·215/255 = 126 and 200·213/255 = 167, plus 1
        // for blue, so rgb(94, 126, 168).
        assertNear(Color.rgb(100 * 242 / 255, 150 * 215 / 255, 200 * 213 / 255 + 1), editor.filteredBitmap.getPixel(5, 5));
        // Effects write filteredBitmap and leave currentBitmap at the original colours.
        assertNear(PHOTO, editor.currentBitmap.getPixel(5, 5));
        Bitmap frame = ((BitmapDrawable) editor.imgFrames.getBackground()).getBitmap();
        int red = Color.red(BitmapFactory.decodeResource(editor.getResources(), R.drawable.f0).getPixel(2, 2));
        // The frame's red channel gets the same 242/255 factor, within 2 for rounding.
        assertEquals(red * 242 / 255, Color.red(frame.getPixel(2, 2)), 2);
    }

    @Test
    public void eachSliderChangesThePixelsByItsFormula() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();

        // Progress 51 must add 51 to each channel: (100, 150, 200) becomes (151, 201, 251).
        editor.sbBright.setProgress(51);
        assertNear(Color.rgb(151, 201, 251), editor.currentBitmap.getPixel(5, 5));

        // Sepia: grey 150, red + 2 * 20, green + 20, blue - 30.
        editor.sbIntensity.setProgress(30);
        assertNear(Color.rgb(190, 170, 120), editor.currentBitmap.getPixel(5, 5));

        // Threshold: the photo's luminance is about 141.
        editor.sbThreshold.setProgress(140);
        // Progress 140 and 142 straddle the photo's luminance of 140.75, giving white then black.
        // Black at 142 also shows the threshold starts from the photo, not from the sepia result,
        // whose luminance is about 170.
        assertNear(Color.WHITE, editor.currentBitmap.getPixel(5, 5));
        editor.sbThreshold.setProgress(142);
        assertNear(Color.BLACK, editor.currentBitmap.getPixel(5, 5));
    }

    @Test
    public void saturationRunsCycleThroughTheOutputSlots() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();
        // Reads the editor's private output array by reflection.
        final Bitmap[] slots = field(editor, "thumbBitmaps");
        // Successive saturation runs write to the next slot in turn, starting at 1: 1, 2, 0, 1.
        int[] expectedSlots = {1, 2, 0, 1};
        int[] progress = {0, 100, 0, 100};

        for (int run = 0; run < 4; run++) {
            final int slot = expectedSlots[run];
            // Clearing the slot first means an alpha of 255 signals that this run wrote it. The
            // run finishes later, so the test waits.
            slots[slot].eraseColor(Color.TRANSPARENT);
            editor.sbSaturation.setProgress(progress[run]);
            TestSupport.waitFor(() -> Color.alpha(slots[slot].getPixel(5, 5)) == 255);
        }
        // Saturation 0 gives the grey (luminance about 141); 2 doubles the distance from it.
        assertNear(Color.rgb(141, 141, 141), slots[0].getPixel(5, 5));
        // Saturation 2 gives 140.75 + 2·(100 − 140.75) = 59.25 and 140.75 + 2·9.25 = 159.25. Blue
        // gives 259.25, clamped to 255.
        assertNear(Color.rgb(59, 159, 255), slots[1].getPixel(5, 5));
    }

    @Test
    public void flipMirrorsThePhoto() throws Exception {
        PhotoFrameEditorActivity editor = open(TestSupport.photo("halves.jpg", 40, 20, Color.RED, Color.BLUE, ExifInterface.ORIENTATION_NORMAL));

        editor.btnFlip.performClick();

        // Mirrored left to right, the blue right half is now on the left.
        assertNear(Color.BLUE, editor.currentBitmap.getPixel(2, 10));
        assertNear(Color.RED, editor.currentBitmap.getPixel(37, 10));
        // A slider after the flip starts from the mirrored photo.
        editor.sbBright.setProgress(51);
        // Brightness +51 on pure blue gives (51, 51, 255), since blue is clamped at 255.
        assertNear(Color.rgb(51, 51, 255), editor.currentBitmap.getPixel(2, 10));
    }

    @Test
    public void saveWritesTheFramedImageAndOpensTheShareScreen() throws Exception {
        // The ad choice made but no ad settings loaded; the app's folder is not there yet.
        new AdConsentChecker(RuntimeEnvironment.getApplication()).saveChoice(false);
        PhotoFrameEditorActivity editor = openPlainPhoto();
        // Frame 0 is picked so its border can be found in the saved file's corner.
        editor.frameGallery.performItemClick(null, 0, 0);

        editor.btnSave.performClick();

        File folder = TestSupport.photoFolder();
        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareAfterSaveActivity.class.getName(), share.getComponent().getClassName());
        File saved = new File(share.getStringExtra("ImagePath"));
        assertEquals(folder, saved.getParentFile());
        // Saved files are named with the suffix "_Image.jpg" in the photo folder.
        assertTrue(saved.getName().endsWith("_Image.jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved.getPath());
        // The capture is taken at the layout's drawn size, so the file's width matches it.
        assertEquals(editor.galleryImageLayout.getWidth(), image.getWidth());
        // The frame's border is in the saved image's corner.
        int frame = BitmapFactory.decodeResource(editor.getResources(), R.drawable.f0).getPixel(2, 2);
        assertNear(frame, image.getPixel(1, 1));
        // After a save the editor's controls are left hidden.
        assertFalse(editor.controlsVisible);
    }

    @Test
    public void backWithTheControlsHiddenAsksToExitOrSave() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();

        // The first back press opens no dialog; only the second, with the controls hidden, asks to
        // exit or save.
        editor.onBackPressed();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        editor.onBackPressed();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Won't be able to recover this file?", shadowOf(dialog).getTitle().toString());
        assertEquals("Exit", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("Save", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the main looper's pending work so the finish requested by Exit takes effect before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theSampleSizeFollowsTheFileSizeBands() throws Exception {
        PhotoFrameEditorActivity editor = openPlainPhoto();
        File photo = TestSupport.photo("big.jpg", 96, 96, PHOTO, PHOTO, ExifInterface.ORIENTATION_NORMAL);
        // Bytes past the JPEG's end only make the file larger; each band's sample size divides 96.
        long[] sizes = {400_000, 2_000_000, 5_000_000, 20_000_000, 35_000_000, 50_000_000};
        // Each width is 96 divided by the band's sample size: 1, 2, 4, 8, 12 and 16. A 0 marks the
        // band where two widths are accepted.
        int[] widths = {96, 48, 24, 12, 0, 6};
        for (int i = 0; i < sizes.length; i++) {
            try (RandomAccessFile file = new RandomAccessFile(photo, "rw")) {
                file.setLength(sizes[i]);
            }
            // Rebuilding the bitmap after each setLength lets the file's byte size, not its 96×96
            // pixels, choose the band.
            int width = editor.loadRotatedBitmap(photo.getPath()).getWidth();
            if (widths[i] == 0) {
                // Sample size 12: some decoders round it down to 8.
                assertTrue("file of " + sizes[i] + " bytes", width == 8 || width == 12);
            } else {
                assertEquals("file of " + sizes[i] + " bytes", widths[i], width);
            }
        }
    }

    @Test
    public void inSampleSizeHalvesWhileBothSidesStayLarger() {
        // Against a 150×120 request, 4000×3000 must give 16, whose result of 250×187 still covers
        // the request. 400×300 must give 2. 300×100 is already shorter than 120 and stays at 1.
        assertEquals(16, sampleSize(4000, 3000));
        assertEquals(2, sampleSize(400, 300));
        assertEquals(1, sampleSize(300, 100));
    }

    private static int sampleSize(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return PhotoFrameEditorActivity.calculateInSampleSize(options, 150, 120);
    }
}
