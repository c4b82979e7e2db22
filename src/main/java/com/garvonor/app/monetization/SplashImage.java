package com.garvonor.app.monetization;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvonor.app.AppPreferences;
import com.garvonor.app.Application;
import com.garvonor.app.util.AdConfig;
import com.quantum.ftb90.R;

/**
 * The image slot of the splash screen (R.id.ad_image), which holds the splash interstitial's
 * place while it loads. It is used only when the splash interstitial is on and the ad config names
 * a splash ad unit.
 */
public class SplashImage {

    public static boolean isEnabled() {
        return AppPreferences.getInstance(Application.getAppContext()).isShowSplashInterstitial()
                && !TextUtils.isEmpty(AdConfig.getInstance().getSplashAdUnit());
    }

    public static void load(ImageView view, Activity activity) {
        view.setImageResource(R.drawable.blank);
    }
}
