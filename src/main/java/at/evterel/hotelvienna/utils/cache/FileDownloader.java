/*
 * Downloads a URL into a local file and reports the outcome as a FileEntry posted on the default
 * EventBus. downloadIfValidUrl is the public entry point and only passes web URLs on to
 * downloadFile. downloadFile checks connectivity and then hands the URL to the RequestManager's
 * client with a FileCallback bound to the target file's path and name. The callback turns HTTP
 * status codes into error strings, and a success carries the written file with code "0".
 */
package at.evterel.hotelvienna.utils.cache;

import android.content.Context;
import android.os.NetworkOnMainThreadException;
import android.util.Patterns;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import at.evterel.hotelvienna.model.FileEntry;
import at.evterel.hotelvienna.utils.cache2.RequestManager;
import app.net.FileCallback;
import app.util.ApiClient;
import app.util.AppLogger;

public class FileDownloader
{
	private RequestManager requestManager = null;

	public FileDownloader()
	{
		// The shared RequestManager instance is fetched once per downloader and used for every
		// download it starts.
		requestManager = RequestManager.getInstance();
	}

	/**
	 * A url that does not match Patterns.WEB_URL is dropped without any event, so a subscriber
	 * waiting for a FileEntry gets no reply for it.
	 */
	public void downloadIfValidUrl(final Context context, final String url, final File file)
	{
		if (Patterns.WEB_URL.matcher(url).matches())
		{
			downloadFile(context, url, file);
		}
	}

	private void downloadFile(final Context context, final String url, final File file)
	{
		// Without a network the request is never sent and subscribers get "ERROR_NO_INTERNET" at
		// once.
		if (!ApiClient.isNetworkAvailable(context))
		{
			EventBus.getDefault().post(new FileEntry("ERROR_NO_INTERNET", null));
			return;
		}

		try
		{
			AppLogger.error("url:" + url);
			// The result arrives later through the callback methods below, so this call returns
			// before the file is written.
			requestManager.evterelClient.newRequest(0, url, new FileCallback(file.getAbsolutePath(), file.getName())
			{
				@Override
				public void onProgress(float progress, long size)
				{
					// download progress is not tracked
				}

				@Override
				public void onError(okhttp3.Call request, Exception e)
				{
					EventBus.getDefault().post(new FileEntry("ERROR_NETWORK", null));
				}

				@Override
				public void onResponse(okhttp3.Call request, okhttp3.Response response, File where)
				{
					int responseCode = response.code();
					// Any code below 300 counts as success. For example, 200 or 204 posts "0"
					// together with the file the callback wrote.
					if (responseCode < 300)
					{
						EventBus.getDefault().post(new FileEntry("0", where));
					}
					else
					{
						AppLogger.error("createConnection response code: " + responseCode);
						// 408 and 504 map to "ERROR_NO_TIMEOUT" and 500 maps to "ERROR_SERVER".
						// Every other code of 300 or above, such as 404, 502 or 503, posts
						// "ERROR_NETWORK".
						if (responseCode == 404)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NETWORK", null));
						}
						else if (responseCode == 408)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NO_TIMEOUT", null));
						}
						else if (responseCode == 500)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_SERVER", null));
						}
						else if (responseCode == 502)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NETWORK", null));
						}
						else if (responseCode == 503)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NETWORK", null));
						}
						else if (responseCode == 504)
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NO_TIMEOUT", null));
						}
						else
						{
							EventBus.getDefault().post(new FileEntry("ERROR_NETWORK", null));
						}

					}
				}
			});
		}
		catch (NetworkOnMainThreadException nme)
		{
			nme.printStackTrace();
			// Android throws this when network I/O runs on the main thread, and subscribers then
			// get this code instead of a download result.
			EventBus.getDefault().post(new FileEntry("NETWORK_ON_MAIN_THREAD_EXCEPTION", null));
		}

	}
}
