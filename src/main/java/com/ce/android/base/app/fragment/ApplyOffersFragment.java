/*
 * Shows a dialog listing order-level offers so the user can pick one, and passes the pick back
 * through ApplyOfferDoneListener. Before the view is shown, the caller sets the offers response,
 * the offer and amount applied earlier, and the listener. The response is held statically, so it
 * is shared by every instance. setAdapterToOrderOfferList builds the list once per fragment: a
 * description row, each applicable offer typed by whether it takes variable points, a variable
 * amount or neither, and a closing "not now" row. Row taps store the position in
 * OrderOffersAdapter, and the done button reads the position, points and amount back from it.
 */
package com.ce.android.base.app.fragment;

import android.app.DialogFragment;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOffersResponse;

import java.util.ArrayList;
import java.util.List;

public class ApplyOffersFragment extends DialogFragment
        implements View.OnClickListener {

    /**
     * Static, so a response set through any instance is what every instance builds its list from.
     */
    private static OrderOffersResponse orderOffersResponse;
    public static final String APPLY_ORDER_OFFER_FRAGMENT_TAG = "apply_order_offer_fragment_tag";
    private static String errorMessage;
    private List<OrderOffer> orderOfferList;
    private OrderOffersAdapter orderOffersAdapter;
    private View rootView;
    private ListView orderOfferListView;
    private String selectedOfferId;
    private int appliedOfferAmount;
    private ApplyOfferDoneListener applyOfferDoneListener;

    public static String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = this.getDialog().getWindow();

        window.getAttributes().windowAnimations = R.style.dialogAnimation;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.apply_order_offer_dialog_close_button) {
            dismiss();
        } else if (viewId == R.id.apply_order_offer_dialog_done_button) {
            if (applyOfferDoneListener != null) {
                // List indices include the extra rows, e.g. with two applicable offers the list
                // holds 4 rows: description at 0, offers at 1 and 2, "not now" at 3.
                applyOfferDoneListener.onDoneApplyOffer(orderOfferList.get(orderOffersAdapter.getSelectedPosition()),
                        orderOffersAdapter.getSelectedPoints(),
                        orderOffersAdapter.getSelectedAmount());
            }
            dismiss();
        }
    }

    /**
     * Must be called before the list is first built, since these values are passed only to the
     * adapter's constructor.
     */
    public void setSelectedOffer(String selectedOfferId, int selectedOfferAmount) {
        this.selectedOfferId = selectedOfferId;
        this.appliedOfferAmount = selectedOfferAmount;
    }

    /**
     * Updates the orderOffers Response
     *
     * @param orderOffersResponse updated orders response
     */
    public void setOffersResponse(OrderOffersResponse orderOffersResponse) {
        ApplyOffersFragment.orderOffersResponse = orderOffersResponse;
    }

    public void setApplyOfferDoneListener(ApplyOfferDoneListener applyOfferDoneListener) {
        this.applyOfferDoneListener = applyOfferDoneListener;
    }

    /**
     * Creates the List of Order offers and Sets the adapter to the listview
     */

    private void setAdapterToOrderOfferList() {
        // Built only once per fragment; a response or selection set after the first build does not
        // change the list.
        if (orderOffersAdapter == null) {
            orderOfferList = new ArrayList<>();

            OrderOffer applicableOffersText = new OrderOffer();
            applicableOffersText.setTitle(getString(R.string.applicable_offers_description_text));
            // description item
            applicableOffersText.setOfferType(OrderOffersAdapter.TEXT);
            orderOfferList.add(applicableOffersText);

            // With no response set, the list holds only the description and "not now" rows.
            if (orderOffersResponse != null) {
                for (OrderOffer orderOffer : orderOffersResponse.getApplicableOffers()) {
                    // Adds order level offer items from available order offers list
                    if (orderOffer.isVariablePoints()) {
                        orderOffer.setOfferType(OrderOffersAdapter.POINTS);
                    } else if (orderOffer.isVariableAmount()) {
                        orderOffer.setOfferType(OrderOffersAdapter.AMOUNT);
                    } else {
                        orderOffer.setOfferType(OrderOffersAdapter.OFFER);
                    }
                    orderOfferList.add(orderOffer);
                }
            }

            OrderOffer notNowOffer = new OrderOffer();
            notNowOffer.setTitle(getString(R.string.apply_order_not_now_text));
            // "not now" item
            notNowOffer.setOfferType(OrderOffersAdapter.NOT_NOW);
            orderOfferList.add(notNowOffer);
            orderOffersAdapter = new OrderOffersAdapter(getActivity(), orderOfferList, selectedOfferId,
                    appliedOfferAmount);
        }
        orderOfferListView.setAdapter(orderOffersAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sized once, at inflation, to at least 80% of the visible display frame, e.g. a
        // 1080-pixel-wide frame gives a minimum width of 864.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.apply_offers_dialog, container);
            Rect displayRectangle = new Rect();
            Window window = getDialog().getWindow();
            // The title feature has to be requested before the dialog's content is added, so it is
            // done whenever the view is inflated.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
            rootView.setMinimumWidth((int) (displayRectangle.width() * 0.80f));
            rootView.setMinimumHeight((int) (displayRectangle.height() * 0.80f));
        }
        orderOfferListView = (ListView) rootView.findViewById(R.id.apply_order_offer_list);
        setAdapterToOrderOfferList();
        Button doneButton = (Button) rootView.findViewById(R.id.apply_order_offer_dialog_done_button);
        ImageButton closeButton = (ImageButton) rootView.findViewById(R.id.apply_order_offer_dialog_close_button);
        TextView textView = (TextView) rootView.findViewById(R.id.apply_offer_title);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), textView, TextViewUtils.TextViewTypes.TITLE);
        CommonUtils.setTextViewStyle(getActivity().getApplicationContext(), doneButton, TextViewUtils.TextViewTypes.BUTTON);
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // A tap only records the position; nothing is reported until the done button is pressed.
        orderOfferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                orderOffersAdapter.setSelectedPosition(position);
            }
        });
        return rootView;
    }

    public interface ApplyOfferDoneListener {
        void onDoneApplyOffer(OrderOffer selectedOrderOffer, int variablePointsValue, double variableAmountValue);
    }
}
