/*
 * Builds a cache path from the url alone and never touches the file. Two urls with the same
 * hashCode share one file, and a null url gives img_none.
 */
package com.dratavik.tool;

import android.content.Context;

import java.io.File;

public class ImagePathUtil {
	/** The local file for a remote image: the same url always gives the same file in the app's cache. */
	public static String localPathForHttpImage(Context context, String url) {
		String name = url == null ? "none" : Integer.toHexString(url.hashCode());
		return new File(context.getCacheDir(), "img_" + name).getAbsolutePath();
	}
}
