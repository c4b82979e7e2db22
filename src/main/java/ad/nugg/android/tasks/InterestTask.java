package ad.nugg.android.tasks;

import ad.nugg.android.advertising.SurveyUrlBuilder;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Tells the nugg.ad server how the survey prompt ended, so it stops offering it: surveyDone is
 * true once the survey was finished, false when the prompt was only answered. The request is
 * GET <nugg_domain>/interest?nuggn=..&nuggsid=..&nuggtg=done|seen&tok=<advertising id>; failures
 * are only logged.
 */
public class InterestTask extends AsyncTask<Void, Void, Void> {

    private final Context context;
    private final boolean surveyDone;

    public InterestTask(Context context, boolean surveyDone) {
        this.context = context.getApplicationContext();
        this.surveyDone = surveyDone;
    }

    @Override
    protected Void doInBackground(Void... ignored) {
        try {
            AdRequestTask.get(new SurveyUrlBuilder(context, surveyDone ? "done" : "seen").buildSurveyUrl("interest"));
        } catch (Exception e) {
            Log.d("Nugg.ad", "Interest not sent: " + e);
        }
        return null;
    }
}
