/*
 * Shows one catalog group's sub-groups and items in a two-column grid, loading the group from a
 * bound GroupRetrievalService. onCreate reads the group id, store, order capability and inherited
 * option groups from the intent extras. initUI then builds the views and posts the first
 * getGroupItems call. That call binds the service if needed, and onServiceConnected calls it again
 * to send the request. onSuccess passes the response to processGroupResponse, which fills the
 * header texts, builds the adapter rows and merges option groups. Row taps open a detail screen,
 * or a new instance of this activity for a sub-group; swipe-to-refresh and the dialog's retry
 * button repeat the same fetch.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.OnScrollListener;
import android.support.v7.widget.RecyclerView.State;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItem;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.GroupItemAdaptorListener;
import com.ce.android.base.app.adapters.GroupItemRecyclerViewAdaptor.ItemType;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties.ViewType;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity provides the user with the items associated with the given
 * item group. [Eg: Breakfast(Group), Burger(Items), Egg Sandwich(Sub Group),
 * Veggie(Items)]
 */
public class GroupItemsActivity extends Activity {

	private static final String TAG = GroupListingActivity.class.getSimpleName();

	/**
	 * Column count for the grid; rows that must be full width take both columns through
	 * spanSizeLookup.
	 */
	private static final int SPAN_COUNT = 2;
	private static final int SPAN_COUNT_LINEAR = 1;

	private RecyclerView groupItemsRecyclerView;
	private GroupRetrievalService groupRetrievalService = null;
	/**
	 * Group being fetched. processGroupResponse may replace it with the id of a sole sub-group
	 * before fetching again.
	 */
	private String groupId = null;
	private Store store = null;
	private boolean isStoreHasOrderCapability;
	private GridLayoutManager gridLayoutManager = null;
	private GroupItemRecyclerViewAdaptor groupItemsArrayAdaptor;
	private TextView groupTitleTextView;
	private ExpandableTextView groupDescriptionExpandableTextView;
	/**
	 * Option groups handed on to detail screens and to child group screens. Filled from the
	 * response's own options plus inherited parent options.
	 */
	private ArrayList<SubGroup> optionsGroup = new ArrayList<SubGroup>();
	/**
	 * Options received from the launching screen through the intent. They are merged only when the
	 * response asks to inherit parent options.
	 */
	private ArrayList<SubGroup> optionsGroupFromParent = new ArrayList<SubGroup>();
	private SwipeRefreshLayout swipeRefreshLayout;

	private LinearLayout bottomAllergenNoticel;

	/**
	 * Helper to span header items.
	 */
	private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {

		@Override
		public int getSpanSize(int position) {
			// In LIST view type every row that is not a sub-group takes the full span, so items
			// and headers show one per row while sub-groups sit two per row. In other view types
			// only headers take the full span. Example: LIST mode with an item at this position
			// gives 2. Before the manager and adapter exist, 1 is returned.
			int spanSize = 1;

			if (gridLayoutManager != null && groupItemsArrayAdaptor != null) {
				if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == ViewType.LIST) {

					if (!groupItemsArrayAdaptor.isSubGroup(position)) {
						spanSize = gridLayoutManager.getSpanCount();
					}
				} else {
					if (groupItemsArrayAdaptor.isHeader(position)) {
						spanSize = gridLayoutManager.getSpanCount();
					}
				}
			}

			return spanSize;
		}
	};


	/**
	 * Helper listener for item click.
	 */
	private GroupItemAdaptorListener groupItemAdaptorListener = new GroupItemAdaptorListener() {

		@Override
		public void onGroupItemClicked(GroupItem groupItem) {
			// The row type picks the target screen. Header rows reach the default case and do
			// nothing.
			switch (groupItem.itemType) {

			case TYPE_ITEM:
				Item item = groupItem.item;
				Intent intent;
				
				
				// Four-way choice: store order capability crossed with whether the item lists the
				// MOBILE channel. Capable and mobile opens OrderItemDetailActivity; not capable
				// but mobile opens ItemDetailActivity; without the mobile channel
				// ProductDetailActivity opens in either case.
				if (isStoreHasOrderCapability) {
					boolean isMobileChannelAvailable = isMobileChannelAvailable(item);
					if (isMobileChannelAvailable) {
						// Order capable items
						intent = new Intent(GroupItemsActivity.this, OrderItemDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
						// groupResponse is always set here, because rows only exist in an adapter
						// built by processGroupResponse after onSuccess stored the response.
						bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());
						bundle.putString("intent_extra_store_selected_item_id", item.getItemId());
						bundle.putInt("intent_extra_store_selected_group_max_item_selections", groupResponse.getMaxItemSelections());

						if (optionsGroup != null && optionsGroup.size() > 0) {
							bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
						}

						// The tapped item is stored in the shared OrderManager singleton, since
						// this bundle carries only its id, not the item.
						OrderManager.getOrderManagerInstance().setSelectedItem(item);

						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// Non-Retail Items
						intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
						// The first display info entry, when one exists, supplies all the text and
						// images; otherwise the texts are null and the image lists are empty.
						boolean hasDisplayInfo = item.getDisplayInfo().size() > 0;
						intent.putExtra("TITLE_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getTitle() : null);
						intent.putExtra("SHORT_DESCRIPTION_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getShortDescription() : null);
						intent.putExtra("LONG_DESCRIPTION_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getLongDescription() : null);
						intent.putExtra("store_id_key", store.getStoreId());
						intent.putExtra("ITEM_ID_KEY", item.getItemId());
						intent.putExtra("external_id_key", item.getExternalId());
						intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(item.getDisplayInfo().get(0).getMediumImage()) : new ArrayList<String>());
						intent.putStringArrayListExtra("SMALL_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(item.getDisplayInfo().get(0).getSmallImage()) : new ArrayList<String>());
						startActivity(intent);
					}
				} else {
					boolean isMobileChannelAvailable = isMobileChannelAvailable(item);
					if (isMobileChannelAvailable) {

						// Retails Items where mobile ordering is not possible.
						intent = new Intent(GroupItemsActivity.this, ItemDetailActivity.class);

						Bundle bundle = new Bundle();
						// Unlike the order branch, this branch passes the item itself as a
						// parcelable and does not touch OrderManager.
						bundle.putParcelable("intent_extra_store_selected_group_item", item);
						bundle.putString("intent_extra_store_selected_group_id", groupResponse.getGroupId());

						if (optionsGroup != null && optionsGroup.size() > 0) {
							bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
						}

						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// Non-Retail Items
						intent = new Intent(getApplicationContext(), ProductDetailActivity.class);
						boolean hasDisplayInfo = item.getDisplayInfo().size() > 0;
						intent.putExtra("TITLE_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getTitle() : null);
						intent.putExtra("SHORT_DESCRIPTION_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getShortDescription() : null);
						intent.putExtra("LONG_DESCRIPTION_KEY", hasDisplayInfo ? item.getDisplayInfo().get(0).getLongDescription() : null);
						intent.putExtra("store_id_key", store.getStoreId());
						intent.putExtra("ITEM_ID_KEY", item.getItemId());
						intent.putExtra("external_id_key", item.getExternalId());
						intent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(item.getDisplayInfo().get(0).getMediumImage()) : new ArrayList<String>());
						intent.putStringArrayListExtra("SMALL_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(item.getDisplayInfo().get(0).getSmallImage()) : new ArrayList<String>());
						startActivity(intent);
					}
				}

				break;

			case TYPE_SUB_GROUP:

				// A sub-group opens another instance of this activity under the extra key onCreate
				// reads. The current optionsGroup becomes the child's optionsGroupFromParent, so
				// options pass down through nested levels.
				GroupResponse subGroup = groupItem.subGroup;

				intent = new Intent(GroupItemsActivity.this, GroupItemsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
				bundle.putString("intent_extra_store_group_id", subGroup.getGroupId());
				bundle.putParcelable("location.store", store);

				if (optionsGroup != null && optionsGroup.size() > 0) {
					bundle.putParcelableArrayList("intent_extra_store_selected_group_item_options", optionsGroup);
				}

				intent.putExtras(bundle);
				startActivity(intent);
				break;

			default:
				break;

			}

		}
	};

	/**
	 * Helper object for remote service interaction.
	 */
	private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

		@Override
		public void onSuccess(GroupResponse response) {
			// The refresh spinner is stopped on both success and error.
			swipeRefreshLayout.setRefreshing(false);

			if (response != null) {
				Log.v(TAG, "Received Response:" + response);
				// Kept for the click handler, which reads the group id and max item selections
				// from it.
				groupResponse = response;
				processGroupResponse(groupResponse);
			} else {
				Log.v(TAG, "Empty response.");
				// A null response shows the generic error dialog. Its OK button closes this screen
				// and its retry button fetches again, through customAlertDialogListener.
				CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);
			}
		}

		@Override
		public void onError(IncentivioException e) {
			swipeRefreshLayout.setRefreshing(false);

			Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.GENERIC_ERROR, null);

		}
	};

	/**
	 * Helper service connection object. Remote service connection information
	 * can be retrieved via this service connection object.
	 */
	private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder is cast to LocalBinder to reach the service instance directly.
			groupRetrievalService = ((LocalBinder<GroupRetrievalService>) binder).getService();

			if (groupRetrievalService != null) {
				// Completes the fetch that getGroupItems put off by binding: the service now
				// exists, so the second call sends the request.
				getGroupItems();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Cleared so the next getGroupItems binds again instead of calling a lost service.
			groupRetrievalService = null;
		}
	};

	/**
	 * Helper custom alert dialog listener.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
			// OK goes through onBackPressed to finish. RETRY repeats the fetch, and DISMISS only
			// logs.
			switch (buttonEvent) {
			case DISMISS:
				Log.v(TAG, "Custom Alert Dialog dismissed.");
				break;

			case OK:
				onBackPressed();
				break;

			case RETRY:
				Log.v(TAG, "Custom Alert Dialog retry clicked.");
				getGroupItems();
				break;

			default:
				break;

			}
		}
	};

	/**
	 * Last non-null response received from the service.
	 */
	private GroupResponse groupResponse;
	private CustomCheckoutLayout customCheckoutLayout;
	
	/**
	 * SwipeRefresh container listener.
	 */
	private OnRefreshListener onRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");

			// Start service call
			getGroupItems();
		}
	};

	/**
	 * Returns true at the first ordering channel whose enum name matches "MOBILE", ignoring case.
	 * An empty channel list gives false.
	 */
	private boolean isMobileChannelAvailable(Item item) {
		if (item.getOrderingChannels().size() > 0) {
			for (int j = 0; j < item.getOrderingChannels().size(); j++) {
				if (item.getOrderingChannels().get(j).name().equalsIgnoreCase("MOBILE"))
					return true;
			}
		}
		return false;
	}

	/**
	 * Helper method to get the group details from {@link GroupRetrievalService}
	 * if there is internet available.
	 */
	private void getGroupItems() {
		// Three outcomes. With no connection a NO_INTERNET dialog appears. With no service yet,
		// the method binds and waits for onServiceConnected to call it again. Otherwise the
		// listener is registered before the request so the callbacks reach this activity. The
		// brand flag chooses the cached request, which also needs the store id, or the plain
		// request by group id.
		if (CommonUtils.isConnectionAvailable(GroupItemsActivity.this)) {

			if (groupRetrievalService != null) {
				groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);

				try {
					if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
						groupRetrievalService.getCachedGroupDetails(store.getStoreId(), groupId);
					} else {
						groupRetrievalService.getGroupDetails(groupId);
					}

					// The spinner turns on only after the request was sent without an exception.
					// On an exception the failure is only logged and no dialog is shown.
					swipeRefreshLayout.setRefreshing(true);
				} catch (IncentivioException e) {
					Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
					e.printStackTrace();
				}
			} else {
				bindService(new Intent(getApplicationContext(), GroupRetrievalService.class), groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
			}
		} else {
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.NO_INTERNET, null);
		}
	}

	/**
	 * Helper method to process the retrieved group details.
	 * 
	 * @param groupResponse
	 *            The retrieved group details.
	 */
	private void processGroupResponse(GroupResponse groupResponse) {
		DisplayInfo displayInfo;

		// Only the first display info entry is used. The title is hidden when null, and the
		// description when null or empty. Without any display info both views stay as they were.
		if (groupResponse.getDisplayInfo() != null && groupResponse.getDisplayInfo().size() > 0 && groupResponse.getDisplayInfo().get(0) != null) {
			displayInfo = groupResponse.getDisplayInfo().get(0);

			if (displayInfo.getTitle() != null) {
				groupTitleTextView.setText(displayInfo.getTitle());
			} else {
				groupTitleTextView.setVisibility(View.GONE);
			}

			if (displayInfo.getLongDescription() != null && !displayInfo.getLongDescription().equals("")) {
				groupDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
			} else {
				groupDescriptionExpandableTextView.setVisibility(View.GONE);
			}
		}

		// The count includes header rows. When it is 1 and there is exactly one sub-group, that
		// single row is the sub-group and there are no items. With one sub-group and one item the
		// rows would be header, sub-group, header, item, a count of 4. In the single-row case this
		// level is skipped and the sub-group's contents are loaded in this screen instead.
		int itemsCount = getGroupItems(groupResponse).size();

		if (itemsCount > 0) {
			if (itemsCount == 1 && groupResponse.getSubGroups() != null && groupResponse.getSubGroups().size() == 1) {
				groupId = groupResponse.getSubGroups().get(0).getGroupId();
				getGroupItems();
				// Returning here skips the option merging and the delayed spinner reset below for
				// this level.
				return;
			} else {
				List<GroupItem> groupItems = getGroupItems(groupResponse);
				// The new adapter replaces the one currently set. spanSizeLookup and the scroll
				// code read this field, so they follow the new adapter.
				groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupItemsActivity.this, groupItems, groupItemAdaptorListener);
				groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);
			}
		} else {
			// Zero rows show a custom error with the empty-groups message. The option handling
			// below still runs.
			CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialogType.CUSTOM_ERROR,
					getResources().getString(R.string.empty_groups_error));
		}

		// The group's own options replace the list only when the response has some. Otherwise the
		// earlier contents stay.
		if (groupResponse.getOptionGroups() != null && groupResponse.getOptionGroups().size() > 0) {
			optionsGroup.clear();
			optionsGroup.addAll(groupResponse.getOptionGroups());
		}

		// Parent options are appended after this group's own options. Ones already in the list
		// from an earlier refresh are not added again.
		if (groupResponse.isInheritParentOptions()) {
			for (SubGroup parentOption : optionsGroupFromParent) {
				if (!optionsGroup.contains(parentOption)) {
					optionsGroup.add(parentOption);
				}
			}
		}
		
		// The spinner is cleared again one second later, on the thread that created the handler.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(false);
			}
		}, 1000);
		
	}

	/**
	 * Helper method to generate the list of {@link GroupItem} to display in the
	 * UI.
	 * 
	 * @param response
	 *            The retrieved group details.
	 * @return The list of {@link GroupItem}.
	 */
	private List<GroupItem> getGroupItems(GroupResponse response) {
		// Builds the rows in this order: an optional categories header, the sub-groups, an
		// optional items header, then the items. Headers appear only when both sub-groups and
		// items are non-empty. A null response gives an empty list. Each item is also stamped with
		// OrderManager's current catalog id, and processGroupResponse calls this more than once
		// per response.
		List<GroupItem> groupRecyclerViewItems = new ArrayList<GroupItem>();

		if (response != null) {
			boolean isNeedToDisplayHeaders = false;

			if (response.getSubGroups() != null && response.getSubGroups().size() > 0
					&& (response.getItems() != null && response.getItems().size() > 0)) {
				isNeedToDisplayHeaders = true;
			}

			if (response.getSubGroups() != null && response.getSubGroups().size() > 0) {
				if (isNeedToDisplayHeaders) {
					GroupItem headerItem = new GroupItem(ItemType.TYPE_HEADER);
					headerItem.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
					groupRecyclerViewItems.add(headerItem);
				}

				for (GroupResponse subGroupGroupResponse : response.getSubGroups()) {
					GroupItem subGroupItem = new GroupItem(ItemType.TYPE_SUB_GROUP);
					subGroupItem.subGroup = subGroupGroupResponse;
					groupRecyclerViewItems.add(subGroupItem);
				}
			}

			if (response.getItems() != null && response.getItems().size() > 0) {
				if (isNeedToDisplayHeaders) {
					GroupItem headerItem = new GroupItem(ItemType.TYPE_HEADER);
					headerItem.headerTitle = getResources().getString(R.string.group_items_header_title_items);
					groupRecyclerViewItems.add(headerItem);
				}

				for (Item item : response.getItems()) {
					GroupItem groupItem = new GroupItem(ItemType.TYPE_ITEM);
					item.setCatalogId(OrderManager.getOrderManagerInstance().getCatalogId());
					groupItem.item = item;
					groupRecyclerViewItems.add(groupItem);
				}
			}
		}

		return groupRecyclerViewItems;
	}


	@Override
	protected void onResume() {
		super.onResume();

		// The checkout layout is refreshed each time this screen comes back to the foreground.
		if (customCheckoutLayout != null) {
			customCheckoutLayout.updateLayout();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// unbindService throws if this activity never bound, for example when no connection
			// was available. The catch keeps destruction going in that case.
			unbindService(groupRetrievalServiceConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred.");
			e.printStackTrace();
		}

		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_item_list_layout);

		Bundle bundle = getIntent().getExtras();
		// Extras are read without a null check, so whoever starts this activity must supply them.
		isStoreHasOrderCapability = bundle.getBoolean("intent_extra_store_has_order_capability", false);
		groupId = bundle.getString("intent_extra_store_group_id");
		store = bundle.getParcelable("location.store");

		// Without the options key, optionsGroupFromParent stays an empty list.
		if (bundle.containsKey("intent_extra_store_selected_group_item_options")) {
			optionsGroupFromParent = bundle.getParcelableArrayList("intent_extra_store_selected_group_item_options");
		}

		initUI();
	}

	/*
	 * Activity life cycle methods ends here.
	 */

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			backToHome();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back and the toolbar's home button both just finish, which also plays the back
		// transition.
		backToHome();
	}

	private void backToHome() {
		finish();
	}

	/**
	 * Helper method to initialize and attach the UI resources in the view.
	 */
	private void initUI() {

		// The system action bar is hidden; the layout provides its own back button and title.
		if (getActionBar() != null) {
			getActionBar().hide();
		}

		// Action Bar back button.
		ImageButton actionBarBackImageButton = (ImageButton) this.findViewById(R.id.action_bar_back_image_button);
		actionBarBackImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewTypes.SECTION_HEADING_TITLE);
		groupTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

		groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), groupDescriptionExpandableTextView, TextViewTypes.SECTION_HEADING_BODY);

		TextView actionBarTitle = (TextView) findViewById(R.id.action_bar_title);

		CommonUtils.setTextViewStyle(getApplicationContext(), actionBarTitle, TextViewTypes.ACTION_BAR);

		// The store title comes from its first display info. It is lower-cased when the gift-card
		// lower-case flag is on; otherwise all caps follows the brand setting. Without a title the
		// text is empty.
		if (store != null && store.getDisplayInfo() != null && store.getDisplayInfo().size() > 0 && store.getDisplayInfo().get(0) != null) {
			actionBarTitle.setText(store.getDisplayInfo().get(0).getTitle());
			if (CommonUtils.isGiftCardLowerCaseEnabled()) {
				actionBarTitle.setText((actionBarTitle.getText().toString()).toLowerCase());
			} else {
				actionBarTitle.setAllCaps(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameAllCapsInActionBar());
			}
		} else {
			actionBarTitle.setText("");
		}

		groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);

		// The CARD theme gets 10dp bottom padding; other themes mark the list as fixed size.
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
			groupItemsRecyclerView.setPadding(0, 0, 0, CommonUtils.dpToPx(10, GroupItemsActivity.this));
		} else {
			groupItemsRecyclerView.setHasFixedSize(true);
		}

		// Built before the adapter so spanSizeLookup has a manager to read the span count from.
		gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
		gridLayoutManager.setSpanSizeLookup(spanSizeLookup);

		// use a grid layout manager
		groupItemsRecyclerView.setLayoutManager(gridLayoutManager);

		// Starts as an empty placeholder until processGroupResponse installs the real rows.
		groupItemsArrayAdaptor = new GroupItemRecyclerViewAdaptor(GroupItemsActivity.this, new ArrayList<GroupItem>(), groupItemAdaptorListener);
		groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

		// Resource dimension for RecyclerView spacing
		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
		groupItemsRecyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

		/**
		 * Initialize check out layout.
		 */
		customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
		// The checkout bar shows only for order-capable stores. A tap opens the cart when
		// OrderManager holds at least one item, otherwise it shows a toast.
		if (isStoreHasOrderCapability) {
			customCheckoutLayout.setVisibility(View.VISIBLE);
			customCheckoutLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
						Intent intent = new Intent(GroupItemsActivity.this, ViewOrderCart.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
						bundle.putParcelable("location.store", store);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item), Toast.LENGTH_LONG).show();
					}

				}
			});
		} else {
			customCheckoutLayout.setVisibility(View.GONE);
		}

		// SwipeRefreshLayout
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		// Start service call
		final Handler handler = new Handler();
		// The first fetch runs 100 ms after setup instead of directly inside onCreate.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getGroupItems();
			}
		}, 100);

		
		bottomAllergenNoticel = (LinearLayout) findViewById(R.id.group_header_layout_allergen_notice);
		if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAllergenNoticeRequiredForItemsScreen()) {
			TextView bottomAllergenNoticeView = (TextView) findViewById(R.id.group_item_list_allergen_notice_view);
			CommonUtils.setTextViewStyle(getApplicationContext(), bottomAllergenNoticeView, TextViewTypes.SHORT_DESCRIPTION);	
			
			// One-element arrays let the anonymous listener change these captured values. distance
			// adds up dy into the net vertical scroll. finalDivideValue starts at 600 and is
			// replaced on the first scroll event.
			final int[] distance = {0};
			final boolean[] isScrollStarted = {false};
			final double[] finalDivideValue = {600}; 
			groupItemsRecyclerView.addOnScrollListener(new OnScrollListener() {
				
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					distance[0] = distance[0] + dy;
					if(isScrollStarted[0] == false){
						finalDivideValue[0] = getFirst2ListitemsHeight();
						isScrollStarted[0] = true;
					}
					// The allergen notice fades as the list scrolls past the height found on the
					// first scroll event.
					float alfaValue = getAlfaValue(distance[0], finalDivideValue[0]);
					bottomAllergenNoticel.setAlpha(alfaValue);
				}
			});
		}else{
			bottomAllergenNoticel.setVisibility(View.GONE);
		}

	}	
	
	/**
	 * Adds the heights of the first two child views currently attached to the RecyclerView, which
	 * are the visible rows, not adapter positions 0 and 1. With fewer than two adapter rows it
	 * returns 600.
	 */
	private int getFirst2ListitemsHeight(){
		if(groupItemsArrayAdaptor != null && groupItemsArrayAdaptor.getItemCount()>=2){
			View recyclerItemView1 = groupItemsRecyclerView.getChildAt(0);
			View recyclerItemView2 = groupItemsRecyclerView.getChildAt(1);
			return (recyclerItemView1.getHeight() + recyclerItemView2.getHeight());
		}else{
			return 600;
		}
	}
	
	/**
	 * Linear fade: 1 - swiped/height, then 0 once the scroll reaches the height. Example: 150 px
	 * scrolled with a height of 600 gives 0.75.
	 */
	private float getAlfaValue(int swippedValue, double itemsTotalHeight){
		if(swippedValue < itemsTotalHeight){
			return (float) Math.pow(1 - swippedValue/itemsTotalHeight, 1);
		}else{
			return 0;
		}
		
	}


	/**
	 * Helper class to provide space between the items in a {@link RecyclerView}
	 * .
	 */
	public class SpacesItemDecoration extends ItemDecoration {

		/**
		 * Spacing in pixels from the group_list_recycler_view_spacing dimension.
		 */
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {

			// Only decorated rows get spacing, so headers (and items in LIST mode) keep zero
			// offsets.
			if (isNeedToDecorate(view, parent)) {

				outRect.bottom = space; // Add space below every element

				int pos = parent.getChildLayoutPosition(view);

				// First position holds a header row
				if (parent.getAdapter().getItemViewType(0) == GroupItemRecyclerViewAdaptor.ITEM_VIEW_TYPE_HEADER) {
					if (pos == 1 || pos == 2) {
						outRect.top = space;
					} else if (isNeedToDecorateItemView()) {
						int secondHeaderPosition = ((GroupItemRecyclerViewAdaptor) parent.getAdapter()).getSubGroupCount() + 1 + 1;
						if (pos == secondHeaderPosition || pos == secondHeaderPosition + 1) {
							outRect.top = space;
						} else {
							outRect.top = 0;
						}
					} else {
						outRect.top = 0;
					}

					// With a leading header, odd positions are the left column. The outer edge
					// gets full space and the inner edge half, so two neighbouring cells leave one
					// full space between them.
					if (pos % 2 == 0) {
						outRect.right = space;
						outRect.left = outRect.right / 2;
					} else {
						outRect.right = space / 2;
						outRect.left = space;
					}

				} else {
					// No sub groups
					if (pos == 0 || pos == 1) {
						outRect.top = space;
					} else {
						outRect.top = 0;
					}

					if (pos % 2 == 0) {
						outRect.right = space / 2;
						outRect.left = space;
					} else {
						outRect.right = space;
						outRect.left = outRect.right / 2;
					}
				}
			}
		}

		/**
		 * The second-header spacing applies only to grid view types, where items are decorated.
		 */
		private boolean isNeedToDecorateItemView() {
			return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() != ViewType.LIST;
		}

		private boolean isNeedToDecorate(View itemView, RecyclerView parent) {
			boolean isNeedToDecorate = false;
			// In LIST mode only sub-group cells are decorated; in grid mode item and sub-group
			// cells are, and headers never are.
			ViewHolder viewHolder = parent.getChildViewHolder(itemView);
			if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemViewType() == ViewType.LIST) {
				if (viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder) {
					isNeedToDecorate = true;
				}
			} else {
				if (viewHolder instanceof GroupItemRecyclerViewAdaptor.GroupItemViewHolder || viewHolder instanceof GroupItemRecyclerViewAdaptor.SubGroupViewHolder) {
					isNeedToDecorate = true;
				}
			}

			return isNeedToDecorate;
		}
	}

	@Override
	public void startActivity(Intent intent) {
		// Every launch from this screen plays the upward transition, and finish below plays the
		// back transition.
		super.startActivity(intent);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		CommonUtils.makeScreenUpTransitionAnimation(this);
	}

	@Override
	public void finish() {
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
