/*
 * Builds the guest form, then checks every field when Continue is pressed. Only when all fields
 * pass does it build a Customer, store it on the shared OrderManager and call the listener. The
 * phone field is masked while typing, but the stored phone keeps digits only. The address line is
 * read-only and comes from the same argument keys SignUpFragment defines.
 */
package com.ce.android.base.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.domain.order.Customer;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

/**
 * GuestDetailsFragment
 * <p/>
 * Guest checkout: the contact details an order needs without an account (first and last name,
 * email, phone). Continue puts them on the order as its Customer and tells the
 * {@link GuestContinueListener}. The delivery address and apt/suite of the order, when the
 * arguments carry them, are shown for reference.
 */
public class GuestDetailsFragment extends BaseFragment {

    /**
     * Told when valid guest details are on the order.
     */
    public interface GuestContinueListener {
        /**
         * Called after the Customer is already on OrderManager, so the receiver can read it
         * straight away.
         */
        void onContinueButtonClicked();
    }

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText emailEditText;
    private EditText phoneNumberEditText;
    private GuestContinueListener guestContinueListener;

    /**
     * Mandatory empty constructor for the fragment manager.
     */
    public GuestDetailsFragment() {
    }

    /**
     * Sets the listener told when the guest continues.
     */
    public void setGuestContinueListener(GuestContinueListener guestContinueListener) {
        // Without a listener Continue still stores the Customer but nothing moves on.
        this.guestContinueListener = guestContinueListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_guest_details, container, false);
        CommonUtils.setupSurface(view, getActivity());
        Context context = getActivity().getApplicationContext();

        firstNameEditText = (EditText) view.findViewById(R.id.guest_details_first_name);
        CommonUtils.setTextViewStyle(context, firstNameEditText, TextViewTypes.EDIT_TEXT);
        lastNameEditText = (EditText) view.findViewById(R.id.guest_details_last_name);
        CommonUtils.setTextViewStyle(context, lastNameEditText, TextViewTypes.EDIT_TEXT);
        emailEditText = (EditText) view.findViewById(R.id.guest_details_email);
        CommonUtils.setTextViewStyle(context, emailEditText, TextViewTypes.EDIT_TEXT);
        phoneNumberEditText = (EditText) view.findViewById(R.id.guest_details_phone_number);
        CommonUtils.setTextViewStyle(context, phoneNumberEditText, TextViewTypes.EDIT_TEXT);
        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The mask shapes typed digits as (ddd) ddd-dddd. The same listener is added both as text
        // watcher and focus listener, since it reacts to both.
        MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true,
                phoneNumberEditText, null, null);
        phoneNumberEditText.addTextChangedListener(listener);
        phoneNumberEditText.setOnFocusChangeListener(listener);

        TextView addressTextView = (TextView) view.findViewById(R.id.guest_details_address);
        CommonUtils.setTextViewStyle(context, addressTextView, TextViewTypes.SHORT_DESCRIPTION);
        // Arguments are optional; with no address the line is hidden, and apt/suite is ignored.
        String address = getArguments() != null ? getArguments().getString(SignUpFragment.EXTRAS_SIGN_UP_FRG_ORDER_ADDRESS) : null;
        String aptSuite = getArguments() != null ? getArguments().getString(SignUpFragment.EXTRAS_SIGN_UP_FRG_ORDER_APT) : null;
        if (!CommonUtils.isStringEmpty(address)) {
            // Example: "12 Main St" and "Apt 4" show as "12 Main St, Apt 4"; an empty apt/suite
            // shows only the address.
            addressTextView.setText(CommonUtils.isStringEmpty(aptSuite) ? address : address + ", " + aptSuite);
            addressTextView.setVisibility(View.VISIBLE);
        } else {
            addressTextView.setVisibility(View.GONE);
        }

        Button continueButton = (Button) view.findViewById(R.id.guest_details_continue_button);
        CommonUtils.setTextViewStyle(context, continueButton, TextViewTypes.BUTTON);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidData()) {
                    proceed();
                }
            }
        });
        return view;
    }

    /**
     * Checks every field, so that each shows its own error.
     */
    private boolean isValidData() {
        // isValid collects the results instead of returning early, so each invalid field gets its
        // own error in one press.
        boolean isValid = true;
        if (Validator.isEmpty(firstNameEditText.getText().toString())) {
            isValid = false;
            firstNameEditText.setError(getString(R.string.first_name_empty_error));
        }
        if (Validator.isEmpty(lastNameEditText.getText().toString())) {
            isValid = false;
            lastNameEditText.setError(getString(R.string.last_name_empty_error));
        }
        // The email is trimmed before both checks, matching the trimmed value proceed stores.
        String email = emailEditText.getText().toString().trim();
        if (Validator.isEmpty(email)) {
            isValid = false;
            emailEditText.setError(getString(R.string.email_empty_error));
        } else if (!Validator.isValidEmail(email)) {
            isValid = false;
            emailEditText.setError(getString(R.string.email_invalid_error));
        }
        // The phone is checked as displayed, mask characters included, whereas proceed stores only
        // its digits.
        if (!Validator.isValidPhoneNumber(phoneNumberEditText.getText().toString())) {
            isValid = false;
            phoneNumberEditText.setError(getString(R.string.phone_number_invalid_error));
        }
        return isValid;
    }

    private void proceed() {
        Customer customer = new Customer();
        customer.setFirstName(firstNameEditText.getText().toString().trim());
        customer.setLastName(lastNameEditText.getText().toString().trim());
        customer.setEmail(emailEditText.getText().toString().trim());
        // Mask characters are dropped, e.g. "(555) 123-4567" is stored as "5551234567".
        customer.setPhone(phoneNumberEditText.getText().toString().replaceAll("[^0-9]", ""));
        // Replaces whatever Customer OrderManager held before, and happens before the listener so
        // it sees the new details.
        OrderManager.getOrderManagerInstance().setCustomer(customer);
        if (guestContinueListener != null) {
            guestContinueListener.onContinueButtonClicked();
        }
    }
}
