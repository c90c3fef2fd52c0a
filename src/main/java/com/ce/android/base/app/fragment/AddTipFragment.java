/*
 * Shows a dialog where the user picks a tip as one of five preset percentages of the order
 * subtotal or types a custom amount, then saves the choice to the shared OrderManager. setData
 * supplies the stored tip (kept there as an integer in thousandths), its percentage, the subtotal
 * and the listener before the view is built. Tapping an option works out the amount and writes it
 * into the field. A typed edit, reported by the NumberTextWatcher, resets the percentage to 0 to
 * mark a custom amount. The selected flag, tipPercentage and tipValue are shared by these paths,
 * and setUpPercentageView repaints the highlight from them after each change; Done saves both
 * values and notifies, close only notifies.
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
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AddTipFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = DialogFragment.class.getName();
    /**
     * Kept across onCreateView calls so the watcher attached on an earlier pass can be detached
     * from the reused EditText before a new one is added.
     */
    private NumberTextWatcher numberTextWatcher;
    private TextView percentageOption1TextView;
    private TextView percentageOption2TextView;
    private TextView percentageOption3TextView;
    private TextView percentageOption4TextView;
    private TextView percentageOption5TextView;
    /**
     * Set true just before code changes the amount field for a percentage choice; the watcher
     * callback reads it to leave the percentage alone and then clears it, so only later edits
     * count as custom.
     */
    private boolean selected;
    /**
     * Percent of the subtotal; 0 means the 0% option when tipValue is also 0, or a custom typed
     * amount otherwise.
     */
    private int tipPercentage;
    private View rootView;
    private EditText tipEditText;
    private TipDoneListener listener;
    private double subTotal;
    /**
     * Values of the five option views in on-screen order; index 0 also serves as the custom-amount
     * marker.
     */
    private int tipPercentageOptions[]= {0,10,15,20,30};
    /**
     * Tip in currency units, converted from and to thousandths at the OrderManager boundary, e.g.
     * 1.25 is stored as 1250.
     */
    private double tipValue;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getAttributes().windowAnimations = R.style.dialogAnimation;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null) {
            ViewGroup.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The cast holds because a window's attributes are WindowManager.LayoutParams; setting
            // them back applies the new size.
            window.setAttributes((WindowManager.LayoutParams) params);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first pass and reused afterwards, so the no-title
        // feature is requested only then.
        if(rootView==null) {
            rootView = inflater.inflate(R.layout.add_tip_dialog_layout, container, false);
            Window window = getDialog().getWindow();
            if (window != null) {
                window.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        TextView tipTitleTextView = (TextView) rootView.findViewById(R.id.tip_description);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipTitleTextView, TextViewUtils.TextViewTypes.LABELS);

        tipEditText = (EditText) rootView.findViewById(R.id.tip_editText);
        // Without this, a recreated view would carry two watchers on the same field, and the text
        // set below for the default tip would be seen as a typed edit.
        if (numberTextWatcher != null) {
            tipEditText.removeTextChangedListener(numberTextWatcher);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), tipEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);

        percentageOption1TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_1);
        percentageOption2TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_2);
        percentageOption3TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_3);
        percentageOption4TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_4);
        percentageOption5TextView = (TextView) rootView.findViewById(R.id.tip_percentage_option_5);

        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption1TextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption2TextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption3TextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption4TextView, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), percentageOption5TextView, TextViewUtils.TextViewTypes.LABELS);

        percentageOption1TextView.setOnClickListener(this);
        percentageOption2TextView.setOnClickListener(this);
        percentageOption3TextView.setOnClickListener(this);
        percentageOption4TextView.setOnClickListener(this);
        percentageOption5TextView.setOnClickListener(this);

        // A stored nonzero percentage means a preset was chosen earlier, so the next text change
        // must keep it. With percentage 0 and a nonzero amount, a custom tip is restored and
        // selected stays as it was.
        if (tipPercentage != 0) {
            selected = true;
        } else {
            // Nothing stored yet, so default to 10%, e.g. a subtotal of 12.50 fills the field with
            // 1.25. The text is set while no watcher is attached.
            if (tipValue == 0.0) {
                this.tipPercentage = tipPercentageOptions[1];
                this.tipEditText.setText(calculateAndUpdatePercentageTipValue());
                selected = true;
            }
        }
        setUpPercentageView();
        // The callback runs for every reported change, both typed and set by code; only when
        // selected is false is the change taken as a custom amount.
        numberTextWatcher = new NumberTextWatcher(tipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
            @Override
            public void onTextChanged(String valueInFormat) {
                if (!selected) {
                    tipPercentage = tipPercentageOptions[0];
                    // The raw value is rounded and scaled by 0.001, the same factor setData uses
                    // on the stored tip amount.
                    tipValue = Math.round(numberTextWatcher.getRawValue())*0.001;
                }
                // Clearing here makes the flag cover exactly one text change after a percentage
                // choice.
                selected = false;
                setUpPercentageView();
            }
        });
        tipEditText.addTextChangedListener(numberTextWatcher);
        // Shows the current amount with two decimals, e.g. 6.0 as 6.00, and 0.00 when there is no
        // tip. The watcher is attached by now, so a custom amount may be re-read from the field,
        // while a chosen percentage is protected by selected.
        String customTipTextString = "0.00";
        if (tipValue != 0.0) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            customTipTextString = ""+decimalFormat.format(tipValue);
        }
        tipEditText.setText(customTipTextString);
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling writes nothing to OrderManager; the dialog closes whether or not a
                // listener is set.
                if (listener != null) {
                    listener.onCancelTip();
                }
                AddTipFragment.this.dismiss();
            }
        });
        Button doneButton = (Button) rootView.findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are saved only when a listener exists; without one the dialog still
                // closes but the tip is discarded.
                if (listener != null) {
                    // The cast truncates toward zero, e.g. a tip of 6.0 is saved as 6000.
                    OrderManager.getOrderManagerInstance().setTipAmount((int) (tipValue * 1000)); //tip amount is stored in thousandths
                    OrderManager.getOrderManagerInstance().setTipPercentage(tipPercentage);
                    listener.onDoneTip();
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
                AddTipFragment.this.dismiss();
            }
        });
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        return rootView;
    }

    /**
     * Highlights the option whose value equals tipPercentage and greys the rest. When no branch
     * matches, or a custom amount is shown, no option is highlighted.
     */
    private void setUpPercentageView() {
        if (tipPercentage == tipPercentageOptions[0]) {
            // The 0% option is lit only for a real zero tip; percentage 0 with a nonzero amount
            // means a custom entry.
            if (tipValue == 0.0) {
                percentageOption1TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
                percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
                percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            }else {
                percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
                percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
                percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            }
        } else if (tipPercentage == tipPercentageOptions[1]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (tipPercentage == tipPercentageOptions[2]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (tipPercentage == tipPercentageOptions[3]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        } else if (tipPercentage == tipPercentageOptions[4]) {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.selected_tip_percentage_text_color));
            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.selected_tip_percentage_color));
        } else {
            percentageOption1TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption2TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption3TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption4TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption5TextView.setTextColor(getResources().getColor(R.color.not_selected_tip_percentage_text_color));
            percentageOption1TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption2TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption3TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption4TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
            percentageOption5TextView.setBackgroundColor(getResources().getColor(R.color.not_selected_tip_percentage_color));
        }
    }

    /**
     * Called before the dialog is shown, because onCreateView reads these fields and the listener
     * gates saving.
     */
    public void setData(double subTotal, TipDoneListener tipDoneListener) {
        tipValue = OrderManager.getOrderManagerInstance().getTipAmount()*0.001;
        tipPercentage = OrderManager.getOrderManagerInstance().getTipPercentage();
        this.subTotal = subTotal;
        this.listener = tipDoneListener;
    }

    /**
     * Maps the tapped view to its option; any other view falls back to 0. Setting selected first
     * keeps the percentage when the watcher reports the new text.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tip_percentage_option_1) {
            tipPercentage = tipPercentageOptions[0];
        } else if (v.getId() == R.id.tip_percentage_option_2) {
            tipPercentage = tipPercentageOptions[1];
        } else if (v.getId() == R.id.tip_percentage_option_3) {
            tipPercentage = tipPercentageOptions[2];
        } else if (v.getId() == R.id.tip_percentage_option_4) {
            tipPercentage = tipPercentageOptions[3];
        } else if (v.getId() == R.id.tip_percentage_option_5) {
            tipPercentage = tipPercentageOptions[4];
        } else {
            tipPercentage = 0;
        }
        selected = true;
        tipEditText.setText(calculateAndUpdatePercentageTipValue());
    }

    /**
     * Computes subtotal × percent / 100 to two decimals, stores it in tipValue and returns it as
     * text, e.g. 40.00 at 15% gives 600 / 100 = 6.00, shown as "6.00".
     */
    private String calculateAndUpdatePercentageTipValue() {
        // The BigDecimal is built from the double product, so any binary error in that product is
        // carried into the division.
        BigDecimal numerator = new BigDecimal(subTotal * tipPercentage);
        BigDecimal denominator = new BigDecimal(100);
        // Ties at the third decimal round to the even cent.
        BigDecimal result = numerator.divide(denominator, 2, RoundingMode.HALF_EVEN);
        tipValue = result.doubleValue();
        String customTipTextString = "0.00";
        // A zero result keeps the literal "0.00" text.
        if (tipValue != 0.0) {
            DecimalFormat decimalFormat = new DecimalFormat("#0.00");
            customTipTextString = ""+decimalFormat.format(tipValue);
        }
        return customTipTextString;
    }

    /**
     * Done is sent after the tip is written to OrderManager; cancel is sent without saving.
     */
    public interface TipDoneListener {
        void onDoneTip();
        void onCancelTip();
    }
}
