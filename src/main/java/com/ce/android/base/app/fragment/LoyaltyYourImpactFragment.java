/*
 * Shows the member's total originally earned points from the point summary. On each resume it
 * registers as the summary listener and requests the summary, and onPause unregisters it, so every
 * return to this screen fetches a fresh total. The reply writes the total into the title view
 * created in onCreateView. The details button only starts the rain forest activity.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.RainForestTrustActivity;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointService;
import com.ce.sdk.services.point.PointSummaryListener;

/**
 * "Your impact": the points the member has earned in all, from the point summary, asked for on
 * every resume. A button opens the rain forest screen with the same total.
 */
public class LoyaltyYourImpactFragment extends BaseFragment implements PointSummaryListener {

    /**
     * Kept so onPause clears the listener on the same instance that onResume used.
     */
    private PointService pointService;
    private TextView totalPointsTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_your_impact, container, false);
        totalPointsTextView = (TextView) view.findViewById(R.id.your_impact_total_points);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), totalPointsTextView, TextViewUtils.TextViewTypes.TITLE);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.your_impact_description);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), descriptionTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        Button detailsButton = (Button) view.findViewById(R.id.your_impact_details_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), detailsButton, TextViewUtils.TextViewTypes.BUTTON);
        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the activity pauses this fragment, which drops the listener; coming
                // back runs onResume again and requests a new total.
                startActivity(new Intent(getActivity(), RainForestTrustActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on every resume because the rain forest screen takes it while shown.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        // With no service, nothing is fetched and the total keeps its layout text.
        if (pointService == null) {
            return;
        }
        // Offline: shows the dialog and returns before registering, so no reply updates the view.
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // The listener is set before the request so the reply has a target.
        pointService.setPointSummaryListener(this);
        try {
            pointService.getPointSummary();
        } catch (IncentivioException e) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onPause() {
        if (pointService != null) {
            // Releases the listener so the other screen can set its own on the shared service.
            pointService.setPointSummaryListener(null);
        }
        super.onPause();
    }

    @Override
    public void pointSummarySuccess(PointSummaryResponse pointSummary) {
        // A null summary shows 0; otherwise the total is printed with String.valueOf.
        totalPointsTextView.setText(String.valueOf(pointSummary != null ? pointSummary.getTotalOriginalpoints() : 0));
    }

    @Override
    public void pointSummaryError(IncentivioException exception) {
        // Every failure gets the generic dialog, whatever its description; this screen never
        // redirects to sign-in.
        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }
}
