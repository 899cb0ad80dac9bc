/*
 * Lets the user pick a sticker image from bundled assets and returns its path to the calling
 * activity. A horizontal RecyclerView lists the categories. Tapping one replaces the GridView's
 * adapter with one sized to that category's sticker count, and each grid cell loads
 * "<folder>/<index><ext>" from assets through Glide. Tapping a cell puts that relative path in the
 * result intent and finishes. A banner ad rotates over AdMob, Facebook and StartApp using a
 * network index held by Global, and each network's failure callback calls loadBanner again.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.ArrayList;
import java.util.List;

import ads.AdConsentChecker;
import ads.AdUnitConfig;
import helper.StickerCategory;

public class StickerForEditorActivity extends Activity {
    private GridView stickerGrid;
    private StickerGridAdapter stickerAdapter;
    private RecyclerView categoryRecycler;
    private CategoryAdapter categoryAdapter;

    Context context;
    LinearLayout adLayout;

    AdConsentChecker adHelper = null;

    /**
     * These ids are filled by loadBanner from Global.adUnits just before the matching load method
     * reads them.
     */
    String adMobBannerId, facebookBannerId;
    /**
     * Appended to the resource key prefixes to find this screen's ad units, and given to the
     * StartApp banner as its tag.
     */
    String adTag = "StickerForEditorActivity";

    private StartAppAd startAppAd=null;
    private Banner startAppBanner = null;
    private AdView adMobView = null;
    private com.facebook.ads.AdView facebookAdView=null;

    int position;
    /**
     * Set from the launch intent in onCreate. The extension is appended right after the index, so
     * with ".png" index 5 of folder 1 becomes "1/5.png"; a missing extra leaves it null, which
     * concatenates as the text "null".
     */
    String extension;

    /**
     * Builds the fixed category list and wires both views. categoryRecycler and stickerGrid must
     * already be found, which is why onCreate calls this after findViewById.
     */
    void setupStickers()
    {
        List<StickerCategory> stickerCategories = new ArrayList<>();

        // Each entry pairs a category icon with the number of stickers shown for it; list index i
        // maps to asset folder i + 1.
        stickerCategories.add(new StickerCategory(R.drawable.c1,45));
        stickerCategories.add(new StickerCategory(R.drawable.c2,38));
        stickerCategories.add(new StickerCategory(R.drawable.c3,51));
        stickerCategories.add(new StickerCategory(R.drawable.c4,21));
        stickerCategories.add(new StickerCategory(R.drawable.c5,49));
        stickerCategories.add(new StickerCategory(R.drawable.c6,61));
        stickerCategories.add(new StickerCategory(R.drawable.c7,44));
        stickerCategories.add(new StickerCategory(R.drawable.c8,38));
        stickerCategories.add(new StickerCategory(R.drawable.c9,158));
        stickerCategories.add(new StickerCategory(R.drawable.c10,30));

        categoryAdapter = new CategoryAdapter(stickerCategories);
        LinearLayoutManager layoutManager =new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        categoryRecycler.setAdapter(categoryAdapter);

        // The grid opens on the first category and passes folder number 1, matching the +1 offset
        // used when an icon is tapped.
        stickerAdapter = new StickerGridAdapter(this, stickerCategories.get(0).stickerCount, 1);
        stickerGrid.setAdapter(stickerAdapter);
    }

    /**
     * Grid for one category: it reports count cells and maps cell position p to the file p +
     * extension inside folder categoryNumber, so the files read are numbered 0 to count - 1.
     */
    private class StickerGridAdapter extends BaseAdapter {
        Context context;
        int selectedIndex;
        LayoutInflater inflater;
        int count;
        int categoryNumber;

        StickerGridAdapter(Context context, int count, int categoryNumber) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.count = count;
            this.categoryNumber = categoryNumber;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return count;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridViewHolder holder;

            // A view is inflated only when none is recycled, and its holder is stored as the tag
            // so reuse skips the findViewById lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sticker_inside_grid, parent, false);
                holder = new GridViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.imgSticker);
                convertView.setTag(holder);
            }
            else {
                holder = (GridViewHolder) convertView.getTag();
            }
            Glide.with(context).load("file:///android_asset/"+ categoryNumber+"/"+position+ extension).placeholder(R.drawable.logo).centerCrop().into(holder.image);
            // The listener is replaced on every bind, so a recycled view reports the position it
            // currently shows, not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectedIndex = position;
                        Intent intent = new Intent();
                        intent.putExtra("imgPath", categoryNumber + "/" + position + extension);
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return convertView;
        }

        private class GridViewHolder {
            ImageView image;
        }

    }

    /**
     * Horizontal list of category icons. Tapping an icon swaps the sticker grid's adapter instead
     * of changing the current one.
     */
    public class CategoryAdapter extends RecyclerView.Adapter {

        private List<StickerCategory> categories;

        public CategoryAdapter(List<StickerCategory> categories) {
            this.categories = categories;
        }

        /**
         * Inflates one category cell. It is reached only through onCreateViewHolder.
         */
        public CategoryViewHolder createHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_category_selection,
                            parent, false);
            return new CategoryViewHolder(view);
        }

        public void bindCategory(CategoryViewHolder item, final int position) {
            StickerCategory category = categories.get(position);
            item.picture.setBackgroundResource(category.iconResId);

            item.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position + 1 is the asset folder number, so the first icon shows folder 1
                    // with that category's stickerCount cells.
                    stickerAdapter = new StickerGridAdapter(StickerForEditorActivity.this,
                            categories.get(position).stickerCount, position + 1);
                    stickerGrid.setAdapter(stickerAdapter);
                }
            });
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent,viewType);
        }

        /**
         * The cast holds because onCreateViewHolder only ever creates CategoryViewHolder
         * instances.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindCategory((CategoryViewHolder) viewHolder, position);
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            public ImageView picture;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                picture = (ImageView) itemView.findViewById(R.id.picture);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup sits in one try block. A failure part way leaves the later steps undone and is
        // only printed.
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_sticker_for_editor);
            context=this;
            adHelper = new AdConsentChecker(this);

            // The "pos" extra defaults to 1 when absent. extension must be read before
            // setupStickers attaches the grid, since every bound cell appends it.
            position = getIntent().getIntExtra("pos",1);
            extension = getIntent().getStringExtra("ext");

            categoryRecycler = (RecyclerView) findViewById(R.id.recycler_view);
            stickerGrid = (GridView) findViewById(R.id.gridView);
            setupStickers();

            adLayout = (LinearLayout) findViewById(R.id.llAds);
            // loadBanner reads Global.adSettings without checking it, so the banner is tried
            // only when a config exists and consent allows ads.
            if (adHelper.canShowAds() && Global.adSettings != null) {
                loadBanner(adLayout);

            }
        }catch(Exception ex){ex.printStackTrace();}
    }

    @Override
    public void onPause() {
        // Ad views are paused before the superclass call here, and resumed before it in onResume.
        // startAppAd is touched only when non-null.
        if (adMobView != null) {
            adMobView.pause();
        }
        if (startAppAd != null){
            startAppAd.onPause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        if (adMobView != null) {
            adMobView.resume();
        }
        if (startAppAd!= null){
            startAppAd.onResume();
        }
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The AdMob and Facebook banners are destroyed with the activity, and the Facebook
        // reference is cleared afterwards.
        if (adMobView != null) {
            adMobView.destroy();
        }
        if (facebookAdView!=null){
            facebookAdView.destroy();
            facebookAdView=null;
        }
        super.onDestroy();
    }

    //<editor-fold defaultstate="collapsed" desc="Admob Ad Methods">

    public void loadAdMobBanner(final LinearLayout adLayout){
        // Clearing the layout first keeps a single network's banner on screen. The new AdView uses
        // the smart banner size and the id that loadBanner just set.
        adLayout.removeAllViews();
        adMobView = new AdView(this);
        adMobView.setAdSize(AdSize.SMART_BANNER);
        adMobView.setAdUnitId(adMobBannerId);
        adLayout.addView(adMobView);

        AdRequest adRequest;
        // With Global.nonPersonalizedAds set, the request carries Global's non-personalized extras
        // for the AdMob adapter. Both branches register the test device id from resources.
        if(Global.nonPersonalizedAds == true){
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,Global.getNonPersonalizedAdsExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }else{
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        adMobView.loadAd(adRequest);
        // On failure loadBanner runs again. Because it already advanced Global's bannerNetwork
        // before this load started, it tries the next enabled network. The other callbacks do
        // nothing.
        adMobView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                loadBanner(adLayout);
            }
            @Override
            public void onAdLoaded(){}
            @Override
            public void onAdOpened(){}
            @Override
            public void onAdLeftApplication(){}
            @Override
            public void onAdClosed(){}

        });
    }

    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Facebook Ads Methods">
    public void loadFacebookBanner(final LinearLayout adLayout){
        adLayout.removeAllViews();
        // Tablets get Facebook's 90-high banner and phones the 50-high one.
        if(Global.isTablet) {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }else {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        adLayout.addView(facebookAdView);
        facebookAdView.loadAd();
        // A Facebook error falls through to loadBanner, which uses the network chosen after this
        // one.
        facebookAdView.setAdListener(new com.facebook.ads.AdListener(){
            @Override public void onAdLoaded(com.facebook.ads.Ad facebookAd){};
            @Override public void onAdClicked(com.facebook.ads.Ad facebookAd){};
            @Override public void onLoggingImpression(com.facebook.ads.Ad facebookAd){};
            @Override
            public void onError(com.facebook.ads.Ad facebookAd, com.facebook.ads.AdError facebookAdError) {
                loadBanner(adLayout);
            }

        });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Method for Start.io Methods">
    public void loadStartAppBanner(final LinearLayout adLayout){
        try{
            // Consent is checked again here; when ads are not allowed, nothing is added and the
            // layout keeps its current content.
            if (adHelper.canShowAds()) {
                adLayout.removeAllViews();
                startAppBanner=new Banner(this,new BannerListener() {
                    @Override
                    public void onReceiveAd(View arg0) {
                    }
                    @Override
                    public void onFailedToReceiveAd(View arg0) {
                        loadBanner(adLayout);
                    }
                    @Override
                    public void onClick(View arg0) {
                    }
                });
                startAppBanner.setAdTag(adTag);
                // The StartApp banner spans the layout's width and wraps its own height.
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                adLayout.addView(startAppBanner, bannerParameters);
            }
        }catch (Exception e){e.printStackTrace();}

    }
    //</editor-fold>

    public void loadBanner(final LinearLayout adLayout) {
        // Reads Global.getInstance().bannerNetwork (1 AdMob, 2 Facebook, 3 StartApp) and starts
        // that network if Global.adSettings enables it and its banner. It then advances the shared
        // index to the next enabled network, so a failure callback or the next screen tries
        // another. If the index names a disabled network, no branch runs and the index stays as it
        // is. Exceptions, such as from a null Global.adSettings, are caught and printed.
        try {
            if (adHelper.canShowAds()) {
                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdMobEnabled() && Global.adSettings.isAdMobBannerEnabled()) {
                    // The unit is looked up by the admob_banner string plus adTag. A missing or
                    // empty id loads nothing, yet the index below still advances.
                    AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.admob_banner) + adTag);
                    if (config != null && !config.getAdUnitId().equalsIgnoreCase("")) {
                        adMobBannerId = config.getAdUnitId();
                        adMobBannerId = adMobBannerId.trim();
                        loadAdMobBanner(adLayout);
                    }
                    // From 1 the index moves to 2 if Facebook banners are enabled, else to 3 if
                    // StartApp banners are, else it stays 1. With all three enabled, successive
                    // calls go 1, 2, 3, 1.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 1 || !Global.adSettings.isFacebookEnabled() || !Global.adSettings.isFacebookBannerEnabled()) ? Global.getInstance().bannerNetwork : 2;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 1 || !Global.adSettings.isStartAppEnabled() || !Global.adSettings.isStartAppBannerEnabled()) ? Global.getInstance().bannerNetwork : 3;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                    AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.fb_banner) + adTag);
                    if (config != null && !config.getAdUnitId().equalsIgnoreCase("")) {
                        facebookBannerId = config.getAdUnitId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(adLayout);
                    }
                    // From 2 StartApp is preferred next, then AdMob.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 2 || !Global.adSettings.isStartAppEnabled() || !Global.adSettings.isStartAppBannerEnabled()) ? Global.getInstance().bannerNetwork : 3;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 2 || !Global.adSettings.isAdMobEnabled() || !Global.adSettings.isAdMobBannerEnabled()) ? Global.getInstance().bannerNetwork : 1;
                } else if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled()) {
                    loadStartAppBanner(adLayout);
                    // StartApp needs no unit id from Global.adUnits. From 3 the index moves to
                    // AdMob if enabled, else to Facebook.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 3 || !Global.adSettings.isAdMobEnabled() || !Global.adSettings.isAdMobBannerEnabled()) ? Global.getInstance().bannerNetwork : 1;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 3 || !Global.adSettings.isFacebookEnabled() || !Global.adSettings.isFacebookBannerEnabled()) ? Global.getInstance().bannerNetwork : 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
