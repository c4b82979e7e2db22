// Stand-in for the Facebook SDK's LoginButton (sign-in): a plain button that, when clicked,
// signs in the local account the stand-in holds (user id, a fresh token each time, a name),
// makes it the current access token and profile, and calls the registered callback's
// onSuccess(LoginResult), so the app's own login flow runs on.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.login.LoginResult;

import java.util.UUID;

public class LoginButton extends Button {

    public static final String LOCAL_USER_ID = "100000000000001";
    public static final String LOCAL_USER_NAME = "Local User";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void signIn() {
        AccessToken token = new AccessToken(UUID.randomUUID().toString(), LOCAL_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
        if (callback != null) {
            callback.onSuccess(new LoginResult(token));
        }
    }
}
