/*
 * Public fields that start at chartboost, false, false and 0, and keep those values when the
 * settings file fails to parse, as RemoteAndAppPushTest checks.
 */
package com.dratavik.remote;

/** One entry of the remote settings; a field that the file leaves out keeps its default. */
public class RemoteSettings {
	/** The interstitial network: "chartboost" or "appbrain". */
	public String remaining = "chartboost";
	public boolean is_important_holiday = false;
	public boolean always_show_bar_ad = false;
	public int unityad_percent = 0;
}
