/*
 * Loads the promoted-app list on a background thread and publishes it through a volatile static
 * that readers take whole. The JSON comes from the saved copy when that is fresh. Otherwise it is
 * fetched from the server, which also rewrites the saved copy. Image URLs are resolved against the
 * server address, and each image is then downloaded once into the local cache. A failure while
 * reading, parsing or resolving leaves the previous list in place and skips the image downloads.
 */
package com.dratavik.apppush;

import android.content.Context;
import android.util.Log;

import com.dratavik.ma_explore.MainActivity;
import com.dratavik.remote.RemoteGetter;
import com.dratavik.tool.ImagePathUtil;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The promoted apps: a JSON array on the settings server, reused from the saved copy while it is
 * less than a day old. Each app's icon and image_prev are saved where ImagePathUtil says.
 */
public class PushAppProxy {
	static final String TAG = "PushAppProxy";
	public static final String LIST_FILE_NAME = "pushapps.json";

	public static class PushApp {
		public String name;
		public String packet;
		/** Image URLs, relative to the settings server or absolute. */
		public String icon;
		public String image_prev;
		/** Diamonds granted when the player installs this app. */
		public int reward;
	}

	/**
	 * Only ever replaced whole, never changed in place, so a list a reader holds stays consistent.
	 * It starts empty.
	 */
	private static volatile List<PushApp> sApps = new ArrayList<PushApp>();

	public static List<PushApp> getApps() {
		return sApps;
	}

	public static void loadAsync(final Context context) {
		new Thread() {
			@Override
			public void run() {
				String base = new RemoteGetter().address() + "/";
				PushApp[] apps;
				try {
					File saved = new File(context.getFilesDir(), LIST_FILE_NAME);
					String json;
					// Age comes from the file's modification time, which each download rewrites,
					// so each download restarts the one-day window.
					if (saved.exists() && System.currentTimeMillis() - saved.lastModified() < MainActivity.ONE_DAY_TIME_IN_MS) {
						json = new String(Util.inputStreamToBytes(new FileInputStream(saved)), "UTF-8");
					} else {
						json = Util.getTextFromUrlAndSave2AppData(context, base + LIST_FILE_NAME, LIST_FILE_NAME);
					}
					apps = new Gson().fromJson(json, PushApp[].class);
					for (PushApp app : apps) {
						// Resolving against base keeps absolute URLs unchanged and turns a
						// relative one such as icons/a.png into the server address followed by
						// /icons/a.png.
						app.icon = new URL(new URL(base), app.icon).toString();
						app.image_prev = new URL(new URL(base), app.image_prev).toString();
					}
					sApps = Arrays.asList(apps);
				} catch (Exception e) {
					Log.d(TAG, "error loading " + LIST_FILE_NAME + ": " + e);
					return;
				}
				// Images are fetched only after the list is published, so the dialog can show rows
				// whose icons are not on disk yet.
				for (PushApp app : apps) {
					saveImage(context, app.icon);
					saveImage(context, app.image_prev);
				}
			}
		}.start();
	}

	static void saveImage(Context context, String url) {
		File file = new File(ImagePathUtil.localPathForHttpImage(context, url));
		// An image already cached is never fetched again, so new content behind the same URL keeps
		// the old copy.
		if (file.exists()) {
			return;
		}
		try {
			// Written aside first, so that a reader never finds half an image.
			File part = new File(file.getPath() + ".part");
			Util.save(Util.download(url), part);
			part.renameTo(file);
		} catch (IOException e) {
			Log.d(TAG, "error saving " + url + ": " + e);
		}
	}
}
