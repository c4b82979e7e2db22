/*
 * Shows the two dialogs of the ad flow: a one-at-a-time disclaimer whose agree button stores
 * approval before reporting back, and a survey prompt that can launch NuggAdSurveyActivity with
 * the survey URL. A static flag guards the disclaimer. A second call while it is open returns
 * without a dialog and never calls its callback. Both survey buttons start an InterestTask with
 * false before anything else.
 */
package ad.nugg.android.UI;

import ad.nugg.android.AppResources;
import ad.nugg.android.advertising.DisclaimerPrefs;
import ad.nugg.android.tasks.InterestTask;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

public class AdDialogs{

    /**
     * This static flag allows only one disclaimer at a time across all callers. It is cleared in
     * the agree and cancel handlers, and when the dialog's window is removed.
     */
    private static boolean disclaimerShowing;

    public interface DisclaimerCallback{
        void onResult(Boolean agree);
    }

    /**
     * The dialog has only a positive button. Cancelling it, for example with the back key, reports
     * false through the cancel listener.
     */
    public static void showDisclaimer(final Context context, final DisclaimerCallback callback){
        if(!disclaimerShowing) {
            disclaimerShowing = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(AppResources.Strings.nuggad_disclaimer_title);
            builder.setMessage(AppResources.Strings.nuggad_disclaimer_message);
            builder.setPositiveButton(AppResources.Strings.nuggad_agree, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Approval is stored before the callback, so AdLoader's retry finds it and
                    // does not show the disclaimer again.
                    DisclaimerPrefs.approveDisclaimer(context);
                    disclaimerShowing = false;
                    callback.onResult(true);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    callback.onResult(false);
                    disclaimerShowing = false;
                }
            });
            AlertDialog dialog = builder.show();
            // The decor view detaches whenever the dialog's window goes away, including dismissals
            // that are neither agree nor cancel, so the flag is reset in those cases too.
            dialog.getWindow().getDecorView().addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    disclaimerShowing = false;
                }
            });
        }
    }

    /**
     * The url travels as the Intent's data, and NuggAdSurveyActivity reads it back with
     * getDataString.
     */
    public static void showSurveyPrompt(final Context context, final String url){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(AppResources.Strings.nuggad_survey_alert_title);
        builder.setMessage(AppResources.Strings.nuggad_survey_alert_message);
        builder.setPositiveButton(AppResources.Strings.nuggad_survey_yes, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface which, int i){
				// Runs with false whichever button is chosen; the survey activity starts another
				// with true only when the survey reaches its cancel URL.
				new InterestTask(context, false).execute();
                try {
                    Intent intent = new Intent(context, NuggAdSurveyActivity.class);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                }catch(ActivityNotFoundException e){
                    Log.d("Nugg.ad", "Is ad.nugg.android.NuggAdSurveyActivity missing from your AndroidManifest.xml");
                }
            }
        });
        builder.setNegativeButton(AppResources.Strings.nuggad_survey_no, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface which, int i){
                new InterestTask(context, false).execute();
            }
        });
        builder.show();
    }
}
