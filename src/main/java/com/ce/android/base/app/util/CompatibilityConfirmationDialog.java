/*
 * Dialog fragment that tells the user the app needs updating and offers to upgrade now or later.
 * onCreateDialog builds a borderless, untitled dialog from custom_dialog_layout and sets fixed
 * texts. The fragment arguments can then replace the message and hide the later option. One shared
 * listener handles both buttons.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;

public class CompatibilityConfirmationDialog extends DialogFragment {

	private static final String TAG = SignOutConfirmDialog.class
			.getSimpleName();

	public static final String COMPATIBILITY_DIALOG_TAG = "compatibility_dialog_tag";
	public static final String KEY_DIALOG_ARGS_MESSAGE = "compatibility_dialog_message";

    public static final String KEY_DIALOG_ARGS_APP_COMPATIBILITY = "compatibility_dialog_app_compatibility";

	/**
	 * Upgrade dismisses the dialog and signs out through SignOutAsyncTask, but only when an
	 * authentication session exists, then opens the update URL; Later only dismisses.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.custom_dialog_button_ok) {
				dismiss();
                if(IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null){
                    SignOutAsyncTask signOutAsyncTask = new SignOutAsyncTask(getActivity());
                    signOutAsyncTask.execute();
                }

                CommonUtils.openUpdateURL(getActivity());

			} else if (v.getId() == R.id.custom_dialog_button_cancel) {
                dismiss();
            }
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		Dialog builder = new Dialog(getActivity());
		builder.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A colour of 0 is fully transparent, so only the layout's own background shows around the
		// content.
		builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		builder.setContentView(R.layout.custom_dialog_layout);
		builder.show();

		Button okButton = (Button) builder
				.findViewById(R.id.custom_dialog_button_ok);

		okButton.setText(R.string.app_compatibility_alert_upgrade_button_text);
		okButton.setOnClickListener(listener);
		Button cancelButton = (Button) builder
				.findViewById(R.id.custom_dialog_button_cancel);

		cancelButton.setText(R.string.app_compatibility_alert_later_button_text);
		cancelButton.setOnClickListener(listener);
		// This view is hidden together with the Later button when an upgrade is required.
		View viewHelper = builder
                .findViewById(R.id.ViewColorPickerHelper);

		TextView titleTextView = (TextView) builder
				.findViewById(R.id.custom_dialog_title);
		titleTextView
				.setText(R.string.app_compatibility_alert_title_text);

		TextView textView = (TextView) builder
				.findViewById(R.id.custom_dialog_text);
		textView.setText(R.string.app_compatibility_alert_message_text);

		Bundle bundle = getArguments();
		if (bundle != null) {
			String appComptibilityStatus = bundle
                    .getString(KEY_DIALOG_ARGS_APP_COMPATIBILITY);
			String dialogMessage = bundle
                    .getString(KEY_DIALOG_ARGS_MESSAGE);
			// The status is matched case-insensitively; with UPGRADE_REQUIRED the Later button is
			// gone, so Upgrade is the only button left.
			if(appComptibilityStatus != null && appComptibilityStatus.equalsIgnoreCase("UPGRADE_REQUIRED")){
				cancelButton.setVisibility(View.GONE);
				viewHelper.setVisibility(View.GONE);
			}

    		// A message argument replaces the default alert text; without one the default text set
    		// above stays.
    		if (dialogMessage != null) {
	    		textView.setText(dialogMessage);
		    }
		}

		return builder;
	}
}
