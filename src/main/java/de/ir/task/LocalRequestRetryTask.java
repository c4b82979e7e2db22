/*
 * Replays survey requests saved in the local SQLite store, on a background thread.
 * retryLocalRequests reads every stored request and removes each one from the store. Measure-point
 * requests are rebuilt as invitations and handed to a LocalRequestStore dispatcher, while other
 * kinds are removed without being sent. Only the first Context argument is used.
 */
package de.ir.task;

import android.content.Context;
import android.os.AsyncTask;

import de.a.survey.request.SurveyInvitation;
import de.a.survey.request.SurveyRequest;
import de.a.survey.request.storage.RequestDatabaseHelper;
import de.a.survey.request.storage.RequestStore;
import de.a.survey.request.storage.SqliteRequestStore;
import de.lib.survey.local.LocalRequestStore;
import de.lib.survey.local.MeasurePointDispatcher;
import de.lib.survey.util.Logger;

import java.util.List;

/**
 * An AsyncTask that loads local request and retries to publish it
 * 
 */
public class LocalRequestRetryTask extends AsyncTask<Context, Void, Void> {
    private static final String LOG_TAG = LocalRequestRetryTask.class.getCanonicalName();

    @Override
    protected Void doInBackground(final Context... params) {
        return retryLocalRequests(params);
    }

    protected Void retryLocalRequests(final Context... params) {

        final Context context = params[0];

        // A null context ends the task after logging; nothing is read or deleted.
        if (context == null) {
            Logger.error(LOG_TAG, "No (valid) context provided.");
        } else {
            final MeasurePointDispatcher dispatcher = new LocalRequestStore(context);

            // fetch database
            final RequestDatabaseHelper databaseHelper = RequestDatabaseHelper.getInstance(context);
            final RequestStore store = new SqliteRequestStore(databaseHelper);
            // Any exception from reading, deleting or dispatching stops the loop and is logged;
            // requests not yet reached stay stored for a later run.
            try {
                // fetch local requests
                final List<SurveyRequest> requests = store.getAll();
                Logger.info(LOG_TAG, "Amount of local requests: " + requests.size());

                // retry every request
                for (final SurveyRequest request : requests) {
                    final SurveyRequest.Kind kind = request.getKind();
                    // The request is deleted before it is dispatched, so the store no longer holds
                    // it whatever the dispatch does.
                    store.delete(request.getRequestId());

                    if (kind == SurveyRequest.Kind.MEASUREPOINT) {
                        Logger.info(LOG_TAG, "retry to send measure point.");
                        dispatcher.dispatch(SurveyInvitation.fromRequest(context, request));
                    }
                }
            } catch (final Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
            }
        }
        return null;
    }
}
