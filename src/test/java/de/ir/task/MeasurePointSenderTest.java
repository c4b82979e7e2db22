package de.ir.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import de.a.survey.InvitationStatus;
import de.a.survey.request.SurveyInvitation;
import de.a.survey.request.SurveyRequest;
import de.a.survey.request.storage.RequestDatabaseHelper;
import de.a.survey.request.storage.SqliteRequestStore;
import de.lib.survey.local.LocalRequestStore;
import de.lib.survey.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MeasurePointSenderTest {

    @Test
    public void failedSendIsStoredAndResentWithItsStatus() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // As initSession and a fetched campaign leave them.
        PreferenceStore.put(context, "appIdentifier", "app1");
        PreferenceStore.put(context, "sampleIdentifier", "s1");
        SqliteRequestStore store = new SqliteRequestStore(RequestDatabaseHelper.getInstance(context));

        // No survey server listens here, so the send fails and the point is kept.
        SurveyInvitation optOut = SurveyInvitation.create(InvitationStatus.OPT_OUT, context);
        optOut.setSurveyInvitationId("inv3");
        new LocalRequestStore(context).dispatch(optOut);
        List<SurveyRequest> stored = store.getAll();
        assertEquals(1, stored.size());
        assertEquals("inv3", new JSONObject(stored.get(0).getPostParams()).getString("surveyInvitationId"));

        // The retry takes the point out and sends it again; failing again, it is stored anew.
        new LocalRequestRetryTask().retryLocalRequests(context);
        List<SurveyRequest> again = store.getAll();
        assertEquals(1, again.size());
        assertNotEquals(stored.get(0).getRequestId(), again.get(0).getRequestId());
        assertEquals(InvitationStatus.OPT_OUT, SurveyInvitation.fromRequest(context, again.get(0)).getStatus());
        assertEquals(stored.get(0).getTimestamp(), again.get(0).getTimestamp());
    }
}
