/*
 * Robolectric tests of how a survey measure point is sent and stored when sending fails. Async
 * tasks are made to run inline, so a dispatch finishes before the assertions that follow it. If
 * the survey server on the configured port cannot be reached, or answers 503, the point is written
 * to the SQLite request store. The next session start sends it again and empties the store,
 * keeping its original type, invitation id and creation time. The stub server is started and then
 * halted to free the port and leave nothing answering there.
 */
package de.ir.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quantum.ftb90.R;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.a.survey.InvitationStatus;
import de.a.survey.IrlSession;
import de.a.survey.request.SurveyInvitation;
import de.a.survey.request.SurveyRequest;
import de.a.survey.request.storage.RequestDatabaseHelper;
import de.a.survey.request.storage.SqliteRequestStore;
import de.lib.survey.local.LocalRequestStore;
import de.lib.survey.util.PreferenceStore;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeasurePointSenderTest {

    /**
     * Stops the stub server that the test restarted, so the port is free for the next test.
     */
    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void failedSendIsStoredAndResentOnTheNextSessionStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs AsyncTask work on the calling thread, so dispatch() and startSession() return only
        // after the HTTP attempt is over.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int port = Integer.parseInt(activity.getString(R.string.dev_server_port));
        IrlSession.initSession(activity, "app1", true);
        // The sample identifier is put in the preference store before any invitation is created.
        PreferenceStore.put(activity, "sampleIdentifier", "s1");
        SqliteRequestStore store = new SqliteRequestStore(RequestDatabaseHelper.getInstance(activity));

        // The survey server is down: the port's turn is taken (a server left by an earlier test
        // goes) and nothing answers there, so the send fails.
        StubServer.start(port);
        StubServer.halt();
        SurveyInvitation optOut = SurveyInvitation.create(InvitationStatus.OPT_OUT, activity);
        optOut.setSurveyInvitationId("inv3");
        new LocalRequestStore(activity).dispatch(optOut);
        // The failed send must leave exactly one row, and that row's post parameters must carry
        // the invitation id.
        List<SurveyRequest> stored = store.getAll();
        assertEquals(1, stored.size());
        assertEquals("inv3", new JSONObject(stored.get(0).getPostParams()).getString("surveyInvitationId"));

        // The server is back; the next session start resends the point, status and time kept.
        String base = "http://127.0.0.1:" + StubServer.start(port) + "/";
        // startSession must return true, and with the inline executor the resend has completed
        // once it returns.
        assertTrue(IrlSession.startSession());
        // The resent point is removed from the store.
        assertTrue(store.getAll().isEmpty());
        // Reads the measure points the restarted stub recorded for app identifier app1.
        try (InputStream in = new URL(base + "survey/measurepoints?appIdentifier=app1").openStream()) {
            JsonArray points = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            assertEquals(1, points.size());
            JsonObject point = points.get(0).getAsJsonObject();
            assertEquals("OPT_OUT", point.get("measureEventType").getAsString());
            assertEquals("inv3", point.get("surveyInvitationId").getAsString());
            // dateCreated must equal the timestamp stored when the first send failed, not the time
            // of the resend.
            assertEquals(String.valueOf(stored.get(0).getTimestamp()), point.get("dateCreated").getAsString());
        }
    }

    /**
     * A 503 answer counts as a failed send, just as a closed port does, so the point is stored for
     * a later retry.
     */
    @Test
    public void serverErrorAnswerIsStoredForRetry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int port = Integer.parseInt(activity.getString(R.string.dev_server_port));
        IrlSession.initSession(activity, "app1", true);
        PreferenceStore.put(activity, "sampleIdentifier", "s1");

        // The survey server's port answers every request with 503 Service Unavailable.
        StubServer.start(port);
        StubServer.halt();
        // A separate HttpServer takes the port freed by the halted stub and answers every request
        // with 503.
        HttpServer unavailable = serverAnswering503(port);
        try {
            SurveyInvitation optOut = SurveyInvitation.create(InvitationStatus.OPT_OUT, activity);
            optOut.setSurveyInvitationId("inv4");
            new LocalRequestStore(activity).dispatch(optOut);
        } finally {
            // Stopped with no delay; dispatch has already run inline by this point.
            unavailable.stop(0);
        }
        List<SurveyRequest> stored = new SqliteRequestStore(RequestDatabaseHelper.getInstance(activity)).getAll();
        assertEquals(1, stored.size());
        assertEquals("inv4", new JSONObject(stored.get(0).getPostParams()).getString("surveyInvitationId"));
    }

    private static HttpServer serverAnswering503(int port) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", exchange -> {
                    // The request body is read before the reply is sent.
                    exchange.getRequestBody().readAllBytes();
                    // A length of -1 sends the 503 headers with no response body.
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                });
                server.start();
                return server;
            } catch (BindException e) {
                // a server just stopped may hold the address for a moment
                if (tries == 50) throw e;
                Thread.sleep(100);
            }
        }
    }
}
