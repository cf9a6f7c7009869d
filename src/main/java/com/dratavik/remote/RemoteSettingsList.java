/*
 * The t_pushApp list stays null until something assigns it.
 */
package com.dratavik.remote;

import java.util.ArrayList;

/** The settings file's array, as RemoteSettingsFetcher wraps it. */
public class RemoteSettingsList {
	public ArrayList<RemoteSettings> t_pushApp;
}
