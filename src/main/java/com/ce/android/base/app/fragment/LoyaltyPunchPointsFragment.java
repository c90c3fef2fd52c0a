package com.ce.android.base.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.adapters.LoyaltyPunchPointsAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ServiceConnectionsHolder;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.point.PointHistory;
import com.ce.sdk.domain.point.PointHistoryRequest;
import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.point.PointHistoryListener;
import com.ce.sdk.services.point.PointService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * Fragment class to show the loyalty points/punches And loyalty points/punches
 * history.
 * 
 */
public class LoyaltyPunchPointsFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener,
		SwipeRefreshLayout.OnRefreshListener, PointHistoryListener {

	private static final String TAG = LoyaltyPunchPointsFragment.class.getSimpleName();

	private PointService pointService;
	private ListView listView;
	private LoyaltyPunchPointsAdaptor adapter;
	private List<PointHistory> pointHistoryList = new ArrayList<PointHistory>();
	private Paging paging = null;
	private boolean isLoading = false;
	private View noResultView;
	private SwipeRefreshLayout swipeLayout;
	private ImageView scrollIndicator;
	private Button redeemButton;
	private Button SingleRedeemButton;
	private LinearLayout singleRedeemButtonLayout;
	private LinearLayout redeemAndCardButtonLayout;
	private ImageView pointsImageView;
	private Button memberCardButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// get point service from service connection holder instance
		pointService = ServiceConnectionsHolder.getInstance().getPointService();
		if (pointService != null)
			pointService.setPointHistoryListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		//inflate layout
		View v;
		// The theme enum name is compared with "CARD" to choose the card layout, which alone has
		// the styled description text.
		if ((IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.getAppTheme()).name().equalsIgnoreCase("CARD")) {

			v = inflater.inflate(R.layout.loyalty_punch_points_card, container,
					false);
			TextView punchPointsDescription = (TextView) v
					.findViewById(R.id.points_description_text);
			CommonUtils.setTextViewStyle(getActivity()
					.getApplicationContext(), punchPointsDescription,
					TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
			
			
		} else {
			v = inflater.inflate(R.layout.loyalty_punch_points, container,
					false);
		}
		
		// setup style for expired label
		TextView previousLabel = (TextView) v.findViewById(R.id.tv_expired_label);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				previousLabel, TextViewUtils.TextViewTypes.LABELS);
		
		//setup style for list history columns
		TextView dateLabel = (TextView) v.findViewById(R.id.date_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				dateLabel, TextViewUtils.TextViewTypes.TITLE);
		dateLabel.setAllCaps((CommonUtils.isUpperCaseTitlesEnabled()));
		
		//setup style for description column in list
		TextView descriptionLabel = (TextView) v.findViewById(R.id.description_text);
		CommonUtils.setTextViewStyle(getActivity().getApplicationContext(),
				descriptionLabel, TextViewUtils.TextViewTypes.TITLE);
		descriptionLabel.setAllCaps((CommonUtils.isUpperCaseTitlesEnabled()));
		
		pointsImageView = (ImageView) v.findViewById(R.id.iv_punch);
		pointsImageView.setOnClickListener(this);
		
		// setup scroll indicator
		scrollIndicator = (ImageView) v.findViewById(R.id.iv_scroll_indicator);
		scrollIndicator.setOnClickListener(this);

		// Add redeem points button listener
		redeemButton = (Button) v.findViewById(R.id.redeem_punch);
		redeemButton.setOnClickListener(this);

		SingleRedeemButton = (Button) v
				.findViewById(R.id.redeem_punch_single_button);
		SingleRedeemButton.setOnClickListener(this);

		memberCardButton = (Button) v.findViewById(R.id.memberCard_button);
		memberCardButton.setOnClickListener(this);

		CommonUtils.setTextViewStyle(getActivity(), memberCardButton,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), redeemButton,
				TextViewUtils.TextViewTypes.BUTTON);
		CommonUtils.setTextViewStyle(getActivity(), SingleRedeemButton,
				TextViewUtils.TextViewTypes.BUTTON);

		// redeem button can be enable / disable from brand config
		if (!IncentivioAplication.getIncentivioAplicationInstance().getBrand()
				.isRedeemButtonEnabled()) {
			// Both redeem buttons are hidden, since only one of the two layouts holding them is
			// shown.
			SingleRedeemButton.setVisibility(View.GONE);
			redeemButton.setVisibility(View.GONE);
		}
		
		// populate the historical points / punches list
		listView = (ListView) v.findViewById(R.id.pointList);
		listView.setOnScrollListener(this);
		// The view is inflated without a parent so it can be added to and removed from the list as
		// a footer more than once.
		noResultView = View.inflate(getActivity(), R.layout.no_point_history,
				null);

		//setup swipe to refresh layout
		swipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.points_swipe_container);
		swipeLayout.setOnRefreshListener(this);

		singleRedeemButtonLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout6);
		redeemAndCardButtonLayout = (LinearLayout) v
				.findViewById(R.id.linearLayout5);

		// show the card button only if the loyalty card is in the navigation
		// drawer
		if (isLoyaltyCardInDrawer()) {
			singleRedeemButtonLayout.setVisibility(View.GONE);
			redeemAndCardButtonLayout.setVisibility(View.VISIBLE);
		} else {
			singleRedeemButtonLayout.setVisibility(View.VISIBLE);
			redeemAndCardButtonLayout.setVisibility(View.GONE);
		}

		swipeLayout.setColorSchemeResources(R.color.progress_black,
				R.color.progress_gray, R.color.progress_black,
				R.color.progress_gray);

		return v;
	}

	// handle swipe refresh
	@Override
	public void onRefresh() {
		// Clearing paging makes loadPointsHistory start over at page 0. A new list and adapter
		// drop every row from earlier loads.
		paging = null;
		pointHistoryList = new ArrayList<PointHistory>();
		adapter = new LoyaltyPunchPointsAdaptor(getActivity(), pointHistoryList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		loadPointsHistory();
		// remove no result view
		listView.removeFooterView(noResultView);
	}

	@Override
	public void onResume() {
		super.onResume();

		// load data if fragment resumed
		onRefresh();
	}

	/**
	 * Method to show/hide the list and the refresh progress while the first
	 * page is loading.
	 * 
	 */
	private void makeUIShowHide(boolean showProgressBar) {

		// The list is hidden and the refresh spinner shown only while page 0 is loading. Later
		// pages load under the visible list, and isLoading is set only here and in the error
		// handler.
		if (paging != null && paging.getCurrentPage() == 0) {
			if (showProgressBar) {
				listView.setVisibility(View.GONE);
				swipeLayout.setRefreshing(true);
				isLoading = true;
			} else {
				listView.setVisibility(View.VISIBLE);
				swipeLayout.setRefreshing(false);
				isLoading = false;
			}
		} else if (paging != null) {
			isLoading = showProgressBar;
		}
	}

	/**
	 * Method to load the points history information from the server.
	 * 
	 */
	private void loadPointsHistory() {
		if (CommonUtils.isConnectionAvailable(getActivity())) {
			// While a request is in flight, or with no point service, no new page is requested.
			// The first-page spinner is cleared instead.
			if ((!isLoading) && pointService != null) {
				if (paging == null) {
					paging = new Paging();
					// Pages hold 20 entries and start at 0. A null paging means the next request
					// is the first page.
					paging.setCount(20);
					paging.setCurrentPage(0);
				} else {
					// The counter moves forward before the request is sent. The error and
					// empty-result paths move it back.
					paging.setCurrentPage(paging.getCurrentPage() + 1);
				}

				try {
					PointHistoryRequest pointHistoryRequest = new PointHistoryRequest(
							paging);
					makeUIShowHide(true);
					pointService.getPointHistory(pointHistoryRequest);
				} catch (IncentivioException e) {
					e.printStackTrace();
					makeUIShowHide(false);
				}
			} else {
				makeUIShowHide(false);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Listener object of custom alert dialog object.
	 */
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
				final CustomAlertDialog.CustomAlertDialogType type) {
			// CUSTOM_ERROR dialogs are ignored here. Dismissing a NO_INTERNET or GENERIC_ERROR
			// dialog forces sign-out.
			if (type != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (buttonEvent) {
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					CommonUtils.forceSignOut(getActivity());
					break;

				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					// user clicked on retry button
					if (!isLoading) {
						swipeLayout.setRefreshing(true);
						onRefresh();
					}

					break;
				default:
					break;
				}
			}
		}
	};

	// scroll state changes are not handled
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Loads the points history if user reaches the end of the list on
	 * scrolling. Also shows/hides the scroll indicator.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// True when the last row is visible. For example, first 10 plus visible 5 reaches a total
		// of 15.
		if ((!isLoading)
				&& ((firstVisibleItem + visibleItemCount) >= totalItemCount)) {
			// loads more history if get to end of the list and list has not
			// ended yet.
			if (paging == null
					|| paging.getTotalPages() > paging.getCurrentPage() + 1) {
				// loads more points history results if there are any
				if (adapter != null) {
					Log.d(TAG, "[OnScroll] Loading points history.");
					loadPointsHistory();
				}
			}

		}
		scrollShowHide(visibleItemCount, totalItemCount, firstVisibleItem);
	}

	/**
	 * Scroll indicator for first visit to Points screen,indicates that more
	 * content is available by scroll bottom. It disappears when last item of
	 * list is displayed. When user reaches the last item in the list it
	 * automatically gone. Otherwise, it will appear.
	 */
	private void scrollShowHide(int visibleItemCount, int totalItemCount,
			int firstVisibleItem) {
		// Scroll down to see more
		if (((firstVisibleItem + visibleItemCount) >= totalItemCount) /* last list item visible */) {
			/* hide scroll indicator */
			if (scrollIndicator.getVisibility() == View.VISIBLE) {
				// The animation is cleared before hiding, because fillAfter would otherwise keep
				// the animated position applied.
				scrollIndicator.clearAnimation();
				scrollIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			/* show scroll indicator */
			if (scrollIndicator.getVisibility() == View.INVISIBLE) {
				scrollIndicator.clearAnimation();
				// animate
				TranslateAnimation translateAnimation = new TranslateAnimation(
						0, 0, -CommonUtils.dpToPx(80, getActivity()), 0);
				translateAnimation.setStartOffset(100);
				translateAnimation.setDuration(1000);
				translateAnimation.setFillAfter(true);
				translateAnimation.setInterpolator(new BounceInterpolator());
				scrollIndicator.startAnimation(translateAnimation);
				scrollIndicator.setVisibility(View.VISIBLE);
			}
		}
	}

	// ##############################PointHistoryListener events
	@Override
	public void onPointHistoryServiceSuccess(PointHistoryResponse pointHistory) {
		if (pointHistory == null) {
			Log.d(TAG, "Empty result for point history");
			// Clears the first page's spinner and loading flag, then steps the page counter back
			// by one, so the next load asks for the same page again instead of skipping it.
			makeUIShowHide(false);
			paging.setCurrentPage(paging.getCurrentPage() - 1); // revert back
		} else {
			// The server's paging replaces the local one. onScroll compares its total pages with
			// the current page to decide whether more pages exist.
			paging = pointHistory.getPaging();

			if (pointHistory.getLoyaltyHistories() != null) {
				for (int i = 0; i < pointHistory.getLoyaltyHistories().size(); i++) {

					// Integer.parseInt throws NumberFormatException if getOriginalPoints is not a
					// plain decimal integer. Each entry with nonzero points and a status other
					// than EXPIRED is added through getNonDuplicateValues, which drops it when
					// pointHistoryList already holds it, so each entry appears once.
					if (Integer.parseInt((pointHistory.getLoyaltyHistories()
							.get(i).getOriginalPoints())) != 0
							&& !(pointHistory
									.getLoyaltyHistories()
									.get(i)
									.getLoyaltyTransactionStatus()
									.equalsIgnoreCase("EXPIRED")))
						pointHistoryList
								.addAll(getNonDuplicateValues(Collections.singletonList(pointHistory
										.getLoyaltyHistories().get(i))));
				}
			}

			adapter.notifyDataSetChanged();
			listView.requestLayout();
			makeUIShowHide(false);
		}
	}

	@Override
	public void onPointHistoryServiceError(IncentivioException e) {
		Log.d(TAG,
				"Error occurred while loading point history. "
						+ e.getErrorMessage() + "|| "
						+ e.getErrorDescription());
		if (paging != null) {
			paging.setCurrentPage(paging.getCurrentPage() - 1); // revert back
		}
		// The server reports expired or invalid sessions through these descriptions. They send the
		// user to sign-in instead of showing an error dialog.
		if (e.getErrorDescription(getActivity()) != null && (e.getErrorDescription(getActivity()).equalsIgnoreCase(
				"invalid_token")
				|| e.getErrorDescription(getActivity()).equalsIgnoreCase(
						"unauthorized"))) {
			if (baseFragmentStatusListener != null) {
				baseFragmentStatusListener.requestLoadFragment(LinkType.SIGN_IN);
			}
		} else if (e != null
				&& (e.getErrorMessage().equalsIgnoreCase(
						"LOYALTY_ACCOUNT_HISTORIES_NOT_FOUND") || e
						.getErrorMessage().equalsIgnoreCase(
								"LOYALTY_ACCOUNT_NOT_FOUND"))) {
			// A missing loyalty account or an empty history is treated as no data, so it is only
			// logged and no dialog is shown.
			Log.v(TAG,
					"Error:" + e.getErrorMessage() + ":"
							+ e.getErrorDescription(getActivity()));
		} else /* show generic error dialog */{
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// Whatever the error, the list is shown again and loading is cleared, so scrolling or
		// refreshing can retry.
		listView.setVisibility(View.VISIBLE);
		swipeLayout.setRefreshing(false);
		isLoading = false;
	}

	/**
	 * Returns the entries not yet in the history list. Duplicated entries are
	 * detected based on equals and hashcode results of POJO.
	 */
	private List<PointHistory> getNonDuplicateValues(
			List<PointHistory> list) {
		List<PointHistory> nonDuplicatedList = new ArrayList<PointHistory>();
		for (PointHistory pointHistory : list) {
			// Matching uses PointHistory.equals, and the check is linear in the list size for each
			// incoming entry.
			if (!pointHistoryList.contains(pointHistory)) {
				nonDuplicatedList.add(pointHistory);
			}
		}
		return nonDuplicatedList;
	}

	/**
	 * onClick events for redeem buttons, member card button, scroll indicator
	 * and points image.
	 */
	@Override
	public void onClick(View v) {

		// Both redeem buttons open the messages screen filtered to loyalty offers.
		if (v == redeemButton) {
			// redeem button
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment",
					MessagesFragment.class.getSimpleName());
			intent.putExtra("messages_fragment_loyalty_offer_key",
					true);
			getActivity().startActivity(intent);
		} else if (v == SingleRedeemButton) {
			// redeem button
			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment",
					MessagesFragment.class.getSimpleName());
			intent.putExtra("messages_fragment_loyalty_offer_key",
					true);
			getActivity().startActivity(intent);
		} else if (v == memberCardButton) {

			Intent intent = new Intent(getActivity(), FragmentHostActivity.class);
			intent.putExtra("bottom_tab_navigation_fragment",
					LoyaltyCardFragment.class.getSimpleName());
			getActivity().startActivity(intent);

		} else if (v == scrollIndicator) {
			// scroll to the last item once the list is laid out
			listView.post(new Runnable() {
				@Override
				public void run() {
					// Posting waits until the list has laid out its rows. getCount() - 1 is the
					// last row, which is -1 when the list is empty.
					listView.setSelection(adapter.getCount() - 1);

				}
			});
		} else if (v == pointsImageView) {
			
			((FragmentHostActivity) getActivity())
			.replaceFragment(new LoyaltyPunchFragment(), "Loyalty",
					getString(R.string.title_loyalty_punches), false,
					true);
		}
	}

	// check if loyalty (punch) screen card is available as menu item in
	// navigation drawer
	public boolean isLoyaltyCardInDrawer() {
		boolean isCardAvailable = false;
		// Drawer page names are matched case-insensitively against the loyalty drawer item text.
		String[] pages = getResources().getStringArray(R.array.pages);
		for (int i = 0; i < pages.length; i++) {
			if (pages[i].equalsIgnoreCase(getString(R.string.navigation_drawer_item_loyalty_text))) {
				isCardAvailable = true;
				break;
			}
		}
		return isCardAvailable;
	}
}
