/*
 * Builds a dialog with no title bar and no window background from the shared custom layout, and
 * sets the title, message and both button labels from string resources. Both buttons share one
 * listener, which tells them apart by view id.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;

/**
 * SignOutConfirmDialog
 * <p/>
 * Asks the user to confirm signing out; "Sign out" runs SignOutAsyncTask, "Cancel" only closes
 * the dialog. It uses the common custom dialog layout.
 */
public class SignOutConfirmDialog extends DialogFragment {

    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses first on either button, so the dialog closes whether or not the sign-out
            // task starts.
            dismiss();
            // getActivity() is null once the fragment is detached; then no task is started,
            // because the task is built with the activity.
            if (v.getId() == R.id.custom_dialog_button_ok && getActivity() != null) {
                new SignOutAsyncTask(getActivity()).execute();
            }
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // requestFeature must run before setContentView, or the window throws. Dropping the title
        // bar lets the layout's own title view serve instead.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets only the layout's own drawing show, without the
        // default dialog background.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);

        TextView titleTextView = (TextView) dialog.findViewById(R.id.custom_dialog_title);
        titleTextView.setText(R.string.sign_out_confirm_dialog_title_text);
        TextView messageTextView = (TextView) dialog.findViewById(R.id.custom_dialog_text);
        messageTextView.setText(R.string.sign_out_confirm_dialog_message_text);

        Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        okButton.setText(R.string.sign_out_confirm_dialog_sign_out_button_text);
        okButton.setOnClickListener(listener);
        Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
        cancelButton.setText(R.string.custom_dialog_alert_cancel_button_text);
        cancelButton.setOnClickListener(listener);
        return dialog;
    }
}
