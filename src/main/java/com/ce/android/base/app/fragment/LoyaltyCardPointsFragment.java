/*
 * Shows the member's confirmed point balance and loyalty ID, and draws the ID as a zxing barcode
 * or QR image in the format the brand configures. On each resume it takes the point service from
 * the shared holder, registers itself as the balance listener and asks for the balance. onPause
 * removes the listener, so replies stop reaching a paused screen. The reply fills the views that
 * onCreateView created, so those views must exist before any request is sent. A session error
 * sends the host to sign-in, and other failures show the generic error dialog.
 */
package com.ce.android.base.app.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Member card with points (MemberCardMode LOYALTY_MODE_CARD_ID_POINTS): the member's confirmed
 * points and loyalty ID, the ID drawn in the brand's code format, from the balance asked for on
 * every resume. The ID cannot be edited here. Done goes back to the home screen.
 */
public class LoyaltyCardPointsFragment extends BaseFragment implements PointBalanceListener {

    private static final String TAG = LoyaltyCardPointsFragment.class.getSimpleName();

    /**
     * Kept in a field so onPause clears the listener on the same service instance that onResume
     * registered with.
     */
    private PointService pointService;
    private TextView pointsTextView;
    private TextView loyaltyIdTextView;
    private ImageView codeImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loyalty_card_points, container, false);
        pointsTextView = (TextView) view.findViewById(R.id.card_points_balance);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), pointsTextView, TextViewUtils.TextViewTypes.TITLE);
        loyaltyIdTextView = (TextView) view.findViewById(R.id.card_points_loyalty_id);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), loyaltyIdTextView, TextViewUtils.TextViewTypes.LOYALTY_CARD_ID);
        codeImageView = (ImageView) view.findViewById(R.id.card_points_code_image);
        Button doneButton = (Button) view.findViewById(R.id.card_points_done_button);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host listener can be absent; Done then does nothing.
                if (baseFragmentStatusListener != null) {
                    baseFragmentStatusListener.requestLoadFragment(LinkType.LOAD_HOME);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the holder has no point service, nothing is requested, no listener is set, and the
        // views keep their layout text.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService == null) {
            return;
        }
        // When offline, the dialog is shown and the request is skipped before the listener is
        // registered, so no stale reply can update this screen.
        if (!CommonUtils.isConnectionAvailable(getActivity())) {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        // The listener is registered before the request so the reply has a target.
        pointService.setPointBalanceListener(this);
        try {
            pointService.getPointBalance();
        } catch (IncentivioException e) {
            // This handles only a failure to send the request; a failure reported by the server
            // arrives in onPointBalanceServiceError.
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onPause() {
        // Null when the holder had no service at the last resume.
        if (pointService != null) {
            pointService.setPointBalanceListener(null);
        }
        super.onPause();
    }

    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        // A null reply shows 0 points and leaves the ID text and the code image as they were.
        if (pointBalanceResponse == null) {
            pointsTextView.setText("0");
            return;
        }
        pointsTextView.setText(String.valueOf(pointBalanceResponse.getConfirmedPoints()));
        // A null or blank external ID becomes "", so an ID of "  " falls into the no-ID branch
        // below.
        String loyaltyId = pointBalanceResponse.getExternalId() != null ? pointBalanceResponse.getExternalId().trim() : "";
        if (loyaltyId.isEmpty()) {
            loyaltyIdTextView.setText(R.string.card_points_no_loyalty_id_text);
            codeImageView.setVisibility(View.GONE);
            return;
        }
        loyaltyIdTextView.setText(loyaltyId);
        // The code format comes from the brand settings held by the application instance, not from
        // the reply.
        BarcodeFormat format = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getLoyaltyIdDisplayFormat();
        try {
            // QR codes are square; the other formats are wide linear barcodes.
            BitMatrix matrix = new MultiFormatWriter().encode(loyaltyId, format,
                    format == BarcodeFormat.QR_CODE ? 400 : 600, format == BarcodeFormat.QR_CODE ? 400 : 200);
            // The bitmap takes the matrix's own width and height rather than the requested ones.
            // RGB_565 has no alpha channel, which is enough for pure black and white.
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.RGB_565);
            // Each set bit becomes a black pixel and each clear bit a white one; at 600 by 200
            // this makes 120,000 setPixel calls on the main thread.
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            codeImageView.setImageBitmap(bitmap);
            codeImageView.setVisibility(View.VISIBLE);
        } catch (WriterException | IllegalArgumentException e) {
            // This covers content that the chosen format cannot hold, or a format the writer does
            // not support; the ID text stays visible and only the image is hidden.
            Log.w(TAG, "The loyalty ID cannot be drawn as " + format, e);
            codeImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException e) {
        // The description is compared without regard to case. A null description matches neither
        // string and goes to the generic dialog.
        if ("invalid_token".equalsIgnoreCase(e.getErrorDescription()) || "unauthorized".equalsIgnoreCase(e.getErrorDescription())) {
            // With no host listener, a session error shows nothing at all.
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }
}
