/*
 * Fetches a campaign from the session on a background thread and, if one is available, shows the
 * survey invitation dialog on the UI thread. fetchSurvey gets the raw response from the
 * MeasurePointDispatcher and parses it into a Campaign. It returns null when parsing fails, the
 * user is blocked, the host cannot be resolved or the Context is gone. showSurvey then dispatches
 * a SHOW invitation through the same session and displays the dialog, as a DialogFragment on API
 * 11 and above or as a plain dialog below that. A static flag shared by all instances guards the
 * fetch.
 */
package de.ir.task;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.WindowManager;

import de.a.survey.InvitationStatus;
import de.a.a.dialog.InvitationDialog;
import de.a.survey.request.Campaign;
import de.a.survey.request.SurveyInvitation;
import de.lib.survey.local.MeasurePointDispatcher;
import de.lib.survey.util.Logger;
import de.lib.survey.util.PreferenceStore;
import de.lib.survey.util.ResponseParser;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;

/**
 * An AsyncTask that fetches and presents the Campaign. Exchanges data with the session.
 * 
 */
public class SurveyTask extends AsyncTask<Void, Void, Campaign> {
    private static final String LOG_TAG = SurveyTask.class.getCanonicalName();

    private WeakReference<Context> contextRef;
    /**
     * Supplies the server response and receives the SHOW measure point; the invitation dialog is
     * also created with it.
     */
    private MeasurePointDispatcher session;
    /**
     * Static, so it is shared by every SurveyTask in the process rather than held per instance.
     */
    private static boolean running = false;

    /**
     * Constructor.
     * 
     * @param context The Context for the task.
     * @param session The current session.
     */
    public SurveyTask(final Context context, final MeasurePointDispatcher session) {
        contextRef = new WeakReference<Context>(context);
        this.session = session;
    }

    @Override
    protected Campaign doInBackground(final Void... params) {
        return fetchSurvey(params);
    }

    protected Campaign fetchSurvey(final Void... params) {

        try {
            final Context context = contextRef.get();

            // no concurrent execution of this task
            if (running || context == null) {
                return null;
            }
            running = true;
            final String response = session.getResponse();

            Logger.info(LOG_TAG, "Response: " + response);
            Campaign campaign = null;
            try {
                campaign = ResponseParser.parse(context, response);
            } catch (final Exception e) {
                Logger.error(LOG_TAG, e.getMessage());
                // A response that cannot be parsed is treated as a blocked user, and the check
                // below turns that into a null result.
                PreferenceStore.put(context, "is_blocked", true);
            } finally {
                running = false;
            }
            // The flag is read and then cleared, whether it was set just above or found already in
            // preferences, so it suppresses only this one fetch.
            if (PreferenceStore.getBoolean(context, "is_blocked")) {
                Logger.info(LOG_TAG, "User is locked or not in the sample.");
                PreferenceStore.put(context, "is_blocked", false);
                return null;
            }
            return campaign;

        } catch (final UnknownHostException e) {
            // Raised while getting the response when the host cannot be resolved; the task then
            // yields null and nothing is shown.
            Logger.info(LOG_TAG, "Resolving host failed. You don't seem to be online.");
        } catch (final Exception e) {
            Logger.error(LOG_TAG, e.getMessage());
        } finally {
            running = false;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(final Campaign campaign) {
        showSurvey(campaign);
    }

    /**
     * Shows nothing for a null campaign or a cleared context. The SHOW measure point is dispatched
     * before the dialog is displayed, so it is sent even if displaying then fails.
     */
    protected void showSurvey(final Campaign campaign) {
        super.onPostExecute(campaign);

        final Context context = contextRef.get();

        if (context == null) {
            Logger.error(LOG_TAG, "No (valid) context provided.");
        } else {

            if (campaign != null) {
                final InvitationDialog invitationDialog = InvitationDialog.create(context, session);
                try {
                    final SurveyInvitation invitation = SurveyInvitation.create(InvitationStatus.SHOW, context);
                    session.dispatch(invitation);

                    // The fragment path casts the context to Activity, so on these versions the
                    // task needs an Activity as its context; any other Context type ends in the
                    // generic catch below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        showDialogFragment(invitationDialog.buildDialogFragment(campaign.getSurvey().getDetails()),
                                (Activity) context);
                    } else {
                        invitationDialog.buildDialog(campaign.getSurvey().getDetails()).show();
                    }
                } catch (final WindowManager.BadTokenException bte) {
                    // Thrown when the window the dialog would attach to is no longer valid, for
                    // example after its Activity has finished.
                    Logger.error(LOG_TAG, bte.getMessage());
                    Logger.debug(LOG_TAG, "You have to close the Session, before you start a new one");
                    return;
                } catch (final Exception e) {
                    Logger.info(LOG_TAG, e.getMessage());
                    return;
                } finally {
                    // Reset on every path through the dialog code, including the early returns
                    // above.
                    running = false;
                }

            }
        }
    }

    @Override
    protected void onProgressUpdate(final Void... v) {
        publishProgressUpdate(v);
    }

    protected void publishProgressUpdate(final Void... v) {
        super.onProgressUpdate(v);
    }

    /**
     * Dismisses any dialog fragment already shown under the tag '_ir_dialog_', then shows the new
     * one under the same tag, so the next call finds and replaces it. The transaction is added to
     * the back stack, so pressing Back removes the dialog.
     */
    @TargetApi(11)
    private void showDialogFragment(final DialogFragment dialogFragment, final Activity activity) {
        // Show DialogFragment
        final FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        final FragmentTransaction ft = fragmentManager.beginTransaction();
        final Fragment previous = fragmentManager.findFragmentByTag("_ir_dialog_");
        if (previous != null && previous instanceof DialogFragment) {

            ((DialogFragment) previous).dismiss();

        }
        ft.addToBackStack(null);

        dialogFragment.show(ft, "_ir_dialog_");
    }
}
