/*
 * Shows an order item's stored instructions in a full-width dialog and, when a listener is set,
 * lets the user edit them and hands the updated item back. setData supplies the item and listener
 * before the dialog is created. onCreateView fills the text field from the item, limits its length
 * from the app configuration, and wires the close and done buttons. onResume then widens the
 * window. The done button writes the field text into the same OrderItem object before calling the
 * listener, so the caller sees the change on the item it passed in.
 */
package com.ce.android.base.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.sdk.domain.order.OrderItem;

/**
 * Dialog for viewing or editing an order item's special instructions. Call setData before showing
 * it, since onCreate dismisses the dialog when orderItem is missing; a null listener makes the dialog
 * read-only.
 */
public class SpecialInstrctionsFragment extends DialogFragment {

    public static final String TAG = SpecialInstrctionsFragment.class.getCanonicalName();
    private View rootView;
    private OrderItem orderItem;
    /**
     * Null means read-only: onCreateView makes the field unfocusable and hides the pencil image,
     * and the done button then only closes the dialog.
     */
    private SpecialInstrctionsDoneListener listener;

    public interface SpecialInstrctionsDoneListener {
        /**
         * Receives the same OrderItem given to setData, after its instructions have been replaced
         * by the field's text.
         */
        public void onDoneSpecialInstrctions(OrderItem item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without setData (for example after the fragment is restored) there is no item to show.
        if (orderItem == null) {
            dismiss();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applying animation when Dialog is shown.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns the default dialog unchanged; the title is removed later in onCreateView through
        // requestFeature.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Each onCreateView gets a new dialog, so the view is inflated and the no-title feature is
        // requested every time; requestFeature must run before the dialog's content is set.
        rootView = inflater.inflate(R.layout.instructions_edit_dialog_layout, container, false);

        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        final TextView titleView = (TextView) rootView.findViewById(R.id.title_view);

        final EditText instructions = (EditText) rootView.findViewById(R.id.special_instructions_edittext);
        // A value of zero or less leaves the field without a length limit; for example 140 caps
        // the typed text at 140 characters through a LengthFilter, and setFilters replaces any
        // filters the layout had put on the field.
        int mCustomizationChars = AppConfigs.customizationChars();
        if (mCustomizationChars > 0) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(mCustomizationChars);
            instructions.setFilters(FilterArray);
        }
        TextView underneathText = (TextView) rootView.findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), underneathText, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        // The brand setting decides whether the note under the field is shown or removed from the
        // layout entirely.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
            underneathText.setVisibility(View.VISIBLE);
        } else {
            underneathText.setVisibility(View.GONE);
        }

        TextView noteText = (TextView) rootView.findViewById(R.id.special_instructions_note_text);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), noteText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // Unlike the note above, this one is only ever made visible here; otherwise it keeps
        // whatever visibility the layout gives it.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showAdditionalNoteInSpecialInstructions()) {
            noteText.setVisibility(View.VISIBLE);
        }

        // Prefills with the item's stored text so editing starts from what the item already has.
        instructions.setText(orderItem.getItemInstructions());

        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        final Button doneButton = (Button) rootView.findViewById(R.id.done_button);

        if (listener == null) {
            instructions.setFocusable(false);
            rootView.findViewById(R.id.pencil_image).setVisibility(View.GONE);
        } else {
            instructions.setFocusable(true);
            // Puts the cursor after the existing text so typing appends to it.
            instructions.setSelection(instructions.getText().length());
            rootView.findViewById(R.id.pencil_image).setVisibility(View.VISIBLE);
        }
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only in edit mode is the text copied into the item and reported; in read-only
                // mode done behaves exactly like close.
                if (listener != null) {
                    // Writes into the caller's OrderItem directly, before the listener runs, so
                    // the listener reads the new text from the item.
                    orderItem.setItemInstructions(instructions.getText().toString());
                    listener.onDoneSpecialInstrctions(orderItem);
                    CommonUtils.hideSoftKeyboard(getActivity());
                }
                dismiss();
            }
        });

        // Setting text view styles to all text view
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), instructions, TextViewUtils.TextViewTypes.EDIT_TEXT);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Override the default height and width of the dialog window
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        // Full screen width and a height that fits the content, set on every resume.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);
    }

    /**
     * The values live only in fields and are not put into the arguments, so a fragment recreated
     * by the system has neither and onCreate dismisses it.
     */
    public void setData(OrderItem orderItem, SpecialInstrctionsDoneListener listener) {
        this.orderItem = orderItem;
        this.listener = listener;
    }
}
