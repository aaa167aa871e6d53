package com.selrinex.cash;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

//Extend android support multi DEX
public class MainApplication extends MultiDexApplication {

	public static final String TAG = "MainApplication";

	private Tracker tracker;
	private static MainApplication instance;

	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.google_analytics_id));
		}

		return tracker;
	}

	@Override
	public void onCreate() {
	    super.onCreate();
	    instance = this;

		OneSignal.startInit(this)
				.a(true)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.b(true)
				.init();
	}

	public MainApplication() {
		instance = this;
	}
}
