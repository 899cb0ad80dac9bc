/*
 * Shows the user's saved photos in a swipeable pager that opens at the index passed as the int
 * "pos" extra. From there the user can share the shown photo to one app or to any app, hand it to
 * another app through ACTION_ATTACH_DATA, or delete it. Each of these actions reads the photo path
 * from the static DisplayYourWorkActivity.imagePaths list at currentPage, which the scroll
 * listener keeps up to date. Ads run alongside: loadBanner picks one of three networks from a
 * counter in Global and advances it after each attempt, and failure listeners call loadBanner
 * again to try the next one. Deleting goes through openWithInterstitial, which stores a pending
 * action, waits one second in AdLoadingTask and shows the preloaded interstitial; proceedAfterAd
 * then runs the stored action once the ad is closed, fails to load or is not ready.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdConsentChecker;
import ads.AdUnitConfig;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.io.File;
import java.util.ArrayList;

public class ShareFromPagerActivity extends Activity {

    //ads
    AdConsentChecker adHelper = null;

    ViewPager pager;
    /**
     * startPosition starts as the page from the "pos" extra and is later reassigned by the scroll
     * listener. currentPage holds the position from the latest onPageScrolled callback and picks
     * the photo that every button acts on. swipeCount steps 0 to 6 and wraps, as traced in the
     * listener.
     */
    private int startPosition = 0, currentPage = 0, swipeCount = 0, swipeThreshold = 6;
    private Context context;
    Bundle extras;
    String adTag = "ShareFromPagerActivity"; //tag of this activity, appended to ad unit keys
    /**
     * filePath is overwritten by each button with the shown photo's path. shareText is built once
     * in onCreate and reused by the WhatsApp share and the generic share.
     */
    String filePath, shareText;
    ImageView singlePhoto, facebookButton,instagramButton, whatsappButton, moreButton, setWallpaperButton, deleteButton;
    int screenWidth, screenHeight;
    WallpaperManager wallpaperManager;
    LinearLayout adsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup exceptions are caught and printed rather than ending the activity. For example, if
        // the launching intent has no extras, getInt on the null Bundle throws, and none of the
        // views or listeners below are set up.
        try {
            setContentView(R.layout.activity_share_after_save);
            context = this;

            // The download link comes from the ad settings when they are loaded and give an app
            // link. In both other cases it falls back to the Play Store page built from this
            // package name.
            if (Global.adSettings != null) {
                String appUrl = Global.adSettings.getAppLink();
                if (appUrl != null)
                    shareText = "Made with #" + getResources().getString(R.string.app_name) +
                            " android app. \n Download now " + appUrl;
                else
                    shareText = "Made with #" + getResources().getString(R.string.app_name) +
                            " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();
            } else
                shareText = "Made with #" + getResources().getString(R.string.app_name) +
                        " android app. \n Download now https://play.google.com/store/apps/details?id=" + getPackageName();

            extras = getIntent().getExtras();
            // getInt returns 0 when the "pos" key is absent, so the pager then starts on the first
            // photo.
            startPosition = extras.getInt("pos");

            //load and display ads
            adsLayout = (LinearLayout) findViewById(R.id.llAds);
            adHelper = new AdConsentChecker(getApplicationContext());
            // Both banner and interstitial loading are gated on consent and on loaded ad settings.
            // Without them the ad fields stay null and the lifecycle methods skip them.
            if(adHelper.canShowAds() && Global.adSettings != null){
                loadBanner(adsLayout);
                loadInterstitial();
            }

            // The layout holds both a pager and a single image view; this screen shows the pager
            // and hides the single view.
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setVisibility(View.VISIBLE);
            singlePhoto = (ImageView) findViewById(R.id.photo_single);
            singlePhoto.setVisibility(View.GONE);

            // The adapter and every button read the same static imagePaths list, so a pager index
            // here is also an index into that list.
            PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(ShareFromPagerActivity.this, DisplayYourWorkActivity.imagePaths);
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(startPosition, true);

            // get screen width and height in pixles
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenHeight = metrics.heightPixels;
            screenWidth = metrics.widthPixels;

            setWallpaperButton = (ImageView) findViewById(R.id.done_setwallpaper);
            facebookButton = (ImageView) findViewById(R.id.facebook);
            instagramButton = (ImageView) findViewById(R.id.instagram);
            whatsappButton = (ImageView) findViewById(R.id.whatsapp);
            moreButton = (ImageView) findViewById(R.id.more);
            deleteButton = (ImageView) findViewById(R.id.done_delete);

            // Returning false leaves every touch event to the pager's own handling, so swiping
            // works as usual.
            pager.setOnTouchListener(new ViewPager.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    event.getAction();
                    return false;
                }
            });

            // The listener keeps its own state across callbacks. settled and pendingSwipe track
            // one fling through the scroll states, and positions collects the pixel offsets
            // reported while the pager moves.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                private boolean settled = true;
                private boolean pendingSwipe = false;

                ArrayList<Integer> positions = new ArrayList<Integer>();

                @Override
                public void onPageScrollStateChanged(int state) {
                    // The usual state order is DRAGGING, SETTLING, IDLE. DRAGGING sets settled to
                    // false, the following SETTLING sees !settled and raises pendingSwipe, and
                    // IDLE clears settled again. So pendingSwipe is raised once for each SETTLING
                    // that follows another state.
                    if (!settled && state == ViewPager.SCROLL_STATE_SETTLING) {
                        settled = true;
                        pendingSwipe = true;
                    } else {
                        settled = false;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Offsets keep piling up across callbacks; the list is replaced only after a
                    // swipe has been handled below.
                    positions.add(positionOffsetPixels);
                    // ViewPager passes the index of the leftmost visible page. While a drag is in
                    // progress, that may be the page being left. Once scrolling stops at offset 0,
                    // it is the page on screen.
                    currentPage = position;

                    // If fewer than three offsets have been recorded, positions.get(2) throws and
                    // the empty catch swallows it. pendingSwipe then stays set, so the check
                    // repeats on the next callback with one more offset.
                    try {
                        if (pendingSwipe) {
                            // Direction comes from comparing the third recorded offset with the
                            // newest one. For offsets 0, 40, 180, 520, the third (180) is below
                            // the newest (520), so the first branch runs. Equal values take
                            // neither branch but still clear the swipe.
                            if (positions.get(2) < positions.get(positions.size() - 1)) {
                                startPosition = pager.getCurrentItem();
                                pager.setCurrentItem(startPosition++);
                            } else if (positions.get(2) > positions.get(positions.size() - 1)) {
                                startPosition = pager.getCurrentItem();
                                pager.setCurrentItem(startPosition--);
                            }
                            pendingSwipe = false;

                            positions = new ArrayList<Integer>();
                            // swipeCount counts handled swipes and wraps. On the swipe where it
                            // already equals swipeThreshold (6), it resets to 0, so one cycle
                            // spans seven swipes.
                            if (swipeCount == swipeThreshold) {
                                swipeCount = 0;
                            } else {
                                swipeCount++;
                            }
                        }
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

            });

            wallpaperManager = WallpaperManager.getInstance(this);
            setWallpaperButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The catch below turns any failure here into a short error toast. That
                        // includes an index outside imagePaths or a path the provider does not
                        // cover.
                        File photoFile = new File(DisplayYourWorkActivity.imagePaths.get(currentPage));
                        // getUriForFile needs a FileProvider declared with the authority
                        // "<package>.provider" whose paths include the photo's folder; otherwise
                        // it throws IllegalArgumentException.
                        Uri photoUri = FileProvider.getUriForFile(ShareFromPagerActivity.this,
                                getApplicationContext().getPackageName() + ".provider",
                                photoFile);

                        // ACTION_ATTACH_DATA lets the user pick an app that will use the image,
                        // for example as a wallpaper or contact photo. setDataAndType replaces the
                        // type set just above, and the URI is sent both as data and as
                        // EXTRA_STREAM.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setType("image/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setDataAndType(photoUri, "image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, photoUri);
                        intent.putExtra("mimeType", "image/*");
                        // Without the read grant, the receiving app cannot open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            startActivityForResult(Intent.createChooser(intent, "Set as Profile Pic"), 11);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(ShareFromPagerActivity.this, "Failed to take action.", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Sorry! An error occurred.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePath = DisplayYourWorkActivity.imagePaths.get(currentPage);

                    File photoFile = new File(filePath);
                    Uri photoUri = FileProvider.getUriForFile(ShareFromPagerActivity.this,
                            getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    // The subject is built per click from string resources; with app name X and
                    // account name Y it reads "Made with #X By Y". The Facebook and Instagram
                    // shares send this subject, while WhatsApp gets shareText with the download
                    // link instead.
                    String shareSubject = "Made with #" +
                            getResources().getString(R.string.app_name) +
                            " By " + getResources().getString(R.string.account_name);
                    shareToFacebook("image/*", photoUri, shareSubject);
                }
            });

            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePath = DisplayYourWorkActivity.imagePaths.get(currentPage);

                    File photoFile = new File(filePath);
                    Uri photoUri = FileProvider.getUriForFile(ShareFromPagerActivity.this,
                            getApplicationContext().getPackageName() + ".provider",
                            photoFile);
                    String shareSubject = "Made with #" +
                            getResources().getString(R.string.app_name) +
                            " By " + getResources().getString(R.string.account_name);
                    shareToInstagram("image/*", photoUri, shareSubject);
                }
            });

            whatsappButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filePath = DisplayYourWorkActivity.imagePaths.get(currentPage);

                    File photoFile = new File(filePath);
                    Uri photoUri = FileProvider.getUriForFile(ShareFromPagerActivity.this,
                            getApplicationContext().getPackageName() + ".provider",
                            photoFile);

                    shareToWhatsApp("image/*", photoUri, shareText);
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The generic share offers every app that accepts ACTION_SEND with the
                    // image/jpg type. It adds the app name as subject and shareText as body.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("image/jpg");
                    String shareSubject = getResources().getString(R.string.app_name);

                    filePath = DisplayYourWorkActivity.imagePaths.get(currentPage);
                    File fileWithinMyDir = new File(filePath);
                    Uri photoUri = FileProvider.getUriForFile(ShareFromPagerActivity.this,
                            getApplicationContext().getPackageName() + ".provider",
                            fileWithinMyDir);

                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareSubject);
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                    startActivityForResult(Intent.createChooser(sharingIntent, "Share Via"), 11);
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ShareFromPagerActivity.this);
                    dialogBuilder.setTitle(getResources().getString(R.string.title_confirm));
                    dialogBuilder.setMessage(getResources().getString(R.string.msg_sure_delete));

                    dialogBuilder.setPositiveButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Only this button's handler deletes; it carries the ok label.
                    dialogBuilder.setNegativeButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The path is read again at confirm time from currentPage. Only the
                            // file on disk is removed; its entry stays in imagePaths, and the
                            // caller learns of the deletion through the result set below.
                            filePath = DisplayYourWorkActivity.imagePaths.get(currentPage);
                            File file = new File(filePath);
                            // A failed delete leaves the file, so the dialog only closes.
                            if (!file.delete()) {
                                return;
                            }

                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.msg_delete), Toast.LENGTH_SHORT).show();
                            Intent returnIntent = new Intent();
                            // RESULT_OK reports to the caller that a photo was removed.
                            setResult(RESULT_OK, returnIntent);

                            // Both direct branches finish at once. The ad branch passes a null
                            // intent with doFinish set, so finishing is left to proceedAfterAd
                            // once the interstitial is done.
                            if(adHelper.canShowAds()){
                                if(Global.adSettings != null){
                                    openWithInterstitial(null, 0, true);
                                }else{
                                    finish();
                                }
                            }else{
                                finish();
                            }

                        }
                    });
                    // Cancelable, so Back or a tap outside closes the dialog with nothing deleted.
                    dialogBuilder.setCancelable(true);
                    dialogBuilder.show();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every chooser here is started with request code 11, and results are only passed to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the image URI and a text to a single app by setting its package on the intent, wrapped
     * in a chooser. The three share helpers differ only in that package and in the chooser title.
     */
    private void shareToInstagram(String type, Uri mediaPath, String shareBody) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, mediaPath);
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        share.setPackage("com.instagram.android");

        try {
            startActivityForResult(Intent.createChooser(share, "Share to Instagram"), 11);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShareFromPagerActivity.this, "Failded to Share", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same as shareToInstagram, but aimed at the WhatsApp package.
     */
    private void shareToWhatsApp(String type, Uri mediaPath, String shareBody) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, mediaPath);
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        share.setPackage("com.whatsapp");

        try {
            startActivityForResult(Intent.createChooser(share, "Share to WhatsApp"), 11);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShareFromPagerActivity.this, "Failded to Share", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Same as shareToInstagram, but aimed at the Facebook app package.
     */
    private void shareToFacebook(String type, Uri mediaPath, String shareBody) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(type);
        share.putExtra(Intent.EXTRA_STREAM, mediaPath);
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        share.setPackage("com.facebook.katana");

        try {
            startActivityForResult(Intent.createChooser(share, "Share to Facebook"), 11);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(ShareFromPagerActivity.this, "Failded to Share", Toast.LENGTH_SHORT).show();
        }

    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////show and load ads//////////////////////////////////////////////////////////
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onPause() {
        // Only ad objects that were actually created are paused and resumed. Their fields stay
        // null when consent or missing settings blocked loading, which is why each one is checked
        // for null.
        if (admobBanner != null)
            admobBanner.pause();
        if (startAppAd != null)
            startAppAd.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (admobBanner != null)
            admobBanner.resume();
        if (startAppAd != null)
            startAppAd.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the AdMob banner and both Facebook ads. The Facebook fields are set back to
        // null, so later null checks treat them as gone.
        if (admobBanner != null)
            admobBanner.destroy();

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

    /**
     * Declared after the methods that use them; Java fields are visible across the whole class.
     * Each stays null until its load method runs.
     */
    private StartAppAd startAppAd = null;
    private Banner startAppBanner = null;
    private AdView admobBanner = null;
    private InterstitialAd admobInterstitial = null;
    private com.facebook.ads.AdView fbBanner = null;
    private com.facebook.ads.InterstitialAd fbInterstitial = null;

    /**
     * Each id is looked up in Global.adUnits and trimmed just before the matching load method
     * reads it.
     */
    String fbBannerId, fbInterstitialId, admobBannerId, admobInterstitialId;

    /**
     * The action to run once the interstitial is done. It is set by openWithInterstitial and
     * carried out by proceedAfterAd.
     */
    Intent pendingIntent = null;
    int pendingRequestCode = 0;
    Boolean pendingFinish = false;
    /**
     * Starts true and is set false only when the current network's ad unit entry is missing or its
     * id is empty.
     */
    Boolean interstitialReady = true;

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////admob banner and interstitial ads//////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadAdmobBanner(final LinearLayout layout) {
        // Clearing the layout first keeps a single banner in it, so a failed network's view is
        // replaced by the next one's.
        layout.removeAllViews();
        admobBanner = new AdView(this);
        admobBanner.setAdSize(AdSize.SMART_BANNER);
        admobBanner.setAdUnitId(admobBannerId);
        layout.addView(admobBanner);

        AdRequest adRequest = null;
        // With Global.nonPersonalizedAds set, the request carries the AdMobAdapter extras from
        // Global.getNonPersonalizedAdsExtras. Both request variants register the test device id
        // from resources.
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        admobBanner.loadAd(adRequest);

        admobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            // On failure, loadBanner runs again. It reads the network counter that it already
            // advanced, so the next enabled network is tried.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // try the next banner network
                loadBanner(layout);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void loadAdmobInterstitial() {
        // A fresh interstitial is built and requested up front, so it may be loaded by the time
        // showInterstitial checks isLoaded.
        admobInterstitial = new InterstitialAd(this);
        admobInterstitial.setAdUnitId(admobInterstitialId);

        AdRequest adRequest = null;
        if (Global.nonPersonalizedAds) {
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, Global.getNonPersonalizedAdsExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        } else {
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }
        admobInterstitial.loadAd(adRequest);

        admobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            // proceedAfterAd acts only when pending state is set. A load failure before any
            // openWithInterstitial call does nothing, but after a delete has stored pendingFinish,
            // the same failure finishes the activity.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                proceedAfterAd();
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }

            // Closing the ad is the normal route back to the stored action.
            @Override
            public void onAdClosed() {
                proceedAfterAd();
            }
        });
    }

    /**
     * With an intent and a positive request code, it starts the intent for a result and stays
     * open. With pendingFinish set, it starts the intent and finishes; otherwise it just starts
     * the intent. With no intent, it finishes only when pendingFinish is set. The intent branches
     * clear pendingIntent, so a second call cannot start the same intent again.
     */
    public void proceedAfterAd() {
        if (pendingIntent != null) {
            // A positive request code takes priority over pendingFinish. For intent X, code 5 and
            // doFinish true, X is started for a result and the activity does not finish.
            if (pendingRequestCode > 0) {
                startActivityForResult(pendingIntent, pendingRequestCode);
                pendingIntent = null;
                pendingRequestCode = 0;
                try {
                    // The fade pair replaces the default transition into the activity just
                    // started.
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (pendingFinish) {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            } else {
                startActivity(pendingIntent);
                pendingRequestCode = 0;
                pendingIntent = null;
                pendingFinish = false;
                try {
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The delete flow lands here: openWithInterstitial(null, 0, true) leaves only
            // pendingFinish set, so the activity closes.
            if (pendingFinish)
                finish();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
      ////////////////////////////facebook banner and interstitial ads//////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadFacebookBanner(final LinearLayout layout) {
        // Follows the same clear-and-add pattern as the AdMob banner; the Facebook view gets its
        // placement id and size in its constructor.
        layout.removeAllViews();
        // Global.isTablet chooses between two Facebook banner sizes.
        if (Global.isTablet) {
            fbBanner = new com.facebook.ads.AdView(this, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        } else {
            fbBanner = new com.facebook.ads.AdView(this, fbBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        layout.addView(fbBanner);
        fbBanner.loadAd();
        fbBanner.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdClicked(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad facebookAd) {
            }

            // Falls through to the next network through the advanced counter, just as the AdMob
            // banner does.
            @Override
            public void onError(com.facebook.ads.Ad ad, AdError error) {
                // try the next banner network
                loadBanner(layout);
            }

        });
    }

    public void loadFacebookInterstitial() {
        // The listener is attached before loadAd, so load errors reach proceedAfterAd. Dismissing
        // the shown ad also resumes the stored action.
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, fbInterstitialId);
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onLoggingImpression(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad facebookAd) {
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad facebookAd) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad facebookAd) {
                proceedAfterAd();
            }

            @Override
            public void onError(com.facebook.ads.Ad facebookAd, AdError facebookAdError) {
                proceedAfterAd();
            }
        });
        fbInterstitial.loadAd();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////StartApp interstitial//////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadStartAppInterstitial() {
        // Only a failed load has a handler here; readiness is checked later in showInterstitial
        // through isReady.
        startAppAd = new StartAppAd(this);
        startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

            @Override
            public void onReceiveAd(Ad arg0) {
            }

            @Override
            public void onFailedToReceiveAd(Ad arg0) {
                proceedAfterAd();
            }
        });
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////start app banner//////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadStartAppBanner(final LinearLayout layout) {
        try{
            // Without consent, nothing is removed or added, so whatever is in the layout stays.
            if(adHelper.canShowAds()){
                layout.removeAllViews();
                startAppBanner = new Banner(this, new BannerListener() {
                    @Override
                    public void onReceiveAd(View banner) {

                    }

                    @Override
                    public void onFailedToReceiveAd(View banner) {
                        // A failed StartApp banner hands over to loadBanner for the next network.
                        loadBanner(layout);
                    }

                    @Override
                    public void onClick(View banner) {
                    }
                });
                startAppBanner.setAdTag(adTag); //setting a tag per banner
                // The banner takes the full width, and its height follows its content.
                LinearLayout.LayoutParams bannerParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.addView(startAppBanner, bannerParameters);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////custom banner load//
    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    public void loadBanner(final LinearLayout layout) {
        // Loads the banner of the network named by Global.getInstance().bannerNetwork (1 AdMob, 2
        // Facebook, 3 StartApp) when that network and its banner are enabled. It then moves the
        // shared counter to another enabled network. Example: the counter is 1, the Facebook
        // banner is off and the StartApp banner is on. AdMob loads and the counter becomes 3; if
        // AdMob fails, its listener calls back in, StartApp loads and the counter returns to 1. If
        // the current network's banner is disabled, nothing loads and the counter stays.
        try {
            if (adHelper.canShowAds()) {
                if (Global.getInstance().bannerNetwork == 1) {
                    if (Global.adSettings.isAdMobBannerEnabled() && Global.adSettings.isAdMobEnabled()) {
                        // Each key joins a resource string with adTag, so every activity can have
                        // its own unit. A missing entry or empty id skips the load, but the
                        // counter below still advances.
                        AdUnitConfig admobBannerObj = Global.adUnits.get(getResources().getString(R.string.admob_banner) + adTag);
                        if (admobBannerObj != null) {
                            if (!admobBannerObj.getAdUnitId().equalsIgnoreCase("")) {
                                admobBannerId = admobBannerObj.getAdUnitId();
                                admobBannerId = admobBannerId.trim();
                                loadAdmobBanner(layout);
                            }
                        }

                        // From AdMob, the next network is Facebook, then StartApp; if neither is
                        // enabled, the counter stays 1.
                        if (Global.getInstance().bannerNetwork == 1 &&
                                Global.adSettings.isFacebookBannerEnabled() &&
                                Global.adSettings.isFacebookEnabled()) {
                            Global.getInstance().bannerNetwork = 2;
                        } else {
                            if (Global.getInstance().bannerNetwork == 1 &&
                                    Global.adSettings.isStartAppBannerEnabled() &&
                                    Global.adSettings.isStartAppEnabled()) {
                                Global.getInstance().bannerNetwork = 3;
                            }
                        }
                    }
                } else {
                    if (Global.getInstance().bannerNetwork == 2) {
                        if (Global.adSettings.isFacebookBannerEnabled() && Global.adSettings.isFacebookEnabled()) {
                            AdUnitConfig fanBannerObj = Global.adUnits.get(getResources().getString(R.string.fb_banner) + adTag);
                            if (fanBannerObj != null) {
                                if (!fanBannerObj.getAdUnitId().equalsIgnoreCase("")) {
                                    fbBannerId = fanBannerObj.getAdUnitId();
                                    fbBannerId = fbBannerId.trim();
                                    loadFacebookBanner(layout);
                                }
                            }

                            // From Facebook, the next network is StartApp, then AdMob.
                            if (Global.getInstance().bannerNetwork == 2 &&
                                    Global.adSettings.isStartAppBannerEnabled() &&
                                    Global.adSettings.isStartAppEnabled()) {
                                Global.getInstance().bannerNetwork = 3;
                            } else {
                                if (Global.getInstance().bannerNetwork == 2 &&
                                        Global.adSettings.isAdMobBannerEnabled() &&
                                        Global.adSettings.isAdMobEnabled()) {
                                    Global.getInstance().bannerNetwork = 1;
                                }
                            }
                        }
                    } else {
                        if (Global.getInstance().bannerNetwork == 3) {
                            if (Global.adSettings.isStartAppBannerEnabled() && Global.adSettings.isStartAppEnabled()) {
                                loadStartAppBanner(layout);

                                // From StartApp, the next network is AdMob, then Facebook.
                                if (Global.getInstance().bannerNetwork == 3 &&
                                        Global.adSettings.isAdMobBannerEnabled() &&
                                        Global.adSettings.isAdMobEnabled()) {
                                    Global.getInstance().bannerNetwork = 1;
                                } else {
                                    if (Global.getInstance().bannerNetwork == 3 &&
                                            Global.adSettings.isFacebookBannerEnabled() &&
                                            Global.adSettings.isFacebookEnabled()) {
                                        Global.getInstance().bannerNetwork = 2;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads one interstitial, only from the network named by
     * Global.getInstance().interstitialAdNetwork, and does not move that counter. AdMob and
     * Facebook need an ad unit id stored under a resource key plus adTag, while StartApp needs
     * none.
     */
    public void loadInterstitial() {
        if (Global.adSettings.isAdMobInterstitialEnabled() &&
                Global.getInstance().interstitialAdNetwork == 1 &&
                Global.adSettings.isAdMobEnabled()) {
            AdUnitConfig admobInterstitialObj = Global.adUnits.get(getResources().getString(R.string.admob_inter) + adTag);
            if (admobInterstitialObj != null) {
                if (!admobInterstitialObj.getAdUnitId().equalsIgnoreCase("")) {
                    admobInterstitialId = admobInterstitialObj.getAdUnitId();
                    admobInterstitialId = admobInterstitialId.trim();
                    loadAdmobInterstitial();
                    // Records that an ad was requested. false makes openWithInterstitial skip the
                    // wait and go straight to proceedAfterAd.
                    interstitialReady = true;
                } else
                    interstitialReady = false;
            } else {
                interstitialReady = false;
            }
        } else {
            if (Global.adSettings.isFacebookInterstitialEnabled() &&
                    Global.getInstance().interstitialAdNetwork == 2 &&
                    Global.adSettings.isFacebookEnabled()) {
                AdUnitConfig fanInterstitialObj = Global.adUnits.get(getResources().getString(R.string.fb_inter) + adTag);
                if (fanInterstitialObj != null) {
                    if (!fanInterstitialObj.getAdUnitId().equalsIgnoreCase("")) {
                        fbInterstitialId = fanInterstitialObj.getAdUnitId();
                        fbInterstitialId = fbInterstitialId.trim();
                        loadFacebookInterstitial();
                        interstitialReady = true;
                    } else
                        interstitialReady = false;
                } else {
                    interstitialReady = false;
                }
            } else {
                // This branch sets the flag only to true; when no branch matches, the flag keeps
                // its earlier value.
                if (Global.adSettings.isStartAppInterstitialEnabled() &&
                        Global.getInstance().interstitialAdNetwork == 3 &&
                        Global.adSettings.isStartAppEnabled()) {
                    loadStartAppInterstitial();
                    interstitialReady = true;
                }
            }
        }
    }


    /**
     * Shows the current network's preloaded ad if it is loaded, or else runs proceedAfterAd at
     * once. It then moves interstitialAdNetwork on for the next load. Example: the counter is 2,
     * the Facebook ad is loaded and the StartApp interstitial is enabled. fbInterstitial.show()
     * runs and the counter becomes 3, so the next loadInterstitial requests StartApp.
     */
    public void showInterstitial() {
        // When the settings enable them, StartApp's automatic interstitials are switched off at
        // the start of this method and back on at its end.
        if (Global.adSettings.isStartAppAutoInterstitialEnabled())
            StartAppAd.disableAutoInterstitial();

        if (Global.getInstance().interstitialAdNetwork == 1) {
            if (Global.adSettings.isAdMobInterstitialEnabled() && Global.adSettings.isAdMobEnabled()) {
                if (admobInterstitial != null && admobInterstitial.isLoaded()) {
                    admobInterstitial.show();
                } else {
                    proceedAfterAd();
                }

                // The rotation order matches loadBanner: from AdMob, go to Facebook, then
                // StartApp.
                if (Global.getInstance().interstitialAdNetwork == 1 &&
                        Global.adSettings.isFacebookInterstitialEnabled() &&
                        Global.adSettings.isFacebookEnabled()) {
                    Global.getInstance().interstitialAdNetwork = 2;
                } else {
                    if (Global.getInstance().interstitialAdNetwork == 1 &&
                            Global.adSettings.isStartAppInterstitialEnabled() &&
                            Global.adSettings.isStartAppEnabled()) {
                        Global.getInstance().interstitialAdNetwork = 3;
                    }
                }
            } else {
                proceedAfterAd();
            }
        } else {
            if (Global.getInstance().interstitialAdNetwork == 2) {
                if (Global.adSettings.isFacebookInterstitialEnabled() && Global.adSettings.isFacebookEnabled()) {
                    if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
                        fbInterstitial.show();
                    } else {
                        proceedAfterAd();
                    }

                    if (Global.getInstance().interstitialAdNetwork == 2 &&
                            Global.adSettings.isStartAppInterstitialEnabled() &&
                            Global.adSettings.isStartAppEnabled()) {
                        Global.getInstance().interstitialAdNetwork = 3;
                    } else {
                        if (Global.getInstance().interstitialAdNetwork == 2 &&
                                Global.adSettings.isAdMobInterstitialEnabled() &&
                                Global.adSettings.isAdMobEnabled()) {
                            Global.getInstance().interstitialAdNetwork = 1;
                        }
                    }
                } else {
                    proceedAfterAd();
                }
            } else {
                if (Global.getInstance().interstitialAdNetwork == 3) {
                    if (Global.adSettings.isStartAppInterstitialEnabled() && Global.adSettings.isStartAppEnabled()) {
                        // StartApp reports the close through adHidden, which resumes the stored
                        // action.
                        if (startAppAd != null &&
                                startAppAd.isReady()) {
                            startAppAd.showAd(new AdDisplayListener() {
                                @Override
                                public void adHidden(Ad arg0) {
                                    proceedAfterAd();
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
                            proceedAfterAd();
                        }

                        if (Global.getInstance().interstitialAdNetwork == 3 &&
                                Global.adSettings.isAdMobInterstitialEnabled() &&
                                Global.adSettings.isAdMobEnabled()) {
                            Global.getInstance().interstitialAdNetwork = 1;
                        } else {
                            if (Global.getInstance().interstitialAdNetwork == 3 &&
                                    Global.adSettings.isFacebookInterstitialEnabled() &&
                                    Global.adSettings.isFacebookEnabled()) {
                                Global.getInstance().interstitialAdNetwork = 2;
                            }
                        }
                    } else {
                        proceedAfterAd();
                    }
                } else {
                    // A counter outside 1 to 3 shows nothing and goes straight to the stored
                    // action.
                    proceedAfterAd();
                }
            }
        }

        if (Global.adSettings.isStartAppAutoInterstitialEnabled())
            StartAppAd.enableAutoInterstitial();
    }

    /**
     * Runs an action behind an interstitial. It stores the intent, request code and finish flag,
     * then shows the ad through AdLoadingTask. It calls proceedAfterAd directly instead when ads
     * are blocked, when no network has interstitials enabled, or when interstitialReady is false.
     * A null intent with doFinish true just closes the activity after the ad.
     */
    public void openWithInterstitial(Intent intent, int requestCode, boolean doFinish) {
        try {
            // Stored before any branch, so proceedAfterAd sees them on every path, including the
            // direct calls below.
            pendingIntent = intent;
            pendingRequestCode = requestCode;
            pendingFinish = doFinish;

            if (adHelper.canShowAds() && Global.adSettings != null) {
                // && binds tighter than ||, so this holds when any single network has both its
                // main switch and its interstitial switch on.
                if (Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookInterstitialEnabled() ||
                        Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppInterstitialEnabled() ||
                        Global.adSettings.isAdMobEnabled() && Global.adSettings.isAdMobInterstitialEnabled()) {
                    if (interstitialReady) {
                        AdLoadingTask adLoadingTask = new AdLoadingTask();
                        adLoadingTask.execute();
                    } else {
                        proceedAfterAd();
                    }
                } else {
                    proceedAfterAd();
                }
            } else {
                proceedAfterAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable progress dialog for one second before the interstitial. The sleep
     * runs off the UI thread, and showInterstitial runs back on the UI thread in onPostExecute.
     */
    private class AdLoadingTask extends AsyncTask<Void, Void, Void> {
        /**
         * Built when the task object is created, using the activity context stored in onCreate.
         */
        ProgressDialog progressDialog = new ProgressDialog(context);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (progressDialog != null) {
                    progressDialog.setMessage(getResources().getString(R.string.msg_ads));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // A fixed one-second pause that does not wait on the ad's load. If the ad is still
                // not ready, showInterstitial falls back to proceedAfterAd.
                Thread.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The dialog is dismissed first, so it does not stay over the ad or the next
                // screen.
                showInterstitial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
