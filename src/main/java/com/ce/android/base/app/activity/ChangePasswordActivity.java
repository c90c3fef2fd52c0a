/*
 * Lets a signed-in user change their password. The three fields are checked in order, then the
 * current and new passwords go to a bound UpdatePasswordService, which answers through the
 * UpdatePasswordListener callbacks this activity implements. The service reference is set only
 * once binding completes, so a click before that sends nothing. Both callbacks close the blocking
 * progress dialog. Success shows an alert, sets isPwdChangeSuccess and may rewrite the stored
 * password; token errors ask for sign-in and finish. One alert listener handles dismiss, retry and
 * OK for every alert this screen shows.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.Validator;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.user.UpdatePasswordListener;
import com.ce.sdk.services.user.UpdatePasswordService;
import com.ce.sdk.util.LocalBinder;

public class ChangePasswordActivity extends Activity implements View.OnClickListener, UpdatePasswordListener {
	
	private static final String TAG = ChangePasswordActivity.class.getSimpleName();
	
	private EditText currentPwdEditText, newPwdEditText, confirmNewPwdEditText;
	private Button changePwdButton;
	private ProgressDialog mProgressDialog = null;

	/**
	 * Null until onServiceConnected supplies the service and again after disconnection;
	 * SendChangePwdRequest checks it before every use.
	 */
	private UpdatePasswordService mUpdatePasswordService = null;
	
	private ServiceConnection UpdatePasswordServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE DISCONNECTED");
            mUpdatePasswordService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "UPDATE PASSWORD SERVICE CONNECTED");
            // The cast requires the service to return a LocalBinder of UpdatePasswordService; any
            // other binder type throws ClassCastException here.
            mUpdatePasswordService = ((LocalBinder< UpdatePasswordService >) service).getService();
            // Registers this activity as the listener as soon as the service arrives, so results
            // of any later request reach the success and error callbacks.
            mUpdatePasswordService.setUpdatePasswordListener(ChangePasswordActivity.this);
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		// A theme name of "CARD", in any letter case, selects the card layout; any other theme
		// selects the default one. The findViewById calls below use the same IDs for both layouts.
		if ("CARD".equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name())) {
			setContentView(R.layout.activity_change_password_card);

		} else {
			setContentView(R.layout.activity_change_password);
		}

		CommonUtils.setupSurface((LinearLayout) findViewById(R.id.changePwdRootView), ChangePasswordActivity.this);
	    
	    // Handle Change Password Screen UI
		currentPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_current_pwd);
		CommonUtils.setTextViewStyle(ChangePasswordActivity.this, currentPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
		newPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_new_pwd);
		CommonUtils.setTextViewStyle(ChangePasswordActivity.this, newPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
		confirmNewPwdEditText = (EditText) findViewById(R.id.activity_change_pwd_edit_text_confirm_new_pwd);
		CommonUtils.setTextViewStyle(ChangePasswordActivity.this, confirmNewPwdEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
		
		changePwdButton = (Button) findViewById(R.id.activity_change_pwd_save_button);
		CommonUtils.setTextViewStyle(getApplicationContext(), changePwdButton, TextViewUtils.TextViewTypes.BUTTON);
		changePwdButton.setOnClickListener(this);
		
		// Set up the action bar title and back button.
		setTitle(getString(R.string.title_activity_change_password));
	    
	    // Looks up the platform's "up" view by name. getIdentifier returns 0 when no such ID
	    // exists, and the image swap is then skipped.
	    int id = Resources.getSystem().getIdentifier("up", "id", "android");
	    if (id > 0) {
	        ImageView up = (ImageView) findViewById(id);
	        if (up != null) {
	            up.setImageResource(R.drawable.selector_back_button);
	        }
	    }
	    
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    getActionBar().setIcon(R.color.transparent);
	    getActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.action_bar_background_color));

		Drawable icon = getResources().getDrawable( R.drawable.transparent_back_button );
		getActionBar().setIcon( icon );
	    CommonUtils.centerActionBarTitle(this);
	    // On API levels above 18 the home icon and logo are hidden, leaving the up indicator and
	    // the centered title.
	    if(android.os.Build.VERSION.SDK_INT > 18) {
	    	getActionBar().setDisplayShowHomeEnabled(false);
	    	getActionBar().setDisplayUseLogoEnabled(false);
	    }
	    //loader setup
		mProgressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot close it while a request is pending. Only the two
		// service callbacks or the exception path in SendChangePwdRequest dismiss it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("Please wait...");
		
		// Bind to the service
        bindService(new Intent(this, UpdatePasswordService.class), UpdatePasswordServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	protected void onDestroy() {
		// Unbind from the service
        unbindService(UpdatePasswordServiceConnection);
        super.onDestroy();
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Respond to the action bar's Up/Home button
            case android.R.id.home:
            	backToHome();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.activity_change_pwd_save_button) {
			Log.v(TAG, "Change Password Button clicked.");
			// The request is sent only when every check passes; the first field that fails shows
			// its error.
			if(isChangePwdDataValid()) {
				SendChangePwdRequest();
			}
		}
	}
	
	private void SendChangePwdRequest() {
		// Without a connection a NO_INTERNET alert is shown, and its RETRY button calls this
		// method again.
		if(CommonUtils.isConnectionAvailable(ChangePasswordActivity.this)) {
			Log.v(TAG, "Sending change password request to the server.");
			// If the service is not bound yet, nothing is sent and no dialog appears.
			if(mUpdatePasswordService != null) {

				// Carries only the current and new passwords; the confirm field is used only
				// during validation.
				UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest(currentPwdEditText.getText().toString(), newPwdEditText.getText().toString());
				
				try {
					if (mProgressDialog != null) {
						// The dialog opens before the call. If updatePassword throws
						// synchronously, the catch closes it and only logs, with no alert shown.
						mProgressDialog.show();
					}
					mUpdatePasswordService.updatePassword(updatePasswordRequest);
				} catch (IncentivioException e) {
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					Log.v(TAG, "Exception Occured: " + e.getMessage());
					e.printStackTrace();
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, 
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}
	
	/**
	 * To close this activity and go back to main activity
	 */
	private void backToHome() {
		// With the bottom tab menu, Up acts like Back and just finishes. Otherwise MainActivity is
		// started with SINGLE_TOP and CLEAR_TOP, which reuses an existing instance on the back
		// stack and removes the activities above it, and then this screen finishes.
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isBottomTabMenuEnabled()) {
			onBackPressed();
		} else {
			Intent previousIntent = new Intent(ChangePasswordActivity.this, MainActivity.class);
			previousIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(previousIntent);
			finish();
		}
	}
	
	/**
	 * To validate the change password details
	 * @return true if input details are valid
	 */
	private boolean isChangePwdDataValid() {
		// Checks run in a fixed order: current, new, then confirm. Each field is checked first for
		// emptiness, then with Validator.isValidPassword, and the first failure sets that field's
		// error and returns false.
		if(currentPwdEditText.getText().toString() == null || currentPwdEditText.getText().toString().length() == 0) {
			currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
			return false;
		} else if(!Validator.isValidPassword(currentPwdEditText.getText().toString())) {
			currentPwdEditText.setError(getString(R.string.current_password_invalid_error));
			return false;
		} else if(newPwdEditText.getText().toString() == null || newPwdEditText.getText().toString().length() == 0) {
			newPwdEditText.setError(getString(R.string.new_password_invalid_error));
			return false;
		} else if(!Validator.isValidPassword(newPwdEditText.getText().toString())) {
			newPwdEditText.setError(getString(R.string.new_password_invalid_error));
			return false;
		} else if(confirmNewPwdEditText.getText().toString() == null || confirmNewPwdEditText.getText().toString().length() == 0) {
			confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
			return false;
		} else if(!Validator.isValidPassword(confirmNewPwdEditText.getText().toString())) {
			confirmNewPwdEditText.setError(getString(R.string.confirm_password_invalid_error));
			return false;
		} else if(newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() == 0){
			if(confirmNewPwdEditText.getText().toString().length() > 0) {
				confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
				return false;
			}			
		}else if(newPwdEditText.getText().toString() != null && newPwdEditText.getText().toString().length() != 0
				&& !newPwdEditText.getText().toString().equals(confirmNewPwdEditText.getText().toString())) {
			// Reached when the new and confirm values differ under String.equals, which is
			// case-sensitive: "Secret1" against "secret1" shows the mismatch error on the confirm
			// field.
			confirmNewPwdEditText.setError(getString(R.string.new_and_current_password_mismatch_error));
			return false;
		}	
		return true;
	}
	
	/**
	 * This method updates the saved user credentials while updating password
	 */
	private void updateSavedUserCredentials() {
		SharedPreferences preference = getSharedPreferences("myPreference", MODE_PRIVATE);
		// The stored password is replaced only when remember_me and automatic_sign_in are both
		// true. This keeps the saved value in step with the server for automatic sign-in.
		if(preference.getBoolean("remember_me", false) && preference.getBoolean("automatic_sign_in", false) ) {
			//Save the user authentication info
			SharedPreferences.Editor editor = preference.edit();
			// Reads the new password field when the success callback runs and stores the result of
			// CommonUtils.encryptPassword under the "password" key.
			editor.putString("password", CommonUtils.encryptPassword(newPwdEditText.getText().toString()));//newPassword
			// commit writes synchronously before returning.
			editor.commit();
		}
	}

	/**
	 * Set only by the success callback. It lets OK on the shared alert finish the screen after a
	 * successful change, while OK on an error alert leaves the form open for correction.
	 */
	private boolean isPwdChangeSuccess = false;
	
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			switch (buttonEvent) {
			case DISMISS:
				Log.v(TAG, "Custom Alert Dialog dismissed.");
				// Dismissing any alert from this listener forces sign-out, whichever alert type
				// was shown.
				CommonUtils.forceSignOut(ChangePasswordActivity.this);
				break;
			case RETRY:
				Log.v(TAG, "Custom Alert Dialog retry clicked.");
				SendChangePwdRequest();
				break;
				
			case OK:
				// OK finishes only after success. When the flag is false, control reaches the
				// default case and nothing happens.
				if(isPwdChangeSuccess) {
					finish(); //Finish the activity
				}
				
			default:
				break;
			}
		}
	};

	@Override
	public void onUpdatePasswordServiceSuccess(UpdateUserDetailsResponse updateUserDetailsResponse) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		Log.v(TAG, "Response: "+ updateUserDetailsResponse);
		// Any status other than SUCCESS_STATUS just closes the dialog and logs, without an alert.
		if(updateUserDetailsResponse.getStatusCode() == Constants.SUCCESS_STATUS) {
			isPwdChangeSuccess = true;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.message_user_password_update_success));
			// Runs after the success alert appears; the new password field still holds the value
			// the server accepted.
			updateSavedUserCredentials();
		}
	}

	@Override
	public void onUpdatePasswordServiceError(IncentivioException incentivioException) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
        }
		Log.v(TAG, "Error Occured: " + incentivioException.getMessage());
		
		// A description of "invalid_token" or "unauthorized", compared ignoring case, sends the
		// user to sign in rather than showing an alert.
		if (incentivioException.getErrorDescription() != null
				&& (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
				|| incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			goToSignInActivity();

		} else if(incentivioException.getErrorMessage() != null && incentivioException.getErrorDescription() != null
				&& !incentivioException.getErrorMessage().equalsIgnoreCase("Error") && 
				!incentivioException.getErrorMessage().equalsIgnoreCase("Exception Occurred.")
				&& incentivioException.getErrorDescription() != null){
			// The server's localized description is shown only when both message and description
			// exist and the message is neither "Error" nor "Exception Occurred."; every other case
			// gets the generic error alert.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(getApplicationContext()));

		}else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, 
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
	}
	
	private void goToSignInActivity() {
		// Sends the "open_sign_in" action through LocalBroadcastManager, so only receivers
		// registered in this process for that action respond; this screen then finishes.
		Intent intent = new Intent().setAction("open_sign_in");
		LocalBroadcastManager.getInstance(ChangePasswordActivity.this).sendBroadcast(intent);
		finish();	
        
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every start from this activity, including the one in backToHome, plays the screen-up
		// transition after launching.
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void onBackPressed() {
		// Back goes straight to finish so that the back transition plays; with the bottom tab
		// menu, Up ends here too.
		finish();	
	}

	@Override
	public void finish() {
		super.finish();
		// Every exit path runs through here after super.finish and plays the back transition:
		// Back, Up, OK after success and the sign-in redirect.
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
