package com.ce.android.base.app.fragment;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.OrdersTabActivity;
import com.ce.android.base.app.adapters.OrderHistoryItemArrayAdapter;
import com.ce.android.base.app.adapters.OrdersHistoryArrayAdaptor;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.order.OrderHistoryListener;
import com.ce.sdk.services.order.OrderHistoryService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class OrdersHistoryFragment extends BaseFragment implements	OrderHistoryListener {

	private static final String TAG = "OrdersHistoryFragment";
	List<Order> orderHistoryArrayList = new ArrayList<Order>();
	private OrdersHistoryArrayAdaptor adapter;
	private int lastExpandedPosition = -1;
	private boolean isGetOrderHistoryError = false;
	private OrderHistoryService orderHistoryService = null;
	private Activity activity;
	private ExpandableListView orderHistoryList;
	private Paging paging = null;
	private boolean isLoading = false;
	private boolean isRefreshPending = false;
	private View footerView;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	private OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener orderHistoryItemAdapterListener = new OrderHistoryItemArrayAdapter.OrderHistoryItemAdapterListener() {
		@Override
		public void onInstructionsClicked(OrderItem orderItem) {
			Log.v(TAG, "Show instructions:" + orderItem);
			showInstructionsDialog(orderItem);
		}
	};
	
	private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
		
		@Override
		public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent btnEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {
			// CUSTOM_ERROR dialogs, such as the empty-history message, carry no listener actions.
			// Retry only re-fetches after a load error.
			if(customAlertDialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
				switch (btnEvent) {
				case RETRY:
					Log.v(TAG, "Custom Alert Dialog retry clicked.");
					if(isGetOrderHistoryError) {
						getOrderHistory();
					}
					break;
				case DISMISS:
					Log.v(TAG, "Custom Alert Dialog dismissed.");
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Service for order history.
	 */
	private final ServiceConnection orderHistoryServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			orderHistoryService = (OrderHistoryService) ((LocalBinder) service).getService();
			if (orderHistoryService != null) { // Loads order history list.
				orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);
				getOrderHistory();
			}
		}

		@Override
		public void onServiceDisconnected(final ComponentName arg0) {
			orderHistoryService = null;
		}
	};

	// Listener for getting callback of on scroll events.
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			/*Load next paginated order history list if not loading and if total item count is same as first visible item
			 * plus visible item count. It means End of list reached.
			 */
			if(!isLoading && firstVisibleItem > 0 && (firstVisibleItem + visibleItemCount) >= totalItemCount) {
						
				// If paging or total page of paging greater than current page then load order history list.
				if(paging == null || paging.getTotalPages() > paging.getCurrentPage()) {
						Log.d(TAG, "Loading on scroll");
						getOrderHistory();
					
					// With no connection, getOrderHistory shows the no-internet dialog instead, so
					// the footer is not added.
					if(CommonUtils.isConnectionAvailable(getActivity()) && footerView != null
							&& orderHistoryList.getFooterViewsCount() == 0) {
						// Add progress bar footer view at the bottom of list.
						orderHistoryList.addFooterView(footerView, null, false);
						footerView.setVisibility(View.VISIBLE);
					}
					
					// Notify data set changed if adapter is not null.
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}
	};
		
	/**
	 * Listener for order history adaptor callbacks.
	 */
	private OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener orderHistoryAdaptorListener = new OrdersHistoryArrayAdaptor.OrderHistoryAdaptorListener() {
		
		@Override
		public void onReorderButtonClicked(int buttonPosition,
				Order reOrderItem, boolean reOrderWithNewOrderMethodNPrice) {
			Log.v(TAG, "Position:" + buttonPosition + "::Order:"
					+ reOrderItem);
			Intent intent = new Intent(activity, OrdersTabActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("intent_extra_store_is_reorder", true);
			bundle.putParcelable("intent_extra_store_reorder_item",
					reOrderItem);

			/*
			 * If re-order with new order type and price then
			 * the reorder-with-new-order extra is
			 * true otherwise set its value as false.
			 */
			if (!reOrderWithNewOrderMethodNPrice) {
				if (reOrderItem != null
						&& reOrderItem.getOrderDiscounts() != null) {
					reOrderItem.setOrderDiscounts(new ArrayList<>(
							0));
				}
				bundle.putBoolean(
						"intent_extra_store_is_reorder_with_new_order",
						false);
			} else {
				bundle.putBoolean(
						"intent_extra_store_is_reorder_with_new_order",
						true);
			}
			intent.putExtras(bundle);

			// Set Order method from Brand Info
			OrderManager.getOrderManagerInstance().setOrderType(
					IncentivioAplication.getIncentivioAplicationInstance()
							.getBrand().getDefaultOrderMethod());
			OrderManager.getOrderManagerInstance().setFullAddress(null);
			OrderManager.getOrderManagerInstance().setAptSuite(null);
			activity.startActivity(intent);
		}
	};

	/**
	 * SwipeRefreshLayout OnRefreshListener.
	 */
	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// Refresh resets paging and the list, then binds a new adapter to the cleared list.
			// A request still in progress is allowed to finish first. Its response is then discarded
			// and the reload starts.
			paging = null;
			
			// Clear local order history array list.
			orderHistoryArrayList.clear();
			
			// Reset array adapter.
			adapter = new OrdersHistoryArrayAdaptor(getActivity(), orderHistoryArrayList, orderHistoryItemAdapterListener);
			adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
			orderHistoryList.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			
			if(isLoading) {
				isRefreshPending = true;
				return;
			}
			
			// Get Order History.
			getOrderHistory();
		}
	};

	/**
	 * Discards a response that was requested before a refresh and starts the reload.
	 */
	private boolean discardPendingResponse() {
		if(!isRefreshPending) {
			return false;
		}
		isRefreshPending = false;
		isLoading = false;
		getOrderHistory();
		return true;
	}

	/**
	 * Displays Special Instructions dialog, which display item details and it's special instruction.
	 * @param orderItem
	 */
	private void showInstructionsDialog(OrderItem orderItem) {
		FragmentManager mFragmentManager = getFragmentManager();
		SpecialInstrctionsFragment specialInstrctionsFragment = new SpecialInstrctionsFragment();
		specialInstrctionsFragment.setData(orderItem, null);
		specialInstrctionsFragment.show(mFragmentManager, SpecialInstrctionsFragment.TAG);
	}

	/**
	 * Called in case of Success Response.
	 * 
	 * @Option - OrderHistoryResponse orderHistoryResponse
	 */
	@Override
	public void onGetOrderHistorySuccess(
			OrderHistoryResponse orderHistoryResponse) {
		Log.v(TAG, "OrderHistoryResponse:" + orderHistoryResponse);
		if(discardPendingResponse()) {
			return;
		}
		// If resfresh is shown then hide it.
		swipeRefreshLayout.setRefreshing(false);
		
		isLoading = false;
		if (orderHistoryResponse != null && orderHistoryResponse.getOrders() != null) {
			// Pages are appended, so the list grows with each scroll load. An empty page is
			// treated as an error only on page 0, the first load.
			if(orderHistoryResponse.getOrders().size() > 0) {
				// Adding to array list.
				orderHistoryArrayList.addAll(orderHistoryResponse.getOrders());
			} else if (paging != null && paging.getCurrentPage() == 0){
				// Show no order to show error message only in case of if it is the case on first load, not in scroll down case.
				CommonUtils.displayAlertDialog(getFragmentManager(), null,
						CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources()
								.getString(R.string.order_history_empty_message));
			}
			// The server's paging replaces the local copy, which updates the total page count used
			// by the scroll check.
			if(orderHistoryResponse.getPaging() != null) {
				paging = orderHistoryResponse.getPaging();
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		// The footer is removed on both success and error so the spinner never stays after a
		// request finishes.
		orderHistoryList.removeFooterView(footerView);
		footerView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Called in case of Error Response.
	 * 
	 * @Option - IncentivioException incentivioException
	 */
	@Override
	public void onGetOrderHistoryError(IncentivioException incentivioException) {
		Log.v(TAG, "onGetOrderHistoryError:"
				+ incentivioException.getErrorMessage());
		if(discardPendingResponse()) {
			return;
		}
		// If resfresh is shown then hide it.
		swipeRefreshLayout.setRefreshing(false);
		
		isLoading = false;
		if(paging != null) {
			paging.setCurrentPage(paging.getCurrentPage() - 1);
		}
		isGetOrderHistoryError = true;
		/*
		 * Token expiry handling. If token expired re-load sign in page, 
		 *  otherwise show generic error.
		 */
		if (incentivioException.getErrorDescription() != null && (incentivioException.getErrorDescription().equalsIgnoreCase("invalid_token")
				|| incentivioException.getErrorDescription().equalsIgnoreCase("unauthorized"))) {
			if(baseFragmentStatusListener != null) {
				baseFragmentStatusListener.requestLoadFragment(BaseFragment.LinkType.SIGN_IN);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
		}
		orderHistoryList.removeFooterView(footerView);
		footerView.setVisibility(View.GONE);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.app.Fragment#onCreateView(android.view.LayoutInflater,
	 * android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_history_layout,
				container, false);
		orderHistoryList = (ExpandableListView) rootView.findViewById(R.id.expandable_order_history);
				
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			LinearLayout orderHistoryLayout = (LinearLayout)rootView.findViewById(R.id.order_history_layout);
			orderHistoryLayout.setPadding(CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()),
					CommonUtils.dpToPx(10, getActivity()), CommonUtils.dpToPx(10, getActivity()));
			orderHistoryList.setDividerHeight(0);
		} else {
			orderHistoryList.setDividerHeight(1);
		}
		
		// Get width of screen.
		activity = getActivity();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		
		orderHistoryList.setChildDivider(ContextCompat.getDrawable(getActivity(),R.color.order_history_item_bg));
		// The group indicator sits near the right edge, from 60dp to 5dp in from the screen width.
		orderHistoryList.setIndicatorBounds(width- GetPixelFromDips(60), width	- GetPixelFromDips(5));

		orderHistoryList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// Only one group stays expanded at a time. Expanding a new group collapses the one
				// that was open before.
				if (lastExpandedPosition != -1
						&& groupPosition != lastExpandedPosition) {
					orderHistoryList.collapseGroup(lastExpandedPosition);
				}
				lastExpandedPosition = groupPosition;
				adapter.notifyDataSetChanged();
			}
		});
		
		orderHistoryList.setOnScrollListener(onScrollListener);

		adapter = new OrdersHistoryArrayAdaptor(getActivity(),	orderHistoryArrayList, orderHistoryItemAdapterListener);
		adapter.setOrderHistoryAdaptorListener(orderHistoryAdaptorListener);
		
		swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.order_history_layout_swipe_to_refresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
		
		// Inflate footer view.
		footerView = View.inflate(getActivity(), R.layout.loading, null);
		footerView.setVisibility(View.GONE);
		// The footer is added before setAdapter so that later removeFooterView calls also work on
		// API levels below 19.
		orderHistoryList.addFooterView(footerView, null, false);
		orderHistoryList.setAdapter(adapter);
		
		return rootView;
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel. For example, 60dp at a density of 2.0
	 * gives 120.5, which becomes 120.
	 */
	public int GetPixelFromDips(float pixels) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pixels * scale + 0.5f);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts a load. The service is bound on the first call, and later calls fetch
		// the next page.
		getOrderHistory();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unbindService throws if the service was never bound, so the exception is caught and
		// logged here.
		try {
			activity.unbindService(orderHistoryServiceConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads order history entries with Paginated way.
	 */
	public void getOrderHistory() {
		// If connected to network.
		if(CommonUtils.isConnectionAvailable(getActivity())) {
			if(orderHistoryService != null) {
				orderHistoryService.setOrderHistoryListener(OrdersHistoryFragment.this);
				// Set e loading flag to true.
				if(!isLoading) {
					// isLoading blocks overlapping requests. It is cleared only by the success or
					// error callbacks, by a refresh, or when the service is not bound, so a second
					// scroll event can't request the same page twice.
					isLoading = true;

					// Get and set the paging object in order history service call.
					try {
						// A null paging object means a fresh start. The swipe refresh clears it so
						// that the next load begins again at page 0.
						if(paging == null) {
							paging = new Paging();
							paging.setCount(10);
							paging.setCurrentPage(0);
						} else {
							// Paging is reused and advanced in place. The first call starts at
							// page 0 with 10 orders per page, and each later call asks for the
							// page after the last one requested, so the third call requests page
							// 2.
							paging.setCurrentPage(paging.getCurrentPage() + 1);
						}
						Log.v(TAG, "Current Page: " + paging.getCurrentPage());
						orderHistoryService.getOrderHistory(paging);
						
						// The footer spinner only shows when orders are already listed. An empty
						// list shows the swipe refresh indicator instead.
						if(orderHistoryArrayList.size() > 0) {
							if(footerView != null) {
								// Add progress bar footer view at the bottom of list.
								orderHistoryList.addFooterView(footerView, null, false);
								footerView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
							}
						} else { // In case of list is currently empty.
							swipeRefreshLayout.setRefreshing(true);
							//Remove footer view bar as its not require to show.
							if(footerView != null) {
								// Below API 19 a footer can't be removed unless it was added
								// before setAdapter. The footer is therefore added, the adapter is
								// set again, and then the footer is removed.
								if(Build.VERSION.SDK_INT < 19) {
									orderHistoryList.addFooterView(footerView, null, false);
									orderHistoryList.setAdapter(adapter);
									orderHistoryList.removeFooterView(footerView);
								} else {
									orderHistoryList.removeFooterView(footerView);
								}
								footerView.setVisibility(View.GONE);
								adapter.notifyDataSetChanged();
							}
						}
					} catch (IncentivioException e) {
						Log.e(TAG, e.getErrorMessage());
					}
				}
			} else {
				// Without a bound service the load is deferred. onServiceConnected registers this
				// listener and calls getOrderHistory again once the binding completes.
				isLoading = false;
				activity.bindService(
						new Intent(activity, OrderHistoryService.class),
						orderHistoryServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			// The error flag lets the dialog's RETRY button call getOrderHistory again.
			isLoading = false;
			isGetOrderHistoryError = true;
			CommonUtils.displayAlertDialog(getFragmentManager(),
					customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
		}
	}
}
