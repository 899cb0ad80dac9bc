/*
 * Edits a single word of styled text and returns it to the caller. The user enters the text
 * through a dialog, sizes it with a seek bar (progress + 10 sp), picks a font from a Gallery fed
 * by FontAdapter, and picks a color in a picker dialog. The font index and color live in
 * TextStyle's static fields, so they carry over to the next opening. Apply puts the text, font
 * index and color into the result intent and finishes. Banner ads rotate across networks through
 * loadBanner and each network's failure callback.
 */
package app.calroren.republicdayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.StartAppAd;

import ads.AdConsentChecker;
import ads.AdUnitConfig;

public class StylishWordActivity extends Activity  implements View.OnClickListener,
        AdapterView.OnItemSelectedListener{
    private SeekBar sizeBar;
    private Context context;
    ImageButton colorButton;
    LinearLayout adLayout;

    AdConsentChecker adHelper = null;

    String adMobBannerId, facebookBannerId,adTag="StylishWordActivity";

    private StartAppAd startAppAd=null;
    private Banner startAppBanner = null;
    private AdView adMobView = null;
    private com.facebook.ads.AdView facebookAdView=null;

    /**
     * Last font loaded by onItemSelected.
     */
    Typeface currentTypeface;
    TextView wordView;
    /**
     * Mirrors wordView's content. It seeds the edit dialog and is rewritten by the dialog's OK and
     * by Apply.
     */
    String text;
    /**
     * Starts at 18 sp. Once the seek bar moves, it equals progress + 10.
     */
    int textSize=18;

    /**
     * Font asset paths from the FontFamily array. The same array backs the Gallery and
     * onItemSelected, so a gallery position indexes it directly.
     */
    String[] fontNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_stylish_word);
            context=this;

            adLayout=(LinearLayout)findViewById(R.id.llAds);
            adHelper = new AdConsentChecker(this);
            // The banner needs only adLayout and consent, so it is requested before the text views
            // are set up.
            if(adHelper.canShowAds() && Global.adSettings != null) {
                loadBanner(adLayout);
            }

            wordView = (TextView) findViewById(R.id.txtAddName);
            sizeBar=(SeekBar)findViewById(R.id.seekbarRound);
            colorButton=(ImageButton)findViewById(R.id.btnColor);

            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextInputDialog();
                }
            });
            
            // text starts as whatever the layout put in wordView, and the color comes from
            // TextStyle so a color chosen earlier is restored.
            text = wordView.getText().toString();
            wordView.setTextSize(textSize);
            wordView.setTextColor(TextStyle.color);
            colorButton.setBackgroundColor(TextStyle.color);

            fontNames=getResources().getStringArray(R.array.FontFamily);

            sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress 0 gives 10 sp and progress 30 gives 40 sp; the float overload of
                    // setTextSize uses sp units.
                    textSize = progress +10;
                    wordView.setTextSize(textSize);
                }
                public final void onStartTrackingTouch(SeekBar seekBar) {}
                public final void onStopTrackingTouch(SeekBar seekBar){}
            });

            Gallery g = (Gallery) findViewById(R.id.fontGalley);
            g.setAdapter(new FontAdapter(this, fontNames));
            g.setOnItemSelectedListener(this);
            // fontNames must be loaded before the adapter is built. Selecting TextStyle.fontIndex
            // (1 unless changed) lets onItemSelected apply the stored font.
            g.setSelection(TextStyle.fontIndex);

            findViewById(R.id.btnColor).setOnClickListener(this);
            findViewById(R.id.btnApply).setOnClickListener(this);
            findViewById(R.id.btnClear).setOnClickListener(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prompts for the word in a text-class EditText prefilled with text. OK copies the input into
     * text and wordView, and Cancel leaves both unchanged. Failures are only printed.
     */
    private void showTextInputDialog() {

        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getResources().getString(R.string.title_add_text));

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);

            input.setText(text);

            alert.setView(input);

            alert.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    text = input.getText().toString();
                    wordView.setText(text);
                }
            });

            alert.setNegativeButton(getResources().getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Click Events Method">

    @Override
    public void onClick(View view) {
        Intent i;
        switch (view.getId()) {
            case R.id.btnColor:
                showColorDialog();
                break;
            case R.id.btnApply:
                // An empty word is replaced by the action_enter_text string. The font index and
                // color are read from TextStyle, not from the views.
                text = wordView.getText().toString();
                if (wordView.getText().toString().equals("")) {
                    text = getResources().getString(R.string.action_enter_text);
                } else {
                    text = wordView.getText().toString();
                }
                i = new Intent();
                i.putExtra("text", text);
                i.putExtra("textTypeface", TextStyle.fontIndex);
                i.putExtra("textColor",TextStyle.color);

                // Whitespace-only text such as "  " is not empty, so it is kept above but trims to
                // "" here and ends with RESULT_CANCELED. Other text returns RESULT_OK, and the
                // intent is attached in both cases.
                if (text.trim() != "" && !text.trim().equalsIgnoreCase("") && text != null) {
                    setResult(RESULT_OK, i);
                    finish();
                } else {
                    setResult(RESULT_CANCELED, i);
                    finish();
                }
                break;
            case R.id.btnClear:
                // Clear closes without setResult, so the caller gets the Activity default,
                // RESULT_CANCELED.
                finish();
                break;
        }
    }
    //</editor-fold>

    @Override
    public void onItemSelected(AdapterView<?> parent, View arg1, int position,
                               long arg3) {
        // Storing the index in TextStyle lets the choice outlive this activity. The typeface is
        // loaded from assets again on every selection.
        TextStyle.fontIndex=position;
        currentTypeface = Typeface.createFromAsset(getAssets(), fontNames[position]);
        wordView.setTypeface(currentTypeface);
    }
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }


    /**
     * Shows a color wheel linked to saturation/value and opacity bars. Each wheel change writes
     * TextStyle.color at once. The dialog's button only copies that value onto the word's text,
     * its hint and the color button, then dismisses.
     */
    public void showColorDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.title_font_color));
        View view=getLayoutInflater().inflate(R.layout.color_dialog_vertical, null);

        builder.setView(view);

        final ColorPicker cp = (ColorPicker) view.findViewById(R.id.picker);
        SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) view.findViewById(R.id.opacitybar);
        Button button = (Button) view.findViewById(R.id.button1);
        // show() returns the dialog, which the button listener needs in order to dismiss it.
        final AlertDialog dialog=builder.show();

        // The wheel opens on the current stored color.
        cp.setColor(TextStyle.color);

        View.OnClickListener oclBtnOk = new View.OnClickListener() {
            @Override public void onClick(View v) {
                wordView.setHintTextColor(TextStyle.color);
                wordView.setTextColor(TextStyle.color);
                colorButton.setBackgroundColor(TextStyle.color);
                dialog.dismiss();
            }
        };
        button.setOnClickListener(oclBtnOk);

        cp.addSVBar(svBar);
        cp.addOpacityBar(opacityBar);

        cp.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                TextStyle.color=color;
            }});
    }

    @Override
    public void onPause() {
        // Running ad views are paused before the superclass call; startAppAd is touched only when
        // non-null.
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
        // Both banner views are destroyed with the activity, and the Facebook reference is
        // dropped.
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
        // Removing existing views leaves only the new AdMob banner, which takes the smart size and
        // the unit id set by loadBanner.
        adLayout.removeAllViews();
        adMobView = new AdView(this);
        adMobView.setAdSize(AdSize.SMART_BANNER);
        adMobView.setAdUnitId(adMobBannerId);
        adLayout.addView(adMobView);

        AdRequest adRequest;
        // Non-personalized mode attaches Global's extras bundle for the AdMob adapter. The test
        // device id is registered either way.
        if(Global.nonPersonalizedAds == true){
            adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class,Global.getNonPersonalizedAdsExtras()).addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }else{
            adRequest = new AdRequest.Builder().addTestDevice(getResources().getString(R.string.a_TestDeviceID)).build();
        }

        adMobView.loadAd(adRequest);
        // A failed load calls loadBanner, which has already moved the shared index on, so the next
        // enabled network is tried.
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
        // Global.isTablet picks the 90-high Facebook banner, and other devices get the 50-high
        // one.
        if(Global.isTablet) {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_90);
        }else {
            facebookAdView = new com.facebook.ads.AdView(this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }
        adLayout.addView(facebookAdView);
        facebookAdView.loadAd();
        // On a Facebook error loadBanner continues with the next network in the rotation.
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
            // Consent is rechecked here; without it the layout is left unchanged.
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
                // Full layout width and the banner's own height.
                LinearLayout.LayoutParams bannerParameters =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                adLayout.addView(startAppBanner, bannerParameters);
            }
        }catch (Exception e){e.printStackTrace();}

    }
    //</editor-fold>

    public void loadBanner(final LinearLayout adLayout) {
        // Loads a banner from the network at Global.getInstance().bannerNetwork (1 AdMob, 2
        // Facebook, 3 StartApp), provided Global.adSettings enables it, then sets the shared index
        // to the next enabled network. An index naming a disabled network matches no branch, loads
        // nothing and is left as is. Exceptions are caught and printed.
        try {
            if (adHelper.canShowAds()) {
                if (Global.getInstance().bannerNetwork == 1 && Global.adSettings.isAdMobEnabled() && Global.adSettings.isAdMobBannerEnabled()) {
                    // Key is the admob_banner string plus adTag. With no config or an empty id
                    // nothing loads, but the index still advances.
                    AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.admob_banner) + adTag);
                    if (config != null && !config.getAdUnitId().equalsIgnoreCase("")) {
                        adMobBannerId = config.getAdUnitId();
                        adMobBannerId = adMobBannerId.trim();
                        loadAdMobBanner(adLayout);
                    }
                    // From 1 go to Facebook (2) if its banners are enabled, else to StartApp (3),
                    // else stay. With all three enabled the order over calls is 1, 2, 3, 1.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 1 || !Global.adSettings.isFacebookEnabled() || !Global.adSettings.isFacebookBannerEnabled()) ? Global.getInstance().bannerNetwork : 2;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 1 || !Global.adSettings.isStartAppEnabled() || !Global.adSettings.isStartAppBannerEnabled()) ? Global.getInstance().bannerNetwork : 3;
                } else if (Global.getInstance().bannerNetwork == 2 && Global.adSettings.isFacebookEnabled() && Global.adSettings.isFacebookBannerEnabled()) {
                    AdUnitConfig config = Global.adUnits.get(getResources().getString(R.string.fb_banner) + adTag);
                    if (config != null && !config.getAdUnitId().equalsIgnoreCase("")) {
                        facebookBannerId = config.getAdUnitId();
                        facebookBannerId = facebookBannerId.trim();
                        loadFacebookBanner(adLayout);
                    }
                    // From 2 StartApp comes first, then AdMob.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 2 || !Global.adSettings.isStartAppEnabled() || !Global.adSettings.isStartAppBannerEnabled()) ? Global.getInstance().bannerNetwork : 3;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 2 || !Global.adSettings.isAdMobEnabled() || !Global.adSettings.isAdMobBannerEnabled()) ? Global.getInstance().bannerNetwork : 1;
                } else if (Global.getInstance().bannerNetwork == 3 && Global.adSettings.isStartAppEnabled() && Global.adSettings.isStartAppBannerEnabled()) {
                    loadStartAppBanner(adLayout);
                    // From 3 AdMob comes first, then Facebook.
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 3 || !Global.adSettings.isAdMobEnabled() || !Global.adSettings.isAdMobBannerEnabled()) ? Global.getInstance().bannerNetwork : 1;
                    Global.getInstance().bannerNetwork = (Global.getInstance().bannerNetwork != 3 || !Global.adSettings.isFacebookEnabled() || !Global.adSettings.isFacebookBannerEnabled()) ? Global.getInstance().bannerNetwork : 2;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
