/*
 * Shows one saved image, whose path arrives as the ImagePath intent extra, and offers actions on
 * it. It can attach the image through any app that accepts attached data, share it to Instagram,
 * WhatsApp or Facebook, share it through a general chooser, or delete it after confirmation. Every
 * share and attach action turns the file into a content URI through a FileProvider whose authority
 * is the package name plus ".provider", then launches a chooser. When there is ad consent and
 * loaded settings, onCreate fills the llAds container with one banner. loadAd picks AdMob,
 * Facebook or StartApp from the shared Global.getInstance().bannerNetwork value and then advances
 * it, and each banner's failure callback calls loadAd again so the next network is tried.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import ads.AdConsentChecker;
import ads.AdUnitConfig;

import java.io.File;

public class ShareAfterSaveActivity extends Activity {

    /* ########## Global ########### */
    private Context context;
    AdConsentChecker adConsent = null;
    /**
     * Caption for the WhatsApp and general shares; it is built once in onCreate and ends with a
     * download link.
     */
    String shareText;

    ViewPager pager;
    ImageView photoView;
    int screenHeight;
    int screenWidth;
    ImageView deleteButton, instagramButton, whatsappButton, moreButton, setWallpaperButton, facebookButton;

    /**
     * Path taken from the ImagePath extra; the delete handler builds its own File from it, while
     * imageFile feeds the FileProvider URIs.
     */
    String imagePath;
    File imageFile;

    Intent intent = null;

    /* ########## Ads ########### */
    String adTag = "ShareAfterSaveActivity";
    /**
     * The llAds layout; each banner loader clears it before adding, so it holds at most one
     * banner.
     */
    LinearLayout adContainer;
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private AdView adMobBanner = null;
    String adMobBannerId;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial = null;
    private com.facebook.ads.AdView facebookBanner = null;
    String facebookBannerId;
    private com.facebook.ads.InterstitialAd facebookInterstitial = null;
    int counter = 0;
    Boolean flag = false, enabled = true;
    WallpaperManager wallpaperManager;

    /* ########## Activity LifeCycle ########### */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All setup runs inside one try. A missing ImagePath extra makes new File(null) throw, and
        // the outer catch then skips the rest of setup, including every later click listener.
        try {
            setContentView(R.layout.activity_share_after_save);

            context = this;

            if (Global.adSettings != null) {
                String appLink = Global.adSettings.getAppLink();

                // appLink from the ad settings is preferred; otherwise, and whenever adSettings is
                // null, the Play Store URL is built from the package name, e.g. package x.y gives
                // ...details?id=x.y.
                if (appLink != null) {
                    shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now " + appLink;
                } else
                    shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            } else {
                shareText = "Made with #" + getResources().getString(R.string.app_name) + " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            }

            adContainer = (LinearLayout) findViewById(R.id.llAds);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            adConsent = new AdConsentChecker(this.getApplicationContext());

            // Ads load only with consent and with adSettings present, because loadAd reads
            // Global.adSettings without a null check of its own.
            if (adConsent.canShowAds()) {
                if (Global.adSettings != null) {
                    loadAd(adContainer);
                }
            }


            setWallpaperButton = (ImageView) findViewById(R.id.done_setwallpaper);
            facebookButton = (ImageView) findViewById(R.id.facebook);
            instagramButton = (ImageView) findViewById(R.id.instagram);
            whatsappButton = (ImageView) findViewById(R.id.whatsapp);
            moreButton = (ImageView) findViewById(R.id.more);

            pager = (ViewPager) findViewById(R.id.pager);
            // The layout offers a pager, but this screen shows a single image, so the pager is
            // hidden and the single ImageView is shown.
            pager.setVisibility(View.GONE);
            photoView = (ImageView) findViewById(R.id.photo_single);
            photoView.setVisibility(View.VISIBLE);


            imagePath = getIntent().getStringExtra("ImagePath");
            imageFile = new File(imagePath);


            // Uri.parse of a bare path yields a URI with no scheme, which ImageView then reads as
            // a file path.
            photoView.setImageURI(Uri.parse(imagePath));
            wallpaperManager = WallpaperManager.getInstance(this);
            setWallpaperButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    try {


                        // getUriForFile needs a provider declared with this authority whose paths
                        // cover imageFile; otherwise it throws, and the outer catch here turns
                        // that into the error toast.
                        Uri mUri = FileProvider.getUriForFile(ShareAfterSaveActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile);

                        final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // setDataAndType must come after setType, because setType clears any data
                        // already set; in this order the intent keeps both the URI and the MIME
                        // type.
                        intent.setDataAndType(mUri, "image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, mUri);
                        intent.putExtra("mimeType", "image/*");
                        // The read grant lets the chosen app open the content URI, which it could
                        // not read otherwise.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            // Wrapping the intent in a chooser lets the user pick among every app
                            // that accepts attached images.
                            startActivityForResult(
                                    Intent.createChooser(intent, "Set as Profile Pic"), 11);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(ShareAfterSaveActivity.this, "Failed to take action.", Toast.LENGTH_SHORT)
                                    .show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                    }

                }
            });

            facebookButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    // Facebook and Instagram get a caption naming the app and account_name, while
                    // WhatsApp and the general share get shareText with its download link.
                    Uri mUri = FileProvider.getUriForFile(ShareAfterSaveActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile);
                    String msg = "Made with #" + getResources().getString(R.string.app_name) + " By " + getResources().getString(R.string.account_name);
                    shareToFacebook("image/*", mUri, msg);
                }
            });

            instagramButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    Uri mUri = FileProvider.getUriForFile(ShareAfterSaveActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile);
                    String msg = "Made with #" + getResources().getString(R.string.app_name) + " By " + getResources().getString(R.string.account_name);
                    shareToInstagram("image/*", mUri, msg);
                }
            });

            whatsappButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    Uri mUri = FileProvider.getUriForFile(ShareAfterSaveActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile);
                    shareToWhatsApp("image/*", mUri, shareText);
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // The generic share passes the same FileProvider URI as the other buttons: a
                    // file URI is refused once the app targets API 24 or later.
                    final Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/jpg");
                    share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    share.putExtra(Intent.EXTRA_TEXT, shareText);
                    share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ShareAfterSaveActivity.this, getApplicationContext().getPackageName() + ".provider", imageFile));

                    try {
                        startActivityForResult(
                                Intent.createChooser(share, "Share Via"), 11);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(ShareAfterSaveActivity.this, "Failded to Share", Toast.LENGTH_SHORT)
                                .show();
                    }

                }
            });

            deleteButton = (ImageView) findViewById(R.id.done_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(final View v) {
                    // The positive button carries the cancel label and only dismisses; the
                    // negative button carries the ok label and performs the delete.
                    AlertDialog.Builder AD = new AlertDialog.Builder(ShareAfterSaveActivity.this);
                    AD.setTitle(getResources().getString(R.string.title_confirm));
                    AD.setMessage(getResources().getString(R.string.msg_sure_delete));
                    AD.setPositiveButton(getResources().getString(R.string.action_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    AD.setNegativeButton(getResources().getString(R.string.action_ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // A failed delete leaves the file, so the dialog only closes:
                                    // no toast, and the screen stays.
                                    File file = new File(imagePath);
                                    if (!file.delete()) {
                                        return;
                                    }
                                    dialog.dismiss();
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();

                                    // After a successful delete the activity finishes, since the
                                    // image it shows no longer exists.
                                    finish();
                                }
                            });
                    // Cancelable, so the back key closes the dialog without deleting.
                    AD.setCancelable(true);
                    AD.show();
                }
            });
        } catch (Exception e) {
            // Setup errors are only printed; the screen keeps whatever was set up before the
            // failure.
            e.printStackTrace();
        }

    }

    /**
     * Every launch in this class uses request code 11, and nothing here inspects the result; it
     * only reaches super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * setPackage limits the intent to the Instagram package, and if no activity can handle it, the
     * catch shows a toast. The WhatsApp and Facebook helpers below follow the same steps with
     * their own package.
     */
    private void shareToInstagram(String type, Uri imageUri, String msg) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setPackage("com.instagram.android");
        try {
            startActivityForResult(
                    Intent.createChooser(share, "Share to Instagram"), 11);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareAfterSaveActivity.this, "Failded to Share", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same steps as shareToInstagram, limited to com.whatsapp; the caller passes shareText as the
     * message.
     */
    private void shareToWhatsApp(String type, Uri uri, String msg) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setPackage("com.whatsapp");
        try {
            startActivityForResult(
                    Intent.createChooser(share, "Share to WhatsApp"), 11);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareAfterSaveActivity.this, "Failded to Share", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Same steps again, limited to com.facebook.katana, with the account caption from the caller.
     */
    private void shareToFacebook(String type, Uri imageUri, String msg) {


        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setPackage("com.facebook.katana");
        try {
            startActivityForResult(
                    Intent.createChooser(share, "Share to Facebook"), 11);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ShareAfterSaveActivity.this, "Failded to Share", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onPause() {
        // The null checks cover ads that were never created, e.g. when there is no consent or no
        // matching ad unit.
        if (adMobBanner != null) {
            adMobBanner.pause();                          // pause a Google AdMob banner
        }

        if (startAppAd != null) {
            startAppAd.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        if (adMobBanner != null) {
            adMobBanner.resume();
        }

        if (startAppAd != null) {
            startAppAd.onResume();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Destroying the ad views releases their resources; the Facebook references are also
        // nulled afterwards.
        if (adMobBanner != null) {
            adMobBanner.destroy();
        }

        if (facebookBanner != null) {
            facebookBanner.destroy();
            facebookBanner = null;
        }

        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();
    }

    /* ########## Loading Ads ########## */
    /*                Admob Banner                */
    public void loadAdMobBanner(final LinearLayout banner){

        // Clearing first removes any banner from an earlier network, so a retry after a failure
        // still leaves a single banner.
        banner.removeAllViews();

        adMobBanner = new AdView(this);
        // SMART_BANNER sizes the ad to the screen width.
        adMobBanner.setAdSize(AdSize.SMART_BANNER);

        // adMobBannerId is set by loadAd from the ad-unit table just before this method is called.
        adMobBanner.setAdUnitId(adMobBannerId);

        banner.addView(adMobBanner);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // AdMob extras are attached only when Global.nonPersonalizedAds is set.
        if (Global.nonPersonalizedAds) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsExtras());
        }

        // The device id from resources is marked as a test device, so that device receives test
        // ads.
        AdRequest adRequest = adRequestBuilder.addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        adMobBanner.loadAd(adRequest);

        adMobBanner.setAdListener(new AdListener() {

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
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // loadAd has already advanced bannerNetwork, so this retry uses the next enabled
                // network. For example, with all three networks enabled, an AdMob failure leads to
                // a Facebook banner.
                loadAd(banner);
            }
        });
    }


    /*                Facebook Banner                */
    public void loadFacebookBanner(final LinearLayout banner) {

        banner.removeAllViews();

        // Global.isTablet chooses between two Facebook banner sizes for the same unit id.
        if (Global.isTablet) {
            // Tablets get the 90-pixel-high Facebook banner; other devices get the 50-pixel one.
            facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            facebookBanner = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        banner.addView(facebookBanner);
        facebookBanner.loadAd();

        facebookBanner.setAdListener(new com.facebook.ads.AdListener() {

            @Override
            public void onAdLoaded(Ad arg0) {
               }

            @Override
            public void onError(Ad arg0, AdError arg1) {
                // As with AdMob, a failure moves on to whichever network loadAd now selects.
                loadAd(banner);
            }

            @Override
            public void onAdClicked(Ad arg0) {
              }

            @Override
            public void onLoggingImpression(Ad arg0) {
             }
        });
    }



    /*                StartApp  Banner                */
    public void loadStartAppBanner(final LinearLayout banner) {

        try{

            // Consent is checked here as well as in loadAd; without it the container keeps its
            // current content.
            if(adConsent.canShowAds()){
                banner.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {

                    @Override
                    public void onClick(View arg0) {
                    }

                    @Override
                    public void onFailedToReceiveAd(View arg0) {

                        // A failure hands off to loadAd, which has already moved bannerNetwork
                        // past StartApp when another network is enabled.
                        loadAd(banner);
                    }

                    @Override
                    public void onReceiveAd(View arg0) {
                    }
                });

                startAppBanner.setAdTag(adTag);
                // The banner fills the container's width and takes its own height.
                LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                banner.addView(startAppBanner, params);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* ############## Loading Banner Ads ############## */
    public void loadAd(final LinearLayout banner) {
        try{

            if(adConsent.canShowAds()){
                // The three ifs test bannerNetwork before it is rotated, so at most one network
                // loads per call; a value outside 1 to 3 loads nothing.
                if (Global.getInstance().bannerNetwork == 1) {
                    if (Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) {
                        // Ad-unit ids are looked up by the admob_banner string plus adTag; a
                        // missing entry or an empty id skips the banner.
                        AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.admob_banner)+adTag);
                        if(config != null && !config.getAdUnitId().equalsIgnoreCase("")){
                            adMobBannerId = config.getAdUnitId();
                            // Trimmed so that spaces around the configured id do not reach the ad
                            // SDK.
                            adMobBannerId = adMobBannerId.trim();
                            loadAdMobBanner(banner);
                        }
                    }
                }

                if (Global.getInstance().bannerNetwork == 2) {
                    if (Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                        // Same lookup as for AdMob, keyed by the fb_banner string plus adTag.
                        AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.fb_banner)+adTag);
                        if(config != null && !config.getAdUnitId().equalsIgnoreCase("")){
                            facebookBannerId = config.getAdUnitId();
                            facebookBannerId = facebookBannerId.trim();
                            loadFacebookBanner(banner);
                        }
                    }
                }

                if (Global.getInstance().bannerNetwork == 3) {
                    if (Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) {
                        loadStartAppBanner(banner);
                    }
                }

                // Rotate to the next enabled ad network for the next request
                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) {
                    if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isFacebookBannerEnabled().booleanValue() && Global.adSettings.isFacebookEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 2;
                    else if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isStartAppBannerEnabled().booleanValue() && Global.adSettings.isStartAppEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 3;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                    if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isStartAppBannerEnabled().booleanValue() && Global.adSettings.isStartAppEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 3;
                    else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isAdMobBannerEnabled().booleanValue() && Global.adSettings.isAdMobEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 1;
                } else if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) {
                    if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isAdMobBannerEnabled().booleanValue() && Global.adSettings.isAdMobEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 1;
                    else if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isFacebookBannerEnabled().booleanValue() && Global.adSettings.isFacebookEnabled().booleanValue())
                        Global.getInstance().bannerNetwork = 2;
                }
            }
        }
        catch (Exception e) {
            // Any exception, e.g. from a null Global.adSettings, is printed and ends this call.
            e.printStackTrace();
        }
    }
}
