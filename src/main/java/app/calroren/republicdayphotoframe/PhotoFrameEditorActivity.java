/*
 * Runs a photo-frame editor screen. It decodes a photo from a file path or content URI, shrunk by
 * a sample size and turned to match its EXIF orientation, and shows it in a preview under a frame
 * overlay. The user can pick a frame, apply one of 58 color presets, adjust brightness, sepia,
 * threshold and saturation with RenderScript filters, flip the image, and add text or image
 * stickers. Brightness, sepia and threshold each read an input allocation filled once at setup and
 * write back into currentBitmap, while saturation runs in a background task that rotates among
 * three output bitmaps. Saving hides the controls, captures the framed layout to a JPEG on
 * external storage and opens a share screen. When ads are allowed, that navigation is parked and
 * carried out by resumeAfterAd once an interstitial closes, fails or is skipped.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.BitmapStickerIcon;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.TextSticker;
import com.xiaopo.flying.sticker.ZoomIconEvent;

import image.filters.BrightnessFilter;
import image.filters.SaturationFilter;
import image.filters.SepiaFilter;
import image.filters.ThresholdFilter;
import ads.AdConsentChecker;
import ads.AdUnitConfig;
import utils.BitmapCapturer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class PhotoFrameEditorActivity extends Activity {

    /**
     * The activity itself, set at the start of onCreate. InterstitialAdTask builds its progress
     * dialog from it when the task object is constructed, so a task must not be created before
     * onCreate has run.
     */
    private Context appContext;
    /**
     * Position last tapped in the frame gallery, used as an index into frameResourceIds. It starts
     * at 0, so the effect gallery recolors the first frame until another frame is picked.
     */
    int selectedFrameIndex;
    int screenWidth, screenHeight;
    /**
     * File-system path of the photo. For page index 2 it is read from the DATA column of the
     * content URI; for other pages it is the "pic" extra as given.
     */
    String imagePath;
    String[] fontFamilies;
    String overlayText;
    /**
     * currentBitmap is the working photo that brightness, sepia and threshold overwrite in place.
     * filteredBitmap holds the last preset result shown in the preview. decodedBitmap is the
     * sampled decode before any rotation in loadRotatedBitmap.
     */
    Bitmap currentBitmap, filteredBitmap, decodedBitmap;
    View previewView;
    /**
     * Set by saveImage and reset to null when a frame or a preset is picked. While it is non-null
     * the save button does nothing, so the same look is not written twice from that button.
     */
    File savedFile;

    @SuppressWarnings("deprecation")
    Gallery frameGallery, effectGallery;
    ImageView imgFrames;
    Button btnFrame, btnEffect, btnSave, btnText, btnFlip, btnBackColor;
    Button btnBrightness, btnSepia, btnThreshold, btnSaturation;
    SeekBar sbBright, sbDepth, sbIntensity, sbThreshold, sbSaturation;

    /**
     * Frame drawables f0 to f50, 51 entries. FrameAdapter shows them in this order, so a
     * frame-gallery position is an index into this array, and the effect gallery decodes the entry
     * at selectedFrameIndex to recolor it.
     */
    public Integer[] frameResourceIds = {
            R.drawable.f0, R.drawable.f1, R.drawable.f2, R.drawable.f3, R.drawable.f4,
            R.drawable.f5, R.drawable.f6, R.drawable.f7, R.drawable.f8, R.drawable.f9,
            R.drawable.f10, R.drawable.f11, R.drawable.f12, R.drawable.f13, R.drawable.f14,
            R.drawable.f15, R.drawable.f16, R.drawable.f17, R.drawable.f18, R.drawable.f19,
            R.drawable.f20, R.drawable.f21, R.drawable.f22, R.drawable.f23, R.drawable.f24,
            R.drawable.f25, R.drawable.f26, R.drawable.f27, R.drawable.f28, R.drawable.f29,
            R.drawable.f30, R.drawable.f31, R.drawable.f32, R.drawable.f33, R.drawable.f34,
            R.drawable.f35, R.drawable.f36, R.drawable.f37, R.drawable.f38, R.drawable.f39,
            R.drawable.f40, R.drawable.f41, R.drawable.f42, R.drawable.f43, R.drawable.f44,
            R.drawable.f45, R.drawable.f46, R.drawable.f47, R.drawable.f48, R.drawable.f49, R.drawable.f50
    };

    FrameLayout cameraPreview;
    ViewGroup galleryImageLayout;
    /**
     * Used by the flip button through captureWithEffect. Captures for saving go through the static
     * BitmapCapturer.captureView instead.
     */
    BitmapCapturer effectRenderer = null;
    /**
     * Value of the "index" extra from the launching intent. Only 2 changes behaviour: it means the
     * "pic" extra is a content URI that must be resolved to a path.
     */
    int pageIndex = 0;
    LinearLayout topBarBrightness, topBarSepia, topBarThreshold, topBarSaturation;
    /**
     * True after any control button is tapped and false after hideControls. onBackPressed uses it
     * to decide between hiding controls and showing the exit dialog, and the save button hides
     * controls first only while it is true.
     */
    boolean controlsVisible = true;

    /**
     * Each filter gets its own RenderScript context, created in its init method, so the four sets
     * of allocations belong to different contexts.
     */
    private RenderScript renderScriptBrightness, renderScriptSepia, renderScriptThreshold, renderScriptSaturation;
    private Allocation brightnessInput, brightnessOutput;
    private Allocation sepiaInput, sepiaOutput;
    private Allocation thresholdInput, thresholdOutput;
    /**
     * saturationInput is copied from currentBitmap once in initSaturationFilter. saturationThumbs
     * holds one output allocation for each entry of thumbBitmaps, in the same order.
     */
    private Allocation saturationInput;
    private Allocation[] saturationThumbs;

    private BrightnessFilter brightnessFilter;
    private SepiaFilter sepiaFilter;
    private ThresholdFilter thresholdFilter;
    private SaturationFilter saturationFilter;

    /**
     * Number of rotating saturation outputs. bufferIndex names the buffer the next FilterTask run
     * will write.
     */
    private final int bufferCount = 3;
    private int bufferIndex = 0;
    /**
     * Saturation output bitmaps, each created at the size and config of currentBitmap so its
     * allocation matches saturationInput.
     */
    private Bitmap[] thumbBitmaps;

    private Activity activity;
    private StickerView stickerView;
    /**
     * Static, so it outlives this activity instance. It is set to the current TextSticker before
     * the color picker opens and again when the picker's select button is pressed.
     */
    private static TextSticker selectedTextSticker;
    private TextSticker newTextSticker;

    private Handler handler = null;
    /**
     * Latest saturation run. applySaturation cancels it before starting the next one.
     */
    FilterTask filterTask;

    /**
     * Size and rotation matrix of the thumbnail from the latest successful loadThumbnail call,
     * published as static fields.
     */
    public static int imageWidth, imageHeight;
    public static Matrix imageMatrix;

    /**
     * Appended to the ad-unit keys looked up in loadAds, so changing it changes which ad units
     * this screen finds.
     */
    String logTag = "PhotoFrameEditorActivity";

    AdConsentChecker consentChecker = null;

    /* StartApp ads */
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;

    /* AdMob ads */
    private AdView admobBanner = null;
    private com.google.android.gms.ads.InterstitialAd admobInterstitialAd = null;
    String adMobInterstitialId;

    /* Facebook ads */
    private com.facebook.ads.AdView fbBanner = null;
    private com.facebook.ads.InterstitialAd fbInterstitial = null;
    String fbInterstitialId;

    /**
     * Navigation parked by startActivityAfterAd and carried out by resumeAfterAd. A request code
     * above 0 starts the intent for a result; otherwise finishAfterAd decides whether this screen
     * closes after starting it.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean finishAfterAd = false;
    /**
     * Set by loadAds. False means the selected network had no usable ad-unit id, so
     * startActivityAfterAd skips the ad and goes straight to resumeAfterAd.
     */
    Boolean adReady = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every setup step sits in this one try, so the first exception, such as a missing extras
        // bundle, is logged and every step after it is skipped, leaving later views unwired.
        try {
            setContentView(R.layout.activity_photo_frame_editor);
            appContext = this;
            consentChecker = new AdConsentChecker(this);
            effectRenderer = new BitmapCapturer();
            final DisplayMetrics dm = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            screenWidth = dm.widthPixels;

            activity = this;
            stickerView = (StickerView) findViewById(R.id.sticker_view);
            // Close, scale and flip handles for stickers. The second constructor argument is the
            // library's position value for each icon.
            BitmapStickerIcon close1 = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_close_white_18dp), 0);
            close1.setIconEvent(new DeleteIconEvent());
            BitmapStickerIcon scale1 = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_scale_white_18dp), 3);
            scale1.setIconEvent(new ZoomIconEvent());
            BitmapStickerIcon flip1 = new BitmapStickerIcon(ContextCompat.getDrawable(this, R.drawable.sticker_ic_flip_white_18dp), 1);
            flip1.setIconEvent(new FlipHorizontallyEvent());
            stickerView.setIcons(Arrays.asList(close1, scale1, flip1));
            stickerView.setBackgroundColor(Color.TRANSPARENT);
            stickerView.setLocked(false);
            stickerView.setConstrained(true);
            // Returning false lets StickerView still handle the touch. hideControls locks the view
            // before a capture, and the next touch unlocks it so stickers can be edited again.
            stickerView.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    stickerView.setLocked(false);
                    return false;
                }
            });

            // Asset paths of fonts. The text editor's "textTypeface" extra is an index into this
            // array in onActivityResult.
            fontFamilies = this.getResources().getStringArray(R.array.FontFamily);

            galleryImageLayout = (ViewGroup) findViewById(R.id.galleryImageLayout);
            cameraPreview = (FrameLayout) findViewById(R.id.camera_preview1);
            imgFrames = (ImageView) findViewById(R.id.imgFrames);

            btnBackColor = (Button) findViewById(R.id.btn_BackColor);
            btnFrame = (Button) findViewById(R.id.frame);
            btnEffect = (Button) findViewById(R.id.effect);
            btnText = (Button) findViewById(R.id.text);
            btnFlip = (Button) findViewById(R.id.flip);
            btnSave = (Button) findViewById(R.id.save);
            btnBrightness = (Button) findViewById(R.id.brightness);
            btnSepia = (Button) findViewById(R.id.sepia);
            btnThreshold = (Button) findViewById(R.id.threshold);
            btnSaturation = (Button) findViewById(R.id.saturation);

            sbBright = (SeekBar) findViewById(R.id.sb_bright);
            sbDepth = (SeekBar) findViewById(R.id.sb_depth);
            sbIntensity = (SeekBar) findViewById(R.id.sb_intensity);
            sbThreshold = (SeekBar) findViewById(R.id.sb_threshold);
            sbSaturation = (SeekBar) findViewById(R.id.sb_saturation);

            topBarBrightness = (LinearLayout) findViewById(R.id.topBar_Brightness);
            topBarSepia = (LinearLayout) findViewById(R.id.topBar_Sepia);
            topBarThreshold = (LinearLayout) findViewById(R.id.topBar_Threshold);
            topBarSaturation = (LinearLayout) findViewById(R.id.topBar_Saturation);

            // Ads load only with consent and with settings already present in Global.adSettings.
            // Otherwise the ad fields stay null and adReady keeps its starting value of true.
            if (consentChecker.canShowAds() && Global.adSettings != null) {
                this.loadAds();
            }

            findViewById(R.id.btnSticker).setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    try {
                        // Request code 8 sends the chosen asset path to the second branch of
                        // onActivityResult.
                        Intent myIntent = new Intent(getApplicationContext(), StickerForEditorActivity.class);
                        myIntent.putExtra("pos", 1);
                        myIntent.putExtra("ext", ".png");
                        startActivityForResult(myIntent, 8);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            btnBackColor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    // Color changes apply only when the current sticker is a TextSticker. Otherwise a
                    // prompt is shown.
                    if (stickerView.getCurrentSticker() instanceof TextSticker) {
                        selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                        showColorPicker();
                    } else {
                        Toast.makeText(PhotoFrameEditorActivity.this, "Select Text", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The four adjustment buttons follow one pattern: hide both galleries, hide the other
            // three slider bars with INVISIBLE, then toggle their own bar. INVISIBLE keeps the
            // bars' layout space, unlike the GONE used by the frame, effect and text buttons.
            btnBrightness.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    topBarSepia.setVisibility(View.INVISIBLE);
                    topBarThreshold.setVisibility(View.INVISIBLE);
                    topBarSaturation.setVisibility(View.INVISIBLE);

                    if (topBarBrightness.getVisibility() == View.VISIBLE) {
                        topBarBrightness.setVisibility(View.INVISIBLE);
                    } else {
                        topBarBrightness.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                }
            });

            btnSepia.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.INVISIBLE);
                    topBarThreshold.setVisibility(View.INVISIBLE);
                    topBarSaturation.setVisibility(View.INVISIBLE);
                    if (topBarSepia.getVisibility() == View.VISIBLE) {
                        topBarSepia.setVisibility(View.INVISIBLE);
                    } else {
                        topBarSepia.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                }
            });

            btnThreshold.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.INVISIBLE);
                    topBarSepia.setVisibility(View.INVISIBLE);
                    topBarSaturation.setVisibility(View.INVISIBLE);
                    if (topBarThreshold.getVisibility() == View.VISIBLE) {
                        topBarThreshold.setVisibility(View.INVISIBLE);
                    } else {
                        topBarThreshold.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                }
            });

            btnSaturation.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.INVISIBLE);
                    topBarSepia.setVisibility(View.INVISIBLE);
                    topBarThreshold.setVisibility(View.INVISIBLE);
                    if (topBarSaturation.getVisibility() == View.VISIBLE) {
                        topBarSaturation.setVisibility(View.INVISIBLE);
                    } else {
                        topBarSaturation.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                }
            });

            btnFlip.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    try {
                        frameGallery.setVisibility(View.GONE);
                        effectGallery.setVisibility(View.GONE);
                        topBarBrightness.setVisibility(View.INVISIBLE);
                        topBarSepia.setVisibility(View.INVISIBLE);
                        topBarThreshold.setVisibility(View.INVISIBLE);
                        topBarSaturation.setVisibility(View.INVISIBLE);
                        currentBitmap = effectRenderer.captureWithEffect(currentBitmap);
                        // The sliders start from the photo as it was at setup, so that is
                        // mirrored too, and a slider moved after the flip keeps it.
                        Bitmap setupPhoto = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
                        brightnessInput.copyTo(setupPhoto);
                        setupPhoto = effectRenderer.captureWithEffect(setupPhoto);
                        brightnessInput.copyFrom(setupPhoto);
                        sepiaInput.copyFrom(setupPhoto);
                        thresholdInput.copyFrom(setupPhoto);
                        saturationInput.copyFrom(setupPhoto);
                        PreviewView.setBitmap(currentBitmap);
                        // Detaching and re-adding previewView sends it through layout and drawing
                        // again. Every handler in this class refreshes the preview this way after
                        // calling PreviewView.setBitmap.
                        cameraPreview.removeView(previewView);
                        cameraPreview.addView(previewView);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }
            });

            Intent intent = getIntent();
            pageIndex = intent.getExtras().getInt("index");
            // index 2 passes a content URI, the other pages pass a file path
            if (pageIndex == 2) {
                Uri takenImage = Uri.parse(intent.getExtras().getString("pic"));
                String[] orientationColumn = {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
                // The DATA column gives the file path that loadRotatedBitmap and loadThumbnail
                // need. The other two requested columns are not read.
                Cursor cur = getContentResolver().query(takenImage, orientationColumn, null, null, null);
                cur.moveToFirst();
                imagePath = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                cur.close();
                currentBitmap = loadRotatedBitmap(imagePath);
            } else if (pageIndex == 0) {
                imagePath = intent.getExtras().getString("pic");
            } else {
                imagePath = intent.getExtras().getString("pic");
            }

            // Whatever the source, the photo is decoded from imagePath here. filteredBitmap starts
            // as this same object.
            currentBitmap = loadRotatedBitmap(imagePath);
            filteredBitmap = currentBitmap;
            // setBitmap is called on the PreviewView class rather than on this instance, so every
            // handler swaps the shown image through that shared call.
            previewView = new PreviewView(this, currentBitmap);
            cameraPreview.addView(previewView);

            frameGallery = (Gallery) findViewById(R.id.myGallery);
            frameGallery.setAdapter(new FrameAdapter(this));
            frameGallery.setOnItemClickListener(new OnItemClickListener() {
                @SuppressWarnings("deprecation")
                public void onItemClick(AdapterView<?> parent,
                                        View v, int position, long id) {
                    // Picking a frame shows it unfiltered, so a preset the effect gallery applied
                    // to the previous frame is dropped. savedFile is cleared so the new look can
                    // be saved.
                    selectedFrameIndex = position;
                    imgFrames.setBackgroundResource(frameResourceIds[selectedFrameIndex]);
                    savedFile = null;
                }
            });

            // Each filter copies currentBitmap as decoded above, so these init calls must follow
            // the decode. The slider listeners are attached only after these setProgress calls, so
            // the starting positions run no filter.
            initBrightnessFilter();
            sbBright.setProgress(0);
            initSepiaFilter();
            sbDepth.setProgress(20);
            sbIntensity.setProgress(50);
            initThresholdFilter();
            sbThreshold.setProgress(20);
            // thumbBitmaps must exist before initSaturationFilter wraps each entry in an
            // allocation.
            thumbBitmaps = new Bitmap[bufferCount];
            for (int ii = 0; ii < bufferCount; ii++) {
                thumbBitmaps[ii] = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), currentBitmap.getConfig());
            }
            // With bufferIndex at 0 this adds (0 + 1) % 3 = 1, so the first saturation run writes
            // buffer 1, then 2, then 0.
            bufferIndex += (bufferIndex + 1) % bufferCount;
            initSaturationFilter();
            sbSaturation.setProgress(50);

            sbBright.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    // Progress is divided by 255, so a progress of 51 sets a brightness of 0.2.
                    // The result lands in currentBitmap, which is then shown.
                    brightnessFilter.setBrightness((float) (arg1 / 255.0));
                    applyBrightness();
                    PreviewView.setBitmap(currentBitmap);
                    cameraPreview.removeView(previewView);
                    cameraPreview.addView(previewView);
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });

            sbDepth.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    // Both sepia listeners set depth and intensity together, reading the other
                    // slider's current progress, so each run uses the pair as shown. Depth 20 and
                    // intensity 50 give about 0.078 and 0.196.
                    sepiaFilter.setDepth((float) (arg1 / 255.0));
                    sepiaFilter.setIntensity((float) (sbIntensity.getProgress() / 255.0));
                    applySepia();
                    PreviewView.setBitmap(currentBitmap);
                    cameraPreview.removeView(previewView);
                    cameraPreview.addView(previewView);
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });

            sbIntensity.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    sepiaFilter.setDepth((float) (sbDepth.getProgress() / 255.0));
                    sepiaFilter.setIntensity((float) (arg1 / 255.0));
                    applySepia();
                    PreviewView.setBitmap(currentBitmap);
                    cameraPreview.removeView(previewView);
                    cameraPreview.addView(previewView);
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });

            sbThreshold.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    thresholdFilter.setThreshold((float) (arg1 / 255.0));
                    applyThreshold();
                    PreviewView.setBitmap(currentBitmap);
                    cameraPreview.removeView(previewView);
                    cameraPreview.addView(previewView);
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });

            sbSaturation.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                    // Progress p becomes 2p/100, so 50 gives 1.0 and 100 gives 2.0. Unlike the
                    // other sliders, the work runs off the main thread in FilterTask, and the
                    // preview is updated from its callbacks.
                    applySaturation((float) (2.0f * (arg1 / 100.0) + 0.0f));
                }

                public void onStartTrackingTouch(SeekBar arg0) {
                }

                public void onStopTrackingTouch(SeekBar arg0) {
                }
            });

            // The frame and effect buttons hide the slider bars with GONE and toggle their own
            // gallery. Each closes the other gallery first, so at most one gallery shows at a
            // time.
            btnFrame.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    effectGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.GONE);
                    topBarSepia.setVisibility(View.GONE);
                    topBarThreshold.setVisibility(View.GONE);
                    topBarSaturation.setVisibility(View.GONE);

                    if (frameGallery.getVisibility() == View.VISIBLE) {
                        frameGallery.setVisibility(View.GONE);
                    } else {
                        frameGallery.setVisibility(View.VISIBLE);
                    }

                    controlsVisible = true;
                }
            });

            // Preset previews are made from this thumbnail, decoded near 150 by 120, not from the
            // working photo. The effect gallery is created here, after the frame gallery, and the
            // flip and adjustment handlers use both galleries.
            Bitmap thumbnail = loadThumbnail(imagePath);
            effectGallery = (Gallery) findViewById(R.id.myGallery1);
            effectGallery.setAdapter(new ColorFilterAdapter(this, thumbnail));
            effectGallery.setOnItemClickListener(new OnItemClickListener() {
                @SuppressWarnings("deprecation")
                public void onItemClick(AdapterView<?> parent, View v,
                                        int position, long id) {
                    // The preset is applied to currentBitmap, so brightness, sepia or threshold
                    // changes already in it carry into the result. The frame is then decoded again
                    // from its resource and given the same preset, so photo and frame match.
                    filteredBitmap = applyColorFilter(currentBitmap, position);
                    PreviewView.setBitmap(filteredBitmap);
                    cameraPreview.removeView(previewView);
                    cameraPreview.addView(previewView);
                    savedFile = null;
                    Bitmap fr = BitmapFactory.decodeResource(getResources(), frameResourceIds[selectedFrameIndex]);
                    Bitmap fr1 = applyColorFilter(fr, position);
                    Drawable d = new BitmapDrawable(getResources(), fr1);
                    imgFrames.setBackground(d);
                }
            });

            btnEffect.setOnClickListener(new OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.GONE);
                    topBarSepia.setVisibility(View.GONE);
                    topBarThreshold.setVisibility(View.GONE);
                    topBarSaturation.setVisibility(View.GONE);
                    if (effectGallery.getVisibility() == View.VISIBLE) {
                        effectGallery.setVisibility(View.GONE);
                    } else {
                        effectGallery.setVisibility(View.VISIBLE);
                    }
                    controlsVisible = true;
                }
            });

            btnText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    frameGallery.setVisibility(View.GONE);
                    effectGallery.setVisibility(View.GONE);
                    topBarBrightness.setVisibility(View.GONE);
                    topBarSepia.setVisibility(View.GONE);
                    topBarThreshold.setVisibility(View.GONE);
                    topBarSaturation.setVisibility(View.GONE);
                    // Request code 1 sends the text, typeface index and color to the first branch
                    // of onActivityResult.
                    Intent intent = new Intent(getApplicationContext(), StylishWordActivity.class);
                    startActivityForResult(intent, 1);
                }
            });

            btnSave.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // After a save, later taps do nothing until a frame or preset is picked,
                    // because only those reset savedFile. Hiding controls first keeps the
                    // galleries and slider bars out of the capture and locks the stickers.
                    if (savedFile == null) {
                        if (controlsVisible == true) {
                            hideControls();
                        }
                        Bitmap b = BitmapCapturer.captureView(galleryImageLayout);
                        saveImage(b);
                    }
                }

            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void applyBrightness() {
        brightnessFilter.apply();
        // Nothing here refreshes brightnessInput after initBrightnessFilter fills it from
        // currentBitmap. Each run therefore starts from the image as it was at setup, mirrored by
        // each flip. copyTo then overwrites currentBitmap's pixels in place.
        brightnessOutput.copyTo(currentBitmap);
    }

    /**
     * Like applyBrightness, this reads sepiaInput as filled at setup and mirrored by flips. A
     * sepia change therefore replaces any brightness result in currentBitmap rather than adding to
     * it.
     */
    protected void applySepia() {
        sepiaFilter.apply();
        sepiaOutput.copyTo(currentBitmap);
    }

    /**
     * Same pattern: the thresholded setup photo overwrites currentBitmap, replacing the result of
     * any other slider.
     */
    protected void applyThreshold() {
        thresholdFilter.apply();
        thresholdOutput.copyTo(currentBitmap);
    }

    /**
     * The output allocation takes the input's type, so copyTo back into currentBitmap matches it
     * in size and pixel format. The input is copied from currentBitmap only here and in the flip
     * handler.
     */
    private void initBrightnessFilter() {
        renderScriptBrightness = RenderScript.create(this);
        brightnessInput = Allocation.createFromBitmap(renderScriptBrightness, currentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        brightnessOutput = Allocation.createTyped(renderScriptBrightness, brightnessInput.getType());
        brightnessFilter = new BrightnessFilter(renderScriptBrightness, getResources(), R.raw.brightness);
        brightnessFilter.setInput(brightnessInput);
        brightnessFilter.setOutput(brightnessOutput);
        brightnessFilter.initFilter(brightnessFilter);
    }

    /**
     * Same steps as initBrightnessFilter, using the sepia script resource and its own context.
     */
    private void initSepiaFilter() {
        renderScriptSepia = RenderScript.create(this);
        sepiaInput = Allocation.createFromBitmap(renderScriptSepia, currentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        sepiaOutput = Allocation.createTyped(renderScriptSepia, sepiaInput.getType());
        sepiaFilter = new SepiaFilter(renderScriptSepia, getResources(), R.raw.sepia);
        sepiaFilter.setInput(sepiaInput);
        sepiaFilter.setOutput(sepiaOutput);
        sepiaFilter.initFilter(sepiaFilter);
    }

    /**
     * Same steps as initBrightnessFilter, using the thresholding script resource and its own
     * context.
     */
    private void initThresholdFilter() {
        renderScriptThreshold = RenderScript.create(this);
        thresholdInput = Allocation.createFromBitmap(renderScriptThreshold, currentBitmap, Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT);
        thresholdOutput = Allocation.createTyped(renderScriptThreshold, thresholdInput.getType());
        thresholdFilter = new ThresholdFilter(renderScriptThreshold, getResources(), R.raw.thresholding);
        thresholdFilter.setInput(thresholdInput);
        thresholdFilter.setOutput(thresholdOutput);
        thresholdFilter.initFilter(thresholdFilter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            try {
                Typeface tf = Typeface.createFromAsset(this.getAssets(), fontFamilies[data.getExtras().getInt("textTypeface")]);
                overlayText = data.getStringExtra("text");
                // Empty text adds no sticker. Any exception in this block is logged and adds no
                // sticker.
                if (!"".equals(overlayText)) {
                    // TextStyle is static shared state. The font index and color from this result
                    // replace what was there, and a shader still held in TextStyle takes the place
                    // of the color on the new sticker.
                    TextStyle.fontIndex = data.getExtras().getInt("textTypeface");
                    TextStyle.color = data.getExtras().getInt("textColor");
                    newTextSticker = new TextSticker(this);
                    newTextSticker.setDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.sticker_transparent_background));
                    newTextSticker.setText(overlayText);
                    newTextSticker.setTypeface(tf);
                    newTextSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                    if (TextStyle.shader != null) {
                        newTextSticker.setShader(TextStyle.shader);
                    } else {
                        newTextSticker.setTextColor(TextStyle.color);
                    }
                    newTextSticker.resizeText();
                    stickerView.addSticker(newTextSticker);
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }

        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            try {
                String path = data.getStringExtra("imgPath");
                // The path names a file in the app's assets, not on disk. The stream is closed
                // once the drawable has been built from it.
                InputStream inputStream = getAssets().open(path);
                Drawable d = Drawable.createFromStream(inputStream, null);
                inputStream.close();
                stickerView.addSticker(new DrawableSticker(d));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Hide all controls for effects, filters etc.
     */
    private void hideControls() {
        // Each view is null-checked because onBackPressed and the save dialog can call this even
        // if onCreate stopped early on an exception.
        if (frameGallery != null) {
            frameGallery.setVisibility(View.GONE);
        }
        if (effectGallery != null) {
            effectGallery.setVisibility(View.GONE);
        }
        if (topBarBrightness != null) {
            topBarBrightness.setVisibility(View.GONE);
        }
        if (topBarSepia != null) {
            topBarSepia.setVisibility(View.GONE);
        }
        if (topBarThreshold != null) {
            topBarThreshold.setVisibility(View.GONE);
        }
        if (topBarSaturation != null) {
            topBarSaturation.setVisibility(View.GONE);
        }
        if (stickerView != null) {
            stickerView.setLocked(true);
        }
        controlsVisible = false;
    }

    /*
     * Returns Bitmap loaded into memory and rotates it depending on its
     * EXIF orientation
     */
    @SuppressWarnings("deprecation")
    public Bitmap loadRotatedBitmap(String imagePath) {
        // For a plain file computeFolderSize returns its byte length. That length divided by 10000
        // picks a band: 3,000,000 bytes gives 300, which lies between 250 and 1500, so the decode
        // uses sample size 4. A value of exactly 4500 takes 12, because that branch is tested
        // first.
        File imageFile = new File(imagePath);
        long folderSize = computeFolderSize(imageFile);
        long sizeInKB = folderSize / 10000;
        int sampleSize = 1;
        if (sizeInKB <= 50)
            sampleSize = 1;
        else if (sizeInKB > 50 && sizeInKB <= 250)
            sampleSize = 2;
        else if (sizeInKB > 250 && sizeInKB < 1500)
            sampleSize = 4;
        else if (sizeInKB >= 1500 && sizeInKB < 3000)
            sampleSize = 8;
        else if (sizeInKB >= 3000 && sizeInKB <= 4500)
            sampleSize = 12;
        else if (sizeInKB >= 4500)
            sampleSize = 16;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // BitmapFactory rounds inSampleSize down to a power of two, so a sample size of 12 decodes
        // like 8.
        decodedBitmap = BitmapFactory.decodeFile(imagePath, options);
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing orientation tag counts as ORIENTATION_NORMAL.
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        // Only 90, 180 and 270 rotate; the mirrored orientations fall to default with no turn. A
        // 90 or 270 turn swaps width and height, so a 1000x750 decode becomes 750x1000.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                break;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                matrix.postRotate(0);
                rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                break;
        }

        return rotatedBitmap;
    }

    /**
     * Returns 0 for null or a missing path and the byte length for a plain file. For a directory
     * it walks breadth-first with a work list and adds the length of every entry, directories
     * included, at every depth.
     */
    public long computeFolderSize(File image) {
        long length = 0;
        if (image == null || !image.exists()) {
            return length;
        }
        if (!image.isDirectory()) {
            return image.length();
        }
        List<File> dirs = new LinkedList<File>();
        dirs.add(image);
        while (!dirs.isEmpty()) {
            File dir = dirs.remove(0);
            if (!dir.exists()) {
                continue;
            }
            File[] listFiles = dir.listFiles();
            if (listFiles == null || listFiles.length == 0) {
                continue;
            }
            for (File child : listFiles) {
                length += child.length();
                if (child.isDirectory()) {
                    dirs.add(child);
                }
            }
        }
        return length;
    }

    /*
     * Returns scaled Bitmap loaded into memory and rotates it depending on its EXIF orientation
     */
    public Bitmap loadThumbnail(String imagePath) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap thumbBitmap = null;

        // This first decode only fills outWidth and outHeight, so calculateInSampleSize can pick a
        // factor before the pixel decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, 150, 120);
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inJustDecodeBounds = false;

        thumbBitmap = BitmapFactory.decodeFile(imagePath, options);
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(imagePath);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            Matrix matrix = new Matrix();
            // Any other value, including the mirrored ones, keeps an identity matrix.
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
            thumbBitmap = Bitmap.createBitmap(thumbBitmap, 0, 0, thumbBitmap.getWidth(), thumbBitmap.getHeight(), matrix, true);
            // The static size and matrix are set only when the EXIF read succeeds. On IOException
            // they keep whatever an earlier call left, and the unrotated thumbnail is returned.
            PhotoFrameEditorActivity.imageWidth = thumbBitmap.getWidth();
            PhotoFrameEditorActivity.imageHeight = thumbBitmap.getHeight();
            PhotoFrameEditorActivity.imageMatrix = matrix;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return thumbBitmap;
    }

    /**
     * The factor doubles while both half sides stay above the target. A 4000x3000 image with width
     * 150 and height 120 has halves 2000 and 1500; at 8 they give 250 and 187, both above, so it
     * doubles to 16. There 1500/16 = 93 is not above 120, so 16 is returned and the decode is
     * about 250x187. An image already within both limits keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void saveImage(final Bitmap bitmap) {
        try {
            Toast.makeText(activity, "Please Wait, while saving Image.......", Toast.LENGTH_SHORT).show();
            // The name is the current time as yyyyMMdd_HHmmss followed by _Image.jpg, inside a
            // folder named after the app at the root of external storage.
            String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/" + new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date()) + "_Image.jpg";
            // The whole JPEG is encoded in memory at quality 100 before any file is touched.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            savedFile = new File(path);
            scanMediaFile(savedFile);

            // mkdirs creates the app folder on the first save.
            savedFile.getParentFile().mkdirs();
            savedFile.createNewFile();

            FileOutputStream fo = new FileOutputStream(savedFile);
            fo.write(bytes.toByteArray());
            fo.close();

            // The broadcast asks the media scanner to index the file once it is written.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            mediaScanIntent.setData(Uri.fromFile(savedFile));
            sendBroadcast(mediaScanIntent);

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_save), Toast.LENGTH_SHORT).show();
            Intent intent1 = new Intent(getApplicationContext(), ShareAfterSaveActivity.class);
            /* ADD IMAGEPATH ASSOCIATED WITH IMAGE */
            intent1.putExtra("ImagePath", path);
            // With consent and ad settings, navigation goes through startActivityAfterAd with
            // request code 0 and no finish, so resumeAfterAd later starts the share screen and
            // keeps this one open. Otherwise the share screen starts at once.
            if (consentChecker.canShowAds()) {
                if (Global.adSettings != null) {
                    startActivityAfterAd(intent1, 0, false);
                } else {
                    startActivity(intent1);
                }
            } else {
                startActivity(intent1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the media scanner to index the path. The completion callback is empty, so nothing waits
     * for the scan.
     */
    private void scanMediaFile(File photo) {
        MediaScannerConnection.scanFile(this, new String[]{photo.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }

        });
    }


    /**
     * Shows a progress message that cannot be cancelled, waits one second on a background thread,
     * then dismisses the message and calls showInterstitial on the main thread.
     */
    private class InterstitialAdTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is constructed, which needs appContext already set and must
         * happen on the main thread.
         */
        ProgressDialog progressDialog = new ProgressDialog(appContext);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            }catch(Exception exc){
                exc.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                if(progressDialog != null){
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
                showInterstitial();
            }catch(Exception exc){
                exc.printStackTrace();
            }
        }

    }

    /**
     * Type 0 and any type outside 1 to 58 return src itself, not a copy. Type 2 is a grayscale
     * from a zero-saturation color matrix, and every other type tints through tintBitmap with a
     * fixed color. Effect-gallery positions equal these types, because buildThumbnails builds
     * types 0 through 58 in order.
     */
    public Bitmap applyColorFilter(Bitmap src, int type) {
        Bitmap bitmap = src;

        switch (type) {

            //Grayscale
            case 1:
                bitmap = tintBitmap(src, Color.rgb(213, 216, 220));
                break;

            // The one case that uses a color matrix instead of a tint.
            case 2:
                bitmap = toGrayscale(src);
                break;

            case 3:
                bitmap = tintBitmap(src, Color.LTGRAY);
                break;

            //Red
            case 4:
                bitmap = tintBitmap(src, Color.rgb(242, 215, 213));
                break;
            case 5:
                bitmap = tintBitmap(src, Color.rgb(230, 176, 170));
                break;
            case 6:
                bitmap = tintBitmap(src, Color.rgb(217, 136, 128));
                break;

            case 7:
                bitmap = tintBitmap(src, Color.rgb(250, 219, 216));
                break;
            case 8:
                bitmap = tintBitmap(src, Color.rgb(245, 183, 177));
                break;
            case 9:
                bitmap = tintBitmap(src, Color.rgb(241, 148, 138));
                break;

            //Purple
            case 10:
                bitmap = tintBitmap(src, Color.rgb(235, 222, 240));
                break;
            case 11:
                bitmap = tintBitmap(src, Color.rgb(215, 189, 226));
                break;
            case 12:
                bitmap = tintBitmap(src, Color.rgb(232, 218, 239));
                break;

            //Magenta
            case 13:
                bitmap = tintBitmap(src, Color.rgb(210, 180, 222));
                break;
            case 14:
                bitmap = tintBitmap(src, Color.rgb(187, 143, 206));
                break;

            //Blue
            case 15:
                bitmap = tintBitmap(src, Color.rgb(212, 230, 241));
                break;
            case 16:
                bitmap = tintBitmap(src, Color.rgb(169, 204, 227));
                break;
            case 17:
                bitmap = tintBitmap(src, Color.rgb(127, 179, 213));
                break;

            //Cyan
            case 18:
                bitmap = tintBitmap(src, Color.rgb(214, 234, 248));
                break;
            case 19:
                bitmap = tintBitmap(src, Color.rgb(174, 214, 241));
                break;
            case 20:
                bitmap = tintBitmap(src, Color.rgb(133, 193, 233));
                break;

            //Aqua
            case 21:
                bitmap = tintBitmap(src, Color.rgb(209, 242, 235));
                break;
            case 22:
                bitmap = tintBitmap(src, Color.rgb(163, 228, 215));
                break;
            case 23:
                bitmap = tintBitmap(src, Color.rgb(118, 215, 196));
                break;

            //Teal
            case 24:
                bitmap = tintBitmap(src, Color.rgb(208, 236, 231));
                break;
            case 25:
                bitmap = tintBitmap(src, Color.rgb(162, 217, 206));
                break;
            case 26:
                bitmap = tintBitmap(src, Color.rgb(115, 198, 182));
                break;

            //Sea Green
            case 27:
                bitmap = tintBitmap(src, Color.rgb(212, 239, 223));
                break;
            case 28:
                bitmap = tintBitmap(src, Color.rgb(169, 223, 191));
                break;
            case 29:
                bitmap = tintBitmap(src, Color.rgb(125, 206, 160));
                break;

            //Green
            case 30:
                bitmap = tintBitmap(src, Color.rgb(213, 245, 227));
                break;
            case 31:
                bitmap = tintBitmap(src, Color.rgb(171, 235, 198));
                break;
            case 32:
                bitmap = tintBitmap(src, Color.rgb(130, 224, 170));
                break;

            //Yellow
            case 33:
                bitmap = tintBitmap(src, Color.rgb(252, 243, 207));
                break;
            case 34:
                bitmap = tintBitmap(src, Color.rgb(249, 231, 159));
                break;
            case 35:
                bitmap = tintBitmap(src, Color.rgb(247, 220, 111));
                break;

            //Golden
            case 36:
                bitmap = tintBitmap(src, Color.rgb(253, 235, 208));
                break;
            case 37:
                bitmap = tintBitmap(src, Color.rgb(250, 215, 160));
                break;
            case 38:
                bitmap = tintBitmap(src, Color.rgb(248, 196, 113));
                break;

            //Orange
            case 39:
                bitmap = tintBitmap(src, Color.rgb(250, 229, 211));
                break;
            case 40:
                bitmap = tintBitmap(src, Color.rgb(245, 203, 167));
                break;
            case 41:
                bitmap = tintBitmap(src, Color.rgb(240, 178, 122));
                break;

            //Brown
            case 42:
                bitmap = tintBitmap(src, Color.rgb(246, 221, 204));
                break;
            case 43:
                bitmap = tintBitmap(src, Color.rgb(237, 187, 153));
                break;
            case 44:
                bitmap = tintBitmap(src, Color.rgb(229, 152, 102));
                break;

            //Grey
            case 45:
                bitmap = tintBitmap(src, Color.rgb(242, 243, 244));
                break;
            case 46:
                bitmap = tintBitmap(src, Color.rgb(229, 231, 233));
                break;
            case 47:
                bitmap = tintBitmap(src, Color.rgb(215, 219, 221));
                break;

            //Blue Grey
            case 48:
                bitmap = tintBitmap(src, Color.rgb(234, 237, 237));
                break;
            case 49:
                bitmap = tintBitmap(src, Color.rgb(213, 219, 219));
                break;
            case 50:
                bitmap = tintBitmap(src, Color.rgb(191, 201, 202));
                break;

            //Blue Grey
            case 51:
                bitmap = tintBitmap(src, Color.rgb(229, 232, 232));
                break;
            case 52:
                bitmap = tintBitmap(src, Color.rgb(204, 209, 209));
                break;
            case 53:
                bitmap = tintBitmap(src, Color.rgb(178, 186, 187));
                break;

            //Blue Grey
            case 54:
                bitmap = tintBitmap(src, Color.rgb(214, 219, 223));
                break;
            case 55:
                bitmap = tintBitmap(src, Color.rgb(174, 182, 191));
                break;
            case 56:
                bitmap = tintBitmap(src, Color.rgb(133, 146, 158));
                break;

            //Blue Grey
            case 57:
                bitmap = tintBitmap(src, Color.rgb(171, 178, 185));
                break;
            case 58:
                bitmap = tintBitmap(src, Color.rgb(128, 139, 150));
                break;

            default:
        }

        return bitmap;
    }

    /**
     * The result is cut from bitmap one pixel short in each dimension, so 400x300 becomes 399x299.
     * The paint's LightingColorFilter multiplies each RGB channel by the matching channel of color
     * over 255, then adds 1 and clamps at 255. With rgb(242, 215, 213), a red of 200 becomes 200 ×
     * 242 / 255 + 1, about 191.
     */
    public Bitmap tintBitmap(Bitmap bitmap, int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new LightingColorFilter(color, 1));
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.drawBitmap(bitmapResult, 0, 0, paint);
        canvasResult.save();
        canvasResult.restore();
        return bitmapResult;
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the source bitmap is left as it was. Drawing the copy
     * onto itself through a saturation-0 matrix replaces each pixel's color with a gray of
     * matching weight.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        bmpOriginal = bmpOriginal.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(f);
        Canvas c = new Canvas(bmpOriginal);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpOriginal;
    }

    /**
     * The first back press while controls are showing only hides them. The exit dialog appears
     * only once they are hidden. Exit returns RESULT_OK with an empty intent, and Save writes a
     * file and stays on this screen.
     */
    @Override
    public void onBackPressed() {
        if (controlsVisible) {
            hideControls();
        } else {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle("Won't be able to recover this file?");
            b.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    // The preview drops it first, so a redraw during the exit draws no recycled bitmap.
                    PreviewView.setBitmap(null);
                    currentBitmap.recycle();
                    System.gc();
                }
            });
            b.setNegativeButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // This path skips the savedFile check the save button makes, so each press
                    // writes a new file.
                    hideControls();
                    Bitmap b = BitmapCapturer.captureView(galleryImageLayout);
                    saveImage(b);
                    dialog.dismiss();
                }
            });
            // The listener consumes every key, so back only closes the dialog and does not reach
            // the activity. With setCancelable(false), touches outside do not close it either.
            b.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.dismiss();
                    }
                    return true;
                }

            });
            b.setCancelable(false);
            b.show();
        }
    }

    /**
     * Unlike the other three filters, no single output allocation is made. Each run writes one of
     * the saturationThumbs allocations, and the input is copied once from currentBitmap.
     */
    private void initSaturationFilter() {
        renderScriptSaturation = RenderScript.create(this);

        saturationInput = Allocation.createFromBitmap(renderScriptSaturation, currentBitmap);
        saturationThumbs = new Allocation[bufferCount];
        for (int ii = 0; ii < bufferCount; ii++) {
            saturationThumbs[ii] = Allocation.createFromBitmap(renderScriptSaturation, thumbBitmaps[ii]);
        }
        saturationFilter = new SaturationFilter(renderScriptSaturation);
    }

    // Each run writes into the next of bufferCount output bitmaps in turn
    private class FilterTask extends AsyncTask<Float, Void, Integer> {
        /**
         * Set once a run starts work. onCancelled shows a result only in that case. cancel(false)
         * does not interrupt a running task, so a cancelled run still fills its buffer, and that
         * buffer is shown.
         */
        Boolean isRunning = false;

        @Override
        protected Integer doInBackground(Float... params) {
            return applyFilterInBackground(params);
        }

        @Override
        protected void onCancelled(Integer value) {
            onFilterCancelled(value);
        }

        @Override
        protected void onPostExecute(Integer value) {
            onFilterSuccess(value);
        }

        protected Integer applyFilterInBackground(Float... params) {
            int idx = -1;
            if (!this.isCancelled()) {
                isRunning = true;
                // idx is taken before bufferIndex advances, so the main-thread callbacks show the
                // buffer this run wrote. The next run moves on to the following buffer: from 2 it
                // wraps to 0.
                idx = bufferIndex;
                saturationFilter.setSaturation(params[0]);
                saturationFilter.apply(saturationInput, saturationThumbs[idx]);
                saturationThumbs[idx].copyTo(thumbBitmaps[idx]);
                bufferIndex = (bufferIndex + 1) % bufferCount;
            }
            return idx;
        }

        /**
         * -1 marks a run that was cancelled before doing any work.
         */
        void showFilterResult(Integer i) {
            if (i != -1) {
                PreviewView.setBitmap(thumbBitmaps[i]);
                cameraPreview.removeView(previewView);
                cameraPreview.addView(previewView);
            }
        }

        protected void onFilterSuccess(Integer i) {
            showFilterResult(i);
        }

        protected void onFilterCancelled(Integer i) {
            if (isRunning) {
                showFilterResult(i);
            }
        }
    }

    /**
     * Saturation output goes only to thumbBitmaps, so currentBitmap keeps no saturation. The next
     * brightness, sepia or threshold change shows the image without it.
     */
    private void applySaturation(float sat) {
        if (filterTask != null) {
            filterTask.cancel(false);
        }
        filterTask = new FilterTask();
        filterTask.execute(sat);
    }

    /**
     * The picker starts at TextStyle.color and writes every change straight into it, so the shared
     * color changes even if the dialog is closed without select. Select applies that color to the
     * current text sticker, clears any shader, and replaces the sticker so the view redraws it.
     */
    public void showColorPicker() {
        final AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setTitle(this.getResources().getString(R.string.title_font_color));
        LayoutInflater li = this.getLayoutInflater();
        View vi = li.inflate(R.layout.color_dialog_horizontal, null);
        b.setView(vi);
        final ColorPicker picker = (ColorPicker) vi.findViewById(R.id.picker);
        SVBar svBar = (SVBar) vi.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) vi.findViewById(R.id.opacitybar);
        Button selectButton = (Button) vi.findViewById(R.id.button1);


        final AlertDialog alertDialog = b.show();
        picker.setColor(TextStyle.color);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    selectedTextSticker = (TextSticker) stickerView.getCurrentSticker();
                    selectedTextSticker.setTextColor(TextStyle.color);
                    TextStyle.shader = null;
                    selectedTextSticker.setShader(TextStyle.shader);
                    stickerView.replace(selectedTextSticker);
                    stickerView.invalidate();
                }
                alertDialog.dismiss();
            }
        });

        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                TextStyle.color = color;
            }
        });
    }

    /**
     * getView decodes a new frame bitmap from its resource for every call and ignores convertView,
     * so scrolling back decodes again. Items are 180 by 150 pixels, stretched with FIT_XY.
     */
    public class FrameAdapter extends BaseAdapter {
        private Context context;
        int itemBackground;

        public FrameAdapter(Context c) {
            context = c;

            // Takes the first attribute of the gallery styleable as each item's background, or 1
            // if the theme does not set it.
            TypedArray a = PhotoFrameEditorActivity.this.obtainStyledAttributes(Styleables.GalleryStyleable.Gallery1);
            itemBackground = a.getResourceId(0, 1);
            a.recycle();
        }

        @Override
        public int getCount() {
            return frameResourceIds.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i1 = new ImageView(context);
            i1.setImageBitmap(BitmapFactory.decodeResource(getResources(), frameResourceIds[position]));
            i1.setScaleType(ImageView.ScaleType.FIT_XY);
            i1.setLayoutParams(new Gallery.LayoutParams(180, 150));
            i1.setBackgroundResource(itemBackground);
            return i1;
        }
    }

    /**
     * All 59 previews are built in the constructor from the small thumbnail, so the gallery opens
     * with them ready. Position 0 is the thumbnail itself.
     */
    public class ColorFilterAdapter extends BaseAdapter {
        private Context context;
        int thumbBackground;

        ArrayList<Bitmap> filteredThumbs;
        Bitmap sourceBitmap = null;

        public ColorFilterAdapter(Context c, Bitmap bmp) {
            context = c;
            sourceBitmap = bmp;
            thumbBackground = R.drawable.box;
            buildThumbnails(sourceBitmap);
        }

        @Override
        public int getCount() {
            return filteredThumbs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView i2 = new ImageView(context);
            i2.setImageBitmap(filteredThumbs.get(position));
            i2.setScaleType(ImageView.ScaleType.FIT_XY);
            i2.setBackgroundResource(thumbBackground);
            i2.setLayoutParams(new Gallery.LayoutParams(150, 180));
            i2.setPadding(5, 5, 5, 5);
            return i2;
        }


        /**
         * Builds types 0 to 58 inclusive, matching the cases in applyColorFilter. A new case past
         * 58 needs this bound raised to appear in the gallery.
         */
        public void buildThumbnails(Bitmap src) {
            int counter = 0;
            filteredThumbs = new ArrayList<>();
            while (counter <= 58) {
                Bitmap b = applyColorFilter(src, counter);
                filteredThumbs.add(b);
                counter++;
            }
        }
    }

    /**
     * The AdMob banner and StartApp are paused before the superclass and resumed in onResume. Both
     * can be null when no ads were loaded.
     */
    @Override
    public void onPause() {
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (startAppAd != null) {
            startAppAd.onPause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (startAppAd != null) {
            startAppAd.onResume();
        }


        super.onResume();
    }

    /**
     * Releases the AdMob banner and the Facebook banner and interstitial. The Facebook fields are
     * set to null once destroyed.
     */
    @Override
    public void onDestroy() {
        if (admobBanner != null) {
            admobBanner.destroy();
        }

        if (fbBanner != null) {
            fbBanner.destroy();
            fbBanner = null;
        }

        if (fbInterstitial != null) {
            fbInterstitial.destroy();
            fbInterstitial = null;
        }

        super.onDestroy();
    }

    /* AdMob ads */
    public void loadAdMobInterstitial() {
        // The request adds the non-personalized extras bundle when Global.nonPersonalizedAds is
        // set, and in both branches registers the test-device id from resources. Closing the ad or
        // a failed load hands control to resumeAfterAd, which runs any parked navigation.
        admobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        admobInterstitialAd.setAdUnitId(adMobInterstitialId);

        AdRequest adRequest;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsExtras())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        admobInterstitialAd.loadAd(adRequest);

        admobInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                resumeAfterAd();
            }

            @Override
            public void onAdFailedToLoad(int arg0) {
                resumeAfterAd();
            }

        });
    }

    /**
     * A positive request code starts the parked intent for a result and keeps this screen.
     * Otherwise the intent is started, and this screen finishes if finishAfterAd is set. Every
     * branch that starts an intent clears pendingIntent, so a repeated call does not start it
     * twice. With nothing parked, the screen still finishes when finishAfterAd is true.
     */
    public void resumeAfterAd() {

        if (pendingIntent != null) {
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            } else if (finishAfterAd == true) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                finishAfterAd = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        } else {
            if (finishAfterAd == true) {
                finish();
            }
        }
    }

    /* Facebook ads */
    public void loadFbInterstitial() {
        // Instantiate the interstitial ad
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, fbInterstitialId);
        // A dismissal or an error both continue with resumeAfterAd. loadAd below starts fetching
        // as soon as the listener is in place.
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                resumeAfterAd();
            }

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                resumeAfterAd();
            }
        });

        fbInterstitial.loadAd();
    }

    /* StartApp ads */
    public void loadStartAppAd() {
        // Create the Ad Object.
        startAppAd = new StartAppAd(this);

        // Load an Ad
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad arg0) {
            }

            // A failed load calls resumeAfterAd. When nothing is parked and finishAfterAd is
            // false, that call does nothing.
            @Override
            public void onFailedToReceiveAd(Ad arg0) {
                resumeAfterAd();
            }
        });
    }

    /**
     * Only the network matching interstitialAdNetwork is loaded. If no branch matches, adReady keeps
     * its previous value, which starts as true.
     */
    public void loadAds() {
        AdUnitConfig config;
        if (Global.adSettings.isAdMobEnabled() && Global.getInstance().interstitialAdNetwork == 1 && Global.adSettings.isAdMobInterstitialEnabled()) {
            // The key is the network's string resource followed by logTag. A missing entry or an
            // empty id sets adReady to false.
            config = Global.adUnits.get(getResources().getString(R.string.admob_inter) + logTag);
            if (config != null && (!config.getAdUnitId().equalsIgnoreCase(""))) {
                this.adMobInterstitialId = config.getAdUnitId();
                this.adMobInterstitialId = this.adMobInterstitialId.trim();
                this.loadAdMobInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        } else if (Global.adSettings.isFacebookEnabled() && Global.getInstance().interstitialAdNetwork == 2 && Global.adSettings.isFacebookInterstitialEnabled()) {
            config = Global.adUnits.get(getResources().getString(R.string.fb_inter) + logTag);
            if (config != null && (!config.getAdUnitId().equalsIgnoreCase(""))) {
                this.fbInterstitialId = config.getAdUnitId();
                this.fbInterstitialId = this.fbInterstitialId.trim();
                this.loadFbInterstitial();
                adReady = true;
            } else {
                adReady = false;
            }
        } else if (Global.adSettings.isStartAppEnabled() && Global.getInstance().interstitialAdNetwork == 3 && Global.adSettings.isStartAppInterstitialEnabled()) {
            // StartApp needs no id from Global.adUnits, so this branch sets adReady to true
            // without a lookup.
            this.loadStartAppAd();
            adReady = true;
        }
    }

    public void showInterstitial() {

        // StartApp auto interstitials are switched off while the chosen interstitial is tried and
        // switched back on at the end, only when that setting is enabled.
        if (Global.adSettings.isStartAppAutoInterstitialEnabled()) {
            StartAppAd.disableAutoInterstitial();
        }

        if (Global.getInstance().interstitialAdNetwork == 1 && Global.adSettings.isAdMobEnabled() && Global.adSettings.isAdMobInterstitialEnabled()) {
            if (admobInterstitialAd != null && admobInterstitialAd.isLoaded()) {
                admobInterstitialAd.show();
            } else {
                resumeAfterAd();
            }
            // The network rotates on each call whether or not an ad was shown. With all three networks
            // enabled, 1 becomes 2 here and the next line leaves it at 2. The next call turns 2
            // into 3, and the one after turns 3 into 1.
            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 1 && Global.adSettings.isFacebookEnabled()
                    && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getInstance().interstitialAdNetwork;

            // This only acts if the line above left the network at 1. For example, with Facebook
            // disabled, 1 moves straight to 3.
            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 1 && Global.adSettings.isStartAppEnabled()
                    && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getInstance().interstitialAdNetwork;

        } else if (Global.getInstance().interstitialAdNetwork == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled()) {
            if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                fbInterstitial.show();
            } else {
                resumeAfterAd();
            }
            // From 2, StartApp is preferred, then AdMob: 2 becomes 3 if StartApp is enabled,
            // otherwise 1 if AdMob is enabled, otherwise it stays 2.
            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 2 && Global.adSettings.isStartAppEnabled()
                    && Global.adSettings.isStartAppInterstitialEnabled()) ? 3 : Global.getInstance().interstitialAdNetwork;

            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 2 && Global.adSettings.isAdMobEnabled()
                    && Global.adSettings.isAdMobInterstitialEnabled()) ? 1 : Global.getInstance().interstitialAdNetwork;

        } else if (Global.getInstance().interstitialAdNetwork == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled()) {
            // On this path the resume waits for adHidden, so the parked navigation runs only after
            // the StartApp ad is closed.
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad arg0) {
                        resumeAfterAd();
                    }

                    @Override
                    public void adClicked(Ad arg0) {
                    }

                    @Override
                    public void adDisplayed(Ad arg0) {
                    }

                    @Override
                    public void adNotDisplayed(Ad arg0) {
                    }
                });
            } else {
                resumeAfterAd();
            }

            // From 3, AdMob is preferred, then Facebook: 3 becomes 1 if AdMob is enabled,
            // otherwise 2 if Facebook is enabled.
            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 3 && Global.adSettings.isAdMobEnabled()
                    && Global.adSettings.isAdMobInterstitialEnabled()) ? 1 : Global.getInstance().interstitialAdNetwork;

            Global.getInstance().interstitialAdNetwork = (Global.getInstance().interstitialAdNetwork == 3 && Global.adSettings.isFacebookEnabled()
                    && Global.adSettings.isFacebookInterstitialEnabled()) ? 2 : Global.getInstance().interstitialAdNetwork;

        } else {
            // No enabled network matches the current value, so navigation goes on with no ad and
            // the rotation value is left as it was.
            resumeAfterAd();
        }

        if (Global.adSettings.isStartAppAutoInterstitialEnabled()) {
            StartAppAd.enableAutoInterstitial();
        }
    }

    /**
     * The intent is parked first, so each path, with or without an ad, ends in resumeAfterAd. An
     * ad is tried only with consent, at least one enabled interstitial network and adReady still
     * true. Global.adSettings must be non-null here; saveImage checks this before calling.
     */
    public void startActivityAfterAd(Intent intent, int requestCode, boolean finish) {
        try {
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            finishAfterAd = finish;

            if (consentChecker.canShowAds()) {
                if ((Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled())
                        || (Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled())
                        || (Global.adSettings.isAdMobInterstitialEnabled() && Global.adSettings.isAdMobEnabled())) {
                    if (adReady) {
                        new InterstitialAdTask().execute();
                    } else {
                        resumeAfterAd();
                    }
                } else {
                    resumeAfterAd();
                }
            } else {
                resumeAfterAd();
            }

        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
