/*
 * Shows a survey invitation as either a plain Dialog or a DialogFragment, fills its layout from
 * SurveyData, and turns a button tap into a SurveyInvitation status that is handed to the
 * MeasurePointDispatcher. Only create sets the context and callback, and a builder must run before
 * any click so that onClick has the invitation it reads. The instance itself is the click listener
 * for all three buttons; onClick dismisses whichever window it holds, then maps the tapped button
 * id to a status.
 */
package de.a.a.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.lib.survey.local.MeasurePointDispatcher;
import de.lib.survey.util.Logger;
import de.a.survey.InvitationStatus;
import de.a.survey.ResourceIds;
import de.a.survey.request.SurveyData;
import de.a.survey.request.SurveyInvitation;
import de.ir.task.ImageDownloadTask;

public class InvitationDialog implements View.OnClickListener {

    private static final String TAG = InvitationDialog.class.getCanonicalName();

    /**
     * Set by the matching builder and cleared in onClick right after dismiss, so a later click
     * does not dismiss the same window again.
     */
    private Dialog dialog;
    private DialogFragment dialogFragment;
    private SurveyData invitation;
    private Context context;
    private MeasurePointDispatcher callback;

    /**
     * Leaves context and callback null; create is the only path that sets them.
     */
    public InvitationDialog() {
        // noop
    }

    private InvitationDialog(Context context, MeasurePointDispatcher callback) {
        this.context = context;
        this.callback = callback;
    }

    public static InvitationDialog create(Context context, MeasurePointDispatcher callback) {
        return new InvitationDialog(context, callback);
    }

    public Dialog buildDialog(SurveyData invitation) {
        this.invitation = invitation;
        dialog = new Dialog(context);
        // Back press and outside taps cannot close it, so the dialog goes away only through the
        // button handling in onClick.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = dialog.getWindow();
        // Replaces the window's default background with a transparent one, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // Passing this makes onClick the handler for every button in the layout.
        final View view = inflateView(invitation, context, this);
        dialog.setContentView(view);

        return dialog;
    }

    @TargetApi(11)
    public DialogFragment buildDialogFragment(SurveyData invitation) {
        this.invitation = invitation;
        dialogFragment = InvitationFragment.newInstance(invitation, this);
        return dialogFragment;
    }

    /**
     * Static and stateless: all buttons share one listener, which must tell them apart by view id.
     */
    public static View inflateView(
            SurveyData invitation,
            Context context,
            View.OnClickListener onClickListener) {

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root view's layout params are not resolved against any
        // container.
        final View view = inflater.inflate(ResourceIds.Layout.invitation_dialog, null);

        final TextView invitationTitle = (TextView) view.findViewById(ResourceIds.Id.invitationTitle);
        invitationTitle.setText(invitation.getTitle());

        final TextView invitationText = (TextView) view.findViewById(ResourceIds.Id.invitationText);
        invitationText.setText(invitation.getDescription());

        final Button participateButton = (Button) view.findViewById(ResourceIds.Id.participateButton);
        participateButton.setText(invitation.getButtonText());
        participateButton.setOnClickListener(onClickListener);

        final Button doNotParticipateButton = (Button) view.findViewById(ResourceIds.Id.doNotParticipateButton);
        doNotParticipateButton.setText(invitation.getDoNotParticipateLabel());
        doNotParticipateButton.setOnClickListener(onClickListener);

        final Button neverParticipateButton = (Button) view.findViewById(ResourceIds.Id.neverParticipateButton);
        // ORs the underline flag in, keeping whatever paint flags the button already has.
        neverParticipateButton.setPaintFlags(neverParticipateButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        neverParticipateButton.setText(invitation.getNeverParticipateLabel());
        neverParticipateButton.setOnClickListener(onClickListener);

        ImageView customLogo = (ImageView) view.findViewById(ResourceIds.Id.customLogo);
        String logoUrl = invitation.getLogoUrl();
        // The logo is fetched only for a non-null, non-empty URL and a layout that has the
        // customLogo view; otherwise the view is left as the layout defines it.
        if (logoUrl != null && !logoUrl.equals("") && customLogo != null) {
            ImageDownloadTask idt = new ImageDownloadTask(customLogo, context);
            idt.execute(logoUrl);
        }

        return view;
    }

    @TargetApi(11)
    @Override
    public void onClick(View view) {
        SurveyInvitation invitationObj = null;
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }

        int viewId = view.getId();
        // For example, tapping doNotParticipateButton yields DOES_NOT_PARTICIPATE; an id matching
        // none of the three leaves invitationObj null, so nothing is dispatched.
        if (viewId == ResourceIds.Id.neverParticipateButton) {
            invitationObj = SurveyInvitation.create(InvitationStatus.OPT_OUT, context);
        } else if (viewId == ResourceIds.Id.doNotParticipateButton) {
            invitationObj = SurveyInvitation.create(InvitationStatus.DOES_NOT_PARTICIPATE, context);
        } else if (viewId == ResourceIds.Id.participateButton) {
            invitationObj = SurveyInvitation.create(InvitationStatus.PARTICIPATE, context);

            // follow link
            final String link = invitation.getSurveyId();
            // The survey id is treated as a URL, parsed and opened with ACTION_VIEW in whatever
            // app handles it.
            Logger.log(TAG, "Opening url: " + link);

            final Intent openSurveyLinkIntent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(link));
            context.startActivity(openSurveyLinkIntent);
        }

        if (invitationObj != null) {
            callback.dispatch(invitationObj);
        }
    }

}
