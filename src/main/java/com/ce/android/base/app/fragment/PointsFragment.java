/*
 * Shows the user's loyalty point balance, pending points, member-since year and a paged list of
 * point history. On resume or pull-to-refresh, the list and paging are reset and the balance is
 * requested first. Either balance callback then marks the balance as loaded and asks for the first
 * history page. After that, scrolling to the bottom asks for later pages until the server's total
 * page count is reached. The paging object, the isLoading and isPointBalanceLoaded flags and the
 * list behind the adapter are shared by these callbacks, and they decide when another request may
 * start.
 */
package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.PointsArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointBalanceListener;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own scroll, refresh and point service listener, so every service response comes back
 * to the methods below.
 */
public class PointsFragment extends BaseFragment implements
        AbsListView.OnScrollListener,
        SwipeRefreshLayout.OnRefreshListener, PointBalanceListener, PointHistoryListener {

    private static final String TAG = PointsFragment.class.getSimpleName();

    private ListView listView;
    private View footerView;
    private View noResultView;
    private TextView pointBalanceTextView;
    private TextView memberSinceTextView;
    private TextView pendingPointBalanceTextView;
    public TextView pointBalanceLbl;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Backing list handed to the adapter. Refresh and resume replace it with a new list and a new
     * adapter, not clear it, so appends only show through the adapter built with the same list.
     */
    private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();
    private PointsArrayAdaptor adapter;
    private PointService pointService;
    /**
     * Null means no history page has been asked for yet. The first load builds page 0 with 20
     * items, and each response then replaces it with the server's paging.
     */
    private Paging paging = null;
    /**
     * Allows only one history request at a time. It is set before a request and cleared on
     * success, on a service error, on a thrown exception and when offline.
     */
    private boolean isLoading = false;
    /**
     * Holds back scroll-driven history loading until the balance request has returned, whether it
     * succeeded or failed.
     */
    private boolean isPointBalanceLoaded = false;

    /**
     * Handles taps on the no-internet and generic error dialogs shown by this fragment.
     * CUSTOM_ERROR dialogs are ignored.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener =
            new CustomAlertDialog.CustomAlertDialogListener() {
                @Override
                public void onCustomAlertDialogClicked(
                        CustomAlertDialog.ButtonEvent event,
                        CustomAlertDialog.CustomAlertDialogType type) {

                    if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                        switch (event) {
                            case DISMISS:
                                Log.v(TAG, "Custom Alert Dialog dismissed.");
                                // Dismissing any non-custom dialog here signs the user out.
                                CommonUtils.forceSignOut(getActivity());
                                break;

                            case RETRY:
                                Log.v(TAG, "Custom Alert Dialog retry clicked.");

                                // Retry only starts a refresh when no history request is in
                                // flight. onRefresh reloads the balance, and the balance then
                                // loads history.
                                if (!isLoading) {
                                    swipeLayout.setRefreshing(true);
                                    onRefresh();
                                    listView.removeFooterView(footerView);
                                }
                                break;
                        }
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the holder returns no service, no listeners are set and both load methods do nothing
        // when online.
        pointService = ServiceConnectionsHolder.getInstance().getPointService();
        if (pointService != null) {
            pointService.setPointBalanceListener(this);
            pointService.setPointHistoryListener(this);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // A brand theme named "CARD", in any case, picks the card layout. Any other theme uses the
        // plain layout.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
            view = inflater.inflate(R.layout.points_card, container, false);
        } else {
            view = inflater.inflate(R.layout.points, container, false);
        }


        TextView descriptionTextView = (TextView) view.findViewById(R.id.points_description_text);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                descriptionTextView,
                TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // The member card and redeem buttons are only styled and wired when the brand enables
        // redeeming. Both redeem buttons open the same messages screen with the loyalty offer flag
        // set.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isRedeemButtonEnabled()) {
            Button redeemPunchButton = (Button) view.findViewById(R.id.redeem_punch);
            Button redeemPunchSingleButton = (Button) view.findViewById(R.id.redeem_punch_single_button);
            final Button memberCardButton = (Button) view.findViewById(R.id.memberCard_button);

            CommonUtils.setTextViewStyle(getActivity(), memberCardButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(getActivity(), redeemPunchButton, TextViewUtils.TextViewTypes.BUTTON);
            CommonUtils.setTextViewStyle(getActivity(), redeemPunchSingleButton, TextViewUtils.TextViewTypes.BUTTON);

            memberCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
                    // The host activity is told which fragment to show by that fragment's simple
                    // class name under this key.
                    intent.putExtra("bottom_tab_navigation_fragment", LoyaltyCardFragment.class.getSimpleName());
                    getActivity().startActivity(intent);
                }
            });

            redeemPunchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
                    intent.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
                    intent.putExtra("messages_fragment_loyalty_offer_key", true);
                    getActivity().startActivity(intent);
                }
            });

            redeemPunchSingleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
                    intent.putExtra("bottom_tab_navigation_fragment", MessagesFragment.class.getSimpleName());
                    intent.putExtra("messages_fragment_loyalty_offer_key", true);
                    getActivity().startActivity(intent);
                }
            });

            final LinearLayout noCard = (LinearLayout) view.findViewById(R.id.linearLayout6);
            final LinearLayout cardInBurger = (LinearLayout) view.findViewById(R.id.linearLayout5);

            // If the loyalty item appears in the drawer pages, linearLayout5 is shown and
            // linearLayout6 is hidden. Otherwise it is the reverse.
            if (isLoyaltyCardInDrawer()) {
                noCard.setVisibility(View.GONE);
                cardInBurger.setVisibility(View.VISIBLE);
            } else {
                noCard.setVisibility(View.VISIBLE);
                cardInBurger.setVisibility(View.GONE);
            }
        }
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isPointsDescriptionTextDisabled()) {
            descriptionTextView.setVisibility(View.GONE);
        } else {
            descriptionTextView.setVisibility(View.VISIBLE);
        }
        TextView expirationTitle = (TextView) view.findViewById(R.id.tv_expired_label);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                expirationTitle,
                TextViewUtils.TextViewTypes.LABELS);
        pointBalanceLbl = (TextView) view.findViewById(R.id.pointBalanceLbl);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                pointBalanceLbl,
                TextViewUtils.TextViewTypes.LABELS);
        TextView pendingPointBalanceLbl = (TextView) view.findViewById(R.id.pendingPointBalanceLbl);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                pendingPointBalanceLbl,
                TextViewUtils.TextViewTypes.LABELS);
        TextView memberSinceLbl = (TextView) view.findViewById(R.id.memberSinceLbl);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                memberSinceLbl,
                TextViewUtils.TextViewTypes.LABELS);

        pointBalanceTextView = (TextView) view.findViewById(R.id.pointBalance);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                pointBalanceTextView,
                TextViewUtils.TextViewTypes.TITLE);
        pendingPointBalanceTextView = (TextView) view.findViewById(R.id.pendingPointBalance);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                pendingPointBalanceTextView,
                TextViewUtils.TextViewTypes.TITLE);
        memberSinceTextView = (TextView) view.findViewById(R.id.memberSince);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                memberSinceTextView,
                TextViewUtils.TextViewTypes.TITLE);

        TextView dateText = (TextView) view.findViewById(R.id.date_text);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                dateText,
                TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

        TextView descriptionText = (TextView) view.findViewById(R.id.description_text);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                descriptionText,
                TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

        TextView pointsText = (TextView) view.findViewById(R.id.points_text);
        CommonUtils.setTextViewStyle(
                getActivity().getApplicationContext(),
                pointsText,
                TextViewUtils.TextViewTypes.POINT_CARD_TITLES);

        // The three column headers are only left in mixed case when both the brand's all-caps flag
        // and the global uppercase-titles setting are off. Either one on makes them all caps.
        if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand().isLoyaltyPointsHeaderTitlesAllCaps()
                && ! CommonUtils.isUpperCaseTitlesEnabled()) {
            pointsText.setAllCaps(false);
            dateText.setAllCaps(false);
            descriptionText.setAllCaps(false);
        } else {
            pointsText.setAllCaps(true);
            dateText.setAllCaps(true);
            descriptionText.setAllCaps(true);
        }

        // The loading footer is only inflated here. Refresh, resume and the history callbacks
        // attach, show, hide or remove it.
        footerView = View.inflate(getActivity(), R.layout.loading, null);
        listView = (ListView) view.findViewById(R.id.pointList);
        listView.setOnScrollListener(this);

        noResultView = View.inflate(getActivity(), R.layout.no_point_history, null);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.points_swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // The refresh spinner alternates between black and gray.
        swipeLayout.setColorSchemeResources(
                R.color.progress_black,
                R.color.progress_gray,
                R.color.progress_black,
                R.color.progress_gray);
        return view;    }

    @Override
    public void onRefresh() {

        // Starting again from page 0 also drops the server paging, so onScroll's page limit check
        // is skipped until the next response.
        paging = null;
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);
        pointHistoryList = new ArrayList<PointHistory>();
        adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Cleared here so the history load that follows the balance callback is not skipped
        // because of an earlier request flag.
        isLoading = false;
        loadPointBalance();
        // Both footers are taken off the list after the balance request is sent, so a refreshed
        // list shows no loading row.
        listView.removeFooterView(footerView);
        listView.removeFooterView(noResultView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Does the same reset as onRefresh, but keeps the footer visible as a loading row until a
        // balance callback hides it.
        paging = null;
        // Removing before adding keeps the footer from being attached twice when the fragment
        // resumes again.
        listView.removeFooterView(footerView);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.VISIBLE);
        pointHistoryList = new ArrayList<PointHistory>();
        adapter = new PointsArrayAdaptor(getActivity(), 0, pointHistoryList);
        listView.setAdapter(adapter);
        loadPointBalance();
    }


    /**
     * When offline, a NO_INTERNET dialog is shown and no request is made. If the call throws, the
     * balance is marked loaded so scrolling can still start the history load.
     */
    private void loadPointBalance() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (pointService != null) {
                try {
                    isPointBalanceLoaded = false;
                    // Re-registers this fragment as the balance listener before every request.
                    pointService.setPointBalanceListener(this);
                    pointService.getPointBalance();
                } catch (IncentivioException e) {
                    isPointBalanceLoaded = true;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * The first call asks for page 0 with a count of 20. Later calls ask for the current page plus
     * one; for example, after a response whose paging says page 0, the next call asks for page 1.
     */
    private void loadPointsHistory() {
        if (CommonUtils.isConnectionAvailable(getActivity())) {
            if (!isLoading && pointService != null) {
                isLoading = true;

                if (paging == null) {
                    paging = new Paging();
                    paging.setCount(20);
                    paging.setCurrentPage(0);
                } else {
                    // This paging object came from the last response, so the increment builds on
                    // the server's current page.
                    paging.setCurrentPage(paging.getCurrentPage() + 1);
                }

                try {
                    PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(paging);
                    pointService.getPointHistory(pointHistoryRequest);
                } catch (IncentivioException e) {
                    e.printStackTrace();
                    // Clearing the flag lets the next scroll event try again.
                    isLoading = false;
                }
            }
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
            isLoading = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Loads when no request is pending, the balance has returned and the last visible row reaches
     * the item count, which includes footers. With total pages 3 and current page 1, 3 > 2 loads
     * page 2. At current page 2, 3 > 3 fails and loading stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        if (!isLoading) {
            if (isPointBalanceLoaded) {
                if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                    if (paging == null || paging.getTotalPages() > paging.getCurrentPage() + 1) {
                        Log.d(TAG, "[OnScroll] Loading points history.");
                        loadPointsHistory();
                        // The footer is shown as the loading row while the page is fetched.
                        footerView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    // PointBalanceListener interface methods
    @Override
    public void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse) {
        if (pointBalanceResponse != null) {
            // Confirmed and pending points are shown as plain integers.
            pointBalanceTextView.setText(String.valueOf(pointBalanceResponse.getConfirmedPoints()));
            pendingPointBalanceTextView.setText(String.valueOf(pointBalanceResponse.getPendingPoints()));


            if (pointBalanceResponse.getCreatedDate() != null) {
                String creatingDate = pointBalanceResponse.getCreatedDate();
                // Takes the characters at indexes 2 and 3 and puts an apostrophe before them. With
                // a four-digit year first, this gives the year's last two digits. A string shorter
                // than 4 characters throws StringIndexOutOfBoundsException.
                memberSinceTextView.setText("\'" + creatingDate.substring(2, 4));
            }
            // Picks the one-point caption only when there is exactly one confirmed point.
            setupPointsCountLabel(pointBalanceResponse.getConfirmedPoints());
        } else {
            Log.d(TAG, "Error occurred while loading point balance. ");

            // No data
            pointBalanceTextView.setText("0");
            pendingPointBalanceTextView.setText("0");
        }

        // Success and error both end the same way. They mark the balance loaded, hide the footer
        // and request the first history page.
        isPointBalanceLoaded = true;
        footerView.setVisibility(View.GONE);
        loadPointsHistory();
    }

    @Override
    public void onPointBalanceServiceError(IncentivioException e) {
        // A null description is logged as "null".
        Log.d(TAG, "Error occurred while loading point balance. " + e.getErrorDescription());

        // No data
        pointBalanceTextView.setText("0");
        pendingPointBalanceTextView.setText("0");

        // Token and authorization errors go to sign-in instead of an error dialog. A null
        // description goes to the error dialog.
        if (e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else {
            // Any other balance error shows a generic error dialog. Dismissing that dialog signs
            // the user out.
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }

        isPointBalanceLoaded = true;
        footerView.setVisibility(View.GONE);
        loadPointsHistory();
    }

    // PointHistoryListener interface methods
    @Override
    public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse) {


        // A null response is treated as the end of the history. The page number moves back and the
        // footer is taken off the list. isLoading stays set, so scroll loading stays stopped until
        // onRefresh clears it.
        if (pointHistoryResponse == null) {
            Log.d(TAG, "Empty result for point history");

            // End of point history
            paging.setCurrentPage(paging.getCurrentPage() - 1);
            listView.removeFooterView(footerView);
            swipeLayout.setRefreshing(false);
            return;
        }

        // The server's paging replaces ours. Its total pages and current page decide whether
        // onScroll asks for more.
        paging = pointHistoryResponse.getPaging();

        if (pointHistoryResponse.getLoyaltyHistories() != null) {
            // Each item that has non-zero points and is not EXPIRED is added unless it is already
            // listed. A non-numeric point value throws NumberFormatException.
            for (PointHistory pointHistory : pointHistoryResponse.getLoyaltyHistories()) {
                if (Integer.parseInt(pointHistory.getOriginalPoints()) != 0) {
                    if (!pointHistory.getLoyaltyTransactionStatus().equalsIgnoreCase("EXPIRED"))
                        pointHistoryList.addAll(getNonDuplicateValues(Collections.singletonList(pointHistory)));
                }
            }
        }

        // The adapter wraps the same pointHistoryList, so notifying it shows the items just added.
        adapter.notifyDataSetChanged();
        listView.requestLayout();

        footerView.setVisibility(View.GONE);
        // Cleared only after the list is updated, so scroll events during the update cannot start
        // another request.
        isLoading = false;
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onPointHistoryServiceError(IncentivioException e) {
        Log.d(TAG, "Error occurred while loading point history. " + e.getErrorMessage() + "|| " + e.getErrorDescription());

        // The page number moves back so the failed page is asked for again on the next load, and
        // isLoading is cleared so retry and scrolling can load again.
        if (paging != null) {
            paging.setCurrentPage(paging.getCurrentPage() - 1);
        }
        isLoading = false;

        footerView.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);

        if (e.getErrorDescription() != null && (e.getErrorDescription().equalsIgnoreCase("invalid_token") ||
                e.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
            if (baseFragmentStatusListener != null) {
                baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
            }
        } else if (e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") ||
                e.getErrorMessage().equalsIgnoreCase("LOYALTY_ACCOUNT_NOT_FOUND")) {
            Log.v(TAG, "Error:" + e.getErrorMessage() + ":" + e.getErrorDescription());
        } else {
            CommonUtils.displayAlertDialog(
                    getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    }

    /**
     * Returns the items of the given list that are not already in pointHistoryList. Items repeated
     * inside the given list itself are not filtered. Called with a one-item list, it returns
     * either that item or an empty list.
     */
    private List<PointHistory> getNonDuplicateValues(List<PointHistory> allPointHistories) {

        List<PointHistory> nonDuplicatePointHistories = new ArrayList<PointHistory>();

        for (PointHistory pointHistory : allPointHistories) {
            if (!pointHistoryList.contains(pointHistory)) {
                nonDuplicatePointHistories.add(pointHistory);
            }
        }

        return nonDuplicatePointHistories;
    }

    /**
     * Compares each entry of the pages array, ignoring case, with the loyalty drawer item's text.
     * Returns false for an empty array.
     */
    public boolean isLoyaltyCardInDrawer() {
        String[] pages = getResources().getStringArray(R.array.pages);
        for (int i = 0; i < pages.length; i++) {
            if (pages[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))) {
                return true;
            }
        }
        return false;
    }

    /**
     * For example, 1 point shows the one-point caption, while 0 or 5 show the general balance
     * caption. The isAdded checks skip the update when a late response arrives after the fragment
     * is detached, because getString needs an attached fragment.
     */
    public void setupPointsCountLabel(int points) {
        // Depending on number of points setup the label
        if (points == 1) {
            if (isAdded())
                pointBalanceLbl.setText(getString(R.string.points_list_header_points_caption_one_point));
        } else {
            if (isAdded())
                pointBalanceLbl.setText(getString(R.string.current_points_balance_caption));
        }
    }
}
