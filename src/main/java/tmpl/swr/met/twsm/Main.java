/*
 * Shows the start screen once remote app data arrives, keeping the text, image and buttons hidden
 * behind a progress indicator until ad consent is settled. onCreate loads the data into mInform
 * and hands off to getGDBR. getGDBR asks the consent library for the user's status and then either
 * builds an AdRequest and calls setAdMob, or opens a consent form through setGDBR, whose close
 * handler returns to getGDBR. setAdMob reveals the content and creates the banner and interstitial
 * from the ad unit ids in the data, sharing the adRequest field with showInterstitial. The three
 * buttons share a store link, open the policy address or move on to Scr.
 */
package tmpl.swr.met.twsm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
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

public class Main extends AppCompatActivity {
    /**
     * These fields are filled in stages: mInform when the data callback runs, adRequest once
     * consent is resolved, and the ad objects in setAdMob.
     */
    private Data.Inform mInform;
    private AdView adView;
    private InterstitialAd mInterstitialAd;
    private AdRequest adRequest;
    /**
     * Kept in a field so the listener built in setGDBR can call show on the same form once it has
     * loaded.
     */
    private ConsentForm form;
    @BindView(R.id.layoutAdView)
    LinearLayout layoutAdView;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.text)
    TextView text;
    @BindView(R.id.aviProgress)
    AVLoadingIndicatorView aviProgress;
    /**
     * Listed in the order Share, Next, Policy; the list is used only to make all three visible
     * together.
     */
    @BindViews({R.id.buttonShare, R.id.buttonNext, R.id.buttonPolicy})
    List<Button> buttonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.lmain);
        ButterKnife.bind(this);
        // The storage permission is requested with code 1, but nothing here waits for the answer:
        // data loading starts straight after.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        // Ads and the visible content both wait on this callback, because the ad section and the
        // policy address come from the returned Inform.
        new Data(this).getData(new Data.Callback() {
            @Override
            public void onComplete(Data.Inform inform, Context context) {
                mInform = inform;
                getGDBR(Main.this);
            }
        });
    }

    @OnClick({R.id.buttonShare, R.id.buttonPolicy, R.id.buttonNext})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonShare:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                // The share text is the app name plus a store address ending in the package name;
                // for app name X and package a.b it reads "X: <store address>?id=a.b".
                String play = getResources().getString(R.string.app_name) +
                        ": https://play.google.com/store/apps/details?id=" + getPackageName();

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, play);
                // A chooser is used so the user picks the target app each time, titled with the
                // buttonShare string.
                startActivity(Intent.createChooser(sendIntent
                        , getResources().getString(R.string.buttonShare)));
                break;
            case R.id.buttonPolicy:
                // This is the same policy address from the app section that setGDBR passes to the
                // consent form.
                Uri uriUrl = Uri.parse(mInform.getApp().getUrlpolicy());
                Intent browser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(Intent.createChooser(browser
                        , getResources().getString(R.string.buttonPolicy)));
                break;
            case R.id.buttonNext:
                // The next activity is started first, and then the interstitial, if one was
                // created, is shown over it.
                startActivity(new Intent(this, Scr.class));
                showInterstitial();
                break;
        }
    }

    /**
     * Every call that leaves the loading state lands here: no ad section, setAdMob, a malformed
     * policy address, and a consent form error.
     */
    private void onVisible() {
        text.setVisibility(View.VISIBLE);
        // Lets long text scroll inside its own fixed area instead of growing the layout.
        text.setMovementMethod(new ScrollingMovementMethod());
        image.setVisibility(View.VISIBLE);
        for (int i = 0; i < buttonList.size(); i++) {
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    private void setAdMob(Context context) {
        onVisible();
        // The adView guard keeps a repeated consent pass from adding a second banner to
        // layoutAdView.
        if (mInform.getAd().getBanner() !=null && adView == null) {
            adView = new AdView(context);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(mInform.getAd().getBanner());
            adView.loadAd(adRequest);
            layoutAdView.addView(adView);
        }

        // Unlike the banner, the interstitial is rebuilt on every call, loaded with the current
        // adRequest so that it follows the latest consent choice.
        if (mInform.getAd().getInterstetial() != null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Does nothing until setAdMob has created an interstitial. After showing, it reloads with the
     * same request so the next Next press has an ad ready.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Resolves consent for the publisher id from the loaded data. A known status leads to an ad
     * request and visible content; an unknown status or a failed lookup leads to the form, whose
     * close handler calls back here. Data with no ad section shows the content at once.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onVisible();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        // Consent is looked up for exactly one publisher id, the one from the ad section.
        String[] publisherIds = {mInform.getAd().getId()};
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Stores the status just returned so the library keeps it for later requests.
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);

                // Only for users in the EEA, or whose location is unknown, does the status pick
                // the request type; everyone else gets a plain request.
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
                                // marks every request built from this bundle as non-personalized.
                                extras.putString("npa", "1");
                                adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                                setAdMob(context);
                            }
                            break;
                        // Any other status, such as UNKNOWN, means no choice is recorded yet, so
                        // the form is opened.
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
                // A failed lookup still opens the form rather than showing content without asking.
                setGDBR(context);
            }
        });
    }

    private void setGDBR(final Context context) {
        URL privacyUrl = null;
        try {
            // If the policy address cannot be parsed there is no form to show, so the content is
            // revealed without creating any ads.
            privacyUrl = new URL(mInform.getApp().getUrlpolicy());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onVisible();
            return;
        }

        // Offers both personalized and non-personalized choices. The form field is set before load
        // runs, so the loaded callback can reach it.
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
                        // Re-running getGDBR picks up the choice just saved. If the status is
                        // still unknown, the form opens again.
                        getGDBR(context);
                        // Consent form was closed.
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // The error is shown, then the content, without ads.
                        Toast.makeText(Main.this, errorDescription, Toast.LENGTH_LONG).show();
                        // Consent form error.
                        onVisible();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // The form is only fetched here; it is shown from onConsentFormLoaded.
        form.load();
    }
}
