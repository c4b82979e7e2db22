/*
 * Runs the app's ad lifecycle over the Google Mobile Ads publisher API: the splash,
 * push-notification (PN) and feed/article interstitials, plus sticky banners. Subclasses supply
 * gating, ad unit ids and request key-values, and getInstance returns the one shared instance.
 * There are two splash paths. Either startSplash shows a white stub with a 5 s timeout and
 * loadSplashInterstitial shows the ad as soon as it loads, or tryRequestSplash/requestSplashAd
 * loads the ad and reports back to an InterstitialHost activity. The PN path shows the stub,
 * starts its own 5 s timeout and then hands the pending URL to MainActivity. The feed and PN paths
 * share one static counter that spaces out feed interstitials.
 */
package com.garvonor.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.Application;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.CoolaDataAnalytics;
import com.garvonor.app.MainActivity;
import com.garvonor.app.SplashActivity;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.app.views.DfpFeedAdapter;
import com.garvonor.data.model.AdRequestParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public abstract class InterstitialAdManager
{

	private static InterstitialAdManager instance;

	/**
	 * The app's one ad manager; this build's ad setup is AdBundleBuilder.
	 */
	public static InterstitialAdManager getInstance() {
		if (instance == null) {
			instance = new AdBundleBuilder();
		}
		return instance;
	}
	
	protected static String debugStatus;
	protected PublisherInterstitialAd splashInterstitial;

	/**
	 * This flag is static, so one shown feed interstitial turns off feed gating for every instance
	 * while the process lives.
	 */
	protected static boolean feedInterstitialDisabled = false;
	
	protected PublisherInterstitialAd feedInterstitial;
	/**
	 * The counter is static and cycles 0, 1, 2. A feed interstitial is shown only at 0.
	 * showPnOrNotify also advances it, so a shown PN ad moves the feed cadence forward.
	 */
	protected static int feedAdCounter = 0;
	protected boolean feedFailed = false;
	public static String bannerStatus = "no status yet";
	
	/**
	 * Once set, this stops the splash path in loadSplashInterstitial from showing a late-loading
	 * ad and from handling a failure. It is set by a load, a failure, a timeout, or a gate refusal
	 * in tryRequestSplash, and cleared only by resetSplashShown.
	 */
	protected boolean splashShownRecently;

    protected PublisherInterstitialAd pnInterstitial;
	protected Runnable pnTimeoutTask;
	protected Handler pnHandler;

	protected Runnable splashTimeoutTask;
    protected Handler splashHandler;
	protected ViewStub splashStub;

	/**
	 * In the requestSplashAd path, the host sets splashReady when it can show the ad. If the ad
	 * loads before that, splashShowPending records that it is waiting to be shown.
	 */
	public boolean splashReady;
	public boolean splashShowPending;
	protected boolean splashClosed;

	protected String splashStatus = "no status yet";
	protected String pnStatus = "no status yet";
	protected String feedStatus = "no status yet";

	protected PublisherAdView bannerView;

	public void resetSplashClosed() {
		splashClosed = false;
	}
	
	public boolean isSplashClosed() {
		return splashClosed;
	}

	public PublisherInterstitialAd createSplashAd() {
		PublisherInterstitialAd splashAd = new PublisherInterstitialAd(Application.getAppContext());
		String adUnitId = buildSlotAdUnitId("SplashInterstitial");

		splashAd.setAdUnitId(adUnitId);
		return splashAd;
	}
	
	/**
	 * The ad is created and requested only while splashInterstitial is null. A second call after
	 * that does nothing, including after requestSplashAd has assigned the field. The load result
	 * shows or dismisses the splash through onSplashLoaded and onSplashFailed.
	 */
	public void loadSplashInterstitial(final Activity activity){
		final AppPreferences appSettings = AppPreferences.getInstance(activity);
		final Bundle bundle = buildRequestBundle(new AdRequestParams(
				"SplashInterstitial"
				, "Interstitial",
				 "",
				 "", 
				 "", 
				 "",
				 "",
				 null));
		if (splashInterstitial == null)
		{
			splashInterstitial = createSplashAd();
			splashInterstitial.setAdListener(new AdListener() {

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					reportAdEvent(bundle, splashInterstitial.getAdUnitId(), 1);
					onSplashLoaded("", appSettings, activity);
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					onSplashFailed(errorCodeName(errorCode), "", activity);
					reportAdEvent(bundle, splashInterstitial.getAdUnitId(), 0);
				}
			});
			
				PublisherAdRequest adRequest = buildAdRequest(bundle);
				splashInterstitial.loadAd(adRequest);
				splashStatus="request to load";
			
		}
	}

	protected void onSplashLoaded(String prefix, final AppPreferences appSettings, final Context context) {
		
		 // If the timeout has already fired, the ad is loaded but not shown. Otherwise it is
		 // shown, and the stub stays for one more second so the ad covers the screen before the
		 // stub and action bar change.
		 if (!splashShownRecently){
			showSplashAd(appSettings);
			new Handler().postDelayed(new Runnable()
			{
				public void run() {
					hideSplashStub();
					updateActionBar(0, context);
				}
			}, 1000);
		}
		splashShownRecently = true;
		splashStatus = AppUtils.getAdPrefix()+prefix+" Splash interstitial loaded Successfully " ;
	}
	
	public void showSplashAd(AppPreferences appSettings) {
		// The timeout is cancelled and the last-seen time is saved even when the ad is not loaded
		// and nothing was shown.
		if (splashInterstitial!=null&&splashInterstitial.isLoaded())
		{
			splashInterstitial.show();
		}
		if (splashHandler!=null) splashHandler.removeCallbacks(splashTimeoutTask);
		appSettings.setLastSeenInterstitialTime(System.currentTimeMillis());
	}
	
	public void startSplash(boolean hasCallback, Activity activity)
	{
		final Activity activity2 = activity;
		AppPreferences appSettings = AppPreferences.getInstance(activity);
			// Without a callback, a team must already exist. With a callback, the stub and timeout
			// start here. Without one, the activity is asked to register for the ad callback
			// instead, and any other activity raises ClassCastException. splashStub must have been
			// set through setSplashStub before a callback-driven start.
			if (shouldShowSplash(appSettings, activity) &&
				(hasCallback || Application.getTeamManager().hasTeam()))
			{
				if (hasCallback)
				{
					// show white splash stub
					splashStub.setVisibility(View.VISIBLE);

					// prepare the timeout behaviors
					splashTimeoutTask = new Runnable()
					{
						public void run()
						{
							updateActionBar(0, activity2);
							hideSplashStub();
							setSplashShownRecently(true);
							reportSplashTimeout();
						}
					};

					splashHandler = new Handler();
					// If no load or failure cancels it within 5000 ms, the timeout hides the stub
					// and marks the splash as shown. That makes a later load skip showing.
					splashHandler.postDelayed(splashTimeoutTask, 5000);
				}
				else
				{	
					if((activity2 instanceof InterstitialHost))
					{
						((SplashActivity) activity2).registerAdCallback();				
					}
					else
					{
						throw new ClassCastException(activity2.toString() + " must implemenet SplashInterstitialActivityInterface");
					}
				}
			}
	}
	public void setSplashTimeoutTask(Runnable splashTimeoutTask)
	{
		this.splashTimeoutTask = splashTimeoutTask;
	}

	public void setSplashHandler(Handler splashHandler)
	{
		this.splashHandler = splashHandler;
		// The task posted is whatever splashTimeoutTask holds now, so setSplashTimeoutTask must be
		// called before this.
		this.splashHandler.postDelayed(splashTimeoutTask, 5000);
	}

	protected void onSplashFailed(String errorCode, String prefix, Context context) {
		// Only the first outcome is handled: after a load, timeout or earlier failure, this only
		// cancels the timeout.
		if (!splashShownRecently){
			hideSplashStub();
			updateActionBar(0,context);
			splashShownRecently=true;
			splashStatus = AppUtils.getAdPrefix()+prefix+" Splash interstitial not loaded error code is: " + errorCode;
            AnalyticsTracker.getInstance().trackEventWithLabel("Monetization",prefix+
                            "Splash Interstitial error",
                    "Splash interstitial not loaded error code is: " + errorCode);
		}
			            if (splashHandler!=null) splashHandler.removeCallbacks(splashTimeoutTask);
	}
	
	public void setSplashShownRecently(boolean splashShownRecently) {
		this.splashShownRecently = splashShownRecently;
	}
	
	public void requestSplashAd(final Activity activity)
	{
		final Bundle bundle = buildRequestBundle(new AdRequestParams(
					"SplashInterstitial"
					, "Interstitial",
					"",
					"",
					"",
					"",
			        "",
					null));

		// A new ad object and listener are made on every call, replacing any earlier
		// splashInterstitial. Results go to the activity as an InterstitialHost: closeSplash on
		// close and failSplash on failure. This throws ClassCastException if the activity does not
		// implement it.
		splashInterstitial = createSplashAd();
		splashInterstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				reportAdEvent(bundle, splashInterstitial.getAdUnitId(), 1);
				onSplashLoadedDeferred("", AppPreferences.getInstance(activity));
			}

			@Override
			public void onAdClosed()
			{
				super.onAdClosed();
				splashClosed = true;
				notifySplashClosed(activity);
			}

			@Override
			public void onAdFailedToLoad(int errorCode)
			{
				super.onAdFailedToLoad(errorCode);
				reportAdEvent(bundle, splashInterstitial.getAdUnitId(), 0);
				onSplashFailedWithActivity(errorCodeName(errorCode), "", activity);
			}

		});

		PublisherAdRequest adRequest = buildAdRequest(bundle);
		splashInterstitial.loadAd(adRequest);
		splashStatus = "request to load";
	}
	
	protected void onSplashLoadedDeferred(String prefix, AppPreferences appSettings)
	{
		// If the host is not ready yet, only the pending flag is set. The host is then expected to
		// call showSplashAd once it sets splashReady.
		if (splashReady)
		{
			showSplashAd(appSettings);
		}
		else
		{
			splashShowPending = true;
		}

		splashStatus = AppUtils.getAdPrefix()+prefix+" Splash interstitial loaded Successfully " ;
	}

	protected void notifySplashClosed(final Activity activity)
	{
		if((activity instanceof InterstitialHost))
		{
			((InterstitialHost) activity).closeSplash();
		}
		else
		{
			throw new ClassCastException(activity.toString() + " must implemenet SplashInterstitialActivityInterface");
		}
	}

	protected void onSplashFailedWithActivity(String errorCode, String prefix, final Activity activity) {

			notifySplashFailed((Activity) activity);
			splashStatus = AppUtils.getAdPrefix()+prefix+" Splash interstitial not loaded error code is: " + errorCode;
            AnalyticsTracker.getInstance().trackEventWithLabel("Monetization",prefix+
                            "Splash Interstitial error",
                    "Splash interstitial not loaded error code is: " + errorCode);
            if (splashHandler!=null) splashHandler.removeCallbacks(splashTimeoutTask);
	}

	protected void notifySplashFailed(Activity activity)
	{
		if((activity instanceof InterstitialHost))
		{
			((InterstitialHost) activity).failSplash();
		}
		else
		{
			throw new ClassCastException(activity.toString() + " must implemenet SplashInterstitialActivityInterface");
		}
	}

	public interface InterstitialHost
	{
		public void closeSplash();
		public void failSplash();
	}

	public void tryRequestSplash(Activity activity)
	{
		AppPreferences appSettings = AppPreferences.getInstance(activity);

		// Any refusal, or an IllegalArgumentException while building or loading the request, marks
		// the splash as shown. Later splash logic then treats it as done.
		if (!shouldShowSplash(appSettings, activity) || !Application.getTeamManager().hasTeam())
		{
			splashShownRecently = true;
		}
		else
		{
			try
			{
				requestSplashAd(activity);
			}
			catch (IllegalArgumentException e)
			{
				splashShownRecently = true;
			}
		}

	}
	
	public void clearSplashListener(){
		
		if (splashInterstitial!=null)
		{
			// This swaps in an empty listener so a later load or failure no longer reaches this
			// manager or its activity.
			splashInterstitial.setAdListener(new AdListener() {});
		}
		
	}
	
	public void setDebugStatus(String debugStatus) {
		InterstitialAdManager.debugStatus = debugStatus;
	}
	
	public void reportSplashTimeout()
	{
                        AnalyticsTracker.getInstance().trackEventWithLabel("Monetization", "" +
                                        "Splash Interstitial error",
                                "Timeout");
	}

	protected boolean isSplashDue(AppPreferences appSettings)
	{
		// The stored counter is read before it advances, so the cycle runs 0 (due, then 1), 1 (not
		// due, then 2), 2 (not due, then 0). For example, three qualifying push opens in a row
		// give true, false, false.
		boolean isDue=appSettings.getPnOpenCounter() == 0;
		advanceFrequency(appSettings);
		return isDue;
	}

	public boolean tryShowPnInterstitial(Activity activity)
	{
		boolean showed;
		AppPreferences appSettings=AppPreferences.getInstance(activity);
		// shouldShowPn runs before the url check. The subclass's counter advance therefore happens
		// even for a push intent that turns out to have no "url" extra.
		if(shouldShowPn(appSettings) && hasUrlExtra(activity.getIntent()))
		{
			startPnInterstitial(activity);
			showed=true;
		}
		else
		{
			showed=false;
		}

		return showed;
	}

	protected void startPnInterstitial(Activity activity)
	{
		// The timeout is armed before the ad is created. beginPnFlow needs splashStub to be set,
		// and its timeout relies on loadPnInterstitial having assigned pnInterstitial by the time
		// it runs.
		beginPnFlow(activity);
		loadPnInterstitial(activity);
	}

	protected void beginPnFlow(final Activity activity) {
		updateActionBar(1,activity);
        // show white splash stub
        this.splashStub.setVisibility(View.VISIBLE);
			
		pnHandler = new Handler();
		pnTimeoutTask=(new Runnable() {
	
			public void run() {
				// Removing the listener keeps an ad that loads after the 5 s timeout from showing
				// over content that has already moved on. MainActivity is then told to handle the
				// pending URL.
				pnInterstitial.setAdListener(null);
	            hideSplashStub();
	            updateActionBar(0,activity);
                AnalyticsTracker.getInstance().trackEventWithLabel("Monetization",""+" PN Interstitial error",
                        "Timeout");
	            notifyMainActivity(activity);
			}
		});

		pnHandler.postDelayed(pnTimeoutTask, 5000);
	}

	protected void notifyMainActivity(Activity activity) {
		if (activity!=null && activity instanceof MainActivity)
		{
				((MainActivity)activity).handlePendingUrlIntent();
		}
		}

	protected boolean hasUrlExtra(Intent intent) {
		return AppUtils.isPushIntent(intent)&&intent.hasExtra("url");
	}

	protected void loadPnInterstitial(final Activity activity) {
		
		// initialize the ad, request it
		pnInterstitial = new PublisherInterstitialAd(activity);
        pnInterstitial.setAdUnitId(buildSlotAdUnitId("PNInterstitial"));
		Bundle bundle = buildRequestBundle(new AdRequestParams(
				"PNInterstitial"
				, "Interstitial",
				 "",
				 "", 
				 "", 
				 "",
				 "",
				 null));
        PublisherAdRequest adRequest = buildAdRequest(bundle);

		pnInterstitial.setAdListener(createPnListener(activity, bundle));
        pnInterstitial.loadAd(adRequest);
        pnStatus="request to load";
	}

	protected AdListener createPnListener(final Activity activity, final Bundle bundle) {
		return new AdListener() {

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                reportAdEvent(bundle, pnInterstitial.getAdUnitId(), 1);
                InterstitialAdManager.this.onPnLoaded("", activity);
            }

            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
                onPnClosed(activity);
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                reportAdEvent(bundle, pnInterstitial.getAdUnitId(), 0);
                onPnFailed(errorCodeName(errorCode), "", activity);
                // A failed load also counts as a close, so MainActivity still handles the pending
                // push URL when no ad appears.
                onPnClosed(activity);
            }

            protected void onPnClosed(Activity activity)
            {
                notifyMainActivity(activity);
            }

        };
	}

	protected void onPnLoaded(String prefix, final Activity activity) {
		// Cancelling the timeout first keeps it from firing while the ad is on screen and removing
		// the listener.
		cancelPnTimeout();


		onPnLoadedWithDelay(activity);
		pnStatus = AppUtils.getAdPrefix() + prefix + " PN interstitial loaded successfully";
	}

	public void cancelPnTimeout() {
		if(pnHandler!=null && pnTimeoutTask!=null)
		{
			pnHandler.removeCallbacks(pnTimeoutTask);
		}
	}

	protected void onPnLoadedWithDelay(final Activity activity) {
		showPnOrNotify(activity);

		// hide the stub after a second
		new Handler().postDelayed(new Runnable()
		{
			public void run() {
	            hideSplashStub();
	            updateActionBar(0,activity);
			}
		}, 1000);
	}

	protected void showPnOrNotify(Activity activity) {
		if (isPnLoaded())
		{
            pnInterstitial.show();
            // A shown PN ad advances the shared feed counter, so the next feed interstitial is
            // pushed later in its cycle.
            incrementFeedAdCounter();
		}
		else
		{
			// notify
			notifyMainActivity(activity);
			}
		}

	protected boolean isPnLoaded() {
		return pnInterstitial!=null && pnInterstitial.isLoaded();
	}

	// move to the next cell
	protected void advanceFrequency(AppPreferences appSettings)
	{
		// the logic here is simple, every third PN we get to show an interstitial
		int counter = appSettings.getPnOpenCounter();
		appSettings.setPnOpenCounter((counter + 1) % 3);
	}

	protected void onPnFailed(String errorCode, String prefix, Activity activity) {
		cancelPnTimeout();
        hideSplashStub();
        updateActionBar(0,activity);
        pnStatus = AppUtils.getAdPrefix() + prefix + " PN interstitial not loaded error code is: " + errorCode;

        AnalyticsTracker.getInstance().trackEventWithLabel("Monetization", prefix +
                        "PN Interstitial error",
                "PN interstitial not loaded error code is: " + errorCode);
	}

    public void clearPnListener(){
        if (pnInterstitial!=null)
        {
            pnInterstitial.setAdListener(null);
        }
    }
	
	public String getSplashStatus() {
		return splashStatus;
	}
	
	protected void loadArticleInterstitial(Context context) {
			// initialize the ad, request it
		 feedInterstitial = new PublisherInterstitialAd(context);
        String adUnitId = buildSlotAdUnitId("ArticleInterstitial");

		feedInterstitial.setAdUnitId(adUnitId);
		final Bundle bundle = buildRequestBundle(new AdRequestParams(
				"ArticleInterstitial"
				, "Interstitial",
				 "",
				 "", 
				 "", 
				 "",
				 "",
				 null));
        PublisherAdRequest adRequest = buildAdRequest(bundle);

		feedInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                reportAdEvent(bundle, feedInterstitial.getAdUnitId(), 1);
                feedStatus=AppUtils.getAdPrefix()+" Feed interstitial loaded successfully";
            }

            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                super.onAdFailedToLoad(errorCode);
                reportAdEvent(bundle, feedInterstitial.getAdUnitId(), 0);
                feedFailed = true;
				feedStatus=AppUtils.getAdPrefix()+" Feed interstitial not loaded error code is: " + errorCodeName(errorCode);
                AnalyticsTracker.getInstance()
                        .trackEventWithLabel("Monetization", "Feed Interstitial error",
                                "Feed interstitial not loaded error code is: "
                                        + InterstitialAdManager.this.errorCodeName(errorCode));

			}

		});

        feedInterstitial.loadAd(adRequest);
		feedStatus="request to load";
	}
	
	public void showFeedInterstitial(Context context)
	{
		if(feedInterstitial == null){
			loadArticleInterstitial(context);
		}
		// This is called once per qualifying feed event. A loaded ad is shown only when the
		// counter is at 0, and then the counter moves to 1. If the ad is not loaded yet and the
		// counter is at 0, the method returns early so the counter stays at 0 and the next call
		// tries again. Otherwise the counter advances (mod 3). For example, with an ad ready,
		// calls at counts 0, 1, 2 show, skip, skip.
		if (feedInterstitial.isLoaded() && getFeedAdCounter() == 0 ){
			feedInterstitial.show();
			setFeedInterstitialDisabled(true);

			// Setting feedFailed after a show makes the next not-loaded call request a fresh ad,
			// because a shown interstitial does not load again by itself.
			feedFailed = true;
		}else {
			if(!feedInterstitial.isLoaded()) {
				if (feedFailed) {
					loadArticleInterstitial(context);
					feedFailed = false;
				}
				if (getFeedAdCounter() == 0) {
					return;
				}
			}
		}
			incrementFeedAdCounter();
		
	}
	
	public boolean shouldShowFeedAd(boolean isForward, int pos, AppPreferences appSettings)
	{
		// The feed ad is offered only when moving backward (isForward false) to position 0, and
		// only if shouldShowFeed allows it.
		return shouldShowFeed(appSettings) && !isForward && pos == 0;
	}
	
	public int getFeedAdCounter() {
		return feedAdCounter;
	}
	
	public void incrementFeedAdCounter() {
		feedAdCounter = (feedAdCounter + 1) % 3;
	}
	
	public void resetFeedAdCounter() {
		feedAdCounter = 0;
	}

	public void setFeedInterstitialDisabled(boolean disabled) {
		feedInterstitialDisabled = disabled;
	}
	
	public void pauseBanner() {
		if (bannerView != null)
		{
			bannerView.pause();
		}
	}
	
   public void resumeBanner() {
	   if (bannerView != null)
		{
		   bannerView.resume();
		}
	}
   
	public void destroyBanner() {
		if (bannerView != null)
		{
			bannerView.destroy();
		}
	}
	
	public PublisherAdRequest buildAdRequest(Bundle bundle)
	{

		// The bundle is attached as AdMob network extras, so every key-value set in
		// buildRequestBundle travels with the request as targeting.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
		.addNetworkExtras(new AdMobExtras(bundle))
		.build();
		return adRequest;
	}
	
	public void setSplashStub(ViewStub splashStub)
	{
		this.splashStub = splashStub;
	}

	public void resetSplashShown()
	{
		this.splashShownRecently = false;
	}
	
	/**
	 * state 0 calls show(), state 1 calls hide(), and any other state does nothing. A null context, or
	 * one that is not an AppCompatActivity, is ignored.
	 */
	private void updateActionBar(int state, Context context)
	{
        if(context!=null)
        {
            if(context instanceof android.support.v7.app.AppCompatActivity)
            {
                android.support.v7.app.ActionBar aBar = ((android.support.v7.app.AppCompatActivity)context).getSupportActionBar();
                if (aBar!=null)
                {
                    if(state==0)
                    {
                        aBar.show();
                    }
                    else if(state==1)
                    {
                        aBar.hide();
                    }
                }
            }
        }

	}
	
	protected void hideSplashStub(){
        if(splashStub!=null)
        {
            splashStub.setVisibility(View.GONE);
        }
	}
	
	public String errorCodeName(int i) {

		String stringMatchCase;

		// The four known load error constants map to their names. Any other code maps to "not
		// valid error code " followed by the number, so the status text stays readable.
		switch (i) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			stringMatchCase = "ERROR_CODE_INTERNAL_ERROR";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			stringMatchCase = "ERROR_CODE_INVALID_REQUEST";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			stringMatchCase = "ERROR_CODE_NETWORK_ERROR";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			stringMatchCase = "ERROR_CODE_NO_FILL";
			break;
		default:
			stringMatchCase = "not valid error code " + i;
			break;
		}

		return stringMatchCase;
	}

	public void showStatusDialog(final AppPreferences appSettings, Activity activity){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("DFP status");
		StringBuilder sb = new StringBuilder();
		sb.append("user country = ").append(GeoUtils.getUserCountry(appSettings)).append("\n");
		sb.append(debugStatus);
		sb.append("\nSPLASH INTERSTITIAL:\n");
		sb.append("init params = ").append(appSettings.isShowSplashInterstitial()).append("\n");
		sb.append("Should show after 20 minutes = ").append(!splashShownRecently).append("\n");
		sb.append("current tiers = ").append(appSettings.getSplashInterstitialTiers().toString()).append("\n");
		sb.append("should show by tier = ").append(GeoUtils.isCountryInTiers(appSettings, appSettings.getSplashInterstitialTiers())).append("\n");
		sb.append("load status = ").append(splashStatus).append("\n");
		sb.append("\nPN INTERSTITIAL:\n");
		sb.append("init params = ").append(appSettings.isShowPnInterstitial()).append("\n");
		// Reads the stored PN counter without advancing it.
		sb.append("will show for light users = ").append(appSettings.getPnOpenCounter() == 0).append("\n");
		sb.append("current tiers = ").append(appSettings.getPnInterstitialTiers().toString()).append("\n");
		sb.append("should show by tier = ").append(GeoUtils.isCountryInTiers(appSettings, appSettings.getPnInterstitialTiers())).append("\n");
		sb.append("load status = ").append(pnStatus).append("\n");
		sb.append("\nFEED INTERSTITIAL:\n");
		sb.append("init params = ").append(appSettings.isShowFeedInterstitial()).append("\n");
		sb.append("ad counter value = ").append(getFeedAdCounter()).append("\n");
		sb.append("current tiers = ").append(appSettings.getFeedInterstitialTiers().toString()).append("\n");
		sb.append("should show by tier = ").append(GeoUtils.isCountryInTiers(appSettings, appSettings.getFeedInterstitialTiers())).append("\n");
		sb.append("load status = ").append(feedStatus).append("\n");
		sb.append("\nFEED BOTTOM BANNER\n");
		sb.append("init params = ").append(appSettings.isShowFeedStickyBannerPage()).append("\n");
		sb.append("current tiers = ").append(appSettings.getFeedStickyBannerTiers().toString()).append("\n");
		sb.append("should show by tier = ").append(GeoUtils.isCountryInTiers(appSettings, appSettings.getFeedStickyBannerTiers())).append("\n");
		sb.append("load status = ").append(bannerStatus).append("\n");
		sb.append("\nGENERAL:\n");
		// These lines call the same gating methods the ad flows use. Any state a subclass changes
		// inside them, such as the PN counter, is changed by opening this dialog too.
		sb.append("Should show splash interstitial = ").append(shouldShowSplash(appSettings,activity)).append("\n");
		sb.append("Should show feed interstitial = ").append(shouldShowFeed(appSettings)).append("\n");
		sb.append("Should show pn interstitial = ").append(shouldShowPn(appSettings)).append("\n");
		sb.append("Should show sticky bottom banner in feed = ").append(shouldShowBanner(appSettings)).append("\n");
		sb.append("First tiers countries = ").append(appSettings.getFirstTier().toString()).append("\n");
		sb.append("Second tiers countries = ").append(appSettings.getSecondTier().toString()).append("\n");

		builder.setMessage(sb)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert=builder.create();
		alert.show();
	}

	public void loadStickyBanner(FrameLayout bannerHolder,AdSize adSize, Context context, String indexUrl, Bundle feedBundleData, PublisherAdRequest adRequest, DfpFeedAdapter.DfpAdListener dfpAdListener,boolean isInFeed) {
       createStickyBanner(bannerHolder,new AdSize[] {adSize,null},context,indexUrl,feedBundleData,adRequest,dfpAdListener,isInFeed,null);
    }

	public abstract Bundle buildRequestBundle(AdRequestParams adRequestParams);

	public abstract AdSize resolveAdSize(AdSize adSize);

	public abstract void reportAdEvent(Bundle bundle, String adUnitId, int status);

	public abstract boolean shouldShowSplash(AppPreferences appSettings, Activity activity);

    public abstract boolean shouldShowFeed(AppPreferences appSettings);
	
	protected abstract String buildSlotAdUnitId(String adUnit);

    protected abstract boolean shouldShowPn(AppPreferences appSettings);

	protected abstract boolean isFeedReportingEnabled();



    public abstract boolean shouldShowBanner(AppPreferences appSettings);


	public abstract String buildAdUnitId(String indexUrl, String affix);

	public PublisherAdView createStickyBanner(final FrameLayout bannerHolder, AdSize[] adSize, final Context context, final String indexUrl, final Bundle feedBundleData, final PublisherAdRequest adRequest, final DfpFeedAdapter.DfpAdListener dfpAdListener, final boolean isInFeed, final View closeButton) {
		final PublisherAdView adView = new PublisherAdView(context);
		// The holder is made visible and the view added before the load, so a failed load has to
		// hide the holder again. The ad unit id comes from buildAdUnitId with indexUrl as the tag
		// and the bundle's "FeedsId", defaulting to "".
		applyAdSizes(adSize, adView);
		String adUnitId = buildAdUnitId(indexUrl, feedBundleData.getString("FeedsId",""));
		adView.setAdUnitId(adUnitId);
		bannerHolder.setVisibility(View.VISIBLE);
		bannerHolder.addView(adView);
		
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				reportEvent(1);
				adView.setVisibility(View.VISIBLE);
				if (dfpAdListener!=null) {
					dfpAdListener.onAdViewReady(isBannerSize(), adView);
				}
				else
				{
					if(isInFeed) {
						bannerStatus = "Feed Bottom Sticky loaded Successfully" ;
					}
				}
			}

            protected boolean isBannerSize() {
                AdSize adSize = adView.getAdSize();
                // Any size other than MEDIUM_RECTANGLE is reported to the listener as a banner.
                return !adSize.equals(AdSize.MEDIUM_RECTANGLE);
            }



            @Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				reportEvent(0);
				// On failure the holder and optional close button are hidden. The error goes
				// either to the caller's listener or, for in-feed banners without one, to
				// bannerStatus and analytics.
				bannerHolder.setVisibility(View.GONE);
				if(closeButton!=null) {
					closeButton.setVisibility(View.GONE);
				}
				if (dfpAdListener!=null) {
					dfpAdListener.onAdEvent(errorCode,indexUrl);
				}else{
					if(isInFeed) {
						bannerStatus = AppUtils.getAdPrefix()+" Feed Bottom Sticky not loaded error code is: " + errorCode;
						AnalyticsTracker.getInstance().trackEventWithLabel("Monetization","Feed Bottom Sticky error",
						"Feed interstitial not loaded error code is: " + InterstitialAdManager.getInstance().errorCodeName(errorCode));
						super.onAdFailedToLoad(errorCode);
					}
				}
			}

			public void reportEvent(int status) {

				// Load results are sent to analytics only when the subclass turns feed reporting
				// on. The fields are read from the feed bundle rather than the request bundle.
				if(isFeedReportingEnabled()) {
					String adUnitId = adView.getAdUnitId();
					CoolaDataAnalytics.trackAdMonetization(adUnitId, indexUrl, feedBundleData.getString("Channel")
							, feedBundleData.getString("PageType"), feedBundleData.getString("FeedName")
							, feedBundleData.getString("ArticleTemplate"), feedBundleData.getString("postID"), status);
				}
			}
		});
		
		adView.loadAd(adRequest);
		return adView;
	}

	public void applyAdSizes(AdSize[] adSize, PublisherAdView adView) {
		// The array needs at least two elements. A null second element means a single size, as
		// loadStickyBanner passes it. For example, {MEDIUM_RECTANGLE, null} sets only that size.
		if(adSize[1]==null) {
			adView.setAdSizes(adSize[0]);
		}else
			{
			adView.setAdSizes(adSize[0],adSize[1]);
		}
	}

	public abstract void onHostCreated();
}
