/*
 * Shows a second full-screen page with an image slider, a Next button and an ad area, kept hidden
 * behind a progress indicator until ad consent is settled. After onCreate loads the remote data
 * into mInform, onSlide fills and starts the slider, and getGDBR resolves consent. getGDBR either
 * builds an AdRequest for setAdMob or opens a consent form via setGDBR, whose close loops back to
 * getGDBR. setAdMob reveals the content and creates the banner and interstitial. showInterstitial
 * shows the interstitial when the user goes on to Instr or leaves with the back key.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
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

public class Scr extends AppCompatActivity {
    /**
     * Filled in stages: mInform in the data callback, adRequest once consent is resolved, and the
     * ad objects in setAdMob.
     */
    private Data.Inform mInform;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    private ConsentForm form;
    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;
    /**
     * Filled and cycling from onSlide, but only made visible in onVisible.
     */
    @BindView(R.id.layoutSlider)
    SliderLayout layoutSlider;
    @BindViews({R.id.buttonNext})
    List<Button> buttonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.screen);
        ButterKnife.bind(this);

        new Data(this).getData(new Data.Callback() {
            @Override
            public void onComplete(Data.Inform inform, Context context) {
                mInform = inform;
                // Slides are added before consent handling starts, so the slider is already
                // populated when onVisible reveals it.
                onSlide();
                getGDBR(Scr.this);
            }
        });
    }

    @OnClick(R.id.buttonNext)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.buttonNext) {
            // The next activity starts first, and then any interstitial is shown over it.
            startActivity(new Intent(this, Instr.class));
            showInterstitial();
        }
    }

    private void onVisible() {
        layoutSlider.setVisibility(View.VISIBLE);
        // buttonList holds only the Next button here.
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    private void onSlide() {
        // The array order is the slide order, nine images in all.
        Integer[] intResources = {
                R.drawable.ms1,
                R.drawable.ms2,
                R.drawable.ms3,
                R.drawable.ms4,
                R.drawable.ms5,
                R.drawable.ms6,
                R.drawable.ms7,
                R.drawable.ms8,
                R.drawable.ms9,
        };

        for (Integer intRes : intResources) {
            TextSliderView textSliderView = new TextSliderView(this);
            textSliderView
                    .image(intRes)
                    .setScaleType(BaseSliderView.ScaleType.Fit);
            layoutSlider.addSlider(textSliderView);
        }
        layoutSlider.startAutoCycle();
    }

    @Override
    protected void onDestroy() {
        // Stops the cycling started in onSlide before the activity is torn down.
        layoutSlider.stopAutoCycle();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The default back handling closes this activity, and then an interstitial, if one exists,
        // is shown.
        super.onBackPressed();
        showInterstitial();
    }

    private void setAdMob(Context context) {
        onVisible();
        // The adView guard keeps a repeated consent pass from adding a second banner.
        if (mInform.getAd().getBanner() !=null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());
            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }

        // The interstitial is rebuilt on every call with the current adRequest, so it follows the
        // latest consent choice.
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitial() {
        // Null until setAdMob has run with an interstitial id. After showing, it reloads with the
        // same request for the next use.
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private void getGDBR(final Context context) {
        // Data without an ad section skips consent and reveals the slider straight away.
        if (mInform.getAd() == null) {
            onVisible();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getId()};
        // Requests are not tagged as coming from a user under the age of consent.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);

                // Only EEA or unknown-location users are handled by status; everyone else gets a
                // plain, personalized request.
                if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            // user is in EEA or the location is unknown - show personalized ads
                            if (mInform.getAd() != null) {
                                adRequest = new AdRequest.Builder().build();
                                setAdMob(context);
                            }
                            break;
                        case NON_PERSONALIZED:
                            if (mInform.getAd() != null) {
                                // user is in EEA or the location is unknown - show non personalized ads
                                Bundle extras = new Bundle();
                                // The "npa" extra set to "1", passed through the AdMob adapter,
                                // marks requests as non-personalized.
                                extras.putString("npa", "1");
                                adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                                setAdMob(context);
                            }
                            break;
                        // Any other status, such as UNKNOWN, opens the consent form.
                        default:
                            setGDBR(context);
                            break;
                    }
                }else {
                    if (mInform.getAd() != null) {
                        adRequest = new AdRequest.Builder().build();
                        setAdMob(context);
                    }
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // A failed lookup still falls back to the form.
                setGDBR(context);
            }
        });
    }

    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // If the policy address cannot be parsed, the form is skipped and the slider is shown
            // with no ads.
            privacyUrl = new URL(mInform.getApp().getUrlpolicy());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onVisible();
            return;
        }

        // The form field is set before load runs, so onConsentFormLoaded can call show on it.
        form = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was displayed.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus,
                                                    Boolean userPrefersAdFree) {
                        // Re-checks consent with the saved choice; if the status is still unknown,
                        // the form opens again.
                        getGDBR(context);
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Toast.makeText(Scr.this, errorDescription, Toast.LENGTH_LONG).show();
                        // Consent form error.
                        onVisible();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        form.load();
    }
}
