/*
 * Builds the targeting request off the main thread, fetches it, and classifies the reply in
 * doInBackground. Every result, including a failure, is returned as one Object: a JSONObject, a
 * String or an Exception. onPostExecute then routes that object by its type to the matching
 * listener method on the main thread. The static get helper is also used by InterestTask.
 */
package ad.nugg.android.tasks;

import ad.nugg.android.advertising.SurveyUrlBuilder;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the nugg.ad server for this device's targeting. params is "appId,data" as AdLoader joins
 * them. The request is GET <nugg_domain>/rc?nuggn=<nugg_networkid>&nuggsid=<appId>&nuggdata=<data>&tok=<advertising id>.
 * A JSON object answer is the targeting (an empty one means none), any other non-empty answer is a
 * survey URL; limited ad tracking and network failures go to onError.
 */
public class AdRequestTask extends AsyncTask<Void, Void, Object> {

    public interface ResponseListener {
        void onAdReceived(JSONObject data);
        void onMessage(String message);
        void onError(Exception e);
    }

    private final Context context;
    private final String params;
    private final ResponseListener listener;

    public AdRequestTask(Context context, String params, ResponseListener listener) {
        this.context = context.getApplicationContext();
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Void... ignored) {
        try {
            // The limit of 2 keeps commas inside the data, so "app7,a,b" gives appId "app7" and
            // data "a,b". Without any comma, nuggdata is left out.
            String[] parts = params.split(",", 2);
            SurveyUrlBuilder builder = new SurveyUrlBuilder(context, null);
            String query = "nuggn=" + builder.getNetworkId() + "&nuggsid=" + parts[0]
                    + (parts.length > 1 ? "&nuggdata=" + parts[1] : "");
            String body = get(builder.buildUrl("rc", query)).trim();
            // The body is trimmed first, so whitespace alone counts as empty. A body starting with
            // "{" that is not valid JSON throws JSONException and ends up at onError.
            if (body.isEmpty() || body.startsWith("{")) {
                return new JSONObject(TextUtils.isEmpty(body) ? "{}" : body);
            }
            return body;
        } catch (Exception e) {
            // Failures are returned rather than thrown, so they reach the listener on the main
            // thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof JSONObject) {
            listener.onAdReceived((JSONObject) result);
        } else if (result instanceof String) {
            listener.onMessage((String) result);
        } else {
            // The cast holds because doInBackground returns only these three kinds of object.
            listener.onError((Exception) result);
        }
    }

    static String get(String url) throws IOException {
        Log.d("Nugg.ad", "Request " + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Only 200 is accepted, so a 204 or any redirect code fails as well.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("nugg.ad answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // The finally block disconnects on both success and error paths.
            connection.disconnect();
        }
    }
}
