/*
 * Robolectric tests of SurveyTask, driven by a dispatcher that returns a fixed campaign body and
 * records the status of each invitation it is given. fetchSurvey parses the body and stores the
 * participant and invitation ids in the preferences. showSurvey puts up a dialog fragment tagged
 * "_ir_dialog_" once the main looper runs. Showing it dispatches SHOW, and each button dispatches
 * its own status; the participate button also opens the survey's surveyId as a URL. Blocked,
 * non-JSON and disabled campaigns give null.
 */
package de.ir.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import de.a.survey.InvitationStatus;
import de.a.survey.ResourceIds;
import de.a.survey.request.Campaign;
import de.a.survey.request.SurveyInvitation;
import de.lib.survey.local.MeasurePointDispatcher;
import de.lib.survey.util.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SurveyTaskTest {

    /**
     * A campaign body whose values the assertions check: participant p7, invitation inv3, the
     * dialog's title and button labels, and a surveyId that the participate button opens.
     */
    static final String CAMPAIGN = "{\"campaignId\":5,\"name\":\"Spring\",\"participantIdentifier\":\"p7\","
            + "\"sampleIdentifier\":\"s1\",\"surveyInvitationId\":\"inv3\",\"survey\":{\"url\":\"https://survey.test/s\","
            + "\"enabled\":true,\"details\":{\"surveyId\":\"https://survey.test/s/5\",\"title\":\"Your opinion\","
            + "\"description\":\"Two minutes\",\"buttonText\":\"Join\",\"doNotParticipateLabel\":\"Not now\","
            + "\"neverParticipateLabel\":\"Never\"}}}";

    /** Answers the campaign request with a fixed body and records what is dispatched. */
    static class RecordingDispatcher implements MeasurePointDispatcher {
        /**
         * The body getResponse returns to SurveyTask in place of a network reply.
         */
        final String response;
        /**
         * Statuses in the order dispatch received them; the tests compare this list as a whole.
         */
        final List<InvitationStatus> sent = new ArrayList<>();

        RecordingDispatcher(String response) {
            this.response = response;
        }

        /**
         * Only the status is kept, so the tests check which answers were sent and in what order.
         */
        @Override
        public void dispatch(SurveyInvitation invitation) {
            sent.add(invitation.getStatus());
        }

        @Override
        public String getResponse() {
            return response;
        }
    }

    /**
     * Fetching must store p7 and inv3, and a new invitation must pick inv3 up from the
     * preferences. The shown dialog carries the campaign's texts. Tapping participate must
     * dispatch SHOW then PARTICIPATE and start an activity whose data is the surveyId.
     */
    @Test
    public void campaignIsShownAndAnswersAreDispatched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingDispatcher dispatcher = new RecordingDispatcher(CAMPAIGN);
        SurveyTask task = new SurveyTask(activity, dispatcher);

        Campaign campaign = task.fetchSurvey();
        assertEquals("p7", PreferenceStore.get(activity, "participantIdentifier"));
        assertEquals("inv3", SurveyInvitation.create(InvitationStatus.SHOW, activity).getSurveyInvitationId());

        task.showSurvey(campaign);
        // The dialog appears only after the main looper runs, so the fragment lookup has to come
        // after this line.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("_ir_dialog_");
        TextView title = dialog.getDialog().findViewById(ResourceIds.Id.invitationTitle);
        assertEquals("Your opinion", title.getText().toString());
        assertEquals("Never", ((TextView) dialog.getDialog().findViewById(ResourceIds.Id.neverParticipateButton)).getText().toString());

        dialog.getDialog().findViewById(ResourceIds.Id.participateButton).performClick();
        assertEquals(List.of(InvitationStatus.SHOW, InvitationStatus.PARTICIPATE), dispatcher.sent);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://survey.test/s/5", opened.getDataString());
    }

    /**
     * After the activity is recreated, the fragment manager brings the dialog back, and its
     * buttons must still report to the same dispatcher. Here "do not participate" must follow
     * SHOW.
     */
    @Test
    public void invitationButtonsStillReportAfterTheActivityIsRecreated() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        RecordingDispatcher dispatcher = new RecordingDispatcher(CAMPAIGN);
        SurveyTask task = new SurveyTask(controller.get(), dispatcher);
        task.showSurvey(task.fetchSurvey());
        shadowOf(Looper.getMainLooper()).idle();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) controller.get().getFragmentManager().findFragmentByTag("_ir_dialog_");
        dialog.getDialog().findViewById(ResourceIds.Id.doNotParticipateButton).performClick();
        assertEquals(List.of(InvitationStatus.SHOW, InvitationStatus.DOES_NOT_PARTICIPATE), dispatcher.sent);
    }

    @Test
    public void blockedUnreadableOrDisabledCampaignsShowNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // substring(1) drops the campaign's opening brace, so isBlocked becomes the first field of
        // the same object.
        assertNull(new SurveyTask(context, new RecordingDispatcher("{\"isBlocked\":true," + CAMPAIGN.substring(1))).fetchSurvey());
        // A body that is not JSON must also give null rather than an exception.
        assertNull(new SurveyTask(context, new RecordingDispatcher("<html>")).fetchSurvey());
        // The only change is survey.enabled set to false.
        assertNull(new SurveyTask(context, new RecordingDispatcher(CAMPAIGN.replace("\"enabled\":true", "\"enabled\":false"))).fetchSurvey());
        // The block is consumed by the fetch that saw it, so the next campaign is shown again.
        assertEquals("Your opinion", new SurveyTask(context, new RecordingDispatcher(CAMPAIGN)).fetchSurvey()
                .getSurvey().getDetails().getTitle());
    }
}
