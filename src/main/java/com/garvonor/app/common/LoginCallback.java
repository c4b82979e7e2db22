/*
 * Receives the Facebook login outcome for a button bound by FacebookLoginHelper. On success with
 * an access token, it stores the user id and token in AppPreferences and starts a LoginTask. That
 * task reads this object's fields for the progress view, the button, the team and the context.
 * Errors show a dialog, re-show the button and record an analytics event, but only while the
 * helper is enabled; cancel does nothing.
 */
package com.garvonor.app.common;

import android.content.Context;
import android.view.View;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.garvonor.app.AnalyticsTracker;
import com.garvonor.app.AppPreferences;
import com.garvonor.data.model.Team;

class LoginCallback implements FacebookCallback  {
    final FacebookLoginHelper helper;
    final AppPreferences prefs;
    final View view;
    final LoginButton button;
    final Team team;
    final boolean hideView;
    final Context context;

    LoginCallback(FacebookLoginHelper helper, AppPreferences prefs, View view, LoginButton button, Team team, boolean hideView, Context context) {
        this.helper = helper;
        this.prefs = prefs;
        this.view = view;
        this.button = button;
        this.team = team;
        this.hideView = hideView;
        this.context = context;
    }

    @Override
    public void onSuccess(Object o) {
        // The raw FacebookCallback type delivers an Object, so this cast assumes the result is a
        // LoginResult.
        this.onLoginResult((LoginResult)o);
    }

    public void onLoginResult(LoginResult result) {
        // Without an access token nothing is saved and no task starts, so the progress view and
        // button keep their current state.
        if (result.getAccessToken() != null) {
            String facebookId = result.getAccessToken().getUserId();
            String accessToken = result.getAccessToken().getToken();

            prefs.setFacebookId(facebookId);
            prefs.setFacebookAccessToken(accessToken);
            // The id and token are saved before the backend login runs, so they stay stored even
            // if that login fails.
            prefs.saveAll();

            TaskRunner.execute(new LoginTask(this, facebookId, accessToken), new Void[0]);
        }
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onError(FacebookException e) {
        if (helper.enabled) {
            helper.showErrorDialog(context, e.getLocalizedMessage());
            button.setVisibility(View.VISIBLE);

            AnalyticsTracker.getInstance().trackEvent("Login", "failure");
        }

    }
}
