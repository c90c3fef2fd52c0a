/*
 * Builds a title-less dialog view with a styled message and an OK button that only dismisses it.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Dialog telling the user, from the cart's offer count, that offers are available for the order
 * and how to apply them; OK closes it.
 */
public class OfferNotificationFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature has to be requested before the dialog's content is set, so it is
        // done here, before the view is returned. getDialog() is null when the fragment is
        // embedded rather than shown as a dialog, hence the checks.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.offer_notification_dialog, container, false);
        TextView message = (TextView) rootView.findViewById(R.id.offer_notification_message);
        CommonUtils.setTextViewStyle(getActivity(), message, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        Button okButton = (Button) rootView.findViewById(R.id.offer_notification_ok_button);
        CommonUtils.setTextViewStyle(getActivity(), okButton, TextViewUtils.TextViewTypes.BUTTON);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is reported back to the caller; closing is the whole effect of OK.
                dismiss();
            }
        });
        return rootView;
    }
}
