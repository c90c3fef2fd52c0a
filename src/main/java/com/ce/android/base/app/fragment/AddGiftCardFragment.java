/*
 * Shows a dialog where the user enters a gift card number and can tick a checkbox to mark it as
 * the default. The caller must call setData before the dialog's view is created. onCreateView
 * reads the flag to show or hide the checkbox, and the Done handler passes the cleaned number and
 * the checkbox state to the listener. The inflated view is kept in rootView, so later onCreateView
 * calls reuse it while styles, visibility and click handlers are applied again.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CreditCardEditText;
import com.ce.android.base.app.util.TextViewUtils;

public class AddGiftCardFragment extends DialogFragment {
    public static final String TAG = AddGiftCardFragment.class.getName();
    /**
     * Stays null until setData runs; while null, the Done button does nothing.
     */
    private GiftCardListener listener;
    private boolean isDefaultGiftCard;
    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window can be null, so the enter and exit animation style is only set when it
        // exists.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the window is stretched to full width, with height fitted to the
        // content.
        Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_gift_card_dialog_layout, container, false);
            Window window = getDialog().getWindow();
            if (null != window) {
                // requestFeature must run before the dialog's content is set, which DialogFragment
                // does after onCreateView returns.
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        //set ViewStyle
        final CheckBox isDefaultCheckBox = (CheckBox) rootView.findViewById(R.id.ch_is_default);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), isDefaultCheckBox, TextViewUtils.TextViewTypes.LABELS);
        // GONE hides the checkbox without leaving space, unless setData passed true.
        if (isDefaultGiftCard)
            isDefaultCheckBox.setVisibility(View.VISIBLE);
        else
            isDefaultCheckBox.setVisibility(View.GONE);

        TextView messageTextView = (TextView) rootView.findViewById(R.id.tv_dialog_message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);

        final CreditCardEditText cardNoEditText = (CreditCardEditText) rootView.findViewById(R.id.et_card_no);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), cardNoEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener, pressing Done skips validation and leaves the dialog open.
                if (null != listener) {
                	// Spaces are stripped, so "1234 5678" becomes "12345678". A result shorter
                	// than five characters, such as "1234", gets an inline error and the dialog
                	// stays open.
                	String cardNumber = cardNoEditText.getText().toString().replaceAll(" ", "");
                	if (CommonUtils.isStringEmpty(cardNumber) || cardNumber.length() < 5)
                		cardNoEditText.setError(getString(R.string.card_no_invalid));
                	else {
	                    // The listener is notified before the dialog is dismissed.
	                    listener.onDoneCardNumber(cardNumber, isDefaultCheckBox.isChecked());
	                    dismiss();
                	}
                }
            }
        });
        return rootView;
    }

    /**
     * set DATA
     *
     * @param isDefaultGiftCard whether the "default" checkbox is shown
     * @param listener receives the entered card number
     */
    public void setData(boolean isDefaultGiftCard, GiftCardListener listener) {
        // Both values are read later in onCreateView, so this must be called before the view is
        // created.
        this.listener = listener;
        this.isDefaultGiftCard = isDefaultGiftCard;
    }

    public interface GiftCardListener {
        public void onDoneCardNumber(String cardNumber, boolean isDefaultGiftCard);
    }
}
