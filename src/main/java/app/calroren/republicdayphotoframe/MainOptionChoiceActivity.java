/*
 * Serves as the main menu: the user takes a photo with the camera or picks one from the gallery,
 * and the result is resolved to a file path and handed to PhotoFrameEditorActivity as "pic", with
 * "index" 0 for camera and 1 for gallery. The camera flow makes an empty MediaStore row first and
 * lets the camera app write into it, so onActivityResult can read back that row's DATA path. A
 * banner ad rotates among AdMob, Facebook and StartApp through the shared
 * Global.getInstance().bannerNetwork value. Each network's load-failure callback calls loadBanner
 * again, and loadBanner has already moved that value on to the next enabled network.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import ads.AdConsentChecker;
import ads.AdSettings;
import ads.AdUnitConfig;

public class MainOptionChoiceActivity extends Activity {

    LinearLayout adContainer;

    AdConsentChecker adHelper = null;
    String admobBannerId, facebookBannerId;
    String logTag = "MainOptionChoiceActivity";
    Button cameraButton, galleryButton, myWorkButton;
    /**
     * Public static, so its value is shared by every instance of this class. It is assigned in
     * onCreate to a folder named after the app_name string at the root of external storage.
     */
    public static File photoDirectory;

    /**
     * cameraImageUri is set by the camera button and read in onActivityResult for request code 1.
     * pickedImageUri holds the gallery result for request code 2.
     */
    private Uri cameraImageUri, pickedImageUri;

    private Context context;

    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
     private AdView admobBanner = null;
    private com.facebook.ads.AdView facebookAdView = null;

    /**
     * Starts the StartApp SDK with the id and return-ads flag from settings, and switches its
     * splash and auto interstitial on or off. It then records consent under "pas" with the current
     * time: false when Global.nonPersonalizedAds is set, true otherwise.
     */
    private void initStartApp(AdSettings settings) {

        StartAppSDK.init(this, settings.getStartAppId(), settings.isStartAppReturnAdsEnabled());
        if (!settings.isStartAppSplashEnabled()) StartAppAd.disableSplash();

        if (settings.isStartAppAutoInterstitialEnabled()) StartAppAd.enableAutoInterstitial();
        else StartAppAd.disableAutoInterstitial();


        if (Global.nonPersonalizedAds == true) {
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    false);

        } else {
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The whole setup shares one try block, so an exception at any step leaves every later
        // view lookup and click listener unset.
        try {

            // StartApp is set up before setContentView, and only when ad settings are loaded and
            // the network is enabled.
            if (Global.adSettings != null && Global.adSettings.isStartAppEnabled()) {
                initStartApp(Global.adSettings);
            }
            setContentView(R.layout.activity_main_option_choice);

            this.context = this;
            adContainer = (LinearLayout) findViewById(R.id.llAds);
            adHelper = new AdConsentChecker(this);

            // loadBanner reads Global.adSettings without a null check, so the settings must exist
            // before it is first called here.
            if (adHelper.canShowAds() && Global.adSettings != null) {
                loadBanner(adContainer);
            }

            // mkdir creates only the last path segment, and its result is not checked.
            photoDirectory = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
            if (!photoDirectory.isDirectory())
                photoDirectory.mkdir();

            myWorkButton = (Button) findViewById(R.id.btn_gallery1);
            cameraButton = (Button) findViewById(R.id.btn_camera);
            galleryButton = (Button) findViewById(R.id.btn_gallery);

            cameraButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {

                        // Inserting empty ContentValues creates a new image row and returns its
                        // uri, and the camera app writes the full-size photo to it. If the insert
                        // returns null, the intent has no EXTRA_OUTPUT, and onActivityResult falls
                        // back to the thumbnail in the "data" extra.
                        cameraImageUri = getContentResolver().insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());

                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (cameraImageUri != null) {
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        // Request code 1 selects the camera branch in onActivityResult.
                        startActivityForResult(cameraIntent, 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // Request code 2 selects the gallery branch in onActivityResult.
                    startActivityForResult(galleryIntent, 2);
                }
            });


            myWorkButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent myWorkIntent = new Intent(MainOptionChoiceActivity.this, DisplayYourWorkActivity.class);
                    // The folder is created again here in case it is missing when the user opens
                    // their saved work.
                    if (!photoDirectory.isDirectory())
                        photoDirectory.mkdir();
                    startActivity(myWorkIntent);
                }
            });

            findViewById(R.id.imgPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPrivacyPolicy();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Scales both axes by scaledDensity, which is display density times the user's font scale. For
     * example, a 160x120 bitmap with scaledDensity 2.0 becomes 320x240. Any exception is printed
     * and null is returned.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        try {

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            float scaleWidth = displaymetrics.scaledDensity;
            float scaleHeight = displaymetrics.scaledDensity;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);

            Bitmap resizedBitmap = Bitmap.createBitmap(
                    bitmap, 0, 0, w, h, matrix, true);

            return resizedBitmap;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales the bitmap, writes it as a quality-100 JPEG named Photo_ plus a ddMMyyyy_HHmmss
     * timestamp into DCIM, and asks the media scanner to index it. It returns the absolute file
     * path, or null if any step throws. One such case is a null from scaleBitmap, which fails at
     * compress.
     */
    public String saveBitmapToGallery(Context context, Bitmap bitmap) {
        String toReturn;
        try {

            bitmap=scaleBitmap(bitmap);
            File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

            // mkdirs creates every missing parent of DCIM, not only the last folder.
            if (!storageDir.exists())
                storageDir.mkdirs();

            String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date());
            String imageFileName = "Photo_" + timeStamp + ".jpg";
            File imageFile = new File(storageDir.getAbsolutePath() + "/" + imageFileName);

            // try-with-resources closes the stream even when compress throws.
            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
            // The scan makes the new file appear in gallery apps. The completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[] { imageFile.toString() }, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            toReturn= imageFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            toReturn = null;
        }
        return toReturn;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Shared by both branches below; each branch sets it from its own query before use.
        String picturePath = null;

        try {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                // A null uri means the MediaStore insert failed before the camera started. The
                // thumbnail is then saved to DCIM, and the returned file path is parsed as the uri
                // to query.
                if (cameraImageUri == null) {
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    cameraImageUri = Uri.parse(saveBitmapToGallery(getApplicationContext(), thumbnail));
                }

                // _ID and ORIENTATION are requested, but only DATA is read from the result.
                String[] filePathColumn = {MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(cameraImageUri, filePathColumn, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();
                } else {
                    // Reached only when the first query returned no cursor. It retries with DATA
                    // alone, and if that also fails, the uri string itself becomes the path.
                    cursor = getContentResolver().query(cameraImageUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        picturePath = cursor.getString(0);
                        cursor.close();
                    } else {
                        picturePath = cameraImageUri.toString();
                    }
                }

                Intent photoFrameEditorActivity = new Intent(getApplicationContext(), PhotoFrameEditorActivity.class);
                photoFrameEditorActivity.putExtra("pic", picturePath);
                // Index 0 tells the editor the picture came from the camera; the gallery branch
                // passes 1.
                photoFrameEditorActivity.putExtra("index", 0);
                startActivity(photoFrameEditorActivity);
            }
        } catch (Exception e) {
            // A failure in the camera branch is printed and control falls through to the gallery
            // branch. That branch acts only for request code 2, so a camera result is never
            // handled twice. The inner return runs only if printing the trace itself throws.
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }

        try {
            if (requestCode == 2 && resultCode == RESULT_OK) {
                // The picker returns the chosen image's content uri in the result intent's data.
                pickedImageUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(pickedImageUri, filePathColumn, null, null, null);
                // With no cursor, no path is found and the editor is not started.
                if (cursor != null) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                    cursor.close();

                    Intent photoFrameEditorActivity = new Intent(getApplicationContext(), PhotoFrameEditorActivity.class);
                    photoFrameEditorActivity.putExtra("pic", picturePath);
                    photoFrameEditorActivity.putExtra("index", 1);
                    startActivity(photoFrameEditorActivity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates the privacy_policy layout and renders the licesense_one string resource as HTML.
     * LinkMovementMethod makes its links clickable, and the positive button only dismisses the
     * dialog.
     */
    private void showPrivacyPolicy() {

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View promptView = layoutInflater.inflate(R.layout.privacy_policy, null);
        final TextView txtHtml = (TextView) promptView.findViewById(R.id.txtHTML);
        txtHtml.setText(Html.fromHtml(getResources().getString(R.string.licesense_one)));
        txtHtml.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Privacy Policy");
        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    @Override
    public void onPause() {

        // Pause and resume are forwarded only to ad objects that exist, so a screen with no banner
        // loaded skips them.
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

    @Override
    public void onDestroy() {

        if (admobBanner != null) {
            admobBanner.destroy();
        }

        // The reference is cleared after destroy, so a later check sees no live view.
        if (facebookAdView != null) {
            facebookAdView.destroy();
            facebookAdView = null;
        }

        super.onDestroy();
    }

    /**
     * Expects admobBannerId to be set already; loadBanner sets it from the ad unit table just
     * before calling this.
     */
    public void loadAdMobBanner(final LinearLayout adContainer) {
        // Removing the previous banner first keeps a single ad in the container when the rotation
        // swaps networks.
        adContainer.removeAllViews();
        admobBanner = new AdView(this);
        admobBanner.setAdSize(AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(admobBannerId);
        adContainer.addView(admobBanner);
        AdRequest adRequest;

        // With nonPersonalizedAds set, the request carries the non-personalized extras bundle for
        // the AdMob adapter. Both requests register the test device id from resources.
        if (Global.nonPersonalizedAds == true) {
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class,
                            Global.getNonPersonalizedAdsExtras())
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        } else {
            adRequest = new AdRequest.Builder()
                    .addTestDevice(getResources().getString(R.string.a_TestDeviceID))
                    .build();
        }

        admobBanner.loadAd(adRequest);
        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On failure the rotation moves on. loadBanner has already switched bannerNetwork
                // away from AdMob if another network qualifies.
                loadBanner(adContainer);
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }

    /**
     * Expects facebookBannerId to be set by loadBanner before the call.
     */
    public void loadFacebookBanner(final LinearLayout adContainer) {
        adContainer.removeAllViews();

        // Global.isTablet selects a 90dp height instead of 50dp.
        if (Global.isTablet) {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        adContainer.addView(facebookAdView);
        facebookAdView.loadAd();

        facebookAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onError(com.facebook.ads.Ad facebookAd, com.facebook.ads.AdError error) {
                // On error the rotation moves on, using the network that loadBanner chose after
                // Facebook.
                loadBanner(adContainer);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad facebookAd) {
            }
        });
    }

    public void loadStartAppBanner(final LinearLayout adContainer) {
        try {
            // Consent is checked again here, and when ads may not be shown the container keeps
            // whatever it already has.
            if (adHelper.canShowAds()) {
                adContainer.removeAllViews();

                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View view) {

                    }

                    @Override
                    public void onFailedToReceiveAd(View view) {
                        // A failed StartApp request hands the slot to the next network in the
                        // rotation.
                        loadBanner(adContainer);
                    }

                    @Override
                    public void onClick(View view) {

                    }
                });

                // The banner is tagged with this screen's logTag, the same suffix loadBanner uses
                // to look up ad units.
                startAppBanner.setAdTag(logTag);
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );

                // Full width and wrapping height, so the container sizes itself to the banner.
                adContainer.addView(startAppBanner, bannerParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Shows the banner of the current network (1 AdMob, 2 Facebook, 3 StartApp)
    // and moves the rotation on to the next enabled network.
    public void loadBanner(final LinearLayout adContainer) {
        // Any exception, including a null Global.adSettings, is caught and printed, and then no
        // banner loads.
        try {

            if (adHelper.canShowAds()) {

                // A branch runs only when bannerNetwork names a network whose banner and SDK are
                // both enabled. If neither holds, nothing loads and the value stays as it is.
                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) {
                    // Ad units are looked up by the admob_banner string plus logTag. A missing
                    // unit or an empty id skips loading, but the rotation below still advances.
                    AdUnitConfig aUnitConfig = Global.adUnits.get(getResources().getString(R.string.admob_banner) + logTag);
                    if (aUnitConfig != null) {
                        if (!aUnitConfig.getAdUnitId().equalsIgnoreCase("")) {
                            admobBannerId = aUnitConfig.getAdUnitId();
                            admobBannerId = admobBannerId.trim();
                            loadAdMobBanner(adContainer);
                        }
                    }

                    // From 1 the rotation prefers Facebook, then StartApp. The second line acts
                    // only if the first left the value at 1. For example, with Facebook off and
                    // StartApp on, 1 becomes 3. If neither qualifies, the value stays 1, and a
                    // failure callback loads AdMob again.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) ? 2 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) ? 3 : Global.getInstance().bannerNetwork;

                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                    AdUnitConfig aUnitConfig = Global.adUnits.get(getResources().getString(R.string.fb_banner) + logTag);
                    if (aUnitConfig != null) {
                        if (!aUnitConfig.getAdUnitId().equalsIgnoreCase("")) {
                            facebookBannerId = aUnitConfig.getAdUnitId();
                            facebookBannerId = facebookBannerId.trim();
                            loadFacebookBanner(adContainer);
                        }
                    }

                    // From 2 the rotation prefers StartApp, then AdMob, with the same fallback
                    // order as above.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) ? 3 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) ? 1 : Global.getInstance().bannerNetwork;

                } else if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) {
                    // StartApp needs no ad unit id, because the SDK was set up with its app id in
                    // initStartApp.
                    loadStartAppBanner(adContainer);

                    // From 3 the rotation prefers AdMob, then Facebook.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) ? 1 : Global.getInstance().bannerNetwork;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) ? 2 : Global.getInstance().bannerNetwork;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
