/*
 * Sends a HEAD request to the given URL in the background and reads the server's time from the
 * Date header. It then passes that time, or -1, to the listener on the main thread.
 */
package com.dratavik.ma_explore;

import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/** Reads the network time from a server's HTTP Date header; -1 when none can be had. */
public class NetTimeTask extends AsyncTask<String, Void, Long> {
	private final ITimeGetListener mListener;

	public NetTimeTask(ITimeGetListener listener) {
		mListener = listener;
	}

	@Override
	protected Long doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestMethod("HEAD");
			// Sends the request; any status is accepted, since only the Date header is read.
			conn.getResponseCode();
			long date = conn.getDate();
			conn.disconnect();
			// getDate gives 0 when the header is missing, which is reported as -1 just like a
			// failure.
			return date > 0 ? date : -1L;
		} catch (Exception e) {
			Log.d(MainActivity.TAG, "no time from " + urls[0] + ": " + e);
			return -1L;
		}
	}

	@Override
	protected void onPostExecute(Long time) {
		mListener.curNetTime(time);
	}
}
