/*
 * Sets up app-wide services when the process starts: OneSignal push, a default notification
 * channel on Android O and later, and a receiver for newly installed packages. It also builds one
 * Google Analytics tracker lazily, on first request. Both the constructor and onCreate store this
 * object in the static instance field.
 */
package com.selrinex.cash;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.onesignal.OneSignal;

//Extend android support multi DEX
public class MainApplication extends MultiDexApplication {

	public static final String TAG = "MainApplication";

	private Tracker tracker;
	private static MainApplication instance;

	/**
	 * synchronized, so callers on different threads share the one tracker built on the first call.
	 */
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
				.unsubscribeWhenNotificationsAreDisabled(true)
				.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
				.filterOtherGCMReceivers(true)
				.init();

		// Notification channels exist only from API 26, so older versions skip this.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(getString(R.string.default_notification_channel_id),
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}

		// A pending offer install is reported once its package appears.
		IntentFilter packageAdded = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// Package-added broadcasts carry a package URI, so the filter needs the "package" scheme
		// or it never matches.
		packageAdded.addDataScheme("package");
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The scheme-specific part of that URI is the package name that was just
				// installed.
				String packageName = intent.getData().getSchemeSpecificPart();
				if (OfferDetailsFragment.isInstalled(packageName, context)) {
					OfferDetailsFragment.retryPendingInstall(packageName, context);
				}
			}
		}, packageAdded);
	}

	public MainApplication() {
		instance = this;
	}
}
