/*
 * Loads remote push-app settings on a background thread. It reads a cached copy from the app's
 * files directory when that copy is less than a day old, and otherwise downloads the file from the
 * address RemoteGetter supplies. Gson parses the JSON text, and its first entry is published in
 * PushAppAppManager.sRemoteSettings.
 */
package com.dratavik.remote;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dratavik.ad.PushAppAppManager;
import com.dratavik.apppush.Util;
import com.dratavik.ma_explore.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;

/**
 * this class attempts to fetch package_name.json via HTTP, reusing the
 * locally saved copy while it is less than a day old
 * 
 */
public class RemoteSettingsFetcher {
	protected static final String TAG = "RemoteSettingsFetcher";
	protected static final boolean DEBUG = false;
	
	/*
	 * remote setting json file name.
	 */
	protected static String JSON_FILE_NAME = "settings.json";
	
	public static void FeatchJsonAsync(final Context context) {
		// Set before the worker starts, so the download URL and the cache file both use the
		// package-specific name.
		JSON_FILE_NAME = context.getPackageName() + ".json";
		Thread worker = new Thread() {
			@Override
			public void run() {
				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();
					
				String rurl = new RemoteGetter().address() + "/" + JSON_FILE_NAME;
				File file = new File(context.getFilesDir(), JSON_FILE_NAME);
				if (file.exists()) {
					long mdfTime = file.lastModified();
					long now = System.currentTimeMillis();
					// A cache file modified within ONE_DAY_TIME_IN_MS replaces the URL with a file
					// URI, which the http prefix test below sends to the local read branch.
					if ((now - mdfTime) < MainActivity.ONE_DAY_TIME_IN_MS) {
						rurl = Uri.fromFile(file).toString();
					}
				}
				
				try {
					String jsonSettings = "";
					if (rurl.startsWith("http")) {
						jsonSettings = Util.getTextFromUrlAndSave2AppData(context, rurl, JSON_FILE_NAME);
					} else {
						URI uri = URI.create(rurl);
						FileInputStream inputStream = new FileInputStream(uri.getPath());
						byte[] bytes = Util.inputStreamToBytes(inputStream);
						jsonSettings = new String(bytes,"UTF-8");
					}

					if (jsonSettings.length() > 0) {
						// Wraps the loaded text as the value of t_pushApp, so a top-level array
						// such as [{...}] parses into RemoteSettingsList; only its first element
						// is used, and an empty array throws into the catch.
						jsonSettings = String.format("{\"t_pushApp\":%1$s}", jsonSettings);
						RemoteSettingsList rs = gson.fromJson(jsonSettings,
								RemoteSettingsList.class);
						PushAppAppManager.sRemoteSettings = rs.t_pushApp
								.get(0);
						// remaining value is left blank, we still using
						// chartboost for now.
						if (PushAppAppManager.sRemoteSettings.remaining == null) {
							PushAppAppManager.sRemoteSettings.remaining = "chartboost";
						}
					}

				} catch (Exception e) {
					// Any failure, such as a failed download or malformed JSON, is only logged,
					// and sRemoteSettings keeps its previous value.
					Log.d(RemoteSettingsFetcher.TAG,
							" error get " + JSON_FILE_NAME + e.getMessage());
				}
				
			}
		};
		worker.start();
	}
}
