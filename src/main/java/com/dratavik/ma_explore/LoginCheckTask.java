/*
 * Decides off the main thread whether today's login reward is due. Given a network time, it asks
 * LoginDbAdapter whether an award is already recorded for that day. It then hands the listener the
 * reward, or null, on the main thread. It only reads the table and never records an award itself.
 */
package com.dratavik.ma_explore;

import android.content.Context;
import android.os.AsyncTask;

/** Checks, for a network time, whether the day's login reward is still to be given. */
public class LoginCheckTask extends AsyncTask<Long, Void, String> {
	/** Diamonds given for the first login of a day. */
	public static final int DAILY_DIAMONDS = 5;

	public interface ILoginCheckTaskCompleteListener {
		/** The day's reward in diamonds, or null when there is none to give. */
		void onComplete(String diamond);
	}

	private final Context mContext;
	private ILoginCheckTaskCompleteListener mListener;

	public LoginCheckTask(Context context) {
		// Holds the application context rather than the activity, so the background work keeps no
		// activity alive.
		mContext = context.getApplicationContext();
	}

	public void setLoginCheckTaskCompleteListener(ILoginCheckTaskCompleteListener listener) {
		mListener = listener;
	}

	@Override
	protected String doInBackground(Long... times) {
		long time = times[0];
		// Without a network time the day is unknown: no reward.
		if (time < 0) {
			return null;
		}
		LoginDbAdapter db = new LoginDbAdapter(mContext).open();
		try {
			return db.hasAwardOnDay(time) ? null : String.valueOf(DAILY_DIAMONDS);
		} finally {
			db.close();
		}
	}

	@Override
	protected void onPostExecute(String diamond) {
		if (mListener != null) {
			mListener.onComplete(diamond);
		}
	}
}
