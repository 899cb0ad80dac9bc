/*
 * Drives the text screen through its name dialog, font gallery and colour picker, and through its
 * apply and clear buttons. Each case reads the returned result from the shadow activity. setUp
 * resets the app's statics, loads ad settings and builds a new screen, and one case calls it again
 * to start over partway through.
 */
package app.calroren.republicdayphotoframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 12: the text screen returns the text, its font and its colour. */
@RunWith(RobolectricTestRunner.class)
public class TextScreenTest {

    private StylishWordActivity screen;

    @Before
    public void setUp() {
        TestSupport.resetGlobals();
        TestSupport.adsOn();
        screen = Robolectric.buildActivity(StylishWordActivity.class).setup().get();
    }

    /**
     * Tapping the text view opens a dialog whose view is the EditText; the positive button copies
     * the text back, and idling runs whatever it posted.
     */
    private void type(String text) {
        screen.findViewById(R.id.txtAddName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowActivity apply() {
        screen.findViewById(R.id.btnApply).performClick();
        return shadowOf(screen);
    }

    @Test
    public void applyReturnsTheTypedTextInThePickedFontAndColour() {
        type("Vande Mataram");
        assertEquals("Vande Mataram", ((TextView) screen.findViewById(R.id.txtAddName)).getText().toString());
        ((Gallery) screen.findViewById(R.id.fontGalley)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity result = apply();

        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("Vande Mataram", result.getResultIntent().getStringExtra("text"));
        assertEquals(2, result.getResultIntent().getIntExtra("textTypeface", -1));
        // The returned colour is TextStyle.color, here the default that resetGlobals leaves.
        assertEquals(TextStyle.color, result.getResultIntent().getIntExtra("textColor", 0));
    }

    @Test
    public void emptyTextReturnsThePlaceholderAndBlankTextCancels() {
        type("");
        // An empty entry comes back as the placeholder string, not as an empty one.
        assertEquals(screen.getString(R.string.action_enter_text), apply().getResultIntent().getStringExtra("text"));

        // A fresh screen, since this one has already finished.
        setUp();
        type("   ");
        // Text of spaces only cancels instead of returning blanks.
        assertEquals(Activity.RESULT_CANCELED, apply().getResultCode());
    }

    @Test
    public void clearCancelsWithNoData() {
        screen.findViewById(R.id.btnClear).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNull(shadowOf(screen).getResultIntent());
    }

    @Test
    public void aPickedColourPaintsTheTextAndTheButton() {
        screen.findViewById(R.id.btnColor).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ColorPicker) dialog.findViewById(R.id.picker)).getOnColorChangedListener().onColorChanged(Color.BLUE);
        dialog.findViewById(R.id.button1).performClick();

        assertEquals(Color.BLUE, ((TextView) screen.findViewById(R.id.txtAddName)).getCurrentTextColor());
        assertEquals(Color.BLUE, ((ColorDrawable) screen.findViewById(R.id.btnColor).getBackground()).getColor());
    }
}
