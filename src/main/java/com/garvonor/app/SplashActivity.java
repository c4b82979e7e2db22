/*
 * Runs the launch screen: it starts ads, analytics and location, then loads league data and init
 * parameters before moving on to `MainActivity` or `ChooseTeamActivity`. Three flags gate the
 * move: `resumed`, `leaguesLoaded` and `tasksDone`. `continueIfReady` is called from many places:
 * a delayed handler, the league loader, `onTasksFinished`, ad failure or timeout, and `onResume`
 * after an ad closed. It proceeds only when all three flags are true. In QA builds, loading is
 * held back until a development level has been chosen in a dialog.
 */
package com.garvonor.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;
import com.garvonor.tasks.DataLoadTask;
import com.garvonor.app.monetization.SplashImage;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.BundleKeys;
import com.garvonor.app.common.GeoUtils;
import com.garvonor.app.util.AdConfig;
import com.garvonor.data.ApiException;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.InterstitialAdManager;
import com.garvonor.data.NuggAdManager;
import com.quantum.ftb90.R;

import java.util.Locale;

public class SplashActivity extends android.support.v7.app.AppCompatActivity implements InterstitialAdManager.InterstitialHost, AppUtils.InitParamsListener {

    /**
     * Set just before `finish()` in `openMainActivity`, so `onStop` skips `AppUtils.release()`
     * when the app is moving on to the main screen.
     */
    private boolean mainStarted;
    private boolean resumed;
    private boolean initDone;
    private boolean leaguesLoaded;
    private boolean tasksDone;
    /**
     * Set when a non-forced league load fails; the next `onResume` clears it and retries the load.
     */
    private boolean cacheMissed;
    /**
     * Set by `closeSplash`, `failSplash` or the ad timeout; once true, `needsAdBeforeMain` lets
     * `MainActivity` open without showing the interstitial.
     */
    private boolean adClosed;
    private boolean hasAd;
    /**
     * Ends up true: `resetFlags` sets it false and `initSession`, which runs later, sets it true.
     * The value is forwarded to `MainActivity`.
     */
    private boolean fromSplash;
    private InterstitialAdManager splashAds;

    private GarvonorClient dataManager;
    private AppPreferences settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setup();
        setContentView(R.layout.activity_splash);
        TypefaceManager.getInstance(this).applyToActivity(this);
        settings = AppPreferences.getInstance(this);
        
        AdConfig.getInstance().fetchConfig(this);
        AdConfig.getInstance().applyDeepLink(getIntent());
        NuggAdManager.ensureInitialized();
        
        loadAdImage();
        lockOrientationIfNeeded();
        // `readIntentFlags` must run before `resetFlags`, because only `readIntentFlags` sets
        // `tasksDone` and `leaguesLoaded`; `resetFlags` marks the screen resumed before `onResume`
        // has run.
        readIntentFlags();
        resetFlags();
        dataManager = Application.getTeamManager();

        com.appsflyer.AppsFlyerLib.sendTracking(getApplicationContext());
        initTracking();

        initSplashAds();
        initSession();
        // Runs last because it may start loading right away, and loading needs `dataManager`,
        // `splashAds` and the intent flags to be set.
        setupDevLevel();
        showProLogo();
    }

    private void showProLogo() {
        String appName = Application.getAppContext().getResources().getString(R.string.init_params_app_name);
        boolean shouldShowLogo = appName.equalsIgnoreCase("german-official");
        if (shouldShowLogo) {
            findViewById(R.id.pro7_image).setVisibility(View.VISIBLE);
        }
    }

    private void initTracking() {
        GeoUtils.initLocation(this);
    }

    private void loadAdImage() {
        if (SplashImage.isEnabled()) {
            hasAd = true;
            SplashImage.load((ImageView) findViewById(R.id.ad_image), this);
        }
    }

    private void initSplashAds() {
        splashAds = InterstitialAdManager.getInstance();
        splashAds.tryRequestSplash(this);
        splashAds.startSplash(false, this);
        splashAds.onHostCreated();
    }

    private void initSession() {
        CoolaDataAnalytics.trackOpenApp(null);
        AnalyticsTracker.getInstance().trackOpenApp();

        fromSplash = true;
    }

    private void resetFlags() {
        initDone = true;
        fromSplash = false;
        resumed = true;
    }

    private void readIntentFlags() {
        boolean shouldRefreshLeagues = getIntent().getBooleanExtra("SHOULD_REFRESH_LEAGUES", false);
        boolean shouldntWaitForTasks = getIntent().getBooleanExtra("SHOULDNT_WAIT_FOR_TASKS", false);
        // Both extras true gives tasks done but leagues pending. `SHOULDNT_WAIT_FOR_TASKS` alone
        // gives both done. Any other combination, including `SHOULD_REFRESH_LEAGUES` alone, leaves
        // both pending.
        if (shouldRefreshLeagues && shouldntWaitForTasks) {
            tasksDone = true;
            leaguesLoaded = false;
        } else if (shouldntWaitForTasks) {
            tasksDone = true;
            leaguesLoaded = true;
        } else {
            tasksDone = false;
            leaguesLoaded = false;
        }
    }

    private void lockOrientationIfNeeded() {
    	if (settings.isFromTablet()) {
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    	}
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance().startSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        comScore.onEnterForeground();
        resumed = true;
        loadLeaguesIfNeeded();
        continueIfAdClosed();
        Crashlytics.log("SplashActivity onResume()");
    }

    private void loadLeaguesIfNeeded() {
        if (cacheMissed) {
            cacheMissed = false;
            new LeaguesLoader(false).execute();
        }
    }

    private void continueIfAdClosed() {
        if (adClosed) {
            continueIfReady();
        }
    }

    private void setupDevLevel() {
        String devLevel = getResources().getString(R.string.dev_level);
        // In a "qa" build the chosen level is stored, so the dialog appears only until one is
        // picked. After that the stored level is applied and the team manager is initialised
        // before loading starts.
        if (devLevel.equals("qa")) {
            if (settings.getQaDevLevel() == null) {
                showDevLevelDialog();
            } else {
                Application.setDevLevel(settings.getQaDevLevel());
                Application.getTeamManager().init(this);
                startLoading();
            }
        } else {
            startLoading();
        }
    }

    private void showDevLevelDialog() {
        final String[] devLevels = getResources().getStringArray(R.array.dev_level_options);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Choose Development Level").setItems(devLevels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                applyDevLevel(devLevels, i);
                startLoading();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void applyDevLevel(String[] devLevels, int i) {
        Application.setDevLevel(devLevels[i]);
        settings.setQaDevLevel(devLevels[i]);
        settings.saveAll();
        Application.getTeamManager().init(this);
    }

    private void startLoading() {
        refreshLeagues();
        processIntent();

        // A splash ad guarantees at least 2000 ms on screen. Otherwise the check is still posted,
        // with zero delay, so it runs after the current work on this thread.
        long minimalDisplayTime = shouldShowAd() ? 2000 : 0;
        scheduleContinue(minimalDisplayTime);
    }

    private void scheduleContinue(long minimalDisplayTime) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                continueIfReady();
            }
        }, minimalDisplayTime);
    }

    private boolean shouldShowAd() {
        return hasAd && ! hasDeepLink() && splashAds.shouldShowSplash(settings, this);
    }

    private void processIntent() {
        // A deep-link intent skips `initParams` and counts as tasks done. Otherwise `tasksDone`
        // keeps its intent-derived value until `onTasksFinished` is called.
        if (hasDeepLink()) {
            tasksDone = true;
        } else {
            AppUtils.initParams(dataManager, settings, getResources().getString(R.string.init_params_app_name), this);
        }
    }

    private boolean hasDeepLink() {
        // Counts as a deep link only when the intent is a push intent carrying a "url" or
        // "match_id" extra.
        return AppUtils.isPushIntent(getIntent()) && (getIntent().hasExtra("url") || getIntent().hasExtra("match_id"));
    }

    private void refreshLeagues() {
        // There are three outcomes. A required refresh loads without `forceRefresh`, so failure
        // shows error 109 and is retried on resume. A stale cache with no deep link loads with
        // `forceRefresh`, so failure falls back to the cached leagues and cups. Otherwise the
        // cached data is used as is.
        if (shouldRefreshLeagues()) {
            Crashlytics.log("SplashActivity: Calling refreshLeagueAndCupsForSplashScreen() cache allowed");
            new LeaguesLoader(false).execute();
        } else if (! hasDeepLink() && isCacheStale()) {
            Crashlytics.log("SplashActivity: Calling refreshLeagueAndCupsForSplashScreen() cache disallowed");
            new LeaguesLoader(true).execute();
        } else {
            leaguesLoaded = true;
        }
    }

    private boolean shouldRefreshLeagues() {
        String apiVersion = getResources().getString(R.string.api_version);
        // A null stored API version never forces a refresh; only a stored version that differs
        // from the `api_version` resource does.
        return (! Application.getTeamManager().hasTeam())
                || getIntent().getBooleanExtra("SHOULD_REFRESH_LEAGUES", false)
                || (settings.getLatestApiVersion() != null && ! settings.getLatestApiVersion().equals(apiVersion));
    }

    private boolean isCacheStale() {
        String appVersion = Application.getTeamManager().getAppVersionName();
        // 86400000 ms is 24 hours since the last successful load, which `onLoadSuccess` records. A
        // load 25 hours ago counts as stale; one 23 hours ago does not, unless the stored update
        // version differs from the app version.
        return (System.currentTimeMillis() - settings.getLastLaunchTime() > 86400000L)
                || (settings.getLatestUpdateVersion() != null && ! settings.getLatestUpdateVersion().equals(appVersion));
    }

    /**
     * A call back run when one of the tasks of the splash screen finishes its work.<br/>
     * If all tasks finished the method continues to {@link MainActivity MainActivity}
     * or to {@link ChooseTeamActivity ChooseTeamActivity} when no team is chosen yet.
     */
    public void continueIfReady() {
        Crashlytics.log("SplashActivity: checkThatTasksAreFinishedAndContinueToNextActivity");
        // If any flag is false this returns silently; a later callback that sets the missing flag
        // calls it again.
        if (resumed && leaguesLoaded && tasksDone) {
            if(dataManager.hasTeam()) {
                continueToMain();
            } else {
                openTeamChooser();
            }
        }
    }

    private void openTeamChooser() {
        startActivity(new Intent(this, ChooseTeamActivity.class));
        finish();
    }

    private void continueToMain() {
        // When the interstitial still has to be shown, a pending ad is shown now; otherwise
        // `splashReady` is set on the ad manager. After the ad closes, `adClosed` makes this
        // branch open `MainActivity` on the next check.
        if(needsAdBeforeMain()) {
            openMainActivity();
        } else {
            if (splashAds.splashShowPending) {
                splashAds.showSplashAd(settings);
            } else {
                splashAds.splashReady = true;
            }
        }
    }

    // true when MainActivity should be opened without showing the splash interstitial
    private boolean needsAdBeforeMain() {
        // Any one condition skips the ad: the manager says no splash, the ad already closed or
        // failed, a deep link, or the manager reports the splash closed.
        return ! splashAds.shouldShowSplash(settings, this)
                || adClosed
                || ! initDone
                || hasDeepLink()
                || splashAds.isSplashClosed();
    }


    private void openMainActivity() {
        splashAds.clearSplashListener();
        Intent intent = new Intent(this, MainActivity.class);
        // Extras and the data URI are copied across so push and deep-link details reach
        // `MainActivity`.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (getIntent().getDataString() != null) {
            intent.setData(Uri.parse(getIntent().getDataString()));
        }
        intent.putExtra(BundleKeys.FROM_SPLASH, fromSplash);
        startActivity(intent);
        mainStarted = true;
        finish();
    }

    @Override
    protected void onPause() {
        // Cleared before `super.onPause()` so callbacks arriving while paused cannot start the
        // next activity.
        resumed = false;
        super.onPause();
        comScore.onExitForeground();
    }

    @Override
    protected void onStop() {
        GeoUtils.stopLocation(this);
        
        if (!mainStarted) {
            AppUtils.release();
        }
        InterstitialAdManager.getInstance().setDebugStatus("\nSPLASH INTERSTITIAL:\nload status = " + splashAds.getSplashStatus() + "\n");
        AnalyticsTracker.getInstance().endSession();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reset after `super.onDestroy()`, so the next splash launch can show the ad again.
        splashAds.resetSplashShown();
    }

    @Override
    public void closeSplash() {
        // Only the flag is set here; continuing happens in the following `onResume` through
        // `continueIfAdClosed`.
        adClosed = true;
    }

    @Override
    public void failSplash() {
        // A failed ad continues at once, because no ad screen covered this activity.
        adClosed = true;
        continueIfReady();
    }

    public void registerAdCallback() {
        // A timeout is treated like a closed ad: the runnable continues, clears the manager's
        // ready flag so a late ad is not shown, and reports the timeout. The handler uses the main
        // looper, so the runnable runs on the UI thread.
        splashAds.setSplashTimeoutTask(new Runnable() {
            @Override
            public void run() {
                adClosed = true;
                continueIfReady();
                splashAds.splashReady = false;
                splashAds.reportSplashTimeout();
            }
        });
        splashAds.setSplashHandler(new Handler(Looper.getMainLooper()));
    }

    public void onTasksFinished() {
        tasksDone = true;
        continueIfReady();
    }

    private class LeaguesLoader extends DataLoadTask {
        /**
         * `true` means the load is a refresh of existing data, so a failure can fall back to the
         * cache; `false` means the data is required.
         */
        private boolean forceRefresh;

		public LeaguesLoader(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
        }

        protected void handleResult(Boolean result) {
            if (result) {
            	onLoadSuccess();
            } else {
                if (forceRefresh) {
                	verifyCachedData();
                } else {
                    cacheMissed = true;
                	showError("109");
                }
            }
            // The result is passed on to the base class after this activity's state is updated.
            super.onPostExecute(result);
        }

		private void verifyCachedData() {
			try {
				// The fallback succeeds only when both leagues and cups are present. Missing data
				// shows 107; an `ApiException` while reading shows 108.
				if(dataManager.getLeagues() != null && dataManager.getCups() != null) {
					leaguesLoaded = true;
					continueIfReady();
				} else {
					showError("107");
				}
			} catch (ApiException e) {
				showError("108");
			}
		}

		private void onLoadSuccess() {
			// The timestamp is written only on success, so a failed load leaves the cache stale
			// for the next launch.
			settings.setLastLaunchTime(System.currentTimeMillis());
			settings.saveAll();

			// ID indexes are rebuilt before `leaguesLoaded` is set, so the next screen sees
			// indexed data.
			dataManager.buildIdIndexes();
			leaguesLoaded = true;
			Application.getTeamManager().refreshSelectedTeam();
			continueIfReady();
		}
        
        @Override
        protected void onPostExecute(Object data) {
        	handleResult((Boolean)data);
        };
        
		private void showError(String number) {
			String msgFormat = getResources().getString(R.string.cant_connect_to_server);
			// The numeric code is inserted into the `cant_connect_to_server` format string;
			// `Locale.US` keeps the formatting the same on every device locale.
			String message = String.format(Locale.US, msgFormat, new Object[]{number});
			Toast.makeText(SplashActivity.this, message, Toast.LENGTH_LONG).show();
		}

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // `super` receives the result only when `GeoUtils.handlePermissionResult` returns true.
        boolean privacyHandled = GeoUtils.handlePermissionResult(this, requestCode, permissions, grantResults);
        if (privacyHandled) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
