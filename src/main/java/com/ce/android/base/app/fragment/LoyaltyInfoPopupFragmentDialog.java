package com.ce.android.base.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.ce.android.base.app.R;

/**
 * Popup that tells the member about the loyalty program's special day; LoyaltyPunchFragment shows
 * it on the weekday the brand names. OK closes it.
 */
public class LoyaltyInfoPopupFragmentDialog extends DialogFragment {

    public static final String TAG = LoyaltyInfoPopupFragmentDialog.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener of its own, because an AlertDialog closes on any of its
        // buttons.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loyalty_info_popup_title)
                .setMessage(R.string.loyalty_info_popup_message)
                .setPositiveButton(R.string.loyalty_info_popup_ok_button, null)
                .create();
    }
}
