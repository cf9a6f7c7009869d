/*
 * Blocking I/O helpers for the promotion code: fetch a URL's bytes, write bytes to a file, read a
 * stream to its end. Failures surface as IOException, and the callers here run them on a
 * background thread.
 */
package com.dratavik.apppush;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util {
	/** Downloads the text at url, keeps it in the app's files dir as fileName, and returns it. */
	public static String getTextFromUrlAndSave2AppData(Context context, String url, String fileName) throws IOException {
		byte[] bytes = download(url);
		save(bytes, new File(context.getFilesDir(), fileName));
		return new String(bytes, "UTF-8");
	}

	/**
	 * Anything but status 200 throws, so a redirect or error page is never returned as content.
	 * Connecting and reading each wait up to 10 s.
	 */
	public static byte[] download(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			return inputStreamToBytes(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	public static void save(byte[] bytes, File file) throws IOException {
		// Overwrites any existing file. A write that fails midway can leave it partial, which is
		// why image saves go through a .part file first.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	public static byte[] inputStreamToBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// Closes the stream it was given, so callers must not use it afterwards.
		in.close();
		return out.toByteArray();
	}
}
