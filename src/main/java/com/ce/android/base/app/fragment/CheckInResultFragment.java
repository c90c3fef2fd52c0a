/*
 * Hands the check-in to CheckInIntentService and waits for the answer on a local broadcast. The
 * view shows a progress indicator until one of three things happens. It may find there is no code
 * or no connection before sending, or get the answer back, which adds a row per message and offer
 * to contentLayout. The single receiver is registered just before the service starts and
 * unregisters itself on its first broadcast. onDestroy unregisters it again for the case where no
 * answer ever arrived.
 */
package com.ce.android.base.app.fragment;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.MainActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.checkin.CheckInIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.checkIn.CheckInRequest;
import com.ce.sdk.domain.checkIn.CheckInResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;

/**
 * Sends the check-in code of its "checkInCode" argument, with the user and the current location,
 * through CheckInIntentService, and shows what came back: each message and offer the code gave,
 * a thank-you when it gave nothing, or the server's reason when the code was refused. Done goes to
 * the home screen when the "request_to_load_home_fragment" argument is true, and back otherwise.
 */
public class CheckInResultFragment extends Fragment {

    private static final String TAG = CheckInResultFragment.class.getSimpleName();
    /**
     * The receiver registered in sendCheckIn listens for this action only, so a result is
     * recognised by this exact string.
     */
    private static final String BROADCAST_ACTION_CHECK_IN = "com.incentivio.sdk.services.checkin.broadcast_check_in";

    private String checkInCode;
    private boolean isRequestedToLoadHomeFragment = false;
    /**
     * Keeps onCreateView from sending a second check-in when the view is created again for the
     * same fragment instance. It is set only once a request really goes out, so a missing code or
     * no connection is tried again on the next view creation.
     */
    private boolean isCheckInSent = false;
    private View progressBar;
    private TextView messageTextView;
    private LinearLayout contentLayout;

    private final BroadcastReceiver checkInReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering on the first broadcast means only one result is ever shown. isAdded
            // then skips the update when the fragment is no longer attached, since showResult
            // needs getString and the views.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            if (isAdded()) {
                showResult(intent.getExtras());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            checkInCode = args.getString("checkInCode");
            // Defaults to false when the argument is absent, so Done then just goes back.
            isRequestedToLoadHomeFragment = args.getBoolean("request_to_load_home_fragment", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_in_result, container, false);
        progressBar = view.findViewById(R.id.check_in_result_progress);
        messageTextView = (TextView) view.findViewById(R.id.check_in_result_message);
        contentLayout = (LinearLayout) view.findViewById(R.id.check_in_result_content);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), messageTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);

        TextView codeTextView = (TextView) view.findViewById(R.id.check_in_result_code);
        // checkInCode is formatted into the label even when it is null, because the missing-code
        // message only comes later from sendCheckIn.
        codeTextView.setText(getString(R.string.check_in_result_code_text, checkInCode));
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), codeTextView, TextViewUtils.TextViewTypes.LABELS);

        Button doneButton = (Button) view.findViewById(R.id.check_in_result_done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRequestedToLoadHomeFragment) {
                    // MainActivity shows its home content again when it is brought back to the top.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    // With CLEAR_TOP and SINGLE_TOP the existing MainActivity instance is reused
                    // and everything above it is closed, instead of a new one being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    getActivity().onBackPressed();
                }
            }
        });

        if (!isCheckInSent) {
            sendCheckIn();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Covers a fragment destroyed before any broadcast arrived; otherwise the receiver would
        // stay registered holding this fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(checkInReceiver);
        super.onDestroy();
    }

    private void sendCheckIn() {
        // Null or empty code: nothing is sent and isCheckInSent stays false.
        if (checkInCode == null || checkInCode.isEmpty()) {
            showMessage(getString(R.string.check_in_result_no_code_text));
            return;
        }
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            showMessage(getString(R.string.no_internet_connection_available_text));
            return;
        }
        isCheckInSent = true;
        // Without a known location the request still goes out, with null latitude and longitude.
        Location location = LocationUtil.getInstance().getCurrentLocation();
        CheckInRequest request = new CheckInRequest(SDKContext.getContextInstance().getAccountID(), checkInCode,
                location != null ? String.valueOf(location.getLatitude()) : null,
                location != null ? String.valueOf(location.getLongitude()) : null);
        // Registered before startService so that an answer broadcast quickly cannot arrive before
        // anyone listens.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(checkInReceiver,
                new IntentFilter(BROADCAST_ACTION_CHECK_IN));
        Intent intent = new Intent(getActivity(), CheckInIntentService.class);
        intent.putExtra("checkInRequestObject", request);
        getActivity().startService(intent);
    }

    private void showResult(Bundle data) {
        // Missing extras count as a failure. The server's "incentivio_message" is shown when
        // present and non-empty, and the generic error text is shown otherwise.
        if (data == null || data.getBoolean("is_error")) {
            String reason = data != null ? data.getString("incentivio_message") : null;
            Log.d(TAG, "Check-in refused: " + reason);
            showMessage(reason != null && !reason.isEmpty() ? reason : getString(R.string.check_in_result_error_text));
            return;
        }
        CheckInResponse response = (CheckInResponse) data.getParcelable("response");
        boolean hasContent = false;
        // Messages are added before offers, and either list may be null. Example: 2 messages and
        // no offers give two rows and the content text; both empty give the no-content text.
        if (response != null && response.getMessages() != null) {
            for (DistributedMessageResponse message : response.getMessages()) {
                addContent(message.getTitle(), message.getShortDescription());
                hasContent = true;
            }
        }
        if (response != null && response.getOffers() != null) {
            for (DistributedOfferResponse offer : response.getOffers()) {
                addContent(offer.getTitle(), offer.getShortDescription());
                hasContent = true;
            }
        }
        showMessage(getString(hasContent ? R.string.check_in_result_content_text : R.string.check_in_result_no_content_text));
    }

    private void addContent(String title, String description) {
        TextView textView = new TextView(getActivity());
        // Title and description share one TextView on two lines, e.g. "Free coffee" and "Today
        // only" become "Free coffee\nToday only"; with no description only the title shows.
        textView.setText(description != null && !description.isEmpty() ? title + "\n" + description : title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView, TextViewUtils.TextViewTypes.TITLE);
        contentLayout.addView(textView);
    }

    private void showMessage(String message) {
        // Every path ends here, which is the only place the progress indicator is hidden.
        progressBar.setVisibility(View.GONE);
        messageTextView.setText(message);
    }
}
