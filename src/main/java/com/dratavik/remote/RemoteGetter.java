/*
 * Keeps one static, mutable base URL shared by every instance; address returns whatever value it
 * holds at the time of the call.
 */
package com.dratavik.remote;

/** Where the remote settings and the promoted apps' list are served from. */
public class RemoteGetter {
	/** The settings server's base URL, without a trailing slash; runs and tests point it at their server. */
	public static String BASE_URL = "http://127.0.0.1:8000";

	public String address() {
		return BASE_URL;
	}
}
