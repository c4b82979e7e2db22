/*
 * Lets the user sign in with Facebook for the team held by Application.getTeamManager(), or skip
 * sign-in and continue as a guest. A successful login arrives in onLoginSuccess. If the account's
 * team differs from the current one, a dialog decides which team LoadAccountTask selects in the
 * background, and the task then opens MainActivity or shows an error toast. Login results come
 * back through onActivityResult into the same CallbackManager that onCreate gives to
 * FacebookLoginHelper. The helper is enabled only between onResume and onPause. Back navigation
 * goes to ChooseTeamActivity unless the screen was opened from the main activity.
 */
package com.garvonor.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.garvonor.app.common.AppUtils;
import com.garvonor.app.common.FacebookLoginHelper;
import com.garvonor.app.common.ImageLoader;
import com.garvonor.data.GarvonorClient;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

import java.util.Locale;

@TargetApi(11)
public class ConnectActivity extends Activity implements FacebookLoginHelper.LoginListener {

	private FacebookLoginHelper loginHelper;
	private AppPreferences settings;
	private CallbackManager callbackManager;
	/**
	 * Set once a login succeeds; openMainActivity reads it to decide whether to report a login
	 * status change.
	 */
	private boolean accountSelected;
	/**
	 * Copied from the from_main_activity extra and used only to give the back button a close icon.
	 */
	private boolean fromMainActivity;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before the login button is bound, so the same manager goes to the helper here
		// and receives results in onActivityResult.
		callbackManager = CallbackManager.Factory.create();

		setContentView(R.layout.activity_connect);

		LoginButton fbButton = (LoginButton) findViewById(R.id.fb_button_connect);
		loginHelper = new FacebookLoginHelper(this);
		loginHelper.bindLoginButton(this, fbButton, Application.getTeamManager().getTeam(), findViewById(R.id.loading_center), true, callbackManager);

		TypefaceManager.getInstance(this).applyToActivity(this);
        AnalyticsTracker.init(this);

		settings = AppPreferences.getInstance(this);

        AnalyticsTracker.getInstance().registerListener(AudienceMeasurementTracker.TrackingPlacement.SIDE_SCREEN);

		// On tablets rotation is left to the user, and the decor background is picked for the
		// starting orientation.
		if (settings.isFromTablet()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			applyBackground(getResources().getConfiguration().orientation);
		}

		final GarvonorClient client = Application.getTeamManager();
		final ImageView teamLogo = (ImageView) findViewById(R.id.image_team);
        final Team team = client.getTeam();

        // A NullPointerException from the logo load is caught so the screen still opens, and the
        // team name is logged instead.
        try {
            com.garvonor.app.common.ImageLoader
                    .getInstance(this)
                    .loadImage(team.getLogoUrl(), teamLogo, getAssets());
        } catch (NullPointerException e) {
            AppUtils.logMissingLogo(team.getName());
        }
		final TextView teamName = (TextView) findViewById(R.id.team_name);
		teamName.setText(team.getName());

		Button connectBack = (Button) findViewById(R.id.back);

		fromMainActivity = getIntent().getBooleanExtra("from_main_activity", false);
		if (fromMainActivity) {
			// setBackground only exists from API 16, so older versions fall back to the deprecated
			// setBackgroundDrawable.
			if (Build.VERSION.SDK_INT < 16) {
				connectBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.close_selector));
			} else {
				connectBack.setBackground(getResources().getDrawable(R.drawable.close_selector));
			}
		}
		connectBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same rule as onBackPressed: unless this screen came from the main activity,
				// return to team choice marked as opened from main. In both cases this activity
				// finishes.
				if (!getIntent().getBooleanExtra("from_main_activity", false)) {
					final Intent intent = new Intent(ConnectActivity.this, ChooseTeamActivity.class);
					intent.putExtra("from_main_activity", true);

					startActivity(intent);
				}

				finish();
			}
		});

		final TextView continueUsGuest = (TextView) findViewById(R.id.continue_us_guest);
		continueUsGuest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guest path to the main screen without a login, so the status-change flag is
				// added only if a login already succeeded here.
				openMainActivity();
				AnalyticsTracker.getInstance().trackEventWithLabel("Login", "User continue as guest with team", client.getTeam().getName());
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();

		AnalyticsTracker.getInstance().trackScreen("Login");
		AnalyticsTracker.getInstance().startSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		comScore.onEnterForeground();
        AppUtils.onActivityResumed();

		// The login button acts only while the activity is in the foreground; onPause disables it
		// again.
		loginHelper.setEnabled(true);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Runs for every configuration change delivered here, tablet or not, and picks the
		// portrait or landscape background.
		applyBackground(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void applyBackground(final int orientation) {
		final ViewGroup root = (ViewGroup) getWindow().getDecorView();

		final Drawable background;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			background = getResources().getDrawable(R.drawable.selectteam_bg_tablet_port);
		} else {
			background = getResources().getDrawable(R.drawable.selectteam_bg_tablet_land);
		}

		// Older API levels take the deprecated setBackgroundDrawable; newer ones use
		// setBackground.
		if (Build.VERSION.SDK_INT < 17) {
			root.setBackgroundDrawable(background);
		} else {
			root.setBackground(background);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		loginHelper.setEnabled(false);
		comScore.onExitForeground();
	}

	@Override
	protected void onStop() {
		super.onStop();

		QuantcastTracker.stopQuantcast();
		AnalyticsTracker.getInstance().endSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Forwards results to the CallbackManager handed to the login helper, which is how the
		// login flow's result gets back to it.
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		if (!getIntent().getBooleanExtra("from_main_activity", false)) {
			final Intent intent = new Intent(this, ChooseTeamActivity.class);
			intent.putExtra("from_main_activity", true);

			startActivity(intent);
		}

		finish();
	}

    @Override
    public void onLoginSuccess(final Account account) {

        // Set before the team check, so openMainActivity adds the status-change flag whichever
        // team is kept in the end.
        accountSelected = true;
        AnalyticsTracker.getInstance().trackEventWithLabel("Login", "success by team", account.getTeam().getName());

        String newTeamId = account.getTeam().getId();
        String newTeamName = account.getTeam().getName();
        final GarvonorClient client = Application.getTeamManager();
        String oldTeamId = client.getTeam().getId();
        String oldTeamName = client.getTeam().getName();
        // Only a different team needs confirming; the same team goes straight to LoadAccountTask.
        // The dialog is cancelable, and dismissing it starts no task and leaves the user here.
        if (!newTeamId.equals(oldTeamId))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String cancelText = getString(R.string.no);
            String okText = getString(R.string.yes);
            builder.setMessage(getResources().getString(R.string.confirm_switch_teams, newTeamName, oldTeamName)).setCancelable(true).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
        public void onClick(DialogInterface dialog, int which) {
                        // The "no" button selects the account's team and opens the main screen at
                        // once, without waiting for the task's result.
                        new LoadAccountTask().execute(account.getTeam());
                        openMainActivity();
                    }
            }).setPositiveButton(okText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The "yes" button reselects the current team; MainActivity opens only
                            // when that load succeeds.
                            new LoadAccountTask().execute(client.getTeam());
                        }
                    }).show();
        }
        else
        {
            new LoadAccountTask().execute(account.getTeam());
        }

    }

	/**
	 * Selects a team off the UI thread. onPreExecute shows the spinner, doInBackground calls
	 * selectTeam, and onPostExecute hides the spinner and either moves on or reports a failure.
	 */
	private class LoadAccountTask extends AsyncTask<Team, Void, Account> {
		@Override
		protected Account doInBackground(Team... params) {
			return loadAccount(params);
		}

		@Override
		protected void onPostExecute(Account account) {
			handleAccount(account);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			findViewById(R.id.loading_center).setVisibility(View.VISIBLE);
		}

		protected Account loadAccount(Team... params) {
			Account account = null;
			try {
				// Only the first team passed is used. Any exception is swallowed and leaves
				// account null, which handleAccount reports as a failure.
				account = Application.getTeamManager().selectTeam(params[0], true);
			} catch (Exception e) {
				// do nothing!
			}
			return account;
		}

        protected void handleAccount(Account account) {
			super.onPostExecute(account);
			findViewById(R.id.loading_center).setVisibility(View.GONE);
			if (account != null) {
                openMainActivity();
			} else {
				String connectionFailedTextTemplate = getResources().getString(R.string.cant_connect_to_server);
				// The fixed code 103 fills the resource's format string with Locale.US, so the
				// digits are not localised.
				String connectionFailedErrorCode = "103";
				String connectionFailedText = String.format(Locale.US, connectionFailedTextTemplate, connectionFailedErrorCode);
				Toast.makeText(ConnectActivity.this, connectionFailedText, Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * REORDER_TO_FRONT brings an existing MainActivity instance forward instead of stacking a new
     * one; this activity then finishes.
     */
    private void openMainActivity() {
        Intent intent = new Intent(ConnectActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("user_switched_fav_team", true);
        // USER_CHANGED_LOGIN_STATUS is added only when a login succeeded here and the caller
        // passed key_from_pundit. For example, a guest coming from that caller gets only the two
        // other extras.
        if (accountSelected && getIntent().getBooleanExtra("key_from_pundit", false)) {
            intent.putExtra("USER_CHANGED_LOGIN_STATUS", true);
        }

        intent.putExtra("USER_OPEN_CONNECT_ACTIVITY", true);

        startActivity(intent);
        finish();
    }
}
