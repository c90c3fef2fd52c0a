/*
 * Shows and edits the signed-in user's profile and picture. Details come from
 * UserManagementService, bound in onCreateView, and are requested from onServiceConnected or
 * onResume only when none are loaded, no call is pending and a session exists. The callbacks fill
 * the fields and cache userDetailsResponse, from which a save copies the fields it does not edit.
 * A new picture goes from onActivityResult into an app file and then to an upload service. The
 * upload's broadcast starts a second service that sets the picture's address on the account, and
 * that service's broadcast shows the picture. One non-cancellable progress dialog marks a pending
 * call, and reported failures go through showError.
 */
package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ChangePasswordActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.SignOutConfirmDialog;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.core.services.user.ProfileImageUploadIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsForImageIntentService;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UserManagementListener;
import com.ce.sdk.services.user.UserManagementService;
import com.ce.sdk.util.LocalBinder;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * SettingsFragment
 * <p/>
 * The signed-in user's settings: profile details (loaded and saved through
 * UserManagementService), the profile picture (from the gallery or the camera, uploaded by
 * ProfileImageUploadIntentService and set on the account by
 * UpdateUserDetailsForImageIntentService), change password and sign out. A lost session
 * (invalid_token or unauthorized) signs the user out.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener, UserManagementListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    /**
     * Request codes that tell the gallery result from the camera result in onActivityResult.
     */
    private static final int REQUEST_CODE_GALLERY = 7101;
    private static final int REQUEST_CODE_CAMERA = 7102;

    /**
     * Actions of the upload broadcast and of the address-update broadcast; one receiver listens
     * for both and tells them apart by action.
     */
    private static final String ACTION_PROFILE_IMAGE_UPLOAD = "com.ce.sdk.domain.user.broadcast_profile_image_upload";
    private static final String ACTION_PROFILE_IMAGE_URL_UPDATE = "com.incentivio.sdk.core.offers.broadcast_update_acc_details_image";
    private static final String EXTRA_PROFILE_IMAGE_RESPONSE = "profile_image_response";
    private static final String EXTRA_USER_MANAGEMENT_REQUEST = "userManagementRequestObject";
    /**
     * Path of the account field that the picture address replaces, sent with the "replace"
     * operation.
     */
    private static final String PROFILE_IMAGE_FIELD = "/profileImageUrl";

    private EditText firstNameEditText;
    private EditText lastNameEditText;
    private EditText phoneNumberEditText;
    private TextView emailTextView;
    private ImageView profileImageView;
    private ProgressDialog progressDialog;

    /**
     * Set by the service connection and cleared on disconnect; each use checks it for null, since
     * binding completes asynchronously.
     */
    private UserManagementService userManagementService;
    /**
     * Null until details load; a save needs it both as the source of the unedited fields and as
     * proof that the form holds loaded data.
     */
    private UserDetailsResponse userDetailsResponse;
    /**
     * Local file of the last chosen picture, decoded again once the address update succeeds.
     */
    private Uri profileImageUri;
    /**
     * True after a failed load and false after a successful one; it makes Retry reload and Dismiss
     * leave the screen.
     */
    private boolean isGetUserDetailsError = false;

    private ServiceConnection userManagementServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder is ignored, leaving the service unset.
            if (service != null) {
                // The binder is the SDK's LocalBinder, which hands back the service instance
                // itself.
                userManagementService = ((LocalBinder<UserManagementService>) service).getService();
                // Loading here covers the case where onResume ran before the binding completed.
                loadUserDetailsWhenSignedIn();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            userManagementService = null;
        }
    };

    /**
     * The upload answers the picture's address, which is then set on the account; the second
     * answer ends the change.
     */
    private BroadcastReceiver profileImageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the upload broadcast carries the address; on the update broadcast this is null
            // and unused.
            String downloadUrl = intent.getStringExtra(EXTRA_PROFILE_IMAGE_RESPONSE);
            // Failure is an is_error flag on either broadcast or an upload answer without an
            // address; for example, an upload with no error flag and no address ends here.
            if (intent.getBooleanExtra("is_error", false)
                    || (ACTION_PROFILE_IMAGE_UPLOAD.equals(intent.getAction()) && downloadUrl == null)) {
                stopProgressDialog();
                showError(intent.getStringExtra("incentivio_code"), intent.getStringExtra("incentivio_message"));
            } else if (ACTION_PROFILE_IMAGE_UPLOAD.equals(intent.getAction())) {
                // A successful upload starts the second step, and the progress dialog stays up
                // until that step answers.
                Intent updateIntent = new Intent(getActivity(), UpdateUserDetailsForImageIntentService.class);
                updateIntent.putExtra(EXTRA_USER_MANAGEMENT_REQUEST,
                        new UpdateUserDetailsForImageUrlRequest("replace", PROFILE_IMAGE_FIELD, downloadUrl));
                getActivity().startService(updateIntent);
            } else {
                // An update broadcast without an error ends the change.
                stopProgressDialog();
                // The picture is decoded from the local copy, not downloaded; if decoding fails,
                // the old picture stays but the note still appears.
                Bitmap picture = BitmapFactory.decodeFile(profileImageUri.getPath());
                if (picture != null) {
                    profileImageView.setImageBitmap(picture);
                }
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.settings_profile_image_updated_text));
            }
        }
    };

    /**
     * Picture source, retry of a failed call, and the end of a failed load (Dismiss leaves).
     */
    private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
            switch (buttonEvent) {
                // The picker accepts any image type, and its result returns to onActivityResult
                // with REQUEST_CODE_GALLERY.
                case GALLERY:
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
                    break;
                case CAMERA:
                    // The camera starts only after the permission check, through
                    // cameraPermissionGranted.
                    checkForCameraPermissions();
                    break;
                case RETRY:
                    // Retry reloads only while the last load failed; otherwise it does nothing.
                    if (isGetUserDetailsError) {
                        getUserDetails();
                    }
                    break;
                case DISMISS:
                    // After a failed load there is nothing to edit, so Dismiss leaves the screen.
                    if (isGetUserDetailsError && getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Mandatory empty constructor for the fragment manager.
     */
    public SettingsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One filter carries both actions; it is registered here and unregistered in onDestroy
        // through the same manager.
        IntentFilter filter = new IntentFilter(ACTION_PROFILE_IMAGE_UPLOAD);
        filter.addAction(ACTION_PROFILE_IMAGE_URL_UPDATE);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(profileImageReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        CommonUtils.setupSurface(view, getActivity());
        Context context = getActivity().getApplicationContext();

        profileImageView = (ImageView) view.findViewById(R.id.settings_profile_image);
        emailTextView = (TextView) view.findViewById(R.id.settings_email);
        CommonUtils.setTextViewStyle(context, emailTextView, TextViewTypes.LABELS);
        firstNameEditText = (EditText) view.findViewById(R.id.settings_first_name);
        CommonUtils.setTextViewStyle(context, firstNameEditText, TextViewTypes.EDIT_TEXT);
        lastNameEditText = (EditText) view.findViewById(R.id.settings_last_name);
        CommonUtils.setTextViewStyle(context, lastNameEditText, TextViewTypes.EDIT_TEXT);
        phoneNumberEditText = (EditText) view.findViewById(R.id.settings_phone_number);
        CommonUtils.setTextViewStyle(context, phoneNumberEditText, TextViewTypes.EDIT_TEXT);
        phoneNumberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        // The mask formats digits as the user types, for example "(555) 123-4567";
        // updateUserDetails strips them back to "5551234567".
        MaskedTextChangedListener listener = new MaskedTextChangedListener("([000]) [000]-[0000]", true,
                phoneNumberEditText, null, null);
        phoneNumberEditText.addTextChangedListener(listener);
        phoneNumberEditText.setOnFocusChangeListener(listener);

        // All four buttons get the same styling and share the onClick dispatch below.
        for (int id : new int[]{R.id.settings_change_photo_button, R.id.settings_save_button,
                R.id.settings_change_password_button, R.id.settings_sign_out_button}) {
            Button button = (Button) view.findViewById(id);
            CommonUtils.setTextViewStyle(context, button, TextViewTypes.BUTTON);
            button.setOnClickListener(this);
        }

        // Binding is asynchronous, so the details load from onServiceConnected; BIND_AUTO_CREATE
        // creates the service if it is not running.
        getActivity().bindService(new Intent(context, UserManagementService.class),
                userManagementServiceConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    /**
     * The details are loaded once there is a session: the host may still be signing the user in.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadUserDetailsWhenSignedIn();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopProgressDialog();
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(profileImageReceiver);
        // Clears the listener so the service no longer calls back into this fragment after it is
        // destroyed.
        if (userManagementService != null) {
            userManagementService.setUserManagementListener(null);
        }
        // unbindService throws IllegalArgumentException for a connection that is not bound; that
        // is logged and ignored so onDestroy still completes.
        try {
            getActivity().unbindService(userManagementServiceConnection);
        } catch (Exception e) {
            Log.d(TAG, "Unbind user management service: " + e);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.settings_change_photo_button) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.PROFILE_IMAGE_UPLOAD, null);
        } else if (id == R.id.settings_save_button) {
            // A save needs loaded details and valid fields; invalid fields show their errors, and
            // with no details the tap does nothing.
            if (userDetailsResponse != null && isValidData()) {
                updateUserDetails();
            }
        } else if (id == R.id.settings_change_password_button) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
            CommonUtils.makeScreenUpTransitionAnimation(getActivity());
        } else if (id == R.id.settings_sign_out_button) {
            new SignOutConfirmDialog().show(getFragmentManager(), SignOutConfirmDialog.class.getSimpleName());
        }
    }

    @Override
    protected void cameraPermissionGranted(boolean isGranted) {
        // A denied permission does nothing; the capture intent has no output file, so the camera
        // returns a small bitmap in the "data" extra.
        if (isGranted) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CODE_CAMERA);
        }
    }

    /**
     * A picked or taken picture is copied to a file of the app first: the upload reads a file path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or an empty result ends without any message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri imageUri = null;
        if (requestCode == REQUEST_CODE_GALLERY && data.getData() != null) {
            // Gallery content is copied first, because the content Uri may not be a file path.
            imageUri = copyToCache(data.getData());
        } else if (requestCode == REQUEST_CODE_CAMERA && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // The camera bitmap goes to CommonUtils.getLocalBitmapUri, which gives the Uri that is
            // uploaded below.
            imageUri = CommonUtils.getLocalBitmapUri((Bitmap) data.getExtras().get("data"));
        }
        // A failed copy, a missing bitmap or an unknown request code ends in the generic error.
        if (imageUri == null) {
            showError(null, null);
            return;
        }
        // Kept for the receiver, which shows the picture only after both broadcasts succeed.
        profileImageUri = imageUri;
        Intent uploadIntent = new Intent(getActivity(), ProfileImageUploadIntentService.class);
        uploadIntent.putExtra(ProfileImageUploadIntentService.EXTRA_IMAGE_URI, imageUri);
        getActivity().startService(uploadIntent);
        showProgressDialog();
    }

    private Uri copyToCache(Uri source) {
        // A fixed name in the cache directory, so each pick overwrites the previous copy.
        File file = new File(getActivity().getCacheDir(), "profile_image");
        // try-with-resources closes both streams; any IOException or RuntimeException while
        // opening or reading returns null, which the caller reports.
        try (InputStream in = getActivity().getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
            return Uri.fromFile(file);
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, "Picture not read: " + e);
            return null;
        }
    }

    private void loadUserDetailsWhenSignedIn() {
        // Requests only if nothing is loaded, no call is pending (progressDialog is null) and a
        // session exists; of onResume and onServiceConnected, the first that finds the service
        // bound makes the request.
        if (userDetailsResponse == null && progressDialog == null
                && IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
            getUserDetails();
        }
    }

    private void getUserDetails() {
        // Returns quietly without a bound service; onServiceConnected tries again once the binding
        // arrives.
        if (userManagementService == null) {
            return;
        }
        // Routes the result callbacks to this fragment; onDestroy sets the listener back to null.
        userManagementService.setUserManagementListener(this);
        try {
            userManagementService.getUserAccountDetails();
            // The dialog appears only if the call was accepted; a thrown exception is only logged,
            // leaving the form empty.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.d(TAG, "User details not requested: " + e.getErrorMessage());
        }
    }

    private boolean isValidData() {
        // Every check runs even after an earlier one fails, so all field errors appear at once.
        boolean isValid = true;
        if (Validator.isEmpty(firstNameEditText.getText().toString())) {
            isValid = false;
            firstNameEditText.setError(getString(R.string.first_name_empty_error));
        }
        if (Validator.isEmpty(lastNameEditText.getText().toString())) {
            isValid = false;
            lastNameEditText.setError(getString(R.string.last_name_empty_error));
        }
        String phoneNumber = phoneNumberEditText.getText().toString();
        // The phone is optional: an empty field passes, and anything else is checked as typed,
        // mask punctuation included.
        if (!Validator.isEmpty(phoneNumber) && !Validator.isValidPhoneNumber(phoneNumber)) {
            isValid = false;
            phoneNumberEditText.setError(getString(R.string.phone_number_invalid_error));
        }
        return isValid;
    }

    /**
     * Saves the edited name and phone; the other details are sent back as they were loaded.
     */
    private void updateUserDetails() {
        if (userManagementService == null) {
            return;
        }
        UpdateUserDetailsRequest request = new UpdateUserDetailsRequest();
        request.setFirstName(firstNameEditText.getText().toString().trim());
        request.setLastName(lastNameEditText.getText().toString().trim());
        // Only digits are sent, without the mask's brackets, space and dash.
        request.setPhoneNumber(phoneNumberEditText.getText().toString().replaceAll("[^0-9]", ""));
        // Email, gender and birth date come from the loaded details, so a save leaves them
        // unchanged.
        request.setEmail(userDetailsResponse.getEmail());
        request.setGender(userDetailsResponse.getGender());
        request.setDateOfBirth(userDetailsResponse.getDateOfBirth());
        request.setBaseLanguagePrefrerence("EN");
        request.setHowAcquired("THROUGH_AN_ANDROID");
        Map<String, String> attributes = userDetailsResponse.getExtendedAttributes();
        // Copied into a new map, or an empty one when the loaded details have none, so the request
        // never carries null attributes.
        request.setExtendedAttributes(attributes != null ? new HashMap<>(attributes) : new HashMap<String, String>());
        userManagementService.setUserManagementListener(this);
        try {
            userManagementService.updateUserAccountDetails(request);
            // Shown only once the call is accepted; onUpdateUserDetailsSuccess or
            // onUpdateUserDetailsError dismisses it.
            showProgressDialog();
        } catch (IncentivioException e) {
            Log.d(TAG, "User details not saved: " + e.getErrorMessage());
            // Unlike a load that cannot be sent, a save that cannot be sent shows the generic
            // error.
            showError(null, null);
        }
    }

    @Override
    public void onGetUserDetailsSuccess(UserDetailsResponse response) {
        stopProgressDialog();
        // Clearing the flag stops later Retry and Dismiss taps from reloading or leaving.
        isGetUserDetailsError = false;
        // Cached for updateUserDetails, which reads the unedited fields from it.
        userDetailsResponse = response;
        emailTextView.setText(response.getEmail());
        firstNameEditText.setText(response.getFirstName());
        lastNameEditText.setText(response.getLastName());
        phoneNumberEditText.setText(response.getPhoneNumber());
    }

    @Override
    public void onGetUserDetailsError(IncentivioException exception) {
        stopProgressDialog();
        isGetUserDetailsError = true;
        // The exception's error message goes in as the code and its description as the message, so
        // a description of "invalid_token" signs the user out.
        showError(exception.getErrorMessage(), exception.getErrorDescription());
    }

    @Override
    public void onUpdateUserDetailsSuccess(UpdateUserDetailsResponse response) {
        stopProgressDialog();
        // The success text is shown through the CUSTOM_ERROR alert type.
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.settings_profile_updated_text));
    }

    @Override
    public void onUpdateUserDetailsError(IncentivioException exception) {
        stopProgressDialog();
        showError(exception.getErrorMessage(), exception.getErrorDescription());
    }

    /**
     * A lost session signs out; the backend's message is shown as it is; anything else gets the
     * generic error.
     */
    private void showError(String code, String message) {
        if (getActivity() == null) {
            return;
        }
        // Compared case-insensitively, so "Unauthorized" also signs out; this check comes before
        // the code test and so works even with a null code.
        if ("invalid_token".equalsIgnoreCase(message) || "unauthorized".equalsIgnoreCase(message)) {
            CommonUtils.forceSignOut(getActivity());
        } else if (code != null && message != null && !"Exception Occurred.".equals(code)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.CUSTOM_ERROR, message);
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    private void showProgressDialog() {
        // Null means no dialog is showing, so a second pending call never stacks a second dialog.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    private void stopProgressDialog() {
        // The field is cleared even if the dialog was already closed, so the next show creates a
        // fresh one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
