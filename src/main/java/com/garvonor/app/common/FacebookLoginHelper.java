/*
 * Wires a Facebook login button so that a successful login ends in LoginListener.onLoginSuccess.
 * bindLoginButton asks for the email read permission and registers a LoginCallback that carries
 * this helper, the preferences, the progress view, the team and the context. The enabled flag is
 * read by LoginCallback and LoginTask and decides whether error dialogs and the success listener
 * run. It starts false, so setEnabled(true) must be called before either can fire.
 */
package com.garvonor.app.common;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.garvonor.app.AppPreferences;
import com.garvonor.data.model.Account;
import com.garvonor.data.model.Team;
import com.quantum.ftb90.R;

public class FacebookLoginHelper {

    final LoginListener listener;
    boolean enabled;

    public FacebookLoginHelper(LoginListener listener) {
        this.listener = listener;
    }

    public void bindLoginButton(Context ctx, LoginButton loginButton, Team team, View progress, boolean hideProgressOnSuccess, CallbackManager callbackManager) {
        final AppPreferences prefs = AppPreferences.getInstance(ctx);
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new LoginCallback(this, prefs, progress, loginButton, team, hideProgressOnSuccess, ctx));
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Shared by LoginCallback and LoginTask; the message is the localized error text, a colon,
     * then the given detail, e.g. "<error text>: timeout".
     */
    final void showErrorDialog(Context ctx, String errorMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setTitle(R.string.facebook_error_title);
        alert.setMessage(ctx.getResources().getString(R.string.facebook_error_message) + ": " + errorMessage);
        alert.setPositiveButton("Close", null);
        alert.create().show();
    }

    public interface LoginListener {

        public void onLoginSuccess(Account account);
    }
}
