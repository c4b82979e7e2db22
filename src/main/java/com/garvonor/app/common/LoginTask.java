/*
 * Logs the Facebook user into the app's backend off the UI thread and updates the views held by
 * the LoginCallback that started it. onPreExecute shows the progress view, hides the login button
 * and logs an analytics event with the team name. doInBackground calls the team manager's login
 * with the Facebook id and token. onPostExecute hides the progress view if asked, then either
 * shows an error and restores the button, or reports the account.
 */
package com.garvonor.app.common;

import android.os.AsyncTask;
import android.view.View;

import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.Application;
import com.garvonor.app.views.MatchBettingHelper;
import com.garvonor.data.model.Account;
import com.quantum.ftb90.R;

class LoginTask extends AsyncTask<Void, Void, Account> {
    final LoginCallback callback;
    final String userId;
    final String token;
    /**
     * Set from the exception in doInBackground and read later on the UI thread; it stays empty
     * when login returns null without throwing.
     */
    String errorMessage = "";

    LoginTask(LoginCallback callback, String userId, String token) {
        this.callback = callback;
        this.userId = userId;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        callback.view.setVisibility(View.VISIBLE);
        callback.button.setVisibility(View.GONE);

        AnalyticsTracker.getInstance().trackEventWithLabel("Login", "User pressed Connect with team", this.callback.team.getName());
    }

    @Override
    protected Account doInBackground(Void... params) {
        Account account;
        try {
            account = Application.getTeamManager().login(userId, token);
        } catch (Exception e) {
            errorMessage = e.getLocalizedMessage();
            account = null;
        }
        return account;
    }

    @Override
    protected void onPostExecute(Account account) {
        showLoginResult(account);
    }

    protected void showLoginResult(Account account) {

        if (this.callback.hideView) {
            this.callback.view.setVisibility(View.GONE);
        }

        if (account == null) {
            this.callback.button.setVisibility(View.VISIBLE);
            if (this.callback.helper.enabled) {
                // At any dev_level other than "prod", " ExampleApp error" is appended, e.g.
                // "timeout" becomes "timeout ExampleApp error".
                if (!"prod".equals(this.callback.context.getResources().getString(R.string.dev_level)))
                    errorMessage += " ExampleApp error";
                this.callback.helper.showErrorDialog(this.callback.context, errorMessage);
            }
        } else {
            AnalyticsTracker.getInstance().trackNewSession("Login", "success");

            if (this.callback.helper.enabled) {
                // A stored last bet, with both match id and prediction non-null, is sent again
                // through VoteRecorder before the listener hears of the success.
                if (this.callback.prefs.getUserLastBetMatchId() != null && this.callback.prefs.getUserLastBetPrediction() != null) {
                    new MatchBettingHelper.VoteRecorder(true).execute(this.callback.prefs.getUserLastBetMatchId(), this.callback.prefs.getUserLastBetPrediction());
                }

                this.callback.helper.listener.onLoginSuccess(account);
            }
        }

    }
}
