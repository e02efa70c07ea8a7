/*
 * Shows an install screen whose text, image and buttons are only revealed after the configuration
 * from Data arrives and the ad-consent flow settles. onCreate fetches the configuration, then
 * getGDBR asks the consent SDK for the user's status and either builds an AdRequest and calls
 * setAdMob, or falls through to setGDBR to show the consent form, whose close loops back to
 * getGDBR. The install button downloads a zip on a background AsyncTask, unpacks it into the
 * configured directory, and then offers dialogs leading to a follow-up screen, a store rating or a
 * feedback mail. mInform and adRequest are shared by all of these steps and must be set before any
 * ad or download runs.
 */
package tmpl.swr.met.twsm;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Inst extends AppCompatActivity {

    /**
     * Content views that onVisible reveals once setup ends; aviProgress is the loading indicator
     * that it hides.
     */
    @BindView(R.id.image) ImageView image;
    @BindView(R.id.text) TextView text;
    @BindView(R.id.layoutAdView) LinearLayout layoutAdView;
    @BindView(R.id.aviProgress) AVLoadingIndicatorView aviProgress;

    /**
     * Holds the install and back buttons, so onVisible can show both in one loop.
     */
    @BindViews({R.id.buttonInstall, R.id.buttonPrev}) List<Button> buttonList;

    /**
     * Configuration delivered by Data's callback; it is null until then and is read by every ad,
     * consent and download step.
     */
    private Data.Inform mInform;
    private InterstitialAd mInterstitialAd;
    /**
     * Built by getGDBR according to the consent status, then reused for the banner, the
     * interstitial and each interstitial reload.
     */
    private AdRequest adRequest;

    /**
     * Kept in a field so the listener's onConsentFormLoaded can call show on the same form.
     */
    private ConsentForm form;
    /**
     * Non-null once a banner has been added, which stops a later consent pass from adding a second
     * banner.
     */
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, which is why these
        // window calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.linst);
        // Fills the annotated fields and click handlers; it must follow setContentView so that the
        // views exist.
        ButterKnife.bind(this);

        // Consent and ads can only start once the configuration is known, so getGDBR is called
        // from the completion callback.
        new Data(this).getData(new Data.Callback() {
            @Override
            public void onComplete(Data.Inform inform, Context context) {
                mInform = inform;
                getGDBR(Inst.this);
            }
        });

    }

    @OnClick({R.id.buttonInstall, R.id.buttonPrev})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.buttonInstall:
                // The download URL comes from the configuration; the zip is later unpacked into
                // the directory that the configuration names.
                downloadFile(mInform.getApp().getUrlzip());
                break;
            case R.id.buttonPrev:
                onBackPressed();
                break;
        }
    }

    /**
     * Ends the loading state; it is called on the ad path and on each error path, so the content
     * appears whether or not ads load.
     */
    private void onVisible(){
        image.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        // Lets long text scroll inside the TextView.
        text.setMovementMethod(new ScrollingMovementMethod());
        for(int i=0;i<buttonList.size();i++){
            buttonList.get(i).setVisibility(View.VISIBLE);
        }
        aviProgress.setVisibility(View.GONE);
    }

    /**
     * Shows the content first, then loads ads with the current adRequest; getGDBR must already
     * have assigned adRequest, and mInform.getAd() must be non-null.
     */
    private void setAdMob(Context context){
        onVisible();

        // A null banner id means no banner slot.
        if (mInform.getAd().getBanner()!=null) {
            if(adView==null){
                adView = new AdView(context);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(mInform.getAd().getBanner());
                adView.loadAd(adRequest);
                layoutAdView.addView(adView);
            }
        }
        // A fresh interstitial is created on each call, replacing any earlier one, and it starts
        // loading at once so it may be ready when showInterstitial runs.
        if (mInform.getAd().getInterstetial()!=null) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * Shows the current interstitial and immediately starts loading the next one with the same
     * request; it does nothing before setAdMob has created one.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * With no ad block in the configuration it just shows the content; otherwise it asks the
     * consent SDK for the status tied to the publisher id.
     */
    private void getGDBR(final Context context) {
        if (mInform.getAd() == null) {
            onVisible();
            return;
        }
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {mInform.getAd().getId()};
        // Marks the user as not under the age of consent before the update is requested.
        ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                ConsentInformation.getInstance(context).setConsentStatus(consentStatus);

                // Consent only matters inside the EEA or when the location is unknown; elsewhere
                // the else branch builds a plain request without asking.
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
                                // The npa extra set to 1 tells the AdMob adapter to serve
                                // non-personalized ads, matching the user's choice.
                                extras.putString("npa", "1");

                                adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                        .build();
                                setAdMob(context);
                            }
                            break;
                        default:
                            // Any other status, such as UNKNOWN, means no choice is recorded, so
                            // the consent form is shown.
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
                // When the status cannot be fetched, the form is shown instead of assuming
                // consent.
                setGDBR(context);
            }
        });
    }

    /**
     * Shows a consent form that offers personalized and non-personalized ads and links to the
     * configured privacy policy.
     */
    private void setGDBR(final Context context){
        URL privacyUrl = null;
        try {
            // A malformed policy URL aborts the form and shows the content with no ads loaded.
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
                        // Fires after form.load at the end of this method completes, so the form
                        // is only shown once it is ready.
                        form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {

                    }

                    @Override public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // Re-enters getGDBR, so the status chosen in the form is evaluated by the
                        // same switch as any other.
                        getGDBR(context);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // On a form error the message is shown and the content appears without
                        // ads.
                        Toast.makeText(Inst.this, errorDescription, Toast.LENGTH_LONG).show();
                        onVisible();
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        // Loading is asynchronous; the listener above drives every step that follows.
        form.load();
    }

    @SuppressLint("StaticFieldLeak")
    private void downloadFile(String url) {
        // Captured by the task, so its pre, progress and post callbacks all update the same
        // dialog.
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.styleProgressDialog);

        new AsyncTask<String, Integer, File>() {
            // Records a download failure in doInBackground so that onPostExecute, which runs on
            // the UI thread, can report it.
            private Exception m_error = null;

            @Override
            protected void onPreExecute() {
                // Non-cancelable, with a 0 to 100 scale that matches the percentage computed in
                // onProgressUpdate.
                progressDialog.setCancelable(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }

            @Override
            protected File doInBackground(String... params) {
                URL url = null;
                try {
                    url = new URL(params[0]);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.connect();
                    // The download goes to a temporary file in the default temp directory;
                    // onPostExecute deletes it after unpacking.
                    File temp = File.createTempFile("temp", "download");

                    // download the file
                    FileOutputStream fos = new FileOutputStream(temp);
                    InputStream is = connection.getInputStream();

                    // Total size from the response, passed with each progress update as the
                    // denominator.
                    int lengthOfFile = connection.getContentLength();
                    int total = 0;

                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1 KB chunks and reports the running byte count after each chunk.
                    while ((len = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, len);
                        total += len;
                        publishProgress(total, lengthOfFile);
                    }
                    fos.close();
                    is.close();

                    return temp;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    m_error = e;
                } catch (IOException e) {
                    e.printStackTrace();
                    m_error = e;
                }

                // Reached only after an exception, when m_error is set.
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Converts bytes so far into a percentage; for example, 512 of 2048 bytes gives
                // 0.25 times 100, which is 25.
                int result = (int) (((float) values[0] / values[1]) * 100.0f);
                progressDialog.setProgress(result);
            }

            @Override
            protected void onPostExecute(File result) {
                // On a download error the dialog is dismissed and the error text is shown; no
                // unpacking is attempted.
                if (m_error != null) {
                    m_error.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Inst.this, m_error.toString(), Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // Unpacks into the directory named by the configuration's unzip path.
                    if (mInform != null)
                        unzip(result, new File(mInform.getApp().getUrlunzip()));
                } catch (IOException e) {
                    // Unpack errors, including a directory that cannot be created, dismiss the
                    // progress dialog and show the message.
                    progressDialog.dismiss();
                    Toast.makeText(Inst.this, e.toString(), Toast.LENGTH_LONG).show();
                }
                // The temp zip is deleted whether or not unpacking succeeded.
                result.delete();
            }

            // Writes every entry of zipfile under directory, creating folders as needed, then
            // replaces the progress dialog with the completion dialog; it runs on the UI thread
            // because onPostExecute calls it.
            void unzip(File zipfile, File directory) throws IOException {
                ZipInputStream zfile = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));

                try {
                    ZipEntry entry = null;
                    while ((entry = zfile.getNextEntry()) != null) {
                        // With directory /d, an entry named ../x resolves outside /d and the check
                        // below skips it; the trailing separator also rejects a sibling path such
                        // as /d2/x.
                        File file = new File(directory, entry.getName());
                        // skip entries that would land outside the target directory
                        if (!file.getCanonicalPath().startsWith(directory.getCanonicalPath() + File.separator))
                            continue;

                        // A directory entry needs the folder itself and a file entry needs its
                        // parent, so both cases share one mkdirs check.
                        File dir = entry.isDirectory() ? file : file.getParentFile();
                        if (!dir.isDirectory() && !dir.mkdirs())
                            throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                        // Directory entries have no content to copy.
                        if (entry.isDirectory())
                            continue;

                        FileOutputStream fout = new FileOutputStream(file);
                        try {
                            byte[] buffer = new byte[1024 * 8];
                            int count;
                            // Reading zfile returns -1 at the end of the current entry, so each
                            // loop copies exactly one file.
                            while ((count = zfile.read(buffer)) != -1)
                                fout.write(buffer, 0, count);
                        } finally {
                            fout.close();
                        }
                    }

                    // Reached only after every entry has been written; an exception skips the
                    // completion dialog.
                    progressDialog.dismiss();

                    // Completion dialog that offers the follow-up screen or a rating.
                    final Dialog dialog = new Dialog(Inst.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dinst);

                    Button buttonGetBonus = dialog.findViewById(R.id.buttonGetBonus);
                    Button buttonRate = dialog.findViewById(R.id.buttonRate);

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.buttonGetBonus:
                                    // Opens Bns, then shows the interstitial over it, then closes
                                    // the dialog.
                                    Intent intent = new Intent(Inst.this, Bns.class);
                                    startActivity(intent);
                                    showInterstitial();
                                    dialog.dismiss();
                                    break;
                                case R.id.buttonRate:
                                    // Rating asks a second question: yes opens the store page, and
                                    // no opens a feedback email.
                                    final Dialog rateDialog = new Dialog(Inst.this);
                                    rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    rateDialog.setContentView(R.layout.drate);

                                    Button buttonRateYes = rateDialog.findViewById(R.id.buttonRateYes);
                                    Button buttonRateNot = rateDialog.findViewById(R.id.buttonRateNot);

                                    View.OnClickListener rateListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            switch (view.getId()) {
                                                case R.id.buttonRateYes:
                                                    // The store page is addressed by this app's own
                                                    // package name.
                                                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(Intent.createChooser(intent, "Google Play"));
                                                    rateDialog.dismiss();
                                                    break;
                                                case R.id.buttonRateNot:
                                                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                                    // The address and subject are URI-encoded, so
                                                    // characters such as spaces or question marks do not
                                                    // break the mailto URI.
                                                    emailIntent.setData(Uri.parse("mailto:" + Uri.encode(mInform.getApp().getEmail())
                                                            + "?subject=" + Uri.encode("Suggestions for improvement")));
                                                    startActivity(Intent.createChooser(emailIntent, "Send Email"));
                                                    rateDialog.dismiss();
                                                    break;
                                            }
                                        }
                                    };

                                    buttonRateYes.setOnClickListener(rateListener);
                                    buttonRateNot.setOnClickListener(rateListener);
                                    rateDialog.show();
                                    break;
                            }
                        }
                    };

                    buttonGetBonus.setOnClickListener(onClickListener);
                    buttonRate.setOnClickListener(onClickListener);

                    dialog.show();
                } finally {
                    // Closes the zip stream on success and on every exception.
                    zfile.close();
                }
            }
        }.execute(url);
    }

    @Override
    public void onBackPressed() {
        // Finishes the screen first, then shows an interstitial if one exists.
        super.onBackPressed();
        showInterstitial();
    }
}
