/*
 * Supplies the app configuration as an Inform object parsed with Gson from JSON. getData starts a
 * background fetch from the server URL in resources while the static update flag is set, then at
 * once parses the cached data.json and delivers it. A successful fetch overwrites the cache,
 * clears the flag, and delivers the fresh data again through the same callback.
 */
package tmpl.swr.met.twsm;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class Data
{
	Data(Activity activity)
	{
		this.activity = activity;
	}


	/**
	 * On a first run with no cache the read throws and is swallowed, so the only delivery comes
	 * from the download, if it succeeds.
	 */
	public void getData(Callback callback)
	{
		// Because update is static, every new Data instance fetches until one write succeeds;
		// after that the fetch is skipped for the rest of the process.
		if (update) new DownloadInfo(callback).execute();

		try
		{
			FileInputStream fis = activity.openFileInput("data.json");
			InputStreamReader inputStreamReader = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String text;
			while ((text = bufferedReader.readLine()) != null)
				stringBuilder.append(text);
			bufferedReader.close();
			String json = stringBuilder.toString();

			Gson gson = new Gson();
			Inform inform = gson.fromJson(json, Inform.class);
			callback.onComplete(inform, activity);
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * A failed write is ignored and leaves update true, so the next getData asks the server again.
	 */
	private void setData(String json)
	{
		try
		{
			FileOutputStream fos = activity.openFileOutput("data.json", Activity.MODE_PRIVATE);
			fos.write(json.getBytes());
			fos.close();

			update = false;
		}
		catch (Exception e)
		{
		}
	}


	interface Callback
	{
		void onComplete(Inform inform, Context context);
	}


	//класс для парсинга json файла
	class Ad
	{
		/**
		 * Gson fills these by JSON key name; a missing key leaves its field null, which Bns checks
		 * to skip that ad type.
		 */
		private String banner, interstetial, reward, id;

		public String getReward()
		{
			return reward;
		}

		public String getInterstetial()
		{
			return interstetial;
		}

		public String getBanner()
		{
			return banner;
		}

		public String getId()
		{
			return id;
		}
	}

	class App
	{
		/**
		 * In Bns, urlpolicy feeds the consent form, urlbonuszip the download, urlunzip the
		 * extraction directory and email the feedback mail; urlzip is not read there.
		 */
		private String urlzip, urlbonuszip, urlunzip, urlpolicy, email;

		public String getUrlzip()
		{
			return urlzip;
		}

		public String getUrlunzip()
		{
			return urlunzip;
		}

		public String getUrlpolicy()
		{
			return urlpolicy;
		}

		public String getUrlbonuszip()
		{
			return urlbonuszip;
		}

		public String getEmail()
		{
			return email;
		}
	}

	/**
	 * getAd() is null when the JSON has no "ad" key, which Bns treats as no ads at all.
	 */
	class Inform
	{
		private App app;
		private Ad ad;

		public App getApp()
		{
			return app;
		}

		public Ad getAd()
		{
			return ad;
		}
	}

	private class DownloadInfo extends AsyncTask<String, String, String>
	{
		private final Callback callback;

		DownloadInfo(Callback callback)
		{
			this.callback = callback;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Any failure, even while closing, yields null, and onPostExecute then does nothing.
			String result;
			BufferedReader read = null;
			try
			{
				URL url = new URL(activity.getResources().getString(R.string.server));
				read = new BufferedReader(new InputStreamReader(url.openStream()));

				StringBuilder stringBuilder = new StringBuilder();
				int charRead;
				char[] buffer = new char[1024];
				while ((charRead = read.read(buffer)) != -1)
					stringBuilder.append(buffer, 0, charRead);
				result = stringBuilder.toString();
			}
			catch (Exception e)
			{
				result = null;
			}
			finally
			{
				try
				{
					if (read != null)
						read.close();
				}
				catch (Exception e)
				{
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json)
		{
			if (json != null)
			{
				// The cache stores the raw server text, written before it is parsed.
				setData(json);

				Gson gson = new Gson();
				Inform inform = gson.fromJson(json, Inform.class);
				callback.onComplete(inform, activity);
			}
		}
	}

	private Activity activity;
	/**
	 * Shared by all Data instances for the life of the process.
	 */
	private static Boolean update = true;
}
