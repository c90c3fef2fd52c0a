/*
 * Shows a feedback screen with a label, a message field and a submit button, each styled through
 * CommonUtils. onClick responds only to the submit button and sets an error on the field when the
 * message is empty.
 */
package com.ce.android.base.app.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.model.ResponsePayload;
import com.ce.android.base.app.model.rest.respose.FeedbackResponse;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;

/**
 * Fragment that handles the feedback.
 */

public class FeedbackFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = FeedbackFragment.class.getSimpleName();

    /**
     * Kept as fields so onClick can compare the clicked view and read the entered text.
     */
    private TextView feedbackTextView;
    private EditText feedbackEditText;
    private Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "Feedback page created");
        View view = inflater.inflate(R.layout.feedback_layout, container, false);
        // The root view is passed to CommonUtils.setupSurface before the children are styled.
        CommonUtils.setupSurface((LinearLayout) view.findViewById(R.id.feedbackRootView), getActivity());
        feedbackTextView = (TextView) view.findViewById(R.id.feedback_lbl);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), feedbackTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        feedbackEditText = (EditText) view.findViewById(R.id.feedback_message);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), feedbackEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), submitButton, TextViewUtils.TextViewTypes.BUTTON);
        return view;
    }

    @Override
    public void onClick(View v) {
        // A reference check is enough, since the submit button is the only view given this
        // listener.
        if(v == submitButton){
            // A null text or an empty string counts as empty; a message of only spaces passes this
            // check.
            if(feedbackEditText.getText() == null || feedbackEditText.getText().toString().isEmpty()){
                feedbackEditText.setError(getActivity().getString(R.string.empty_feedback_message_error));
            }
        }
    }

    /**
     * Takes String arguments, reports no progress and yields a ResponsePayload of
     * FeedbackResponse.
     */
    class FeedbackSubmitAsyncTask extends AsyncTask<String, Void, ResponsePayload<FeedbackResponse>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ResponsePayload<FeedbackResponse> feedbackResponseResponsePayload) {
            super.onPostExecute(feedbackResponseResponsePayload);
        }

        @Override
        protected ResponsePayload<FeedbackResponse> doInBackground(String... strings) {
            // Returns null, so onPostExecute would receive null as its result.
            return null;
        }
    }
}
