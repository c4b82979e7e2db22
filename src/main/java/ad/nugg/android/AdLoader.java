/*
 * Loads an ad for a caller-supplied listener, gating each request on a stored disclaimer approval.
 * loadAd joins the app id and data with a comma and hands them to requestAd. requestAd does one of
 * three things: it shows the disclaimer and retries on agreement, it stores approval when the
 * listener reports it was already accepted, or it goes straight on. The request runs in an
 * AdRequestTask whose callbacks are forwarded to the listener, on the UI thread when the context
 * is an Activity. A limit-ad-tracking failure is reported through onInterestDisabled instead of
 * onError.
 */
package ad.nugg.android;

import ad.nugg.android.UI.AdDialogs;
import ad.nugg.android.advertising.AdvertisingIdHelper;
import ad.nugg.android.advertising.DisclaimerPrefs;
import ad.nugg.android.tasks.AdRequestTask;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class AdLoader {

    /**
     * Set once in the constructor. The ad and error paths call it without a null check, so a
     * request needs a non-null listener; only the message path has a fallback for null.
     */
    private AdListener listener;


    /**
     * isDisclaimerAccepted is asked only while no approval is stored, and a true answer is
     * persisted, so it is not asked again for this app's preferences.
     */
    public interface AdListener{
        void onAdReceived(JSONObject data);
        boolean onMessage(String msg); // returning false shows the default survey prompt (Activity context only)
        void onError(Exception e);
        void onInterestDisabled(); // called when limit ad tracking is enabled
        boolean isDisclaimerAccepted();
    }

    public AdLoader(AdListener listener){
        this.listener = listener;
    }

    /**
     * With appId "42" and data "x=1" the request parameters are "42,x=1"; a null part becomes the
     * text "null" through string concatenation.
     */
    public void loadAd(Context context, String appId, String data){
        requestAd(context, appId+","+data);
    }

    private void requestAd(final Context context, final String params){
        // The stored flag takes priority: once it is set, neither the listener nor the dialog is
        // consulted again.
        if(!DisclaimerPrefs.isDisclaimerApproved(context)) {
            if(!listener.isDisclaimerAccepted()){
                // User hasn't agree with terms. Show the disclaimer
                // message and deny the request if disagreed.
                AdDialogs.showDisclaimer(context, new AdDialogs.DisclaimerCallback(){
                    @Override
                    public void onResult(Boolean agree){
                        Log.d("Nugg.ad", "Disclaimer was shown and the user selected: "+agree);
                        if(agree){
                            requestAd(context, params); // continues with the add request
                        }
                    }
                });
                return;
            }else{
                if(context ==null){return;};
                // Persisting the listener's answer means later requests skip both the listener
                // question and the dialog.
                DisclaimerPrefs.approveDisclaimer(context);
            }
        }
        if(context!=null) {
            // Each callback below is moved onto the UI thread with runOnUiThread when the context
            // is an Activity, so listener code can touch views. Otherwise it is called directly on
            // whatever thread the task calls back on.
            new AdRequestTask(context, params, new AdRequestTask.ResponseListener() {
                @Override
                public void onAdReceived(final JSONObject data) {
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onAdReceived(data);
                            }
                        });
                    } else {
                        listener.onAdReceived(data);
                    }
                }
                @Override
                public void onMessage(final String s){
                    // With no listener, an Activity context shows the prompt directly; a
                    // non-Activity context with no listener drops the message.
                    if (context!=null) {
                        if(listener!=null){
                            if(context instanceof Activity) {
                                final Activity activity = (Activity)context;

                                activity.runOnUiThread(new Runnable(){

                                    @Override
                                    public void run() {
                                        // A false return means the listener did not handle the
                                        // message, so the default prompt is shown. The
                                        // non-Activity branch only asks the listener, since it
                                        // cannot show a prompt.
                                        if(!listener.onMessage(s)) {
                                            AdDialogs.showSurveyPrompt(activity, s);
                                        }
                                    }
                                });
                            }else{
                                listener.onMessage(s);
                            }
                        }else if (context instanceof Activity) {
                            AdDialogs.showSurveyPrompt(context, s);
                        }
                    }
                }

                @Override
                public void onError(final Exception e) {

                    Log.d("Nugg.ad", "Fail");
                    // The class is compared exactly, so a subclass of LimitAdTrackingException
                    // would go to onError, not onInterestDisabled.
                    if(e.getClass() == AdvertisingIdHelper.LimitAdTrackingException.class) {
                        Log.d("Nugg.ad", "NOTE: DISABLED INTEREST");
                    }
                    if(context!=null){
                        if (context instanceof Activity) {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(e.getClass() == AdvertisingIdHelper.LimitAdTrackingException.class) {
                                        listener.onInterestDisabled();
                                    }else {
                                        listener.onError(e);
                                    }
                                }
                            });
                        } else {
                            if(e.getClass() == AdvertisingIdHelper.LimitAdTrackingException.class) {
                                listener.onInterestDisabled();
                            }else {
                                listener.onError(e);
                            }
                        }
                    }
                }
            }).execute();
        }
    }
}
