/*
 * Shows an instruction screen whose content is revealed only after the configuration from Data
 * arrives and the ad-consent flow settles; a single next button leads to Inst. getGDBR turns the
 * consent status into an AdRequest, setGDBR shows the consent form when no choice is known, and
 * setAdMob reveals the content and loads the banner and interstitial. mInform and adRequest must
 * be set by those steps before any ad call, and leaving through next or back shows the
 * interstitial if one exists.
 */
package tmpl.swr.met.twsm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class Instr extends AppCompatActivity {

    @BindView(R.id.image) ImageView image;
    @BindView(R.id.text) TextView text;
    @BindView(R.id.layoutAdView) LinearLayout layoutAdView;
    @BindView(R.id.aviProgress) AVLoadingIndicatorView aviProgress;

    /**
     * Holds only the next button; onVisible reveals it along with the other content.
     */
    @BindViews(R.id.buttonNext) List<Button> buttonList;

    private Data.Inform mInform;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;

    private ConsentForm form;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.linstr);
        ButterKnife.bind(this);

        // getGDBR needs mInform, so it runs from the completion callback.
        new Data(this).getData(new Data.Callback() {
            @Override
            public void onComplete(Data.Inform inform, Context context) {
                mInform = inform;
                getGDBR(Instr.this);
            }
        });

    }

    @OnClick(R.id.buttonNext)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonNext:
                // Starts Inst, then shows an interstitial on top if one exists.
                Intent intent = new Intent(this, Inst.class);
                startActivity(intent);
                showInterstitial();
                break;
        }
    }

    /**
     * Ends the loading state; unlike Inst, it does not make the text scrollable.
     */
    private void onVisible(){
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        for(int i=0;i<buttonList.size();i++){
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    /**
     * Reveals the content, then adds at most one banner and recreates the interstitial using the
     * adRequest chosen by getGDBR.
     */
    private void setAdMob(Context context){
        onVisible();

        if (mInform.getAd().getBanner()!=null) {
            if(adView==null){
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(mInform.getAd().getBanner());
                adView.loadAd(adRequest);
                layoutAdView.addView(adView);
            }
        }
        if (mInform.getAd().getInterstetial()!=null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the interstitial and starts loading the next one with the same request; it does
     * nothing before setAdMob has run.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * No ad block means no consent question; otherwise the status for the publisher id decides the
     * request type.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onVisible();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getId()};
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);

                // Outside the EEA, with a known location, the else branch builds a plain request
                // without asking for consent.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {

                    switch (consentStatus) {
                        case PERSONALIZED:
                            if (mInform.getAd() != null) {
                                adRequest = new AdRequest.Builder().build();
                                setAdMob(context);
                            }
                            break;
                        case NON_PERSONALIZED:
                            if (mInform.getAd() != null) {
                                Bundle extras = new Bundle();
                                // The npa extra set to 1 asks the AdMob adapter for
                                // non-personalized ads.
                                extras.putString("npa", "1");

                                adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();
                                setAdMob(context);
                            }
                            break;
                        default:
                            // An undecided status shows the consent form.
                            setGDBR(context);
                    }
                } else {
                    if (mInform.getAd() != null) {
                        adRequest = new AdRequest.Builder().build();
                        setAdMob(context);
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed status lookup also falls back to the form.
                setGDBR(context);
            }
        });
    }

    /**
     * Builds the consent form around the configured privacy policy URL; a malformed URL shows the
     * content without ads.
     */
    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(mInform.getApp().getUrlpolicy());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onVisible();
            return;
        }

        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Closing the form re-runs getGDBR, so the chosen status goes through the
                        // same switch.
                        getGDBR(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Toast.makeText(Instr.this, errorDescription, Toast.LENGTH_LONG).show();
                        onVisible();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // The listener shows the form once it has loaded.
        form.load();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The interstitial is shown after the screen finishes.
        showInterstitial();
    }
}
