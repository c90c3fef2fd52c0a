package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * GiftCardPurchaseFragment
 * <p/>
 * Lets the user pick the amount of a gift card purchase or top-up: one of the configured amounts,
 * or another amount between the configured minimum and maximum. The chosen amount goes to the
 * listener as shown ("$25"), and the dialog closes.
 */
public class GiftCardPurchaseFragment extends DialogFragment {

    public static final String TAG = GiftCardPurchaseFragment.class.getSimpleName();

    /**
     * The first amounts.size() buttons show the configured amounts in order and the rest are
     * hidden, so amounts past the fourth are never offered.
     */
    private static final int[] AMOUNT_BUTTON_IDS = {R.id.gift_card_amount_one, R.id.gift_card_amount_two,
            R.id.gift_card_amount_three, R.id.gift_card_amount_four};

    private String minAmount;
    private String maxAmount;
    private String message;
    private List<String> amounts = new ArrayList<>();
    private GiftAmountDoneListener listener;

    /**
     * Told the amount the user chose.
     */
    public interface GiftAmountDoneListener {
        void onDoneAmount(String amount);
    }

    /**
     * Sets what the dialog offers; it must be called before the dialog is shown.
     *
     * @param minAmount the smallest other amount allowed (currency units, e.g. "5"), or null
     * @param maxAmount the largest other amount allowed, or null
     * @param message   the text above the amounts
     * @param amounts   the amounts offered as buttons (e.g. "25" or "$25"), at most four
     * @param listener  told the chosen amount
     */
    public void setData(String minAmount, String maxAmount, String message, List<String> amounts, GiftAmountDoneListener listener) {
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.message = message;
        // A null list counts as no amounts: every amount button is hidden and only the
        // other-amount field is left.
        this.amounts = amounts != null ? amounts : new ArrayList<String>();
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog().getWindow() != null) {
            // The window can be absent, so the animation is set only when there is one.
            getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Set on every resume so the dialog spans the full screen width and is only as tall as
            // its content.
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog().getWindow() != null) {
            // A window feature must be requested before the dialog's content is set, which happens
            // after this method returns.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View rootView = inflater.inflate(R.layout.fragment_gift_card_purchase, container, false);

        TextView messageTextView = (TextView) rootView.findViewById(R.id.gift_card_amount_message);
        messageTextView.setText(message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.LABELS);

        for (int i = 0; i < AMOUNT_BUTTON_IDS.length; i++) {
            Button amountButton = (Button) rootView.findViewById(AMOUNT_BUTTON_IDS[i]);
            if (i < amounts.size()) {
                // Shown and sent with a leading "$": "25" becomes "$25", and "$25" stays as it is.
                final String amount = withDollarSign(amounts.get(i));
                amountButton.setText(amount);
                CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), amountButton, TextViewUtils.TextViewTypes.BUTTON);
                amountButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        done(amount);
                    }
                });
            } else {
                amountButton.setVisibility(View.GONE);
            }
        }

        final EditText otherAmountEditText = (EditText) rootView.findViewById(R.id.gift_card_other_amount);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), otherAmountEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // A missing limit shows as empty text in the hint, since withDollarSign turns null into
        // "".
        otherAmountEditText.setHint(getString(R.string.gift_card_other_amount_hint, withDollarSign(minAmount), withDollarSign(maxAmount)));

        Button doneButton = (Button) rootView.findViewById(R.id.gift_card_amount_done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every "$" is removed and the ends trimmed, so " $30.5 " is checked as "30.5" and
                // sent as "$30.5", in the form it was typed.
                String text = otherAmountEditText.getText().toString().replaceAll("\\$", "").trim();
                if (isAllowed(text)) {
                    done(withDollarSign(text));
                } else {
                    otherAmountEditText.setError(getString(R.string.gift_card_other_amount_error,
                            withDollarSign(minAmount), withDollarSign(maxAmount)));
                }
            }
        });
        rootView.findViewById(R.id.gift_card_amount_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return rootView;
    }

    /**
     * The listener is told before the dialog closes; with no listener the dialog just closes.
     */
    private void done(String amount) {
        if (listener != null) {
            listener.onDoneAmount(amount);
        }
        dismiss();
    }

    /**
     * An amount is allowed when it is a positive number within the configured limits; a missing
     * limit does not restrict.
     */
    private boolean isAllowed(String text) {
        try {
            double amount = Double.parseDouble(text);
            return amount > 0 && (minAmount == null || amount >= Double.parseDouble(minAmount))
                    && (maxAmount == null || amount <= Double.parseDouble(maxAmount));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Null gives "", so a missing limit prints as nothing.
     */
    private static String withDollarSign(String amount) {
        if (amount == null) {
            return "";
        }
        return amount.startsWith("$") ? amount : "$" + amount;
    }
}
