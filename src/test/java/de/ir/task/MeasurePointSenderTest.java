package de.ir.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quantum.ftb90.R;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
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

    @After
    public void stop() {
        StubServer.stop();
    }

    @Test
    public void failedSendIsStoredAndResentOnTheNextSessionStart() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int port = Integer.parseInt(activity.getString(R.string.dev_server_port));
        IrlSession.initSession(activity, "app1", true);
        PreferenceStore.put(activity, "sampleIdentifier", "s1");
        SqliteRequestStore store = new SqliteRequestStore(RequestDatabaseHelper.getInstance(activity));

        // The survey server is down: its port is held the way the stub server holds it (a server
        // left by an earlier test is stopped first), so nothing listens there and the send fails.
        StubServer.stop();
        try (FileChannel portLock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"),
                "stubserver-" + port + ".lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE)) {
            portLock.lock();
            new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close(); // free: nothing listens
            SurveyInvitation optOut = SurveyInvitation.create(InvitationStatus.OPT_OUT, activity);
            optOut.setSurveyInvitationId("inv3");
            new LocalRequestStore(activity).dispatch(optOut);
        }
        List<SurveyRequest> stored = store.getAll();
        assertEquals(1, stored.size());
        assertEquals("inv3", new JSONObject(stored.get(0).getPostParams()).getString("surveyInvitationId"));

        // The server is back; the next session start resends the point, status and time kept.
        String base = "http://127.0.0.1:" + StubServer.start(port) + "/";
        assertTrue(IrlSession.startSession());
        assertTrue(store.getAll().isEmpty());
        try (InputStream in = new URL(base + "survey/measurepoints?appIdentifier=app1").openStream()) {
            JsonArray points = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            assertEquals(1, points.size());
            JsonObject point = points.get(0).getAsJsonObject();
            assertEquals("OPT_OUT", point.get("measureEventType").getAsString());
            assertEquals("inv3", point.get("surveyInvitationId").getAsString());
            assertEquals(String.valueOf(stored.get(0).getTimestamp()), point.get("dateCreated").getAsString());
        }
    }
}
