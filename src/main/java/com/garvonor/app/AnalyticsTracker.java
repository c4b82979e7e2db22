/*
 * Sends app analytics to Google Analytics trackers, to Crashlytics log lines, and to the
 * audience-measurement and Quantcast helpers. init must run first: it builds the static trackers
 * that every instance method reads through the singleton. In prod it also creates the global and
 * open-app trackers, which stay null otherwise. Screen and event methods send to the default
 * tracker with custom dimension 3 set to the login state and, in prod, add a Crashlytics line.
 * Audience-measurement calls are made only while isAnalyticsEnabled reports both switches on.
 */
package com.garvonor.app;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.garvonor.app.common.AppUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quantum.ftb90.R;

public class AnalyticsTracker {

	/**
	 * Set by init or lazily by getInstance. Instances hold no state of their own, so every
	 * instance shares the static trackers below.
	 */
	private static AnalyticsTracker instance;
	private static Tracker defaultTracker;
	/**
	 * globalTracker and openAppTracker are created only when dev_level is "prod"; in other builds
	 * they remain null.
	 */
	private static Tracker globalTracker;
	private static Tracker openAppTracker;

	public static void init(Context context) {
		instance = new AnalyticsTracker();
		// Audience measurement is set up before any tracker exists, and only if isAnalyticsEnabled
		// is true at this moment; later calls check the same condition again.
		initDependencies();
		String dev_level = context.getResources().getString(R.string.dev_level);
		String gaTrackingKey = "" ;
		// Only the exact string "prod" selects the resource tracking IDs. Any other dev level uses
		// the fixed ID below and creates no global or open-app tracker.
		if (dev_level.equals("prod")) {
			gaTrackingKey = context.getResources().getString(R.string.ga_trackingId);
			String globalTrackingKey = context.getResources().getString(R.string.ga_global_tracker_id);
			String globalOpenAppTrackingKey = context.getResources().getString(R.string.ga_open_app_account_tracker_id);
			globalTracker = GoogleAnalytics.getInstance(context).newTracker(globalTrackingKey);
			openAppTracker = GoogleAnalytics.getInstance(context).newTracker(globalOpenAppTrackingKey);
		}
		else {
			gaTrackingKey = "UA-XXXXXXXX-X" ;
		}
		// defaultTracker is created in every build, so methods that use only it also work outside
		// prod once init has run.
		defaultTracker = GoogleAnalytics.getInstance(context).newTracker(gaTrackingKey);
	}

	/**
	 * Creating the instance here creates no trackers; only init does that.
	 */
	public static AnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new AnalyticsTracker();
		}
		return instance;
	}

	private static void initDependencies() {
		if (isAnalyticsEnabled()) {
			AudienceMeasurementTracker.init();
		}
	}

	/**
	 * The open-app hit is sent only in prod, where the tracker exists, and only while no team is
	 * chosen. AudienceMeasurementTracker is paused whether or not the hit was sent.
	 */
	public void trackOpenApp() {
		if (openAppTracker != null && !Application.hasTeam()) {
			openAppTracker.setScreenName("open_app");
			openAppTracker.send(new HitBuilders.EventBuilder().build());
		}

		if (isAnalyticsEnabled()) {
			AudienceMeasurementTracker.getInstance().pauseTracking();
		}
	}

	/**
	 * Sends a screen view to the default tracker. In prod, with tracking not disabled in AppUtils,
	 * it also sends the screen to the global tracker as a screen view and to the open-app tracker
	 * as an event. Any Throwable, including one from a tracker that is still null, is swallowed,
	 * so screen tracking does not interrupt the caller.
	 */
	public void trackScreen(String screenName) {
		try {
			defaultTracker.setScreenName(screenName);
			defaultTracker.send(new HitBuilders.ScreenViewBuilder()
					.setCustomDimension(3, getLoginState())
					.build());
			if (Application.getDevLevel().equals("prod") && !AppUtils.isTrackingDisabled()) {
				globalTracker.setScreenName(screenName);
				globalTracker.send(new HitBuilders.ScreenViewBuilder().build());
				openAppTracker.setScreenName(screenName);
				openAppTracker.send(new HitBuilders.EventBuilder().build());
				Crashlytics.log("track screen: " + screenName);
			}

		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * This method has no try/catch, so an exception from the tracker or from getLoginState reaches
	 * the caller.
	 */
	public void trackEvent(String category, String action) {
			defaultTracker.setScreenName(category);
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setAction(action)
					.setCustomDimension(3, getLoginState())
					.build());
			if (Application.getDevLevel().equals("prod")) {
				Crashlytics.log(category + ": " + action);
			}
	}

	public void trackEventWithLabel(String category, String action, String label) {
		// Passes a value of 0, so the hit carries 0 rather than no value.
		trackEventWithValue(category, action, label, 0);
	}

	public void trackEventWithValue(String category, String action, String label, long value) {
		try {
			defaultTracker.setScreenName(category);
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.setCustomDimension(3,getLoginState())
					.build());
			if (Application.getDevLevel().equals("prod")) {
				Crashlytics.log(category + ": " + action + ", value: " + label);
			}

		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * In a timing hit, action is the timing variable and value is the time. No screen name is set
	 * here, so the hit carries whatever screen name the default tracker last held.
	 */
	public void trackTiming(String category, String action, String label, long value) {
		try {
			defaultTracker.send(new HitBuilders.TimingBuilder()
					.setCategory(category)
					.setValue(value)
					.setVariable(action)
					.setLabel(label)
					.setCustomDimension(3,getLoginState())
					.build());
			if (Application.getDevLevel().equals("prod")) {
				Crashlytics.log(category + ": " + action + ", value: " + label);
			}

		} catch (Throwable t) {
			// ignore
		}
	}

	/**
	 * Rounded to whole seconds, so a 2,750 ms load is reported as 3000 ms.
	 */
	public void trackLoadTime(long startTime, String tabName) {
		// Dividing by 1000.0 keeps the fraction so Math.round can round it. For example, 2,400 ms
		// is 2.4 s, which rounds to 2 and is reported as 2000.
		double sec = (System.currentTimeMillis() - startTime) / 1000.0;
		long loadTimeMillis = Math.round(sec) * 1000;
		// The network type from the team manager becomes the timing label.
		AnalyticsTracker.getInstance().trackTiming("prediction_tab", tabName + " load time", Application.getTeamManager().getNetworkType(), loadTimeMillis);
	}

	public void trackNewSession(String screenName, String action) {
		try {
			defaultTracker.setScreenName(screenName);
			defaultTracker.send(new HitBuilders.EventBuilder()
					.setAction(action)
					.setCustomDimension(3,getLoginState())
					.setNewSession()
					.build());
			if (Application.getDevLevel().equals("prod")) {
				Crashlytics.log(screenName + ": " + action);
			}

		} catch (Throwable t) {
			// ignore
		}
	}

	private String getLoginState() {
		// Fills custom dimension 3 on the default-tracker hits, and needs Application's team
		// manager to be set up.
		return Application.getTeamManager().hasAccount() ? "loggedIn" : "loggedOut";
	}

	/**
	 * Both the AudienceMeasurementTracker switch and the Infonline setting must be on.
	 */
	private static boolean isAnalyticsEnabled() {
		return AudienceMeasurementTracker.isTrackingEnabled() &&
				AppPreferences.getInstance(Application.getAppContext()).isShouldSendInfonlineAnalytics();
	}

	/**
	 * The placement is forwarded only while isAnalyticsEnabled holds; otherwise it is dropped.
	 */
	public void registerListener(AudienceMeasurementTracker.TrackingPlacement trackingPlacement) {
		if (isAnalyticsEnabled()) {
			AudienceMeasurementTracker.getInstance().trackPlacement(trackingPlacement);
		}
	}

	public void startSession(Context context) {
		// Quantcast starts on its own check, separate from isAnalyticsEnabled; endSession mirrors
		// this so that start and stop stay paired.
		QuantcastTracker.startQuantcast(context);
		if (isAnalyticsEnabled()) {
			AudienceMeasurementTracker.getInstance().startTracking();
		}
	}

	public void endSession() {
		QuantcastTracker.stopQuantcast();
		if (isAnalyticsEnabled()) {
			AudienceMeasurementTracker.getInstance().stopTracking();
		}
	}
}
