/*
 * Shows one menu group's sub groups and items in a two-column grid, with the data fetched through
 * a bound group retrieval service. onCreate reads the group id and an optional title from the
 * intent, and initUI builds the views before scheduling the first fetch. The first getGroupItems
 * call finds no service and only binds it; onServiceConnected then calls getGroupItems again,
 * which registers groupRetrievalListener and requests the group. A successful response is stored,
 * flattened into adapter entries and shown. Taps open an item detail screen, a product detail
 * screen or another instance of this activity for a sub group, and swipe-to-refresh and the
 * dialog's retry button both re-enter getGroupItems.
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
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.BrandMenuGroupItemsAdapter;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.ExpandableTextView;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;
import java.util.List;

public class BrandMenuGroupItemsActivity extends Activity {

    private final static String TAG = BrandMenuGroupItemsActivity.class.getSimpleName();

    private TextView groupTitleTextView;
    private ExpandableTextView groupDescriptionExpandableTextView;
    private BrandMenuGroupItemsAdapter groupItemsArrayAdaptor;
    private RecyclerView groupItemsRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Stays null until onServiceConnected runs and is reset to null on disconnect; getGroupItems
     * uses null as the signal to bind instead of fetching.
     */
    private GroupRetrievalService groupRetrievalService = null;
    /**
     * Group to load, read from the intent extra and passed unchanged to getGroupDetails on every
     * fetch, including refreshes.
     */
    private String groupId = null;
    /**
     * Last non-null response from the listener; the item click handler reads its group id when
     * opening the item detail screen.
     */
    private GroupResponse groupResponse = null;
    /**
     * Created in initUI; spanSizeLookup checks it for null because the lookup object exists before
     * initUI runs.
     */
    private GridLayoutManager gridLayoutManager = null;
    private static final int SPAN_COUNT = 2;
    private static final int SPAN_COUNT_LINEAR = 1;
    /**
     * Optional header text; sub group launches from this class pass only the group id, so for
     * those screens it is null and the header is set to an empty string.
     */
    private String titleBrandName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_menu_group_item_list_layout);

        // Getting GroupId from Intent.
        Bundle bundle = getIntent().getExtras();
        // Both extras are read once here; later refreshes reuse the same group id.
        groupId = bundle.getString("intent_extra_store_group_id");
        titleBrandName = bundle.getString("title");

        // Initializing UI
        initUI();
    }

    /**
     * Tells the grid how many of the SPAN_COUNT columns each position takes. Sub group tiles take
     * 1, so two share a row, while headers and items take the full count of 2 and sit alone.
     * Before the layout manager and adapter exist it returns 1.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(final int position) {

            if (gridLayoutManager == null || groupItemsArrayAdaptor == null)
                return 1;

            // Sub groups share a row; everything else spans the full width
            return !groupItemsArrayAdaptor.isSubGroup(position) ? gridLayoutManager.getSpanCount() : 1;
        }
    };

    /**
     * Scans the item's ordering channels for an enum whose name matches MOBILE ignoring case and
     * stops at the first match. An empty channel list gives false, and the result decides which
     * detail screen an item tap opens.
     */
    private  boolean isMobileChannelAvailable (Item item)
    {
        boolean isAvailable = false;

        if(item.getOrderingChannels().size() > 0)
        {
            for(int i=0; i< item.getOrderingChannels().size(); ++i)
            {
                if(item.getOrderingChannels().get(i).name().equalsIgnoreCase("MOBILE"))
                {
                    isAvailable = true;
                    break;
                }
            }
        }
        return isAvailable;
    }
    /**
     * Routes taps by entry type: an item with a mobile channel goes to the item detail screen, any
     * other item goes to the product detail screen, and a sub group opens this activity again for
     * that sub group. Header entries match no case and do nothing.
     */
    private BrandMenuGroupItemsAdapter.GroupItemAdaptorListener groupItemAdaptorListener = new BrandMenuGroupItemsAdapter.GroupItemAdaptorListener() {
        @Override
        public void onGroupItemClicked(BrandMenuGroupItemsAdapter.GroupItem groupItem) {
            // Opening appropriate screen based on the item type.
            switch (groupItem.itemType) {
                case TYPE_ITEM:

                    Item item = groupItem.item;
                    if(isMobileChannelAvailable(item) == true) {
                        Intent intent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuItemDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("intent_extra_store_selected_group_item",
                                groupItem.item);
                        // Items are only listed after processGroupResponse, which runs after
                        // onSuccess has stored the field, so this reads the group whose list is on
                        // screen.
                        bundle.putString("intent_extra_store_selected_group_id",
                                groupResponse.getGroupId());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }

                    else
                    {
                        // Opening Product Details Screen
                        Intent productDetailIntent = new Intent(getApplicationContext(), ProductDetailActivity.class);
                        // These extras use the first DisplayInfo entry when one exists; otherwise
                        // the texts are null and the image lists are empty. The image lists are
                        // copied into ArrayLists because the extra needs that type.
                        boolean hasDisplayInfo = groupItem.item.getDisplayInfo().size() > 0;
                        productDetailIntent.putExtra("TITLE_KEY", hasDisplayInfo ? groupItem.item.getDisplayInfo().get(0).getTitle() : null);
                        productDetailIntent.putExtra("SHORT_DESCRIPTION_KEY", hasDisplayInfo ? groupItem.item.getDisplayInfo().get(0).getShortDescription() : null);
                        productDetailIntent.putExtra("LONG_DESCRIPTION_KEY", hasDisplayInfo ? groupItem.item.getDisplayInfo().get(0).getLongDescription() : null);
                        productDetailIntent.putExtra("store_id_key", "*");
                        productDetailIntent.putExtra("ITEM_ID_KEY", groupItem.item.getItemId());
                        productDetailIntent.putExtra("external_id_key", groupItem.item.getExternalId());
                        productDetailIntent.putStringArrayListExtra("MEDIUM_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(groupItem.item.getDisplayInfo().get(0).getMediumImage()) : new ArrayList<String>());
                        productDetailIntent.putStringArrayListExtra("SMALL_IMAGE_KEY", hasDisplayInfo ? new ArrayList<String>(groupItem.item.getDisplayInfo().get(0).getSmallImage()) : new ArrayList<String>());

                        startActivity(productDetailIntent);
                    }

                    break;
                case TYPE_SUB_GROUP:
                    // Opening Group Items Activity
                    GroupResponse groupResponse = groupItem.subGroup;
                    Intent intent = new Intent(BrandMenuGroupItemsActivity.this, BrandMenuGroupItemsActivity.class);
                    Bundle bundle = new Bundle();
                    // Only the sub group id is passed, so the new screen has no title extra.
                    bundle.putString("intent_extra_store_group_id", groupResponse.getGroupId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Receives the fetch result. Both paths stop the refresh spinner first. A null response or an
     * error shows the generic error dialog, whose retry button calls getGroupItems again through
     * customAlertDialogListener.
     */
    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {
        @Override
        public void onSuccess(GroupResponse groupResponse) {

            // Dismiss Progress Bar
            swipeRefreshLayout.setRefreshing(false);

            // Update UI
            if (groupResponse != null) {

                Log.v(TAG, "Received Response:" + groupResponse);
                // Stored before the list is rebuilt so that taps on the new entries see this
                // response.
                BrandMenuGroupItemsActivity.this.groupResponse = groupResponse;
                processGroupResponse(groupResponse);
            } else {
                Log.v(TAG, "Empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                        null);
            }
        }

        @Override
        public void onError(IncentivioException exception) {

            // Dismiss Progress Bar
            swipeRefreshLayout.setRefreshing(false);

            // Update UI
            Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR,
                    null);
        }
    };

    /**
     * The bind is requested by getGroupItems when no service is held. Once connected, the binder
     * is cast to LocalBinder to reach the service instance, and getGroupItems runs again, this
     * time finding the service and requesting the data. A disconnect clears the field, so the next
     * fetch binds again.
     */
    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            groupRetrievalService = ((LocalBinder<GroupRetrievalService>) service).getService();

            if (groupRetrievalService != null) {
                getGroupItems();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            groupRetrievalService = null;
        }
    };

    /**
     * Ignores clicks from CUSTOM_ERROR dialogs. For the generic error and no-internet dialogs,
     * RETRY repeats the whole fetch path, so being offline again simply shows another no-internet
     * dialog.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            if (customAlertDialogType == CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                return;
            }

            switch (buttonEvent) {
                case DISMISS:
                    Log.v(TAG, "Custom Alert Dialog dismissed.");
                    break;
                case RETRY:
                    Log.v(TAG, "Custom Alert Dialog retry clicked.");
                    getGroupItems();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {

        // unbindService throws when this connection was never bound, for example when the screen
        // closes offline before any bind. The exception is only logged so that super.onDestroy
        // still runs.
        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception exception) {
            Log.v(TAG, "Exception Occurred.");
            exception.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                backToHome();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {

        // Back and the home button both end in finish, so they get the same back transition
        // animation as the on-screen back button.
        backToHome();
    }

    private void backToHome() {
        finish();
    }

    /**
     * Each pull re-runs the full fetch path. Offline, no request is made and the no-internet
     * dialog appears instead.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            Log.v(TAG, "[SwipeRefreshLayout.OnRefreshListener] Refreshing.");
            getGroupItems();
        }
    };

    private void initUI() {

        if (getActionBar() != null) {
            getActionBar().hide();
        }

        // Initializing the Back ImageButton.
        ImageButton backImageButton = (ImageButton) findViewById(R.id.group_item_list_back_image_button);
        backImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Initializing the Group Title TextView
        groupTitleTextView = (TextView) findViewById(R.id.group_item_list_title_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupTitleTextView, TextViewUtils.TextViewTypes.TITLE);

        // Initializing the Group Description Expandable TextView
        groupDescriptionExpandableTextView = (ExpandableTextView) findViewById(R.id.group_item_list_description_text_view);
        CommonUtils.setTextViewStyle(getApplicationContext(), groupDescriptionExpandableTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        // Initializing the Store Location Name TextView
        TextView storeLocationNameTextView = (TextView) findViewById(R.id.store_location_name);
        CommonUtils.setTextViewStyle(getApplicationContext(), storeLocationNameTextView, TextViewUtils.TextViewTypes.TITLE);
        if (titleBrandName != null) {
            storeLocationNameTextView.setText(titleBrandName);
        } else {
            storeLocationNameTextView.setText("");
        }

        // Initializing the Group Items RecyclerView
        groupItemsRecyclerView = (RecyclerView) findViewById(R.id.group_items_recycler_view);
        groupItemsRecyclerView.setHasFixedSize(true);

        // Two columns, with spanSizeLookup deciding which entries share a row.
        gridLayoutManager = new GridLayoutManager(this, SPAN_COUNT);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        groupItemsRecyclerView.setLayoutManager(gridLayoutManager);

        // An empty adapter is attached so the list has an adapter before any data arrives;
        // processGroupResponse replaces it with a new one for each response.
        groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(this, new ArrayList<BrandMenuGroupItemsAdapter.GroupItem>(), groupItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

        int spacing = getResources().getDimensionPixelSize(R.dimen.group_list_recycler_view_spacing);
        SpacesItemDecoration decoration = new SpacesItemDecoration(spacing);
        groupItemsRecyclerView.addItemDecoration(decoration);

        // SwipeRefreshLayout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.group_item_list_swipe_to_refresh);
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener);

        // Get data to fill in the fields
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getGroupItems();
            }
        }, 100);
    }

    /**
     * Takes one of three paths. Offline, it shows the no-internet dialog. Without a service, it
     * binds and waits for onServiceConnected. With a service, it registers the listener, requests
     * the group and shows the spinner.
     */
    private void getGroupItems() {

        if (CommonUtils.isConnectionAvailable(this)) {

            // Checking for the groupRetrievalService instance.
            if (groupRetrievalService != null) {

                groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);

                try {
                    groupRetrievalService.getGroupDetails(groupId);
                    // The spinner is turned on only if getGroupDetails did not throw; on an
                    // exception nothing is shown besides the log.
                    swipeRefreshLayout.setRefreshing(true);
                } catch (IncentivioException exception) {
                    Log.v(TAG, "Exception Occurred:" + exception.getErrorMessage());
                    exception.printStackTrace();
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), GroupRetrievalService.class);
                bindService(intent, groupRetrievalServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(),
                    customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET,
                    null);
        }
    }

    /**
     * Uses the first DisplayInfo entry, if present and non-null, for the title and description,
     * hiding either view when its text is null. Nothing here sets them visible again, so a view
     * hidden by one response stays hidden after later refreshes. The list is then rebuilt from the
     * response.
     */
    private void processGroupResponse(GroupResponse groupResponse) {

        if (groupResponse.getDisplayInfo() != null
                && groupResponse.getDisplayInfo().size() > 0
                && groupResponse.getDisplayInfo().get(0) != null) {

            DisplayInfo displayInfo = groupResponse.getDisplayInfo().get(0);

            // Updating the title and description of the group.
            if (displayInfo.getTitle() != null) {
                groupTitleTextView.setText(displayInfo.getTitle());
            } else {
                groupTitleTextView.setVisibility(View.GONE);
            }

            if (displayInfo.getLongDescription() != null) {
                groupDescriptionExpandableTextView.setExpandableText(displayInfo.getLongDescription());
            } else {
                groupDescriptionExpandableTextView.setVisibility(View.GONE);
            }
        }

        // Updating Group Items RecyclerView
        groupItemsArrayAdaptor = new BrandMenuGroupItemsAdapter(this, getGroupItems(groupResponse), groupItemAdaptorListener);
        groupItemsRecyclerView.setAdapter(groupItemsArrayAdaptor);

        // onSuccess has already stopped the spinner; this stops it again one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 1000);
    }

    /**
     * Flattens a response into adapter entries: sub groups first, then items, and section headers
     * only when both lists are non-empty. For example, 3 sub groups and 2 items give 7 entries: a
     * categories header, 3 sub groups, an items header and 2 items. Only sub groups gives just
     * those entries, and a null response gives an empty list.
     */
    private List<BrandMenuGroupItemsAdapter.GroupItem> getGroupItems(GroupResponse groupResponse) {

        List<BrandMenuGroupItemsAdapter.GroupItem> groupItems = new ArrayList<>();

        if (groupResponse != null) {

            boolean showHeaders = false;

            if (groupResponse.getSubGroups() != null
                    && groupResponse.getSubGroups().size() > 0
                    && groupResponse.getItems() != null
                    && groupResponse.getItems().size() > 0) {
                showHeaders = true;
            }

            if (groupResponse.getSubGroups() != null
                    && groupResponse.getSubGroups().size() > 0) {

                if (showHeaders) {
                    BrandMenuGroupItemsAdapter.GroupItem groupItem = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_HEADER);
                    groupItem.headerTitle = getResources().getString(R.string.group_items_header_title_categories);
                    groupItems.add(groupItem);
                }

                for (GroupResponse subGroup : groupResponse.getSubGroups()) {
                    BrandMenuGroupItemsAdapter.GroupItem groupItem = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_SUB_GROUP);
                    groupItem.subGroup = subGroup;
                    groupItems.add(groupItem);
                }
            }

            if (groupResponse.getItems() != null
                    && groupResponse.getItems().size() > 0) {

                if (showHeaders) {
                    BrandMenuGroupItemsAdapter.GroupItem groupItem = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_HEADER);
                    groupItem.headerTitle = getResources().getString(R.string.group_items_header_title_items);
                    groupItems.add(groupItem);
                }

                for (Item item : groupResponse.getItems()) {
                    BrandMenuGroupItemsAdapter.GroupItem groupItem = new BrandMenuGroupItemsAdapter.GroupItem(BrandMenuGroupItemsAdapter.ItemType.TYPE_ITEM);
                    groupItem.item = item;
                    groupItems.add(groupItem);
                }
            }
        }

        return groupItems;
    }

    /**
     * Every launch from this screen, including the sub group screens it opens, plays the upward
     * transition right after starting.
     */
    @Override
    public void startActivity(Intent intent) {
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
        // The back transition is applied after finishing, so every exit path that calls finish
        // animates the same way.
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Adds spacing around sub group tiles only; every other entry keeps zero offsets because
     * getItemOffsets returns early for it.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {

            if (!isNeedToDecorate(view, parent)) {
                return;
            }

            // Add bottom margin to all items
            outRect.bottom = space;

            // Add top margin only for the first row to avoid double space between items
            int itemPosition = parent.getChildLayoutPosition(view);
            // The first row of tiles is taken to be positions 1 and 2 when the adapter reports
            // view type 1 at position 0, and positions 0 and 1 otherwise; this shifts which
            // position parity sits in the left column.
            if (parent.getAdapter().getItemViewType(0) == 1) {

                if(itemPosition == 1 || itemPosition == 2) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }

                // With space 16 in this branch, position 1 gets left 16 and right 8 and position 2
                // gets left 8 and right 16, so the gap between the two tiles adds up to 16,
                // matching the outer edges.
                if (itemPosition % 2 == 0) {

                    outRect.right = space;
                    outRect.left = space/2;
                } else {

                    outRect.right = space/2;
                    outRect.left = space;
                }
            } else {

                if(itemPosition == 0 || itemPosition == 1) {
                    outRect.top = space;
                } else {
                    outRect.top = 0;
                }

                // Same split as above with the parity reversed. With space 16, position 0 gets
                // left 16 and right 8, and position 1 gets left 8 and right 16.
                if (itemPosition % 2 == 0) {

                    outRect.right = space/2;
                    outRect.left = space;
                } else {

                    outRect.right = space;
                    outRect.left = space/2;
                }
            }
        }

        /**
         * Check if item need to be decorated
         */
        private boolean isNeedToDecorate(View view, RecyclerView parent) {

            // Only SubGroupViewHolder instances pass, so headers and item rows are never given
            // offsets.
            RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
            return viewHolder instanceof BrandMenuGroupItemsAdapter.SubGroupViewHolder;
        }
    }
}
