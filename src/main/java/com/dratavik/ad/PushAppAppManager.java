/*
 * Holds the single RemoteSettings instance that the ad code reads, such as the interstitial
 * network choice.
 */
package com.dratavik.ad;

import com.dratavik.remote.RemoteSettings;

public class PushAppAppManager {
	/** The remote settings in force: the defaults until RemoteSettingsFetcher has read the file. */
	public static volatile RemoteSettings sRemoteSettings = new RemoteSettings();
}
