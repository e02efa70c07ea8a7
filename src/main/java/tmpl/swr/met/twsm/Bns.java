/*
 * Shows a bonus screen that loads config data, gets ad consent, then loads banner, interstitial
 * and rewarded ads. Once a rewarded video grants its reward, it downloads a zip archive and
 * extracts it. onCreate asks Data for the config, and each delivery runs getGDBR. getGDBR requests
 * the consent status and either builds the shared adRequest and calls setAdMob, or shows the
 * consent form through setGDBR, whose close reruns getGDBR. The get button shows the rewarded
 * video, or sets showReward so the ad callbacks act on the press once loading ends.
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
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

/**
 * Implements the rewarded video listener; its callbacks decide when the bonus download starts.
 */
public class Bns extends AppCompatActivity implements RewardedVideoAdListener
{
	@BindView(R.id.aviProgress)
	AVLoadingIndicatorView aviProgress;
	@BindView(R.id.layoutAdView)
	LinearLayout layoutAdView;
	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;
	private AdView adView;
	private Data.Inform mInform;
	private AdRequest adRequest;
	@BindView(R.id.image)
	ImageView image;
	@BindView(R.id.text)
	TextView text;
	@BindViews({R.id.buttonGet, R.id.buttonPrev})
	List<Button> buttonList;
	/**
	 * True while the user has asked for the reward but no video was ready; it is cleared once a
	 * video or the interstitial is shown for that press.
	 */
	private Boolean showReward = false;
	private ConsentForm form;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.lbns);
		// Fills the bound fields and click handlers from the inflated layout, so it must come
		// after setContentView.
		ButterKnife.bind(Bns.this);

		// The callback can fire twice, once with the cached data.json and again after a fresh
		// download, so getGDBR may run twice.
		new Data(this).getData(new Data.Callback()
		{
			@Override
			public void onComplete(Data.Inform inform, Context context)
			{
				mInform = inform;

				getGDBR(Bns.this);
			}
		});
	}

	@OnClick({R.id.buttonGet, R.id.buttonPrev})
	public void onViewClicked(View view)
	{
		switch (view.getId())
		{
			case R.id.buttonGet:
				// mRewardedVideoAd stays null until setAdMob runs with a reward unit id, so before
				// that a press only sets the flag.
				if (mRewardedVideoAd != null &&
						mRewardedVideoAd.isLoaded())
					mRewardedVideoAd.show();
				else
				{
					// show the reward as soon as it has loaded
					showReward = true;
				}
				break;
			case R.id.buttonPrev:
				onBackPressed();
				break;
		}
	}


	/**
	 * Swaps the loading spinner for the content and both buttons; it is called on the consent
	 * error paths too, so the content appears even when no ads load.
	 */
	private void onVisible()
	{
		image.setVisibility(View.VISIBLE);
		text.setVisibility(View.VISIBLE);
		for (int i = 0; i < buttonList.size(); i++)
			buttonList.get(i).setVisibility(View.VISIBLE);
		aviProgress.setVisibility(View.GONE);
	}


	/**
	 * Only reached after getGDBR has checked that getAd() is not null, so the ad lookups below can
	 * dereference it; each ad type is set up only when its unit id is present.
	 */
	private void setAdMob(Context context)
	{
		onVisible();

		// The adView == null check keeps a second consent pass from adding another banner to the
		// layout.
		if (mInform.getAd().getBanner() != null &&
				adView == null)
		{
			adView = new AdView(context);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.setAdUnitId(mInform.getAd().getBanner());
			adView.loadAd(adRequest);
			layoutAdView.addView(adView);
		}

		if (mInform.getAd().getInterstetial() != null)
		{
			// The interstitial and rewarded objects are recreated on every call, replacing earlier
			// ones.
			mInterstitialAd = new InterstitialAd(this);
			mInterstitialAd.setAdUnitId(mInform.getAd().getInterstetial());
			mInterstitialAd.loadAd(adRequest);
		}

		if (mInform.getAd().getReward() != null)
		{
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
			// Registers this activity so the rewarded callbacks at the end of the class receive
			// this ad's events.
			mRewardedVideoAd.setRewardedVideoAdListener(Bns.this);
			mRewardedVideoAd.loadAd(mInform.getAd().getReward(), adRequest);
		}
	}


	private void showInterstitial()
	{
		// Shows the current interstitial and at once requests the next one with the same request;
		// does nothing when no interstitial unit was configured.
		if (mInterstitialAd != null)
		{
			mInterstitialAd.show();
			mInterstitialAd.loadAd(adRequest);
		}
	}


	private void getGDBR(final Context context)
	{
		// Without an ad section there is nothing to consent to, so the content is shown and no ads
		// are loaded.
		if (mInform.getAd() == null)
		{
			onVisible();
			return;
		}
		ConsentInformation consentInformation =
				ConsentInformation.getInstance(context);
		String[] publisherIds = {mInform.getAd().getId()};
		ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
		// Consent is requested for the single publisher id from config. In the EEA or an unknown
		// location, each consent choice builds a matching request and any other status opens the
		// form; elsewhere a plain request is used without asking.
		consentInformation.requestConsentInfoUpdate(publisherIds,
				new ConsentInfoUpdateListener()
					{
						@Override
						public void onConsentInfoUpdated(ConsentStatus consentStatus)
						{
							// User's consent status successfully updated.
							ConsentInformation.getInstance(context)
									.setConsentStatus(consentStatus);

							if (ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown())
							{
								switch (consentStatus)
								{
									case PERSONALIZED:
										if (mInform.getAd() != null)
										{
											adRequest = new AdRequest.Builder().build();
											setAdMob(context);
										}
										break;
									case NON_PERSONALIZED:
										if (mInform.getAd() != null)
										{
											Bundle extras = new Bundle();
											// The "npa" extra set to "1" on the AdMob adapter asks
											// for non-personalized ads, matching the user's
											// choice.
											extras.putString("npa", "1");
											adRequest = new AdRequest.Builder()
													.addNetworkExtrasBundle(AdMobAdapter.class, extras)
													.build();
											setAdMob(context);
										}
										break;
									default:
										// Status here is UNKNOWN, so the form asks the user; when
										// it closes, getGDBR runs again with the new status.
										setGDBR(context);
										break;
								}
							}
							else
							{
								if (mInform.getAd() != null)
								{
									adRequest = new AdRequest.Builder().build();
									setAdMob(context);
								}
							}
						}

						// A failed status fetch also falls back to showing the form.
						@Override
						public void onFailedToUpdateConsentInfo(String errorDescription)
						{
							// User's consent status failed to update.
							setGDBR(context);
						}
					}
		);
	}


	/**
	 * Builds the consent form from the policy URL in config; a malformed URL skips consent and
	 * just shows the content, with no ads loaded.
	 */
	private void setGDBR(final Context context)
	{
		URL privacyUrl;
		try
		{
			privacyUrl = new URL(mInform.getApp().getUrlpolicy());
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			onVisible();
			return;
		}
		// form is kept in a field because onConsentFormLoaded needs it to call show() once loading
		// finishes.
		form = new ConsentForm.Builder(context, privacyUrl)
				.withListener(new ConsentFormListener()
				{
					@Override
					public void onConsentFormLoaded()
					{
						// Consent form loaded successfully.
						form.show();
					}

					@Override
					public void onConsentFormOpened()
					{
						// Consent form was displayed.
					}

					// Re-querying the status, rather than using the passed consentStatus, sends
					// the choice through the same branching as the first pass.
					@Override
					public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree)
					{
						// Consent form was closed.
						getGDBR(context);
					}

					@Override
					public void onConsentFormError(String errorDescription)
					{
						// Consent form error.
						Toast.makeText(Bns.this, errorDescription, Toast.LENGTH_LONG).show();
						onVisible();
					}
				})
				.withPersonalizedAdsOption()
				.withNonPersonalizedAdsOption()
				.build();

		// load() returns at once; the form appears later from onConsentFormLoaded.
		form.load();
	}


	/**
	 * Downloads the archive at url to a temp file in the background while a horizontal progress
	 * dialog shows the percent done, then extracts it into the directory from config. The dialog
	 * cannot be cancelled; it is closed only on error or after extraction.
	 */
	@SuppressLint("StaticFieldLeak")
	private void downloadFile(final String url)
	{
		final ProgressDialog progressDialog =
				new ProgressDialog(this, R.style.styleProgressDialog);

		class DownloadTask extends AsyncTask<String, Integer, File>
		{
			/**
			 * Set by doInBackground on failure and checked first in onPostExecute; a null file is
			 * only returned after it is set, so a failed download never reaches unzip.
			 */
			private Exception m_error = null;

			@Override
			protected void onPreExecute()
			{
				progressDialog.setCancelable(false);
				progressDialog.setMax(100);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.show();
			}

			@Override
			protected File doInBackground(String... params)
			{
				try
				{
					URL url = new URL(params[0]);
					HttpURLConnection connection =
							(HttpURLConnection) url.openConnection();
					connection.connect();

					//путь до сохранения
					File temp = File.createTempFile("temp", "download");
					FileOutputStream output = new FileOutputStream(temp);
					InputStream input = connection.getInputStream();
					int size = connection.getContentLength();
					byte data[] = new byte[1024];
					int current;
					int progress = 0;

					while ((current = input.read(data)) > 0)
					{
						progress += current;
						output.write(data, 0, current);
						// Passes the bytes received so far and the total length; onProgressUpdate
						// turns them into a percent.
						publishProgress(progress, size);
					}

					output.close();
					input.close();

					return temp;
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					m_error = e;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					m_error = e;
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values)
			{
				// For example, 512 of 2048 bytes gives 512 / 2048 * 100 = 25; the float cast keeps
				// integer division from giving 0.
				float progress = (float) values[0] / values[1] * 100;
				progressDialog.setProgress((int) progress);
			}

			@Override
			protected void onPostExecute(File file)
			{
				// onPostExecute runs on the main thread, so the error report, the extraction and
				// the dialogs below all run there.
				if (m_error != null)
				{
					m_error.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(Bns.this, m_error.toString(), Toast.LENGTH_LONG).show();
					return;
				}

				try
				{
					//путь до сохранения
					if (mInform != null)
						unzip(file, new File(mInform.getApp().getUrlunzip()));
				}
				catch (IOException e)
				{
					// The progress dialog is dismissed inside unzip only on success, so this
					// failure path closes it itself.
					progressDialog.dismiss();
					Toast.makeText(Bns.this, e.toString(), Toast.LENGTH_LONG).show();
				}
				file.delete();
			}

			//блок для разархивирования файла после скачивания

			void unzip(File zipfile, File directory) throws IOException
			{
				ZipInputStream zin = new ZipInputStream
						(new BufferedInputStream(new FileInputStream(zipfile)));
				try
				{
					ZipEntry ze = null;
					while ((ze = zin.getNextEntry()) != null)
					{
						String path = ze.getName();
						File unzipFile = new File(directory, path);

						// skip entries that would land outside the target directory
						if (!unzipFile.getCanonicalPath().startsWith(
								directory.getCanonicalPath() + File.separator))
							continue;

						if (ze.isDirectory())
						{
							if (!unzipFile.isDirectory() && !unzipFile.mkdirs())
							{
								throw new FileNotFoundException
										("Failed to ensure directory: " +
												unzipFile.getAbsolutePath());
							}
						}
						else
						{
							// check for and create parent directories if they don't exist
							File parentDir = unzipFile.getParentFile();
							if (null != parentDir)
							{
								if (!parentDir.isDirectory() && !parentDir.mkdirs())
								{
									throw new FileNotFoundException
											("Failed to ensure directory: " +
													parentDir.getAbsolutePath());
								}
							}
							// unzip the file
							FileOutputStream out = new FileOutputStream(unzipFile);
							byte[] buffer = new byte[8192];
							try
							{
								int n;
								// zin.read returns only the current entry's bytes and -1 at its
								// end, so each file gets exactly its own content.
								while (-1 != (n = zin.read(buffer)))
								{
									out.write(buffer, 0, n);
								}
							}
							finally
							{
								// we must always close the output file
								out.close();
							}
						}
					}

					//конец блока для разархивирования файла после скачивания

					progressDialog.dismiss();

					{
						// custom dialog
						final Dialog dialog = new Dialog(Bns.this);
						// Completion dialog whose only button opens the rate dialog and closes
						// this one.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dbns);
						Button buttonRate = dialog.findViewById(R.id.buttonRate);
						buttonRate.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								switch (v.getId())
								{
									case R.id.buttonRate:
										// custom dialog
										final Dialog rateDialog = new Dialog(Bns.this);
										rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										rateDialog.setContentView(R.layout.drate);
										Button buttonYes = rateDialog.findViewById(R.id.buttonRateYes);
										Button buttonNot = rateDialog.findViewById(R.id.buttonRateNot);
										// One listener serves both rate buttons and tells them
										// apart by view id.
										View.OnClickListener listener = new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												switch (v.getId())
												{
													case R.id.buttonRateYes:
														// Opens the store page for this app's package name
														// through a chooser.
														Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="
																+ getPackageName());
														Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
														startActivity(Intent.createChooser(myAppLinkToMarket, "Google Play"));
														rateDialog.dismiss();
														break;
													case R.id.buttonRateNot:
														// ACTION_SENDTO with a mailto URI limits the chooser
														// to email apps; the address from config and the
														// subject are both URI-encoded.
														Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
														emailIntent.setData(Uri.parse("mailto:"
																+ Uri.encode(mInform.getApp().getEmail()) +
																"?subject=" + Uri.encode("Suggestions for improvement")));
														startActivity(Intent.createChooser(emailIntent, "Send Email"));
														rateDialog.dismiss();
														break;
												}
											}
										};
										buttonYes.setOnClickListener(listener);
										buttonNot.setOnClickListener(listener);
										rateDialog.show();
										dialog.dismiss();
										break;
								}
							}
						});
						dialog.show();
					}
				}
				finally
				{
					zin.close();
				}
			}
		}

		// The url is the task's single parameter and is read back as params[0].
		new DownloadTask().execute(url);
	}


	@Override
	public void onRewardedVideoAdLoaded()
	{
		// Fulfils a pending button press as soon as a video is ready.
		if (showReward && mRewardedVideoAd.isLoaded())
		{
			mRewardedVideoAd.show();
			showReward = false;
		}
	}

	@Override
	public void onRewardedVideoAdOpened()
	{
	}

	@Override
	public void onRewardedVideoStarted()
	{
	}

	@Override
	public void onRewardedVideoAdClosed()
	{
		// Loads the next video after one closes so a later press can show it at once.
		mRewardedVideoAd.loadAd(mInform.getAd().getReward(),
				adRequest);
	}

	@Override
	public void onRewarded(RewardItem rewardItem)
	{
		// The bonus archive is fetched only once the reward is granted.
		downloadFile(mInform.getApp().getUrlbonuszip());
	}

	@Override
	public void onRewardedVideoAdLeftApplication()
	{
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int i)
	{
		// Retries the load; if the user is waiting and an interstitial exists, that is shown
		// instead and the bonus download starts without a reward.
		mRewardedVideoAd.loadAd(mInform.getAd().getReward(), adRequest);
		if (showReward &&
				mInterstitialAd != null)
		{
			mInterstitialAd.show();
			downloadFile(mInform.getApp().getUrlbonuszip());
			mInterstitialAd.loadAd(adRequest);
			showReward = false;
		}
	}

	@Override
	public void onRewardedVideoCompleted()
	{
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed finishes the activity, and the interstitial is shown after that
		// call.
		super.onBackPressed();
		showInterstitial();
	}
}
