/*
 * Shows a dialog where the user names an address, picks the street through the Places autocomplete
 * screen, and then adds, edits or deletes the address through AddressesService. A chosen place is
 * geocoded on a background task into an Address, which replaces the address the dialog holds. The
 * Done button then copies the alias and apt/suite text into that address and sends it. Requests
 * run only once the service is bound: the first tap binds it, and the connection callback
 * registers this dialog as listener and repeats the pending action recorded in the action field.
 * Each success callback closes the progress dialog, marks the dialog updated and dismisses it, and
 * dismissal then notifies the DismissListener.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Address;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.addresses.AddressActionsListener;
import com.ce.sdk.services.addresses.AddressesService;
import com.ce.sdk.util.LocalBinder;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the AddressesService listener once the service connection registers it, so the add, edit
 * and delete results come back to the callbacks below.
 */
public class AddNewAddressFragment extends DialogFragment implements AddressActionsListener {

    /**
     * Kept in the action field as an ordinal. That field starts at 0, which is ADD's ordinal,
     * until a button sets it.
     */
    private enum ACTION {
        ADD, EDIT, DELETE;
    }

    /**
     * Called from onDismiss only after an add, edit or delete has succeeded, so the caller can
     * reload its address list.
     */
    public interface DismissListener {
        public void onDismiss();
    }

    public static final String TAG = AddNewAddressFragment.class.getName();
    private Context context = null;
    private ProgressDialog progressDialog = null;
    private AddressesService addressesService = null;
    private String fullAddress = null;
    /**
     * Index into addresses of the entry being edited. An edit writes the updated address back at
     * this index.
     */
    private int position = 0;
    /**
     * Ordinal of the pending ACTION. The service connection reads it to decide whether to repeat a
     * delete or an add/edit once binding completes.
     */
    private int action;
    /**
     * Address being edited or added: the list entry at position, later replaced by the geocoded
     * result of an autocomplete pick. The Done button refuses to send while it is null.
     */
    private Address address = null;
    private List<Address> addresses = null;
    private EditText addressAliasEditText, aptSuiteEditText;
    private TextView enterAddressAutoCompleteTextView, enterYourAddressLabel, aptSuiteLabel, nameThisAddressLabel;
    private DeliveryTextWatcher textWatcher;
    private int AUTOCOMPLETE_REQUEST_CODE = 1; // request code, value is arbitrary
    private boolean isDeleteBtnShown;
    /**
     * Set only by the success callbacks. Without it, onDismiss does not notify the
     * DismissListener.
     */
    private boolean isUpdated;
    private DismissListener dismissListener;
    /**
     * True shows the edit title, false shows the add title.
     */
    private boolean titleNameChange;


    public AddNewAddressFragment() {
    }

    /**
     * Builds the dialog for one address. When addresses is non-null and non-empty, position must
     * be a valid index into it, or get throws IndexOutOfBoundsException. With a null or empty
     * list, address stays null until the user picks a place. isDeleteBtnShown controls both the
     * delete button's visibility and whether Done sends an edit or an add.
     */
    public static AddNewAddressFragment getInstance(Context context, List<Address> addresses, int position,
                                                    boolean isDeleteBtnShown, boolean titleNameChange, DismissListener dismissListener) {
        AddNewAddressFragment addNewAddressFragment = new AddNewAddressFragment();
        addNewAddressFragment.context = context;
        addNewAddressFragment.position = position;
        if (addresses != null && !addresses.isEmpty()) {
            addNewAddressFragment.addresses = addresses;
            addNewAddressFragment.address = addresses.get(position);
        }
        addNewAddressFragment.isDeleteBtnShown = isDeleteBtnShown;
        addNewAddressFragment.titleNameChange = titleNameChange;
        addNewAddressFragment.dismissListener = dismissListener;
        return addNewAddressFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the animation and disables outside-touch cancellation here, once the dialog window
        // exists, so a stray tap cannot drop an in-flight request.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (isUpdated) {
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws when this fragment never bound the service, which happens if no
        // request was made. The exception is logged so destruction still completes.
        try {
            getActivity().unbindService(actionsServiceConnection);
        } catch (Exception ex) {
            Log.v(TAG, "Exception Occurred:" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Cached so that recreating the view reuses the inflated layout instead of inflating it again.
     */
    View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must run before the window gets content, so it is done only on the first
        // inflation.
        if (rootView == null) {
            rootView = inflator.inflate(R.layout.address_edit_dialog_layout, container, false);

            Window dialogWindow = getDialog().getWindow();
            if (dialogWindow != null) {
                dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
            }
        }
        TextView titleTextView = (TextView) rootView.findViewById(R.id.title_view);


        if(titleNameChange){
            titleTextView.setText(R.string.edit_address_title);
        }else{
            titleTextView.setText(R.string.address_title);
        }
        addressAliasEditText = (EditText) rootView.findViewById(R.id.address_alias);
        enterAddressAutoCompleteTextView = (TextView) rootView.findViewById(R.id.enter_address);
        // The field is read-only as far as the user is concerned: a tap opens the Places
        // autocomplete screen, and if Places has not been initialized it shows an error instead.
        enterAddressAutoCompleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Places.isInitialized()) {
                    startAutocompleteActivity();
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_places_api_key_empty));
                }
            }
        });
        aptSuiteEditText = (EditText) rootView.findViewById(R.id.address_apt_or_suite_edit_text);

        nameThisAddressLabel = (TextView) rootView.findViewById(R.id.name_this_address_label);
        enterYourAddressLabel = (TextView) rootView.findViewById(R.id.enter_your_address_label);
        aptSuiteLabel = (TextView) rootView.findViewById(R.id.apt_suite_label);
        // Prefills the form from an existing address, showing the street as "street1, street2,
        // city, country".
        if (address != null) {
            addressAliasEditText.setText(address.getAddressAlias());
            aptSuiteEditText.setText(address.getAptSuite());
            enterAddressAutoCompleteTextView.setText(
                    new StringBuilder().append(address.getStreet1()).append(", ")
                            .append(address.getStreet2()).append(", ").append(address.getCity()).append(", ").append(address.getCountry()));
        }
        rootView.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        Button done = (Button) rootView.findViewById(R.id.btn_done);
        done.setOnClickListener(new View.OnClickListener() {
            // Sends only when the alias is non-empty and an address exists, either the list entry
            // or a geocoded pick. Otherwise it shows the matching error. With an address in hand,
            // the delete-button flag picks EDIT over ADD.
            @Override
            public void onClick(View v) {
                if (!addressAliasEditText.getText().toString().isEmpty()) {
                    if (address != null) {
                        if (isDeleteBtnShown) { // that means its an Edit Address Action
                            action = ACTION.EDIT.ordinal();
                        } else {
                            action = ACTION.ADD.ordinal();
                        }
                        addEditNewAddress();
                    } else {
                        CommonUtils.displayAlertDialog(getFragmentManager(), null,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_when_address_field_empty));
                    }
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), null,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_when_address_alias_field_empty));
                }
            }
        });

        Button delete = (Button) rootView.findViewById(R.id.btn_delete);
        // The action is recorded first so that, if the service still has to be bound, the
        // connection callback repeats the delete rather than an add/edit.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action = ACTION.DELETE.ordinal();
                deleteAddress();
            }
        });
        if (isDeleteBtnShown) {
            delete.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
        }
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), titleTextView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), nameThisAddressLabel, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterYourAddressLabel, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptSuiteLabel, TextViewUtils.TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), addressAliasEditText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), enterAddressAutoCompleteTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), aptSuiteEditText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), done, TextViewUtils.TextViewTypes.BUTTON);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), delete, TextViewUtils.TextViewTypes.BUTTON);

        // Registered after the prefill setText, so that prefill does not touch the edited flag.
        textWatcher = new DeliveryTextWatcher(enterAddressAutoCompleteTextView);
        enterAddressAutoCompleteTextView.addTextChangedListener(textWatcher);
        return rootView;
    }

    /**
     * Works in three stages. With no connection it shows the no-internet alert. With the service
     * unbound it only binds, and onServiceConnected calls this method again. With the service
     * bound it copies the form fields into address and sends the request. The progress dialog
     * stays up until one of the result callbacks closes it.
     */
    private void addEditNewAddress() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    address.setAddressAlias(addressAliasEditText.getText().toString());
                    address.setAptSuite(aptSuiteEditText.getText().toString());
                    if (action == ACTION.ADD.ordinal()) {
                        // When geocoding found no locality, the state is used as the city. For
                        // example, city "" and state "Ontario" give city "Ontario".
                        if (address.getCity() == null || address.getCity().isEmpty()) {
                            address.setCity(address.getState());
                        }
                        addressesService.addNewAddress(address);
                    } else {
                        if (address.getCity() == null || address.getCity().isEmpty()) {
                            address.setCity(address.getState());
                        }
                        // An edit sends the whole list with the updated entry in place, not just
                        // the single address.
                        addresses.set(position, address);
                        addressesService.editAddress(addresses);
                    }
                    // Shown only after the request call returns without throwing. If it throws,
                    // the exception is logged and no progress dialog appears.
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), actionsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    /**
     * Follows the same connection and bind-then-retry steps as addEditNewAddress, but sends only
     * the id of the held address.
     */
    private void deleteAddress() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (addressesService != null) {
                try {
                    addressesService.deleteAddress(address.getAddressId());
                    showProgressDialog();
                } catch (IncentivioException e) {
                    Log.e(TAG, e.getErrorMessage());
                }
            } else {
                getActivity().bindService(new Intent(getActivity(), AddressesService.class), actionsServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onAddAddressSuccess() {
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onAddAddressError(IncentivioException e) {
        stopProgressDialog();
        if (e != null && e.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onEditAddressSuccess() {
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onEditAddressError(IncentivioException e) {
        stopProgressDialog();
        if (e != null && e.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onDeleteAddressSuccess() {
        stopProgressDialog();
        isUpdated = true;
        CommonUtils.hideSoftKeyboard(getActivity());
        dismiss();
    }

    @Override
    public void onDeleteAddressError(IncentivioException e) {
        stopProgressDialog();
        if (e != null && e.getErrorDescription(getActivity()) != null) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(getActivity()));
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    /**
     * Bound lazily by the first add, edit or delete. Losing the connection clears the service
     * field, so the next request binds again.
     */
    private ServiceConnection actionsServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            addressesService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is a LocalBinder, which gives the in-process service directly.
            addressesService = (AddressesService) ((LocalBinder) service).getService();
            if (addressesService != null) {
                addressesService.setAddressActionsListener(AddNewAddressFragment.this);
            }
            // Repeats the request that triggered the bind. Any value other than DELETE's ordinal,
            // including the default 0, goes to add/edit.
            if (action == ACTION.DELETE.ordinal()) {
                deleteAddress();
            } else {
                addEditNewAddress();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stretches the dialog to the full screen width with content height each time it resumes.
        android.view.ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes((WindowManager.LayoutParams) params);

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The address counts as valid only when the text came from an autocomplete pick (not
     * hand-edited), is non-blank, and has a digit in the part before the first comma. For example,
     * "12 Main St, Springfield" passes, while "Main St, Springfield" fails.
     */
    private boolean isAddressValid() {
        boolean addressValid = false;
        if (!textWatcher.getEdited()) {
            if (enterAddressAutoCompleteTextView.getText().toString().trim().isEmpty()) {
                addressValid = false;
            } else if (!enterAddressAutoCompleteTextView.getText().toString().split(",")[0].matches(".*\\d+.*")) {
                addressValid = false;
            } else {
                addressValid = true;
            }
        } else {
            addressValid = false;
        }

        return addressValid;
    }

    /**
     * Creates and shows a dialog only when none is held, so repeated calls do not stack dialogs.
     */
    protected void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getActivity().getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    protected void stopProgressDialog() {
        // Dismisses only while the host activity is alive and the dialog is showing. The reference
        // is then cleared so the next request creates a fresh dialog.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * Tracks whether the user typed in the address field, as opposed to the text being set in code
     * after an autocomplete pick.
     */
    private class DeliveryTextWatcher implements TextWatcher {
        private boolean isEdited;
        private final String TAG = DeliveryTextWatcher.class.getSimpleName();
        private View view;

        private DeliveryTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.v(TAG, "[DeliveryTextWatcher::onTextChanged]Text:" + charSequence + "::Count:" + count);
            // A net change of exactly one character counts as typing or deleting. For example,
            // typing one letter gives before 0 and count 1, so the difference is 1. Replacing
            // "abc" with "12 Main St" gives before 3 and count 10, a difference of 7, which is not
            // counted.
            if (Math.abs(count - before) == 1) {
                isEdited = true;
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            Log.v(TAG, "[DeliveryTextWatcher::afterTextChanged]Text:" + editable.toString() + "::Count:" + editable.length());
            // The watcher is built for one view. The id check limits the validation to the address
            // field.
            if (view.getId() == R.id.enter_address) {
                isAddressValid();
            }
        }

        /**
         * Cleared by onActivityResult after it sets the picked address, so the text change caused
         * by that setText does not mark the field as edited.
         */
        public void setEdited(boolean isEdited) {
            this.isEdited = isEdited;
        }

        private boolean getEdited() {
            return isEdited;
        }
    }

    /**
     * Opens the full-screen Places autocomplete restricted to addresses. It is seeded with the
     * current text and asks for id, name, address and coordinates. The result comes back to
     * onActivityResult under AUTOCOMPLETE_REQUEST_CODE.
     */
    private void startAutocompleteActivity() {
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, placeFields)
                .setInitialQuery(enterAddressAutoCompleteTextView.getText().toString())
                .setTypeFilter(TypeFilter.ADDRESS)
                .build(getActivity())
                .putExtra("primary_color", getResources().getColor(R.color.action_bar_background_color));
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            // A pick stores its coordinates on the application instance, starts geocoding of the
            // place's address, and shows that address in the field. The held address changes only
            // when geocoding succeeds.
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i(TAG, "Place details received: " + place.getName());
                // The place info will be available in this object
                Log.i(TAG, "Place details: " + place.getId() + "," +
                        place.getAddress() + "," + place.getPhoneNumber() + "," + place.getWebsiteUri());
                LatLng latLng = place.getLatLng();
                IncentivioAplication.getIncentivioAplicationInstance().setDeliveryLatLng(latLng);
                fullAddress = place.getAddress();
                new RetrieveAddressFromLatLng(getActivity(), latLng, fullAddress, retrieveAddressFromLatLngListener).execute();
                enterAddressAutoCompleteTextView.setText(place.getAddress());
                // Runs after setText so that any flag set by the text change is cleared and the
                // picked text counts as unedited.
                textWatcher.setEdited(false);
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                // Only a generic error is shown to the user; the Places status goes to the log.
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
                Log.e(TAG, "Error getting autocomplete prediction API call: " + status.toString());
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.e(TAG, "user cancelled opertion");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static, so the task holds the activity and a listener rather than the fragment itself. It
     * runs the Geocoder off the main thread and hands the decoded Address to the listener on the
     * main thread.
     */
    private static class RetrieveAddressFromLatLng extends AsyncTask<Void, Void, Address> {
        private Activity activity;
        private String fullAddress;
        private LatLng latLng;

        public interface RetrieveAddressFromLatLngListener {
            public void onAddressReceived(Address address);
        }

        private RetrieveAddressFromLatLngListener listener = null;
        private ProgressDialog progressDialog = null;


        public RetrieveAddressFromLatLng(Activity activity, LatLng latLng, String fullAddress, RetrieveAddressFromLatLngListener listener) {
            this.latLng = latLng;
            this.activity = activity;
            this.fullAddress = fullAddress;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected Address doInBackground(Void... params) {
            Geocoder geocoder = new Geocoder(activity, Locale.getDefault());
            List<android.location.Address> addresses = null;
            if (Geocoder.isPresent()) {
                try {
                    addresses = geocoder.getFromLocationName(fullAddress, 1);
                    if (addresses == null || addresses.size() == 0) {
                        addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                    }
                } catch (IOException ioException) {
                    // Catch network or other I/O problems.
                    Log.v(TAG, "[getFromLocation:Exception]Exception Occurred:" + ioException.getMessage());
                    try {
                        addresses = geocoder.getFromLocationName(fullAddress, 1);
                    } catch (IOException e) {
                        Log.v(TAG, "[getFromLocationName:Exception]Exception Occurred:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
            return decodeAddressFromGeoCoder(addresses);
        }

        @Override
        protected void onPostExecute(Address address) {
            super.onPostExecute(address);
            stopProgressDialog();
            if (address != null) {
                if (listener != null) {
                    listener.onAddressReceived(address);
                }
            } else {
                CommonUtils.displayAlertDialog(activity.getFragmentManager(), null,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, activity.getString(R.string.order_delivery_address_error));
            }
        }


        private Address decodeAddressFromGeoCoder(List<android.location.Address> addresses) {
            Address newAddress = null;
            if (addresses != null && !addresses.isEmpty()) {
                android.location.Address address = addresses.get(0);
                String addressLine1 = address.getAddressLine(0);
                String addressLine2 = null;


                // When the line has a digit, its first space-separated token becomes street1 and
                // every occurrence of that token in the line is replaced by a space to form
                // street2. For example, "12 Oak Rd, Town" gives street1 "12" and street2 " Oak Rd,
                // Town".
                if (addressLine1.matches(".*\\d+.*")) {
                    String aptStreetNumber = addressLine1.split(" ")[0];
                    addressLine2 = addressLine1.replace(aptStreetNumber, " ");
                    addressLine1 = aptStreetNumber;
                } else if (fullAddress.split(",")[0].matches(".*\\d+.*")) {
                    addressLine2 = addressLine1;
                    addressLine1 = fullAddress.split(",")[0];
                }

                if (address.getFeatureName() != null) {
                    addressLine1 = address.getFeatureName();
                }
                if (address.getThoroughfare() != null) {
                    addressLine2 = address.getThoroughfare();
                }

                String city = address.getLocality();
                String state = address.getAdminArea();
                String country = address.getCountryName();
                String postalCode = address.getPostalCode();
                Log.v(TAG, "[RetrieveAddressFromLatLng]:AddressLine1:" + addressLine1 + "::AddressLine2:" +
                        addressLine2 + "::City:" + city + "::State:" + state + "::Country:" + country +
                        "::PostalCode:" + postalCode);
                newAddress = new Address();
                newAddress.setStreet1(addressLine1 == null ? "" : addressLine1);
                newAddress.setStreet2(addressLine2 == null ? "" : addressLine2);
                newAddress.setCity(city == null ? "" : city);
                newAddress.setState(state == null ? "" : state);
                newAddress.setCountry(country == null ? "" : country);
                newAddress.setPostalCode(postalCode == null ? "" : postalCode);
                newAddress.setLat(address.getLatitude());
                newAddress.setLon(address.getLongitude());
            }
            return newAddress;
        }


        /**
         * Holds its own progress dialog on the task's activity, separate from the fragment's
         * dialog.
         */
        protected void showProgressDialog() {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.progress_dialog_default_message));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        protected void stopProgressDialog() {
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

    /**
     * Receives the decoded address on the main thread. Its alias and apt/suite stay unset until
     * Done copies them from the form.
     */
    private RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener retrieveAddressFromLatLngListener = new RetrieveAddressFromLatLng.RetrieveAddressFromLatLngListener() {
        @Override
        public void onAddressReceived(Address address) {
            Log.v(TAG, "Address Received:" + address);
            // The geocoded address replaces the one being edited and keeps its id, so an edit
            // updates the same entry.
            if (AddNewAddressFragment.this.address != null) address.setAddressId(AddNewAddressFragment.this.address.getAddressId());
            AddNewAddressFragment.this.address = address;
        }
    };
}
