package de.a.a.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;

import de.a.survey.request.SurveyData;

/**
 * The invitation as a DialogFragment; its buttons report to the InvitationDialog that built it.
 * Like the plain dialog it cannot be cancelled, so one of the three buttons closes it.
 */
@TargetApi(11)
public class InvitationFragment extends DialogFragment {

    private InvitationDialog listener;

    public static DialogFragment newInstance(SurveyData invitation, InvitationDialog listener) {
        InvitationFragment fragment = new InvitationFragment();
        Bundle args = new Bundle();
        args.putSerializable("invitation", invitation);
        fragment.setArguments(args);
        fragment.listener = listener;
        fragment.setCancelable(false);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        SurveyData invitation = (SurveyData) getArguments().getSerializable("invitation");
        dialog.setContentView(InvitationDialog.inflateView(invitation, getActivity(), listener));
        return dialog;
    }
}
