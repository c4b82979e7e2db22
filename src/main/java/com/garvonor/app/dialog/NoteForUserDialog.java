/*
 * Shows a one-off pop-up dialog whose content is fixed when the fragment is constructed. The
 * constructor copies five preference values into fields. onCreateDialog then builds a Dialog with
 * a transparent window from the note_for_user layout and loads the image from the network. It
 * fills the title and body views only when those strings are non-empty. The confirm button opens
 * the stored URL, and both buttons dismiss the dialog. newInstance records the new dialog in the
 * static field, and onDestroy clears that field only while it still points at the dialog being
 * destroyed.
 */
package com.garvonor.app.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvonor.app.Application;
import com.garvonor.app.AppPreferences;
import com.garvonor.app.BaseFragment;
import com.garvonor.app.util.ImageLoader;
import com.quantum.ftb90.R;

/**
 * Pop-up whose image, title, body text, button label and target URL all come from AppPreferences; it
 * closes on either the confirm or the close button.
 */
public class NoteForUserDialog extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the most recently created dialog until it is destroyed; each newInstance call replaces
     * it.
     */
    private static NoteForUserDialog instance = null;
    private String imageUrl;
    private String title;
    private String innerText;
    private String confirmText;
    private String actionUrl;

    private Dialog popupDialog;

    public static NoteForUserDialog newInstance() {
        instance = new NoteForUserDialog();
        return instance;
    }

    /**
     * Preferences are read here, before any activity is attached, so the application context is
     * used. Changing them later does not alter a dialog that already exists.
     */
    public NoteForUserDialog() {
        imageUrl = AppPreferences.getInstance(Application.getAppContext()).getPopUpImageUrl();
        title = AppPreferences.getInstance(Application.getAppContext()).getPopUpTitle();
        innerText = AppPreferences.getInstance(Application.getAppContext()).getPopUpInnerText();
        confirmText = AppPreferences.getInstance(Application.getAppContext()).getPopUpConfirmButtonText();
        actionUrl = AppPreferences.getInstance(Application.getAppContext()).getPopUpConfirmButtonUrl();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        popupDialog = new Dialog(getActivity());
        clearTitleDivider();
        // A transparent window background leaves only what the layout itself draws visible around
        // the content.
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        popupDialog.setContentView(R.layout.note_for_user_dialog_fragment);
        popupDialog.findViewById(R.id.popup_confirm_button).setOnClickListener(this);
        popupDialog.findViewById(R.id.popup_close_button).setOnClickListener(this);

        ImageView poupImageView = (ImageView)popupDialog.findViewById(R.id.popup_image);
        ImageLoader.load(poupImageView, getActivity(), imageUrl, ImageLoader.CacheMode.NETWORK_ONLY);



        showTitle();
        showInnerText();


        Button confirmBtn = (Button) popupDialog.findViewById(R.id.popup_confirm_button);
        confirmBtn.setText(confirmText);

        return popupDialog;
    }

    // Clears the background of the platform title divider, if the dialog has one
    private void clearTitleDivider(){
        // The divider id is looked up by its fully qualified name at runtime, and the null check
        // below covers platforms where no such view exists.
        int dividerId = popupDialog.getContext().getResources().getIdentifier(
                "android:id/titleDivider", null, null);
        if(popupDialog.findViewById(dividerId)!=null) {
            View divider = popupDialog.findViewById(dividerId);
            divider.setBackground(null);
        }
    }

    private void showTitle(){
        // Null or empty text leaves the title view with whatever visibility the layout declares,
        // so an absent title takes no text.
        if(title != null && !title.equals("")) {
            popupDialog.findViewById(R.id.popup_title).setVisibility(View.VISIBLE);
            TextView popTitle = (TextView) popupDialog.findViewById(R.id.popup_title);
            popTitle.setText(title);
        }


    }
    private void showInnerText(){
        if(innerText != null && !innerText.equals("")) {
            popupDialog.findViewById(R.id.popup_inner_text).setVisibility(View.VISIBLE);
            TextView popInnerText = (TextView)popupDialog.findViewById(R.id.popup_inner_text);
            popInnerText.setText(innerText);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.popup_confirm_button:
                // ACTION_VIEW lets the system choose which app handles the stored URL.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl)));
                dismiss();
            case R.id.popup_close_button:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // An older dialog being destroyed must not wipe the reference to a newer one created by a
        // later newInstance call.
        if (instance == this) {
            instance = null;
        }
    }

}
