/*
 * Shows a store's menu as a grid of catalogs or of one catalog's groups, and opens
 * GroupItemsActivity for the group the user picks. onCreate reads the store, the order flags and
 * an optional catalog from the intent. That catalog comes either as a parcel or from the local
 * database by id, and its presence picks the starting grid mode. initUI then either fills the
 * group grid at once or starts a fetch through CatalogRetrievalService, binding it first if
 * needed. Fetched catalogs arrive in catalogRetrievalListener, are optionally filtered, and go to
 * catalogGroupUICreator, which shows a catalog grid, shows a group grid, or jumps straight to the
 * only group. The fields showGroups, isOnlyOneCatalog and groupGridAdaptor carry these decisions
 * to back navigation and onResume.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.GroupGridAdaptor;
import com.ce.android.base.app.adapters.GroupGridAdaptor.MenuGridMode;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog.ButtonEvent;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties.ViewType;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.List;

public class GroupListingActivity extends Activity {

	private static final String TAG = GroupListingActivity.class.getSimpleName();
	private GridView groupGridView;
	private GroupGridAdaptor groupGridAdaptor;
	private LinearLayout groupListHeaderLinearLayout;
	private TextView groupListTitleTextView;
	private ExpandableTextView groupListDescriptionExpandableTextView;
	private CustomCheckoutLayout customCheckoutLayout;
	// Flag indicates whether store has order capability or not
	private boolean isStoreHasOrderCapability;
	/**
	 * Read from the "came.from.order.method" extra; when true, back navigation skips the
	 * cancel-order confirmation even in easy-order mode.
	 */
	private boolean isCameFromOrderMethod;
	// Pull to refresh
	private SwipeRefreshLayout swipeRefreshLayout;
	// Catalog retrieval service
	private CatalogRetrievalService catalogRetrievalService = null;
	/**
	 * True when the current catalog has more than one filtered group; setGroupGridView attaches
	 * its adapter only while this is true, and onResume combines it with isOnlyOneCatalog to
	 * decide whether to leave the screen.
	 */
	private boolean showGroups = true;
	// Selected Store or Location
	private Store selectedStore;
	/**
	 * When true, initUI opens the cart at once and none of the single-group shortcuts start
	 * GroupItemsActivity.
	 */
	private boolean isReorder = false; 
	/**
	 * Passed unchanged to ViewOrderCart under "gratuity_key"; 0 when the intent has no such extra.
	 */
	private int tipValue;
	/**
	 * Set by catalogGroupUICreator; when true, back from group mode finishes instead of rebuilding
	 * a catalog grid.
	 */
	private boolean isOnlyOneCatalog = false;
	/**
	 * Catalog whose groups are shown in MODE_GROUPS; on a multi-catalog refresh it is replaced by
	 * the fetched catalog with the same id.
	 */
	private CatalogResponse selectedCatalogResponse = null;
	/**
	 * Latest fetched catalogs after the optional filter; null until the first successful fetch,
	 * and reused by backToHome to rebuild the catalog grid without a new request.
	 */
	private CatalogResponse[] catalogResponseList = null;
	/**
	 * Starting mode chosen in onCreate; MODE_GROUPS means a catalog was handed in, so back
	 * finishes rather than returning to a catalog grid.
	 */
	private GroupGridAdaptor.MenuGridMode menuGridMode = GroupGridAdaptor.MenuGridMode.MODE_CATALOGS;

	/**
	 * Opens GroupItemsActivity for the tapped group and forwards the order-capability flag and the
	 * store, so the next screen works in the same store context.
	 */
	private OnItemClickListener onGroupItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The cast holds because only setGroupGridView installs this listener, and its adapter
			// is built from GroupResponse items.
			GroupResponse selectedGroupResponse = (GroupResponse) groupGridAdaptor.getItem(position);
			Intent intent = new Intent(GroupListingActivity.this,
					GroupItemsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("intent_extra_store_has_order_capability",
					isStoreHasOrderCapability);
			bundle.putString("intent_extra_store_group_id",
					selectedGroupResponse.getGroupId());
			bundle.putParcelable("location.store",
					selectedStore);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};


	/**
	 * Handles the buttons of the generic-error and no-internet dialogs; CUSTOM_ERROR dialogs
	 * return at once.
	 */
	private CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialogListener() {

		@Override
		public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
				CustomAlertDialogType customAlertDialogType) {
			if(customAlertDialogType == CustomAlertDialogType.CUSTOM_ERROR){
				return ;
			}

			switch (buttonEvent) {

			case RETRY:
				Log.v(TAG, "Custom Alert Dialog retry clicked.");
				// Retry reruns the whole fetch, connectivity check included, so retrying while
				// offline shows the no-internet dialog again.
				getCatalogResponse();
				break;

			case DISMISS:
				Log.v(TAG, "Custom Alert Dialog dismissed.");
				break;

			default:
				break;
			}
		}
	};

	// Listener for Catalog retrieval from SDK
	private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {

		// The application object keeps the unfiltered array, while this screen keeps the filtered
		// copy in its own field.
		@Override
		public void onSuccess(CatalogResponse[] catalogResponseList) {
			// Save all catalogs in Incentivio Aplication
			IncentivioAplication.getIncentivioAplicationInstance().setAllCatalogs(catalogResponseList);
			// hides beer catalog
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isHideBeersCatalogInOrderingFlow()){
				// The filtered List is copied back into an array so the rest of the screen handles
				// a single type.
				List<CatalogResponse> catalogResponsesList = CommonUtils.getFilteredCatalogList(catalogResponseList);
				CatalogResponse[] f_catalogResponsesList = new CatalogResponse[catalogResponsesList.size()];
				for(int i=0 ; i < catalogResponsesList.size(); i++){
					f_catalogResponsesList[i] = catalogResponsesList.get(i);
				}
				GroupListingActivity.this.catalogResponseList = f_catalogResponsesList;
			}else{
				GroupListingActivity.this.catalogResponseList = catalogResponseList;
			}
			
			// The header is shown before the grid is built; with several catalogs in catalog mode,
			// setCatalogGridView hides it again.
			groupListHeaderLinearLayout.setVisibility(View.VISIBLE);
			// The heading is taken from the catalog's first display info only when exactly one
			// catalog came back.
			if(GroupListingActivity.this.catalogResponseList != null
					&& GroupListingActivity.this.catalogResponseList.length == 1 
					&& GroupListingActivity.this.catalogResponseList[0].getDisplayInfo() != null 
					&& GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().size() > 0 
					&& GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().get(0)!=null)
			{
				DisplayInfo disInfo = GroupListingActivity.this.catalogResponseList[0].getDisplayInfo().get(0);
				if(disInfo != null){
					if (disInfo != null && disInfo.getTitle() != null
							&& !disInfo.getTitle().isEmpty()) {
						String disInfoTitle= disInfo.getTitle();
						if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()){
							disInfoTitle = disInfo.getTitle().toUpperCase();
						}
						groupListTitleTextView.setText(disInfoTitle);
	
					}
	
					// A null or empty long description hides the expandable text instead of
					// showing a blank block.
					if (disInfo.getLongDescription() != null && !disInfo.getLongDescription().equals("")) {
						groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
						groupListDescriptionExpandableTextView.setExpandableText(disInfo
								.getLongDescription());
					} else {
						groupListDescriptionExpandableTextView.setVisibility(View.GONE);
					}
				}	
			}
			// The spinner stops before the grid is rebuilt, because catalogGroupUICreator may
			// start another activity.
			swipeRefreshLayout.setRefreshing(false);
			catalogGroupUICreator();

		}

		@Override
		public void onError(IncentivioException incentivioException) {

			// Stops the spinner and shows a generic error dialog; its Retry button leads back to
			// getCatalogResponse through customAlertDialogListener.
			swipeRefreshLayout.setRefreshing(false);
			Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
			CommonUtils.displayAlertDialog(
					getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.GENERIC_ERROR, null);
		}

	};

	/**
	 * The first getCatalogResponse call only binds the service; once it connects, the reference is
	 * stored and the request is sent again, this time reaching the service.
	 */
	private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {

			LocalBinder localBinder = (LocalBinder) service;
			catalogRetrievalService = (CatalogRetrievalService) localBinder
					.getService();
			if (catalogRetrievalService != null) {
				getCatalogResponse();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing the reference makes the next getCatalogResponse bind again instead of
			// calling a stale service.
			catalogRetrievalService = null;
		}
	};

	private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

		@Override
		public void onRefresh() {
			Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
			getCatalogResponse();
		}
	};
	/**
	 * Records the tapped catalog id in OrderManager and on the application object, then branches
	 * on its filtered groups: null or empty shows an error, more than one shows the heading and
	 * group grid, and exactly one forwards to that group.
	 */
	private OnItemClickListener onCatalogItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The cast holds because setCatalogGridView installs this listener with an adapter of
			// CatalogResponse items.
			CatalogResponse selectedCatalogResponse = (CatalogResponse) groupGridAdaptor.getItem(position);
			OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
			
			IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(selectedCatalogResponse.getCatalogId());
			
			List<GroupResponse> filteredGroupList = CommonUtils.getFilteredGroupList(selectedCatalogResponse);	
			
			if(filteredGroupList!=null){
				
				if(filteredGroupList.size() == 0){
					
					CommonUtils.displayAlertDialog(getFragmentManager(),
							null, CustomAlertDialogType.CUSTOM_ERROR,getResources()
							.getString(R.string.product_catalog_not_available_message));
					
				}else {
					
					if(filteredGroupList.size() > 1 ){
						// Only the first display info entry is used; dispInfo is null when the
						// list is missing or empty.
						DisplayInfo dispInfo = (selectedCatalogResponse.getDisplayInfo() != null && selectedCatalogResponse.getDisplayInfo().size() > 0) ? selectedCatalogResponse.getDisplayInfo().get(0) : null;
						if (dispInfo!=null && dispInfo.getTitle() != null
								&& !dispInfo.getTitle().isEmpty()) {
							
							String title = dispInfo.getTitle();
							
							if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()){
								title = dispInfo.getTitle().toUpperCase();
							}
							
							groupListTitleTextView.setText(title);
							groupListTitleTextView.setVisibility(View.VISIBLE);
							groupListHeaderLinearLayout.setVisibility(View.VISIBLE);	

						}else{
							// Without a title, both the title and the whole header row are hidden.
							groupListTitleTextView.setVisibility(View.GONE);
							groupListHeaderLinearLayout.setVisibility(View.GONE);
						}

						if (dispInfo!=null && dispInfo.getLongDescription() != null && !dispInfo.getLongDescription().equals("")) {
							groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
							groupListDescriptionExpandableTextView.setExpandableText(dispInfo
									.getLongDescription());
						} else {
							groupListDescriptionExpandableTextView.setVisibility(View.GONE);
						}

						showGroups = true;
						// setGroupGridView replaces the adapter and click listener, so the next
						// tap selects a group; menuGridMode stays MODE_CATALOGS, so back rebuilds
						// the catalog grid.
						setGroupGridView(filteredGroupList);
						
					}else{
						
						// With showGroups false, setGroupGridView is not called here and the grid
						// keeps showing catalogs.
						showGroups = false;

						// Only one group: forward straight to its items unless reordering
						if(isReorder == false){
							GroupResponse groupresponse = filteredGroupList.get(0);
							Intent intent = new Intent(GroupListingActivity.this,
									GroupItemsActivity.class);
							Bundle bundle = new Bundle();
							bundle.putBoolean(
									"intent_extra_store_has_order_capability",
									isStoreHasOrderCapability);
							
							bundle.putString("intent_extra_store_group_id",
									groupresponse.getGroupId());
							
							bundle.putParcelable("location.store",
									selectedStore);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}else{
				CommonUtils.displayAlertDialog(getFragmentManager(),
						null, CustomAlertDialogType.CUSTOM_ERROR,getResources()
						.getString(R.string.product_catalog_not_available_message));
			}
		}
	};
	/**
	 * The intent decides the mode: with "intent_extra_catalog_response" the parcel is used in
	 * MODE_GROUPS; with only "intent_extra_cache_catalog_id" the catalog is loaded from the
	 * database for the store's id; with neither, catalogs are fetched in MODE_CATALOGS.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_layout);
		isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
		isCameFromOrderMethod = getIntent().getBooleanExtra("came.from.order.method", false);
		isReorder =  getIntent().getBooleanExtra("intent_extra_store_is_reorder", false);
		tipValue = getIntent().getIntExtra("gratuity_key", 0);
		selectedStore = getIntent().getParcelableExtra(
				"location.store");
		if (getIntent().hasExtra("intent_extra_catalog_response")) {
			selectedCatalogResponse = (CatalogResponse) getIntent().getParcelableExtra(
					"intent_extra_catalog_response");
			menuGridMode = MenuGridMode.MODE_GROUPS;
			// The order is tied to the catalog shown before any item is picked.
			OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
		}else if(getIntent().hasExtra("intent_extra_cache_catalog_id")){
			String catalogId = getIntent().getStringExtra("intent_extra_cache_catalog_id");
			DatabaseHelper db = DatabaseHelper.getDbHelper(getApplicationContext());
			// The lookup reads the store id, so this path needs a store in the intent.
			selectedCatalogResponse = db.getStoreCatalog(selectedStore.getStoreId(), catalogId);
			menuGridMode = MenuGridMode.MODE_GROUPS;
			OrderManager.getOrderManagerInstance().setCatalogId(catalogId);
		}else{
			menuGridMode = MenuGridMode.MODE_CATALOGS;
		}

		Log.v(TAG, "[onCreate]Received Store:" + selectedStore);
		// initUI reads every field set above, so it must run last.
		initUI();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// The Up button goes through the same back logic as the hardware back key.
		case android.R.id.home:

			backToHome();

			return true;
		}

		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onBackPressed() 
	{
		backToHome();
	}
	
	/**
	 * In easy-order mode, unless the user came from the order-method screen, leaving needs
	 * confirmation and finishes only on OK of the CANCEL_ORDER dialog. Otherwise a group grid
	 * reached from a multi-catalog list returns to the catalogs, and every other case finishes.
	 */
	private void backToHome() 
	{
		if (OrderManager.getOrderManagerInstance().isEasyOrder() && ! isCameFromOrderMethod ) 
			{
				CommonUtils.displayAlertDialog(getFragmentManager(), new CustomAlertDialogListener() 
				{
					@Override
					public void onCustomAlertDialogClicked(ButtonEvent buttonEvent,
							CustomAlertDialogType customAlertDialogType) {
						if(customAlertDialogType.equals(CustomAlertDialogType.CANCEL_ORDER)){
							switch(buttonEvent){
								case OK :
									finish();
									break;
								default:break;
							}
						}
					}
				},CustomAlertDialogType.CANCEL_ORDER,getResources().getString(R.string.order_cancel_message));
			} else {

				// Reads the mode of the adapter last built, not the menuGridMode field, so it
				// reflects what the grid currently shows.
				switch (groupGridAdaptor.getMenuGridMode()) {
				case MODE_GROUPS:
					if (isOnlyOneCatalog || menuGridMode == MenuGridMode.MODE_GROUPS) {
						finish();
					} else {
						// Rebuilds from the stored catalogResponseList, going back to the catalog
						// grid without a new request.
						catalogGroupUICreator();
					}
					break;
				default:
					finish();
				}
			}
	}

	private void initUI() {
		
		
		// The platform action bar is hidden; the layout supplies its own back button and title.
		if (getActionBar() != null) {
			getActionBar().hide();
		}
		ImageButton backButton = (ImageButton) findViewById(R.id.action_bar_back_image_button);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				backToHome();
			}
		});

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		CommonUtils.setTextViewStyle(getApplicationContext(), title, TextViewTypes.ACTION_BAR);

		// The store name comes from the store's first display info entry; without one the title is
		// blank.
		if(selectedStore!= null && selectedStore.getDisplayInfo() != null 
				&& selectedStore.getDisplayInfo().size() > 0 && selectedStore.getDisplayInfo().get(0) != null){
			title.setText(selectedStore.getDisplayInfo().get(0)
					.getTitle());
			
			// The lower-case setting takes precedence over the brand's all-caps setting.
			if(CommonUtils.isGiftCardLowerCaseEnabled()){
				title.setText(title.getText().toString().toLowerCase());
			}else{
				title.setAllCaps(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isStoreNameAllCapsInActionBar());	
			}
			
		}else{
			title.setText("");
		}
		customCheckoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);

		// The checkout bar appears only for stores that take orders; tapping it opens the cart
		// only when the order holds at least one item, otherwise a toast asks for one.
		if (isStoreHasOrderCapability) {
			customCheckoutLayout.setVisibility(View.VISIBLE);
			customCheckoutLayout.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					
					if(OrderManager.getOrderManagerInstance().getTotalItemCount() > 0){
						
						viewOrderCart();
						
					}else{
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_minimum_one_item),
								Toast.LENGTH_LONG).show();
					}
					
				}


			});

		} else {
			customCheckoutLayout.setVisibility(View.GONE);
		}


		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_list_swipe_to_refresh);
		swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

		// For a reorder, the cart opens at once and this screen stays beneath it with its grid set
		// up.
		if(isReorder)
		{
			viewOrderCart();
		}

		groupGridView = (GridView) findViewById(R.id.group_list_grid_view);

		// Heading related fields
		groupListHeaderLinearLayout = (LinearLayout) findViewById(R.id.group_list_header_layout);
		groupListTitleTextView = (TextView) findViewById(R.id.group_list_title_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), groupListTitleTextView, TextViewTypes.SECTION_HEADING_TITLE);
		groupListTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
		groupListDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_list_description_text_view);
		CommonUtils.setTextViewStyle(getApplicationContext(), groupListDescriptionExpandableTextView, TextViewTypes.SECTION_HEADING_BODY);
		
		// MODE_GROUPS builds the group grid from the catalog at hand with no network request;
		// MODE_CATALOGS installs an empty catalog grid and then fetches.
		switch (menuGridMode) {
		case MODE_GROUPS:
			if(selectedCatalogResponse != null){
				List<GroupResponse> filteredGroupList = CommonUtils.getFilteredGroupList(selectedCatalogResponse);	

				if (filteredGroupList != null) {
					// showGroups still holds its initial true here, so the grid is attached even
					// when the catalog has a single group.
					setGroupGridView(filteredGroupList);
					groupListHeaderLinearLayout.setVisibility(View.VISIBLE);
					
					if (selectedCatalogResponse.getDisplayInfo() != null 
							&& selectedCatalogResponse.getDisplayInfo().size() > 0 
							&&  selectedCatalogResponse.getDisplayInfo().get(0)!=null) {
						DisplayInfo displayInfo = selectedCatalogResponse.getDisplayInfo().get(0);
						
						String catalogTitle = displayInfo.getTitle();
						// The title may be null, and it is upper-cased only when present.
						if(catalogTitle != null && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isGroupListTitleAllCaps()){
							catalogTitle = displayInfo.getTitle().toUpperCase();
						}

						groupListTitleTextView.setText(catalogTitle);

						groupListTitleTextView.setVisibility(View.VISIBLE);
						if (displayInfo.getLongDescription()!= null && !displayInfo.getLongDescription().equals("")) {
							groupListDescriptionExpandableTextView.setVisibility(View.VISIBLE);
							groupListDescriptionExpandableTextView.setExpandableText(displayInfo
									.getLongDescription());
						} else {
							groupListDescriptionExpandableTextView.setVisibility(View.GONE);
						}
					} 
				}
			}
			break;

		case MODE_CATALOGS:
			// The empty array installs the catalog adapter and click listener, so the grid is
			// valid before the response arrives.
			setCatalogGridView(new CatalogResponse[0]);
			getCatalogResponse();
			groupListHeaderLinearLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	/**
	 * Opens the cart with the order-capability flag, the store and the tip value.
	 */
	private void viewOrderCart(){
		Intent intent = new Intent(GroupListingActivity.this,
				ViewOrderCart.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("intent_extra_store_has_order_capability",
				isStoreHasOrderCapability);
		bundle.putParcelable("location.store",
				selectedStore);
		bundle.putInt("gratuity_key",
				tipValue);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Takes one of three steps: with no connection it shows a dialog whose Retry calls back here;
	 * with no bound service it binds, and the connection callback calls again; otherwise it sends
	 * the request. With a store, a brand setting picks cached or live catalogs for that store id;
	 * without a store, the general catalog request is used.
	 */
	private void getCatalogResponse() {

		// Display error message if no Internet is Available
		if (!CommonUtils.isConnectionAvailable(GroupListingActivity.this)) {
			CommonUtils.displayAlertDialog(
					getFragmentManager(),
					customAlertDialogListener,
					CustomAlertDialogType.NO_INTERNET, null);
			return;
		}


		if (catalogRetrievalService != null) {
			catalogRetrievalService
			.setCatalogRetrievalListener(catalogRetrievalListener);

			try {
				if (selectedStore != null) {
					if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()){
						catalogRetrievalService
						.getCacheCatalogs(selectedStore
								.getStoreId());
					}else{
						catalogRetrievalService
						.getCatalog(selectedStore
								.getStoreId());
					}

				} else {
					catalogRetrievalService.getCatalog();
				}
				// The spinner starts only after a request has been sent; if the service throws,
				// the spinner is left as it was.
				swipeRefreshLayout.setRefreshing(true);

			} catch (IncentivioException incentivioException) {
				Log.v(TAG, "Exception Occurred:" + incentivioException.getErrorMessage());
				incentivioException.printStackTrace();

			}
		} else {
			// Bind the catalog service; the catalog is requested once it is connected
			bindService(new Intent(getApplicationContext(),
					CatalogRetrievalService.class),
					catalogRetrievalServiceConnection, Context.BIND_AUTO_CREATE);

		}

	}
	/**
	 * Always rebuilds groupGridAdaptor, but attaches it and the group click listener only while
	 * showGroups is true; otherwise the adapter is kept only to be read, as catalogGroupUICreator
	 * does with its first item. The LIST view type gives 1 column; any other gives 2.
	 */
	private void setGroupGridView(List<GroupResponse> groupResponseList) {
		groupGridAdaptor = new GroupGridAdaptor(this, groupResponseList);
		if(showGroups){
			groupGridView.setAdapter(groupGridAdaptor);
			groupGridView.setOnItemClickListener(onGroupItemClickListener);
			if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGroupViewType() == ViewType.LIST)
			{
				groupGridView.setNumColumns(1);
			}
			else
			{
				groupGridView.setNumColumns(2);
			}
		}
	}
	private void setCatalogGridView(CatalogResponse[] catalogResponseList) {
		// Catalogs are listed without a heading, so the header row is hidden whenever this grid is
		// built.
		groupListHeaderLinearLayout.setVisibility(View.GONE);
		groupGridAdaptor = new GroupGridAdaptor(this, catalogResponseList);
		groupGridView.setAdapter(groupGridAdaptor);
		groupGridView.setOnItemClickListener(onCatalogItemClickListener);
		
		if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getCatalogViewType() == ViewType.LIST)
		{
			groupGridView.setNumColumns(1);
		}
		else
		{
			groupGridView.setNumColumns(2);
		}

	}
	// Builds the catalog or group grid from the retrieved catalogs
	private void catalogGroupUICreator(){
		// With one catalog, more than one group shows the group grid and exactly one forwards to
		// GroupItemsActivity unless reordering. With several catalogs, catalog mode shows them;
		// group mode finds the shown catalog by id and makes the same group decision. A null or
		// empty array shows an error whose OK goes back.
		if (catalogResponseList!=null && catalogResponseList.length>0) {
			// processCatalogResponse first builds the adapter from the groups of the lowest-ranked
			// catalog, and the single-catalog branch below reads that adapter.
			processCatalogResponse(catalogResponseList);
			List<GroupResponse> filteredGroupList = null; 
			if(catalogResponseList.length==1 && catalogResponseList[0]!= null){
				OrderManager.getOrderManagerInstance().setCatalogId(catalogResponseList[0].getCatalogId());
				// Together with showGroups false, this makes onResume close the screen when the
				// user returns from the forwarded items screen.
				isOnlyOneCatalog = true; 
				filteredGroupList = CommonUtils.getFilteredGroupList(catalogResponseList[0]);	
				if(filteredGroupList != null && filteredGroupList.size() > 1 ){
					showGroups = true;
					setGroupGridView(filteredGroupList);
				}else{
					showGroups = false;
					// Only one group: forward straight to its items unless reordering
					if(isReorder == false && filteredGroupList != null && !filteredGroupList.isEmpty())
					{
						// With one catalog, processCatalogResponse built this adapter from the
						// same catalog's groups, so item 0 is its only group.
						GroupResponse groupresponse = (GroupResponse) groupGridAdaptor.getItem(0);
						Intent intent = new Intent(GroupListingActivity.this,
								GroupItemsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean(
								"intent_extra_store_has_order_capability",
								isStoreHasOrderCapability);
						if (groupresponse!=null) {
							bundle.putString("intent_extra_store_group_id",
									groupresponse.getGroupId());
						}
						bundle.putParcelable("location.store",
								selectedStore);
						intent.putExtras(bundle);
						IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(catalogResponseList[0].getCatalogId());
						startActivity(intent);	
					}
				}
			}else if(catalogResponseList.length > 1 ){
				isOnlyOneCatalog = false;
				if(menuGridMode == MenuGridMode.MODE_CATALOGS){
					setCatalogGridView(catalogResponseList);
				}else{
					// Catalogs are matched by id, so a refresh swaps the shown catalog for its
					// newly fetched copy.
					for(CatalogResponse catalogResponse : catalogResponseList){ 
						if(catalogResponse.getCatalogId().equals(selectedCatalogResponse.getCatalogId())){
							selectedCatalogResponse =  catalogResponse;
							OrderManager.getOrderManagerInstance().setCatalogId(selectedCatalogResponse.getCatalogId());
							filteredGroupList = CommonUtils.getFilteredGroupList(selectedCatalogResponse);	
							if(filteredGroupList != null && filteredGroupList.size() > 1 ){
								showGroups = true;
								setGroupGridView(filteredGroupList);
							}else{
								showGroups = false;
								// Only one group: forward straight to its items unless reordering
								if(isReorder == false && filteredGroupList != null && !filteredGroupList.isEmpty())
								{
									GroupResponse groupresponse = filteredGroupList.get(0);
									Intent intent = new Intent(GroupListingActivity.this,
											GroupItemsActivity.class);
									Bundle bundle = new Bundle();
									bundle.putBoolean(
											"intent_extra_store_has_order_capability",
											isStoreHasOrderCapability);
									bundle.putString("intent_extra_store_group_id",
											groupresponse.getGroupId());
									bundle.putParcelable("location.store",
											selectedStore);
									intent.putExtras(bundle);
									IncentivioAplication.getIncentivioAplicationInstance().setSelectedCatalogId(selectedCatalogResponse.getCatalogId());
									startActivity(intent);
								}
							}
						}	
					}
				}
			}
		}else{
			Log.v(TAG, "Received empty response.");
			CommonUtils.displayAlertDialog(
					getFragmentManager(),
					new CustomAlertDialogListener() {
						
						@Override
						public void onCustomAlertDialogClicked(
								ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType) {
							// goes back when OK is clicked
							switch (buttonEvent) {
								case OK:
									// OK runs onBackPressed, so the cancel-order prompt and the
									// mode checks of backToHome still apply.
									onBackPressed();
									break;
								default:
									break;
							}		
						}
					},
					CustomAlertDialogType.CUSTOM_ERROR, getResources()
					.getString(R.string.product_catalog_not_available_message),false);
		}

	}
	/*
	 * Method to process Catalog response.
	 */
	private void processCatalogResponse(CatalogResponse[] catalogResponseList) {
		// Picks the catalog with the smallest display rank, keeping the earlier one on ties; for
		// ranks [3, 1, 1] it picks index 1. It then sets showGroups from that catalog's group
		// count and builds the adapter, which is attached only when there is more than one group.
		if(catalogResponseList.length > 0){	
			int displayRank = catalogResponseList[0].getDisplayRank();
			CatalogResponse catalogResponse = catalogResponseList[0];
			for(CatalogResponse mCatalogResponse : catalogResponseList){
				if(mCatalogResponse.getDisplayRank() < displayRank){
					displayRank = mCatalogResponse.getDisplayRank();
					catalogResponse = mCatalogResponse;
				}
			}
			List<GroupResponse> filteredGroupList = CommonUtils.getFilteredGroupList(catalogResponse);	
			if(filteredGroupList != null && filteredGroupList.size() > 1 ){
				showGroups = true;
			}else{
				showGroups = false;
			}
			setGroupGridView(filteredGroupList);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checkout bar is refreshed each time the screen comes back to the front.
		if(customCheckoutLayout != null){
			customCheckoutLayout.updateLayout();	
		}
		// A single catalog with a single group has no list to show, so leave this screen
		if(isOnlyOneCatalog && !showGroups){
			// Calls the superclass directly, bypassing backToHome, so no cancel-order dialog
			// appears.
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		// unbindService throws when the service was never bound, as in MODE_GROUPS, so the
		// exception is caught and logged.
		try {
			unbindService(catalogRetrievalServiceConnection);
		} catch (Exception e) {
			Log.v(TAG, "Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		super.onDestroy();
	}
	@Override
	public void startActivity(Intent intent) {
		// Every start from this screen, including those from the listeners above, plays the upward
		// transition.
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
		// Every finish plays the backward transition, including finishes reached through the
		// dialogs and backToHome.
		super.finish();
		CommonUtils.makeScreenBackTransitionAnimation(this);
	}
}
