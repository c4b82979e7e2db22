/*
 * Implements MeasurePointDispatcher for the survey session. dispatch hands each invitation to a
 * new MeasurePointSender task. getResponse downloads the campaign text with a blocking HTTP GET.
 * The constructor must run first, because ApiEndpoints.init sets the base address that getResponse
 * builds its campaign address from.
 */
package de.lib.survey.local;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import de.a.survey.request.SurveyInvitation;
import de.ir.task.MeasurePointSender;
import de.lib.survey.util.ApiEndpoints;
import de.lib.survey.util.PreferenceStore;

/**
 * The session's dispatcher: measure points go out through MeasurePointSender, which stores a
 * failed one in the local request database for LocalRequestRetryTask; the campaign is fetched
 * from the survey server.
 */
public class LocalRequestStore implements MeasurePointDispatcher {

    private final Context context;

    public LocalRequestStore(Context context) {
        this.context = context;
        ApiEndpoints.init(context);
    }

    @Override
    public void dispatch(SurveyInvitation invitation) {
        new MeasurePointSender(context).execute(invitation);
    }

    @Override
    public String getResponse() throws IOException {
        // The participant identifier is null until a campaign reply has stored one through
        // ResponseParser; getCampaignUrl then leaves it out of the query.
        String url = ApiEndpoints.getCampaignUrl(PreferenceStore.get(context, "appIdentifier"),
                PreferenceStore.get(context, "participantIdentifier"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 ends as an IOException carrying the code, so no body is
            // read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("Campaign request failed: " + code);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // disconnect runs on both the success path and the throwing path.
            connection.disconnect();
        }
    }
}
