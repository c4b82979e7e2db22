/*
 * Posts one measure point, built from a SurveyInvitation, to the measure-point endpoint as a
 * form-encoded body on a background thread. postMeasurePoint builds the query from the invitation,
 * the stored participant identifier and a fixed library version, then writes it and reads the
 * status. On a server error status or any exception, storeMeasurePoint saves the invitation as a
 * SurveyRequest in the SQLite store, from which a retry task can send it later. The Context is
 * held weakly; once it is gone, nothing is sent or stored.
 */
package de.ir.task;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import de.a.survey.request.SurveyInvitation;
import de.a.survey.request.SurveyRequest;
import de.a.survey.request.storage.RequestDatabaseHelper;
import de.a.survey.request.storage.SqliteRequestStore;
import de.lib.survey.util.ApiEndpoints;
import de.lib.survey.util.Logger;
import de.lib.survey.util.PreferenceStore;

import java.io.DataOutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * An AsyncTask that sends a measure point to the server
 * 
 */
public class MeasurePointSender extends AsyncTask<SurveyInvitation, Void, Void> {
    private static final String LOG_TAG = MeasurePointSender.class.getCanonicalName();

    /**
     * Read both when sending and when storing, and each read may find it already cleared.
     */
    private final WeakReference<Context> contextRef;

    @Override
    protected Void doInBackground(final SurveyInvitation... params) {
        return postMeasurePoint(params);
    }

    /**
     * Constructor.
     * 
     * @param context The Context for the task.
     */
    public MeasurePointSender(final Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    /**
     * Only the first invitation is sent; a null invitation or a cleared context makes the call
     * return without any network access.
     */
    protected Void postMeasurePoint(final SurveyInvitation... params) {
        final SurveyInvitation invitation = params[0];
        final Context context = contextRef.get();

        if (invitation != null && context != null) {
            Logger.info(LOG_TAG, "Send Measure point: " + invitation.getStatus().toString());
            // Uri.Builder percent-encodes each name and value, and getEncodedQuery returns them as
            // name=value pairs joined by '&', which matches the form body type declared below.
            final Uri.Builder builder = new Uri.Builder();
            final String query = builder
                    .appendQueryParameter("measureEventType", invitation.getStatus().toString())
                    .appendQueryParameter("participantIdentifier",
                            PreferenceStore.get(context, "participantIdentifier"))
                    .appendQueryParameter("surveyInvitationId", invitation.getSurveyInvitationId())
                    .appendQueryParameter("sampleIdentifier", invitation.getSampleIdentifier())
                    .appendQueryParameter("appIdentifier", invitation.getAppIdentifier())
                    .appendQueryParameter("dateCreated", "" + invitation.getTimestamp())
                    .appendQueryParameter("libraryVersion", "Android_1.3.2").build().getEncodedQuery();

            String responseMessage = "";
            HttpURLConnection connection = null;
            final String endpoint = ApiEndpoints.getMeasurePointUrl();

            try {
                // The length is the count of UTF-8 bytes, not characters, so a value such as 'ü'
                // counts as two bytes in Content-Length.
                final byte[] dataBytes = query.getBytes("UTF-8");
                final int dataLength = dataBytes.length;
                connection = (HttpURLConnection) new URL(endpoint).openConnection();

                connection.setDoOutput(true);
                connection.setInstanceFollowRedirects(true);

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(dataLength));
                connection.setUseCaches(false);

                // The body must be fully written and the stream closed before the response code is
                // requested below.
                final DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
                wr.write(dataBytes);
                wr.flush();
                wr.close();

                Logger.debug(LOG_TAG, "Calling: " + connection.getURL().toString());
                // The HTTP status is logged. A server error status or an exception leads to the
                // point being stored for a retry.
                final int responseCode = connection.getResponseCode();
                responseMessage += responseCode + " : " + connection.getResponseMessage();
                Logger.debug(LOG_TAG, "Response: " + responseMessage);
                // Only 500 and above trigger storage: for example, 503 is stored for a retry,
                // while 404 or 400 is logged and dropped.
                if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    storeMeasurePoint(invitation);
                }

            } catch (final UnknownHostException e) {
                // A failed DNS lookup is treated as being offline, so the point is kept for a
                // retry.
                Logger.info(LOG_TAG, "Resolving host failed. You don't seem to be online.");
                storeMeasurePoint(invitation);
            } catch (final Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
                storeMeasurePoint(invitation);
            } finally {
                // Disconnect runs on every path, including after the point has been stored.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }

    /**
     * Converts the invitation into a SurveyRequest and inserts it; if the context has been cleared
     * meanwhile, the point is dropped.
     */
    private void storeMeasurePoint(final SurveyInvitation invitation) {
        final Context context = contextRef.get();
        if (context != null) {
            final SurveyRequest request = SurveyRequest.fromInvitation(invitation);
            final RequestDatabaseHelper databaseHelper = RequestDatabaseHelper.getInstance(context);
            final SqliteRequestStore requestStore = new SqliteRequestStore(databaseHelper);
            requestStore.insert(request);
        }
    }
}
