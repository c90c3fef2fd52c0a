/*
 * Shows one survey, passed in through intent extras, as a list of question rows, with a header for
 * the title and short description and a footer for the long description. It then submits the
 * user's answers and updates the status of the message the survey came from. Submitting and status
 * updates go through bound services taken from ServiceConnectionsHolder. When a service is not
 * connected yet, the activity asks the application to bind it, and the connection listener set in
 * onCreate resumes the pending work from shared fields (answersList, messageUpdateRequestMode,
 * messageIDToBeDeleted). A successful submit shows an alert whose OK deletes the message, and a
 * successful delete returns RESULT_OK and finishes; opening a NEW message marks it READ.
 */
package com.ce.android.base.app.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.SurveyListAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.ServiceConnectionsHolder.ServiceConnectionsHolderListener;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.sdk.configs.Constants;
import com.ce.sdk.domain.message.DistributedMessageStatusUpdateRequest;
import com.ce.sdk.domain.message.MessageStatusUpdateResponse;
import com.ce.sdk.domain.survey.Answer;
import com.ce.sdk.domain.survey.SurveyResponse;
import com.ce.sdk.domain.survey.SurveySubmitResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.message.DistributedMessageService;
import com.ce.sdk.services.message.DistributedMessageUpdateStatusListener;
import com.ce.sdk.services.survey.SubmitSurveyAnswersService;
import com.ce.sdk.services.survey.SurveySubmitListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SurveyPageActivity displays the list of questions of the selected Survey
 * to the user. <br>
 * Also it provides an functionality to submit the Answers.
 */
public class SurveyPageActivity extends CustomActionBarActivity {

	/**
	 * Key under which the survey id is put into the result intent after a delete succeeds;
	 * onCreate reads the incoming id with the same literal "survey_id".
	 */
	public static final String EXTRA_KEY_SURVEY_ID = "survey_id";

	/**
	 * Built only when the response has questions; it stays null otherwise, which the submit
	 * handler checks before validating.
	 */
	private SurveyListAdapter surveyListAdapter;
	private List<Answer> answers;

	/**
	 * Non-null only while a dialog is up, so showProgressDialog never stacks a second dialog; a
	 * single dialog covers whichever submit or status request is running.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Read from the "survey_id" extra; used both as the submit target and as the result extra.
	 */
	private String surveyId;

	/**
	 * Both callbacks close the spinner, record the outcome in isSubmitSuccess and show a
	 * CUSTOM_ERROR alert. The alert listener reads that flag when OK is pressed: after success OK
	 * starts the message delete, after failure OK only closes the alert.
	 */
	SurveySubmitListener surveySubmitListener = new SurveySubmitListener() {
		@Override
		public void onSurveySubmitServiceSuccess(SurveySubmitResponse surveySubmitResponse) {
			stopProgressDialog();
			isSubmitSuccess = true;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					getResources().getString(R.string.survey_submit_success));
		}

		@Override
		public void onSurveySubmitServiceError(IncentivioException incentivioException) {
			stopProgressDialog();
			isSubmitSuccess = false;
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					getResources().getString(R.string.survey_submit_fail));
		}
	};
	/**
	 * Filtered answers from the last submit tap, kept as a field so the connection listener can
	 * resend them once the submit service binds.
	 */
	private ArrayList<Answer> answersList;
	private boolean isSubmitSuccess = false;
	private SubmitSurveyAnswersService submitSurveyAnswersService = null;
	private DistributedMessageService distributedMessageService = null;
	/**
	 * Together with messageIDToBeDeleted, this lets RETRY on a non-CUSTOM_ERROR alert resend the
	 * delete request.
	 */
	private boolean isMessageDeleteInProgress = false;
	/**
	 * Holds the id from the "message_id" extra and is used for both the delete and the deferred
	 * mark-as-read; it is cleared after a delete callback.
	 */
	private String messageIDToBeDeleted = null;
	/**
	 * messageUpdateRequestMode tells which request finished, because the same listener serves both
	 * DELETED and READ updates.
	 */
	private DistributedMessageUpdateStatusListener distributedMessageUpdateStatusListener = new DistributedMessageUpdateStatusListener() {
		@Override
		public void onDistributedMessageUpdateStatusSuccess(MessageStatusUpdateResponse messageStatusUpdateResponse) {
			stopProgressDialog();
			if (messageUpdateRequestMode != null) {
				if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
					// The status code only gates the log line; any success callback in DELETED
					// mode still returns RESULT_OK and finishes the screen.
					if (messageStatusUpdateResponse != null && Constants.SUCCESS_STATUS == messageStatusUpdateResponse.getStatusCode()) {
						Log.v(SurveyPageActivity.class.getSimpleName(), "Message deleted successfully. MessageID::" + messageIDToBeDeleted);
					}
					isMessageDeleteInProgress = false;
					messageIDToBeDeleted = null;
					// The result intent carries the survey id under EXTRA_KEY_SURVEY_ID.
					Intent i = new Intent();
					i.putExtra(EXTRA_KEY_SURVEY_ID, surveyId);
					setResult(RESULT_OK, i);
					finish();
				}else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
					// A READ update only sends the refresh broadcast; the screen stays open.
					Log.v(SurveyPageActivity.class.getSimpleName(), "Message status changed to read.");
					broadcastToRefreshMessageFragment();
				}
			}
		}

		@Override
		public void onDistributedMessageUpdateStatusError(IncentivioException incentivioException) {
			stopProgressDialog();
			incentivioException.printStackTrace();
			Log.v(SurveyPageActivity.class.getSimpleName(), "Message Update to DELETE failed. \nException Occurred:: "
					+ incentivioException.getErrorMessage());
			// GENERIC_ERROR is handled by the non-CUSTOM_ERROR branch of the alert listener, where
			// RETRY resends a pending delete.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
		}
	};
	/**
	 * Status text from the "message_status" extra; the value "NEW", in any case, makes onCreate
	 * mark the message read.
	 */
	private String itemStatus;

	/**
	 * CUSTOM_ERROR alerts (submit result and validation error) act only on OK; every other alert
	 * type reacts to DISMISS and RETRY.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(ButtonEvent event, CustomAlertDialogType dialogType) {
			if (CustomAlertDialogType.CUSTOM_ERROR != dialogType) {
				switch (event) {
				case DISMISS:
					Log.v(SurveyPageActivity.class.getSimpleName(), "Custom Alert Dialog dismissed.");
					break;
				case RETRY:
					Log.v(SurveyPageActivity.class.getSimpleName(), "Custom Alert Dialog retry clicked.");
					// Only a delete is retried here; a failed mark-as-read or submit is not resent
					// by RETRY.
					if (isMessageDeleteInProgress && messageIDToBeDeleted != null) {
						deleteMessage(messageIDToBeDeleted);
					}
					break;
				}
			} else {
				switch (event) {
				case OK:
					// After a failed submit or a validation error the flag is false, so OK just
					// closes the alert.
					if (isSubmitSuccess) {
						if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
							distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
							if (distributedMessageService != null) {
								distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
								messageUpdateRequestMode = "DELETED";
								deleteMessage(messageIDToBeDeleted);
							}
						} else {
							// The mode is stored before binding so onServiceConnected knows to
							// delete once the service arrives.
							messageUpdateRequestMode = "DELETED";
							IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
						}
					}
					break;

				default:
					break;
				}
			}
		}

	};

	private ActionBar actionBar;

	/**
	 * Either "DELETED" or "READ". It is set before binding or after sending, and read by
	 * onServiceConnected and the success callback to pick the follow-up.
	 */
	private String messageUpdateRequestMode;

	/**
	 * Display survey list to capture answer. Also provide an option to submit
	 * answers.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getResources().getString(R.string.fragment_survey_title_text));
		// The CARD theme selects another layout; both layouts must hold every view id looked up
		// below.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			setContentView(R.layout.fragment_survey_page_card);
		} else {
			setContentView(R.layout.fragment_survey_page);
		}
		// Set up onTouch listener for the surface
		setupSurface((LinearLayout) findViewById(R.id.main_layout), SurveyPageActivity.this);

		actionBar = getActionBar();
		// Enable the Home button on the action bar
		actionBar.setDisplayHomeAsUpEnabled(true);

		ListView surveyQuestionList = (ListView) findViewById(R.id.lv_survey_question_list);

		ImageButton btnSubmitSurvey = (ImageButton) findViewById(R.id.submit_survey_button);
		ImageButton btnClose = (ImageButton) findViewById(R.id.close_button);
		ImageButton btnDelete = (ImageButton) findViewById(R.id.delete_button);

		Intent i = getIntent();
		Bundle b = i.getExtras();

		SurveyResponse response = b.getParcelable("survey_response_data");

		surveyId = i.getStringExtra("survey_id");

		i.getStringExtra("survey_short_description");

		i.getStringExtra("survey_long_description");

		response.getName();

		String messageID = i.getStringExtra("message_id");
		itemStatus = i.getStringExtra("message_status");
		// The same message id is used for marking read and for deleting.
		messageIDToBeDeleted = messageID;

		LayoutInflater inflater = getLayoutInflater();
		LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.survey_page_header, null);

		TextView tvSurveyShortDesc = (TextView) headerView.findViewById(R.id.tv_short_description);

		TextView tvSurveyTitle = (TextView) headerView.findViewById(R.id.tv_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvSurveyTitle, TextViewTypes.TITLE);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvSurveyShortDesc, TextViewTypes.SHORT_DESCRIPTION);

		/**
		 * You can add the header to your ListView with the
		 * addHeaderView(View) method that takes the view or can be an
		 * inflated layout resource.
		 */
		surveyQuestionList.addHeaderView(headerView);
		// Disabled and without a click listener, the header and footer don't act as selectable
		// list rows.
		headerView.setEnabled(false);
		headerView.setOnClickListener(null);

		LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.survey_page_footer, null);

		TextView tvSurveyLongDesc = (TextView) footerView.findViewById(R.id.tv_long_description);
		CommonUtils.setTextViewStyle(getApplicationContext(), tvSurveyLongDesc, TextViewTypes.LONG_DESCRIPTION);

		surveyQuestionList.addFooterView(footerView);
		footerView.setEnabled(false);
		footerView.setOnClickListener(null);

		// Only the first display info entry is used. Each of the three text views is hidden when
		// its field is null or empty; for example, title "" leaves tvSurveyTitle GONE while the
		// descriptions still show.
		if (response != null && response.getSurveyDisplayInfos() != null) {

			if (response.getSurveyDisplayInfos().get(0).getLongDescription() != null) {
				if (response.getSurveyDisplayInfos().get(0).getLongDescription().equalsIgnoreCase("")) {
					tvSurveyLongDesc.setVisibility(View.GONE);
				} else {
					tvSurveyLongDesc.setText(response.getSurveyDisplayInfos().get(0).getLongDescription());
				}
			} else {
				tvSurveyLongDesc.setVisibility(View.GONE);
			}
			if (response.getSurveyDisplayInfos().get(0).getShortDescription() != null) {
				if (response.getSurveyDisplayInfos().get(0).getShortDescription().equalsIgnoreCase("")) {
					tvSurveyShortDesc.setVisibility(View.GONE);
				} else {
					tvSurveyShortDesc.setText(response.getSurveyDisplayInfos().get(0).getShortDescription());
				}
			} else {
				tvSurveyShortDesc.setVisibility(View.GONE);
			}
			if (response.getSurveyDisplayInfos().get(0).getTitle() != null) {
				if (response.getSurveyDisplayInfos().get(0).getTitle().equalsIgnoreCase("")) {
					tvSurveyTitle.setVisibility(View.GONE);
				} else {
					tvSurveyTitle.setText(response.getSurveyDisplayInfos().get(0).getTitle());
				}
			} else {
				tvSurveyTitle.setVisibility(View.GONE);
			}
		} else {
			tvSurveyLongDesc.setVisibility(View.GONE);
			tvSurveyShortDesc.setVisibility(View.GONE);
			tvSurveyTitle.setVisibility(View.GONE);
		}

		// Without questions surveyListAdapter stays null, so a submit tap falls to the validation
		// error alert.
		if (response != null && response.getQuestions() != null) {
			surveyListAdapter = new SurveyListAdapter(SurveyPageActivity.this, response.getQuestions());
			surveyQuestionList.setAdapter(surveyListAdapter);
		}

		/** Add the service connection listener. **/
		ServiceConnectionsHolder.getInstance().setServiceConnectionsHolderListener(new ServiceConnectionsHolderListener() {

			@Override
			public void onServiceDisconnected(int iServiceType) {
				// Drops the cached reference for whichever service type disconnected.
				if (iServiceType == Constants.SURVEY_SUBMIT_SERVICE) {
					submitSurveyAnswersService = null;
				}else if (iServiceType == Constants.DISTRIBUTED_MSG_SERVICE) {
					distributedMessageService = null;
				}
			}

			@Override
			public void onServiceConnected(int iServiceType) {
				if (iServiceType == Constants.SURVEY_SUBMIT_SERVICE) {
					submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
					if (submitSurveyAnswersService != null) {
						submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
						// Resumes a submit that was deferred by callSubmitSurveyService binding
						// service 20; answersList is the filtered list the submit button last built.
						callSubmitSurveyService(surveyId, answersList);
					} else {
						// Closes the spinner that callSubmitSurveyService opened, since the dialog
						// is not cancelable and no submit will follow.
						stopProgressDialog();
					}
				}else if (iServiceType == Constants.DISTRIBUTED_MSG_SERVICE) {
					distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
					// The listener only acts when a mode was recorded before binding; otherwise it
					// just caches the service.
					if (distributedMessageService != null && messageUpdateRequestMode != null) {
						distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
						if (messageUpdateRequestMode.equalsIgnoreCase("DELETED")) {
							if (messageIDToBeDeleted != null) {
								deleteMessage(messageIDToBeDeleted);
							}
						}else if (messageUpdateRequestMode.equalsIgnoreCase("READ")) {
							// messageIDToBeDeleted holds the same id as the message being marked
							// read.
							messageMarkAsRead(messageIDToBeDeleted);
						}
					}
				}
			}
		});

		btnSubmitSurvey.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// surveyListAdapter is checked for null first, because it is only set when the
				// response has questions.
				if (surveyListAdapter != null && surveyListAdapter.isValidateAnswersList()) {
					// Offline shows NO_INTERNET, which goes to the non-CUSTOM_ERROR branch; its
					// RETRY resends only a pending delete, not this submit.
					if (CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {
						if (surveyListAdapter != null) {
							HashMap<String, Answer> answerHashMap = surveyListAdapter.getAnswerHashMap();

							// Copies the adapter's answer map values and keeps only answers that
							// have choices or non-empty text.
							answersList = removeEmptyList(new ArrayList<>(answerHashMap.values()));
							callSubmitSurveyService(surveyId, answersList);
						}
					} else {
						CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
					}
				} else {
					CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
							getResources().getString(R.string.survey_submit_validation_error));
				}
			}
		});

		btnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// When connected, deleteMessage records the DELETED mode itself after sending;
				// when not connected, the mode is stored first so the connection callback can
				// finish the delete.
				if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
					distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
					if (distributedMessageService != null) {
						distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
						deleteMessage(messageIDToBeDeleted);
					}
				} else {
					messageUpdateRequestMode = "DELETED";
					IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
				}
			}
		});
		// Only a message arriving with status NEW is marked read on open; the mark-as-read is sent
		// now or after the service binds.
		if (itemStatus!= null && itemStatus.equalsIgnoreCase("NEW")) {
			if (ServiceConnectionsHolder.getInstance().isDistributedMessageServiceConnected()) {
				distributedMessageService = ServiceConnectionsHolder.getInstance().getDistributedMessageService();
				if (distributedMessageService != null) {
					distributedMessageService.setDistributedMessageUpdateStatusListener(distributedMessageUpdateStatusListener);
					messageMarkAsRead(messageID);
				}
			} else {
				messageUpdateRequestMode = "READ";
				IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.DISTRIBUTED_MSG_SERVICE);
			}
		}

	}

	/**
	 * Non-cancelable and titleless; it is created and shown only when no dialog is held, so
	 * overlapping requests share one spinner.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Dismisses and forgets the dialog only if it is showing; either success or error callbacks
	 * call this.
	 */
	private void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * The spinner is shown first in both paths. When the service is connected, the submit is sent;
	 * otherwise the service is bound and onServiceConnected calls this method again with the
	 * stored answersList.
	 */
	private void callSubmitSurveyService(String surveyId, ArrayList<Answer> answersList) {
		showProgressDialog();
		if (ServiceConnectionsHolder.getInstance().isSubmitSurveyServiceConnected()) {
			submitSurveyAnswersService = ServiceConnectionsHolder.getInstance().getSubmitSurveyAnswersService();
			if (submitSurveyAnswersService != null && surveyId != null && answersList != null) {
				submitSurveyAnswersService.setSubmitMessageListener(surveySubmitListener);
				submitSurveyAnswersService.submitSurvey(surveyId, answersList);
			}
		} else {
			/** Service not connected. Binding to service. **/
			IncentivioAplication.getIncentivioAplicationInstance().bindService(Constants.SURVEY_SUBMIT_SERVICE);
		}
	}

	/**
	 * Up/Home behaves as back and then plays the back transition animation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			onBackPressed();
			CommonUtils.makeScreenBackTransitionAnimation(SurveyPageActivity.this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends a DELETED status update. The mode, spinner and in-progress flag are set only after the
	 * update call returns without throwing. Offline shows NO_INTERNET and marks a delete pending
	 * so RETRY can resend it; a null id sends nothing.
	 */
	private void deleteMessage(String messageID) {

		/** Is Internet available, else display alert. If available, proceed. **/
		if (CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {

			/** If message ID passed is not null. **/
			if (messageID != null) {

				/**
				 * Create a DistributedMessageStatusUpdateRequest to be passed
				 * to distributedMessageService.
				 * **/
				DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(
						messageID, "DELETED");

				/**
				 * Pass the request created to distributedMessageService
				 */
				try {
					if (distributedMessageService != null) {
						distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
						// Stored after sending, because the success callback compares against it
						// to decide whether to finish.
						messageUpdateRequestMode = "DELETED";
						showProgressDialog();
						isMessageDeleteInProgress = true;
					}
				} catch (IncentivioException e) {
					stopProgressDialog();
					Log.v(SurveyPageActivity.class.getSimpleName(), "Exception Occurred:: " + e.getErrorMessage());
					e.printStackTrace();
					isMessageDeleteInProgress = false;
				}
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
			isMessageDeleteInProgress = true;
		}
	}

	/**
	 * This method is used to register a touch listener for the specified view.
	 * It also sets the touch listener for all the children views in the
	 * viewGroup
	 *
	 * @param view
	 *            to setup touch listener
	 * @param activity
	 *            current Activity instance
	 */
	public static void setupSurface(View view, final Activity activity) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!((view instanceof EditText) || (view instanceof Spinner))) {

			// EditText and Spinner get no listener, so touching them keeps the keyboard. Returning
			// false leaves the touch unconsumed, so the view still handles it normally.
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {

			// Recurses depth-first through every descendant present at call time; views added
			// later get no listener.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupSurface(innerView, activity);
			}
		}

		// A ProgressBar is neither EditText nor Spinner, so it already got a listener above; this
		// sets an equivalent one in its place.
		if (view instanceof ProgressBar) {

			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}
	}

	/**
	 * This method is used to hide the keyboard
	 *
	 * @param activity
	 *            instance of the current activity
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager;
		// Hides the keyboard through the focused view's window token; with no focused view or no
		// token nothing happens.
		inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (activity != null && activity.getCurrentFocus() != null) {
			if (activity.getCurrentFocus().getWindowToken() != null) {
				inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
			}
		}
	}

	/**
	 * Keeps answers that have at least one choice id, or no choices but non-empty text; for
	 * example, choices [] with text "ok" is kept, and choices [3] is kept whatever its text.
	 */
	private ArrayList<Answer> removeEmptyList(List<Answer> answerList) {
		ArrayList<Answer> filterAnswerList = new ArrayList<Answer>();

		/** Checking of empty list. **/
		for (Answer answer : answerList) {
			// A null or empty choice list falls through to the text check; for example, choices []
			// with text "" are dropped.
			if (answer.getChoiceIds() == null || answer.getChoiceIds().size() == 0) {
				if (!answer.getTextAnswer().equalsIgnoreCase("")) {
					filterAnswerList.add(answer);
				}
			} else {
				filterAnswerList.add(answer);
			}
		}
		return filterAnswerList;
	}

	/**
	 * Sends a READ status update for the message and shows the spinner once the call returns
	 * without throwing. Offline shows NO_INTERNET instead.
	 */
	private void messageMarkAsRead(String messageID) {

		/** Is Internet available, else display alert. If available, proceed. **/
		if (CommonUtils.isConnectionAvailable(SurveyPageActivity.this)) {

			/**
			 * Create a DistributedMessageStatusUpdateRequest to be passed to
			 * distributedMessageService.
			 */
			DistributedMessageStatusUpdateRequest distributedMessageStatusUpdateRequest = new DistributedMessageStatusUpdateRequest(
					messageID, "READ");

			/**
			 * Pass the request created to distributedMessageService
			 */
			try {
				if (distributedMessageService != null) {
					distributedMessageService.updateDistributedMessageStatus(distributedMessageStatusUpdateRequest);
					messageUpdateRequestMode = "READ";
					showProgressDialog();
				}
			} catch (IncentivioException e) {
				stopProgressDialog();
				Log.v(SurveyPageActivity.class.getSimpleName(), "Exception Occurred:: " + e.getErrorMessage());
				e.printStackTrace();
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}

		// This broadcast goes out in every case, even offline or after an exception, carrying the
		// message id under "extra_key_for_message_id".
		Intent intentRefresh = new Intent().setAction("messages_offers_update");
		intentRefresh.putExtra("extra_key_for_message_id", messageID);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intentRefresh);

	}

	/**
	 * Sent only after the server confirms the READ update, unlike the broadcast in
	 * messageMarkAsRead.
	 */
	private void broadcastToRefreshMessageFragment() {
		Intent intent = new Intent().setAction("com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Plays the back transition animation after the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		CommonUtils.makeScreenBackTransitionAnimation(SurveyPageActivity.this);
	}
}
