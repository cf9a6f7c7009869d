/*
 * Runs cross-promotion from the list that PushAppProxy loads in the background: a dialog of
 * promoted apps with cached icons, jumps to store pages, and a random pick. Constructing it starts
 * a list load. Once per application context it also registers a package-install receiver, which
 * matches each new package against the same list and grants its reward. Every read calls
 * PushAppProxy.getApps() afresh, so it sees an empty list until the load finishes.
 */
package com.dratavik.apppush;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dratavik.tool.ImagePathUtil;

import java.util.List;
import java.util.Random;

/** Cross-promotion: the promoted apps' screen, their store pages, and the reward for installing one. */
public class AppPushMain {
	/**
	 * The application context the install receiver is registered on. Comparing against it stops a
	 * second AppPushMain on the same app from registering another receiver, which would pay each
	 * reward twice.
	 */
	private static Context sReceiverContext;
	private final Activity mActivity;

	public AppPushMain(Activity activity) {
		mActivity = activity;
		Context app = activity.getApplicationContext();
		PushAppProxy.loadAsync(app);
		if (sReceiverContext != app) {
			sReceiverContext = app;
			IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			filter.addDataScheme("package");
			app.registerReceiver(new InstallRewardReceiver(), filter);
		}
	}

	/**
	 * Returns null while the list is empty, which includes the time before the first load
	 * finishes.
	 */
	public PushAppProxy.PushApp GetMyfirstAppInList() {
		List<PushAppProxy.PushApp> apps = PushAppProxy.getApps();
		return apps.isEmpty() ? null : apps.get(0);
	}

	public void showActivityUI() {
		final List<PushAppProxy.PushApp> apps = PushAppProxy.getApps();
		ArrayAdapter<PushAppProxy.PushApp> adapter = new ArrayAdapter<PushAppProxy.PushApp>(mActivity,
				android.R.layout.simple_list_item_1, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView) super.getView(position, convertView, parent);
				PushAppProxy.PushApp app = getItem(position);
				view.setText(app.name);
				// Icons are read from the local image cache. An icon not downloaded yet gives a
				// null drawable, and the row shows only the name.
				Drawable icon = Drawable.createFromPath(ImagePathUtil.localPathForHttpImage(getContext(), app.icon));
				view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
				view.setCompoundDrawablePadding(16);
				return view;
			}
		};
		new AlertDialog.Builder(mActivity).setTitle("Hot Apps")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indexes the list captured when the dialog was built, so positions match
						// the adapter even if a reload swaps the shared list meanwhile.
						jump2PlayStore(apps.get(which).packet);
					}
				})
				.setNegativeButton("Close", null).show();
	}

	public void jump2PlayStore(String packet) {
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packet)));
		} catch (ActivityNotFoundException anfe) {
			Toast.makeText(mActivity, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
		}
	}

	public void getMyHotRandomApp() {
		List<PushAppProxy.PushApp> apps = PushAppProxy.getApps();
		if (!apps.isEmpty()) {
			// nextInt(size) gives an index from 0 to size-1; with an empty list nothing happens.
			jump2PlayStore(apps.get(new Random().nextInt(apps.size())).packet);
		}
	}

	/** When a promoted app gets installed, adds its reward to the install reward and tells the game's activity. */
	static class InstallRewardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// EXTRA_REPLACING marks an update of an app already installed, which earns nothing;
			// only fresh installs count.
			if (intent.getData() == null || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
				return;
			}
			// For a package: URI the scheme-specific part is the bare package name.
			String installed = intent.getData().getSchemeSpecificPart();
			for (PushAppProxy.PushApp app : PushAppProxy.getApps()) {
				if (app.packet.equals(installed) && app.reward > 0) {
					SharedPreferences prefs = context.getSharedPreferences("install_reward", Context.MODE_PRIVATE);
					// Example: 10 saved diamonds plus a reward of 5 commits 15. The broadcast that
					// follows is limited to this app's own package.
					prefs.edit().putInt("diamond", prefs.getInt("diamond", 0) + app.reward).commit();
					context.sendBroadcast(new Intent("com.dratavik.install.reward").setPackage(context.getPackageName()));
				}
			}
		}
	}
}
