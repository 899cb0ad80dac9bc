/*
 * Covers the sticker picker screen and how the editor places, styles and edits stickers. The
 * picker opens on one category, is switched to another through its category list, and must return
 * the tapped sticker's relative path. The editor cases open a plain photo and feed sticker and
 * text results into onActivityResult. They then read the StickerView back by drawing it into a
 * bitmap. The icon case sends synthetic touches to a two-colour sticker, so each icon's effect
 * shows as which colour lands at a given pixel.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 12 to 14: text and picture stickers on the photo, and the sticker screen. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    @Before
    public void setUp() {
        TestSupport.resetGlobals();
    }

    @Test
    public void theStickerScreenReturnsThePickedStickersPath() {
        TestSupport.adsOn();
        // Opens on category position 1 with PNG files, whose grid starts with 45 stickers.
        Intent intent = new Intent().putExtra("pos", 1).putExtra("ext", ".png");
        StickerForEditorActivity screen = Robolectric.buildActivity(StickerForEditorActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(45, grid.getAdapter().getCount());

        RecyclerView categories = (RecyclerView) screen.findViewById(R.id.recycler_view);
        assertEquals(10, categories.getAdapter().getItemCount());
        // Tapping the category at position 2 swaps the grid to its 51 stickers.
        categories.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.picture).performClick();
        assertEquals(51, grid.getAdapter().getCount());

        grid.getAdapter().getView(7, null, grid).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Here category position 2 and cell 7 come back as "3/7.png", the ext extra giving the
        // file ending.
        assertEquals("3/7.png", shadowOf(screen).getResultIntent().getStringExtra("imgPath"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPickedStickerIsPlacedOnThePhoto() throws Exception {
        PhotoFrameEditorActivity editor = EditorTest.openPlainPhoto();

        // Request code 8 carries the path of a picked sticker.
        editor.onActivityResult(8, Activity.RESULT_OK, new Intent().putExtra("imgPath", "3/7.png"));

        StickerView stickers = (StickerView) editor.findViewById(R.id.sticker_view);
        assertTrue(stickers.getCurrentSticker() instanceof DrawableSticker);
        // Sticker 7 of folder 3 is a solid circle drawn in the middle of the view.
        Bitmap shown = draw(stickers);
        assertEquals(255, Color.alpha(shown.getPixel(stickers.getWidth() / 2, stickers.getHeight() / 2)));
    }

    @Test
    public void aTextResultAddsATextStickerThatThePickerRecolours() throws Exception {
        PhotoFrameEditorActivity editor = EditorTest.openPlainPhoto();
        StickerView stickers = (StickerView) editor.findViewById(R.id.sticker_view);

        // Request code 1 carries the text, a font index into the FontFamily array, and a colour.
        editor.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("text", "Jai Hind")
                .putExtra("textTypeface", 2).putExtra("textColor", Color.RED));

        TextSticker text = (TextSticker) stickers.getCurrentSticker();
        assertEquals("Jai Hind", text.getText());
        assertEquals(Color.RED, text.getTextColor());
        Typeface font2 = Typeface.createFromAsset(editor.getAssets(), editor.getResources().getStringArray(R.array.FontFamily)[2]);
        // Two loads give different Typeface objects, so the font is matched by weight, and the
        // sticker must also be bold.
        assertEquals(font2.getWeight(), text.getTypeface().getWeight());
        assertTrue(text.getTypeface().isBold());
        // The editor also keeps the chosen index in TextStyle's static field.
        assertEquals(2, TextStyle.fontIndex);

        editor.btnBackColor.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        // Calls the picker's listener directly instead of dragging its wheel; button1 then applies
        // the colour to the selected text sticker.
        picker.getOnColorChangedListener().onColorChanged(Color.GREEN);
        dialog.findViewById(R.id.button1).performClick();

        assertEquals(Color.GREEN, ((TextSticker) stickers.getCurrentSticker()).getTextColor());
    }

    @Test
    public void theIconsDeleteFlipAndZoomTheSelectedSticker() throws Exception {
        PhotoFrameEditorActivity editor = EditorTest.openPlainPhoto();
        StickerView stickers = (StickerView) editor.findViewById(R.id.sticker_view);
        // 60 by 60, red on the left half and blue on the right, so a mirror shows as blue on the
        // left.
        Bitmap halves = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(halves).drawRect(30, 0, 60, 60, blue);
        stickers.addSticker(new DrawableSticker(new android.graphics.drawable.BitmapDrawable(editor.getResources(), halves)));
        // The asserts rely on a new sticker sitting centred in the view, which gives these corner
        // coordinates; midY is its middle row.
        int left = (stickers.getWidth() - 60) / 2, top = (stickers.getHeight() - 60) / 2;
        int midY = top + 30;

        // Flip: the icon at the top-right corner mirrors the sticker.
        tap(stickers, left + 60, top, left + 60, top);
        // After the flip, a point 10 pixels in from the left edge shows blue.
        assertEquals(Color.BLUE, draw(stickers).getPixel(left + 10, midY));

        // Zoom: dragging the bottom-right icon twice as far from the centre doubles the size.
        tap(stickers, left + 60, top + 60, left + 90, top + 90);
        Bitmap zoomed = draw(stickers);
        // After doubling about the centre, the box spans left - 30 to left + 90 and is still
        // mirrored, so left + 85 is red and left - 25 is blue.
        assertEquals(Color.RED, zoomed.getPixel(left + 85, midY));
        assertEquals(Color.BLUE, zoomed.getPixel(left - 25, midY));

        // Delete: the top-left icon, now at the zoomed box's corner.
        tap(stickers, left - 30, top - 30, left - 30, top - 30);
        assertNull(stickers.getCurrentSticker());
        // Nothing is drawn at the old centre once the sticker is gone.
        assertEquals(0, Color.alpha(draw(stickers).getPixel(left + 30, midY)));
    }

    /**
     * Down, move and up share one timestamp; the move to the up point is what the zoom icon reads
     * as a drag, and for a plain tap the up point equals the down point.
     */
    private static void tap(View view, float downX, float downY, float upX, float upY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, downY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, upX, upY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    static Bitmap draw(View view) {
        // Renders the view in software; the view must already be laid out, since createBitmap
        // rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
