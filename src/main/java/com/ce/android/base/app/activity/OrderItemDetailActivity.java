/*
 * Shows one menu item's details and lets the user add it to the current order or change an order
 * item already in it. onCreate reads intent extras and the selected item from OrderManager, then
 * either fills the views from that item or, when an order item arrives for editing, fetches its
 * group (through the cached catalog or the group service) to rebuild the item's option groups.
 * Option groups become CustomizeOrderItem trees: groups that require a selection or are flagged
 * for the detail screen go into an inline fragment, and the rest go into a customize dialog.
 * Selection changes lead to price requests through AddOrderItemService, and the add button checks
 * both lists before it sends an add or update request. Each service is bound on first use: a
 * request method binds when its service field is null, the connection callback repeats the
 * request, and onDestroy unbinds all four connections.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.ImageSliderAdapter;
import com.ce.android.base.app.fragment.AddItemSuccessPopupFragmentDialog;
import com.ce.android.base.app.fragment.CustomizeOrderFragment;
import com.ce.android.base.app.fragment.SpecialInfoFragment;
import com.ce.android.base.app.holders.CustomizeOrderItemHolder;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.number_picker.HorizontalNumberPicker;
import com.ce.sdk.database.DatabaseHelper;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.mobilelist.SubGroup;
import com.ce.sdk.domain.order.AddOrderItem;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.mobilelist.CatalogRetrievalListener;
import com.ce.sdk.services.mobilelist.CatalogRetrievalService;
import com.ce.sdk.services.mobilelist.GroupRetrievalListener;
import com.ce.sdk.services.mobilelist.GroupRetrievalService;
import com.ce.sdk.services.order.AddOrderItemListener;
import com.ce.sdk.services.order.AddOrderItemService;
import com.ce.sdk.services.order.GetOrderItemPriceListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.util.LocalBinder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * <p>
 * This activity is responsible to show the details of an item.
 * </p>
 */
public class OrderItemDetailActivity extends Activity {

    private static final String TAG = OrderItemDetailActivity.class.getSimpleName();

    private EditText specialInstructionEditText;
    private RelativeLayout actionBar;
    private ImageButton backBtn;

    /**
     * Read from the intent; when it is false and no order item is being edited, the add button is
     * hidden.
     */
    private boolean isStoreHasOrderCapability = false;
    /**
     * True when the intent carries an order item to edit; onDoneButtonClicked of the customize
     * dialog later overwrites it with the dialog's mode flag.
     */
    private boolean isEditingOrderItem = false;
    private Store selectedStore;

    /**
     * Menu item being shown. In add mode it comes from OrderManager only when its id matches the
     * intent id; in edit mode it is replaced by the matching item from the fetched group response.
     */
    private Item detailItem = null;
    /**
     * Order item passed in for editing; null in add mode. The group-fetch paths and the retry
     * paths read its group id, so they are only reached while it is set.
     */
    private OrderItem orderItem = null;

    private HorizontalNumberPicker horizontalNumberPicker;

    private LinearLayout loadingLinearLayout;
    private FrameLayout imageFrame;
    private LinearLayout itemDetailView;
    private LinearLayout itemDetailViewNonCard;

    private ViewPager imageSliderViewPager;
    private CirclePageIndicator imageSliderCirclePageIndicator;

    private AutofitTextView customizeOrderButton;
    private RelativeLayout imageSliderLayout;
    private LinearLayout orderItemDetailLayout;
    private LinearLayout horizontalNumberPickerLayout;
    private RelativeLayout navigationButtonLayout;
    private ScrollView scrollView;
    private ImageView defaultImage;

    /**
     * Item and group ids sent with every price request; in edit mode both are taken from the order
     * item instead of the menu item.
     */
    private String itemID;
    private String groupID;

    private TextView itemPriceTextView;
    private TextView toppingPriceTextView;
    private TextView itemTitleTextView;
    private TextView itemDescriptionTextView;

    private AddOrderItemService addOrderItemService = null;
    private UpdateOrderItemsService updateOrderItemsService = null;
    private ProgressDialog progressDialog = null;

    /**
     * Option groups of the item, with the parent group's groups appended when the item inherits
     * them. Entries are only ever added, and getCustomizeOrderGroups sorts this list in place by
     * display rank.
     */
    private List<SubGroup> optionGroups = null;
    private GroupRetrievalService groupRetrievalService = null;
    /**
     * Option tree shown in the customize dialog. It is built lazily from optionGroups, and
     * getDetailPageOptions removes from it every group moved to the inline list, so the two lists
     * never hold the same group.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups = null;
    /**
     * Add-mode selections returned by the customize dialog; stays null until the dialog's done
     * button hands a non-null list back.
     */
    private List<AddOrderItem> addOrderSubItems;
    /**
     * Edit-mode selections. updateOptionsGroup first fills it from the order item's saved options,
     * and the customize dialog replaces it on done.
     */
    private List<UpdateOrderItem> updateOrderSubItems;

    private CatalogRetrievalService catalogRetrievalService = null;
    /**
     * These three flags record which fetch failed last, so the RETRY button of the alert dialog
     * can repeat the same request.
     */
    private boolean isGetCachedCatalogError = false;
    private boolean isGetGroupItemsError = false;
    private boolean isUpdateOrderItemError = false;

    /**
     * Set only when the dialog-group check fails; the next CUSTOM_ERROR alert button then reopens
     * the customize dialog and clears the flag.
     */
    private boolean isOptionValidationErrorDisplayed = false;

    /**
     * Inline customize fragment shown inside the options container, and the option groups it edits
     * (groups with a minimum selection or the detail-screen flag).
     */
    private CustomizeOrderFragment customizeOrderFragmentDetailPage;
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroupsDetailPage;

    /**
     * Item title passed to the customize dialog; only setItemDetails assigns it, so it stays null
     * in edit mode.
     */
    private String menuItemName;

    /**
     * Set when an add item request waits for the add order item service to be bound.
     */
    private boolean isWaitingToAddItem = false;

    /**
     * The first optionItemSelected call in edit mode only prunes stored selections and requests no
     * price; later calls merge and reprice.
     */
    private boolean isFirstTime = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The CARD theme uses a separate layout with its own action bar title. The content view
        // must be set here, before any findViewById call below.
        if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
            setContentView(R.layout.view_order_item_layout_card);
            TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
            CommonUtils.setTextViewStyle(getApplicationContext(), action_bar_title, TextViewUtils.TextViewTypes.ACTION_BAR);
        }else{
            setContentView(R.layout.view_order_item_layout);
        }

        // The platform action bar is hidden because both layouts draw their own bar and back
        // button.
        if(null != getActionBar()) {
            getActionBar().hide();
        }

        isStoreHasOrderCapability = getIntent().getBooleanExtra("intent_extra_store_has_order_capability", false);
        String itemId = getIntent().getStringExtra("intent_extra_store_selected_item_id");
        Item selectedItem = OrderManager.getOrderManagerInstance().getSelectedItem();
        // The cached selection is used only when its id equals the id in the intent, ignoring
        // case; otherwise detailItem stays null, as in the edit flow, where the item is loaded
        // later from the group response.
        if (selectedItem != null && selectedItem.getItemId().equalsIgnoreCase(itemId)) {
            detailItem = selectedItem;
        }
        groupID = getIntent().getStringExtra("intent_extra_store_selected_group_id");
        List<SubGroup> parentOptionGroups = getIntent().getParcelableArrayListExtra("intent_extra_store_selected_group_item_options");

        selectedStore = OrderManager.getOrderManagerInstance().getSelectedStore();

        if (detailItem != null) {
            if (optionGroups == null) {
                optionGroups = new ArrayList<SubGroup>();
            }

            // The item's own option groups are copied first; display order is set later by sorting
            // on display rank, not by this insertion order.
            if (detailItem.getOptionGroups() != null && detailItem.getOptionGroups().size() > 0) {
                optionGroups.addAll(detailItem.getOptionGroups());
            }

            itemID = detailItem.getItemId();
        }

        // Parent group options passed through the intent are appended only when the item is set to
        // inherit its parent's options.
        if (parentOptionGroups != null && parentOptionGroups.size() > 0 && detailItem.isInheritParentOptions()) {
            optionGroups.addAll(parentOptionGroups);
        }

        // An order item extra switches the screen into edit mode, and its item and group ids
        // replace any taken from the menu item.
        orderItem = getIntent().getParcelableExtra("intent_extra_store_edit_order_item");
        if (orderItem != null) {
            isEditingOrderItem = true;
            itemID = orderItem.getItemId();
            groupID = orderItem.getGroup().getGroupId();
        }

        // Runs before detailItem exists in edit mode, so in that flow no icon rows are revealed.
        setViewIconUI();
        itemTitleTextView = (TextView) findViewById(R.id.item_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemTitleTextView, TextViewUtils.TextViewTypes.TITLE_ALTERNATE);
        itemTitleTextView.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());



        ImageButton backButton = ((ImageButton) findViewById(R.id.view_item_dialog_back_button));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((ImageButton) findViewById(R.id.view_item_dialog_close_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.displayAlertDialog(getFragmentManager(),
                        customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CANCEL_ORDER,
                        getResources().getString(R.string.order_cancel_message));
            }
        });

        // Needs detailItem and its extended attributes; in edit mode updateOptionsGroup calls it
        // again once the item has been found in the group response.
        setUpSpecialInfoDialog();

        customizeOrderButton = (AutofitTextView) findViewById(R.id.customize_order);
        CommonUtils.setTextViewStyle(getApplicationContext(), customizeOrderButton, TextViewUtils.TextViewTypes.BUTTON);
        customizeOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCustomizeOptionsFragment();
            }
        });

        orderItemDetailLayout = (LinearLayout) findViewById(R.id.order_item_detail_layout);
        scrollView = (ScrollView) findViewById(R.id.add_order_scroll);
        itemDescriptionTextView = (TextView) findViewById(R.id.item_long_description);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemDescriptionTextView, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);

        horizontalNumberPickerLayout = (LinearLayout) findViewById(R.id.item_quantity_picker_layout);
        // Initial visibility only; setItemDetails and setEditOrderItemDetails set it again from
        // the item's maximum selections.
        if(!AppConfigs.hideQtyPicker()) {
            horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
        } else {
            horizontalNumberPickerLayout.setVisibility(View.GONE);
        }

        horizontalNumberPicker = (HorizontalNumberPicker) findViewById(R.id.item_quantity_picker);
        // The picker starts at 1 for a new item; edit mode later sets the saved quantity.
        horizontalNumberPicker.setMinValue(1);
        horizontalNumberPicker.setValue(1);

        itemPriceTextView = (TextView) findViewById(R.id.item_price);
        CommonUtils.setTextViewStyle(getApplicationContext(), itemPriceTextView, TextViewUtils.TextViewTypes.PRICE);

        toppingPriceTextView = (TextView) findViewById(R.id.topping_price);
        CommonUtils.setTextViewStyle(getApplicationContext(), toppingPriceTextView, TextViewUtils.TextViewTypes.PRICE);

        imageSliderViewPager = (ViewPager) findViewById(R.id.view_item_layout_image_pager);
        imageSliderCirclePageIndicator = (CirclePageIndicator) findViewById(R.id.view_item_layout_image_swipe_indicator);

        LinearLayout specialInstructionsLayout = (LinearLayout) findViewById(R.id.special_instructions_layout);
        if (AppConfigs.showItemInstructions()) {
            specialInstructionsLayout.setVisibility(View.VISIBLE);
        } else {
            specialInstructionsLayout.setVisibility(View.GONE);
        }

        TextView specialInstructions = (TextView) findViewById(R.id.special_instructions_title);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructions, TextViewUtils.TextViewTypes.SPECIAL_INSTRUCTIONS_TITLE);

        specialInstructionEditText = (EditText) findViewById(R.id.special_instructions_edittext);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionEditText, TextViewUtils.TextViewTypes.EDIT_TEXT);
        // The length filter is applied only for a positive configured limit; zero or a negative
        // value leaves the instructions field without a length limit.
        int maxInstructionCharNumber = AppConfigs.customizationChars();
        if (maxInstructionCharNumber > 0) {
            specialInstructionEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxInstructionCharNumber)});
        }

        TextView specialInstructionsNote = (TextView) findViewById(R.id.special_instructions_underneath_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), specialInstructionsNote, TextViewUtils.TextViewTypes.LONG_DESCRIPTION);
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isSpecialInstructionNoteShow()) {
            specialInstructionsNote.setVisibility(View.VISIBLE);
        } else {
            specialInstructionsNote.setVisibility(View.GONE);
        }

        TextView additionalSpecialInstructionNote = (TextView) findViewById(R.id.special_instructions_note_text);
        CommonUtils.setTextViewStyle(getApplicationContext(), additionalSpecialInstructionNote, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION);
        // The additional note is only ever made visible here; when the brand flag is off, the
        // layout's own visibility applies.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().showAdditionalNoteInSpecialInstructions()) {
            additionalSpecialInstructionNote.setVisibility(View.VISIBLE);
        }

        loadingLinearLayout = (LinearLayout) findViewById(R.id.view_item_loading_layout);
        imageFrame = (FrameLayout) findViewById(R.id.item_detail_frame_layout);

        itemDetailView = (LinearLayout) findViewById(R.id.item_detail_view);
        itemDetailViewNonCard = (LinearLayout) findViewById(R.id.view_item_layout_main);
        actionBar = (RelativeLayout) findViewById(R.id.action_bar);
        backBtn = (ImageButton) findViewById(R.id.action_bar_back_image_button);

        defaultImage = (ImageView) findViewById(R.id.image_default);
        navigationButtonLayout = (RelativeLayout) findViewById(R.id.navigation_buttons_layout);
        imageSliderLayout = (RelativeLayout) findViewById(R.id.order_item_detail_image_slider_layout);

        // The click checks the dialog groups first and the inline groups second. A failure in the
        // dialog groups passes true, so dismissing the error reopens the customize dialog; an
        // inline failure passes false and only shows the message.
        LinearLayout addOrderButton = (LinearLayout) findViewById(R.id.add_order_button);
        if (!isStoreHasOrderCapability && !isEditingOrderItem) {
            addOrderButton.setVisibility(View.GONE);
        } else {
            addOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.v(TAG, "Add Order Button Clicked.");
                    if (isOptionGroupsAreValidated()) {
                        if (isOptionGroupsAreValidatedForItemDetail()) {
                            if (isEditingOrderItem) {
                                updateOrderItem();
                            } else {
                                addOrderItem();
                            }
                        } else {
                            showSelectionErrorDialog(false);
                        }
                    } else {
                        showSelectionErrorDialog(true);
                    }
                }
            });
        }

        // Edit mode first fills the views from the order item with no menu item, then loads the
        // group. With cached catalog services it asks for the group directly if the store catalog
        // is already stored, or else fetches the catalog first, whose success callback then asks
        // for the group.
        if (isEditingOrderItem) {
            setEditOrderItemDetails(orderItem, null);
            if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                DatabaseHelper dbHelper = DatabaseHelper.getDbHelper(getApplicationContext());
                if (dbHelper.hasStoreCatalog(selectedStore.getStoreId())) {
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
                } else {
                    getCachedCatalogResponse();
                }
            } else {
                getGroupItems(orderItem.getGroup().getGroupId());
            }

        } else {
            // Add mode fills everything from the menu item at once, including the inline options
            // fragment.
            setItemDetails(detailItem);
        }

        LinearLayout itemDetailViewLayout = (LinearLayout) findViewById(R.id.view_item_layout_main);
        CommonUtils.setupSurface(itemDetailViewLayout, this);

        TextView orderButton = (TextView) findViewById(R.id.view_order_add_to_order_button_text);
        CommonUtils.setTextViewStyle(this, orderButton, TextViewUtils.TextViewTypes.CHECKOUT_LAYOUT);

        // In edit mode the add button label is replaced with a resource string; otherwise the
        // layout's text stays.
        if (isEditingOrderItem) {
            orderButton.setText(getResources().getString(R.string.view_order_add_to_order_text));
        }
        // First price quote, sent while both selection lists are still null. If
        // AddOrderItemService is not bound yet, this binds it and the connection callback repeats
        // the request.
        getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
    }

    /**
     * Sets the extended attributes related to view item screen
     */
    private void setViewIconUI(){

        // For each extended attribute key ViewItemIcon1 to ViewItemIcon5 that is present, the
        // matching icon row is shown and the attribute value is loaded into its image view as a
        // URL. Absent keys leave their rows as the layout sets them.
        if(detailItem != null && detailItem.getExtendedAttributes() != null && !detailItem.getExtendedAttributes().isEmpty()){

            if(detailItem.getExtendedAttributes().containsKey("ViewItemIcon1")){
                findViewById(R.id.ll_view_item_icon_1).setVisibility(View.VISIBLE);
                String url = detailItem.getExtendedAttributes().get("ViewItemIcon1");
                ImageLoader.getInstance().displayImage(url, ((ImageView)findViewById(R.id.iv_view_item_icon_1)));
            }

            if(detailItem.getExtendedAttributes().containsKey("ViewItemIcon2")){
                findViewById(R.id.ll_view_item_icon_2).setVisibility(View.VISIBLE);
                String url = detailItem.getExtendedAttributes().get("ViewItemIcon2");
                ImageLoader.getInstance().displayImage(url, ((ImageView)findViewById(R.id.iv_view_item_icon_2)));
            }

            if(detailItem.getExtendedAttributes().containsKey("ViewItemIcon3")){
                findViewById(R.id.ll_view_item_icon_3).setVisibility(View.VISIBLE);
                String url = detailItem.getExtendedAttributes().get("ViewItemIcon3");
                ImageLoader.getInstance().displayImage(url, ((ImageView)findViewById(R.id.iv_view_item_icon_3)));
            }

            if(detailItem.getExtendedAttributes().containsKey("ViewItemIcon4")){
                findViewById(R.id.ll_view_item_icon_4).setVisibility(View.VISIBLE);
                String url = detailItem.getExtendedAttributes().get("ViewItemIcon4");
                ImageLoader.getInstance().displayImage(url, ((ImageView)findViewById(R.id.iv_view_item_icon_4)));
            }

            if(detailItem.getExtendedAttributes().containsKey("ViewItemIcon5")){
                findViewById(R.id.ll_view_item_icon_5).setVisibility(View.VISIBLE);
                String url = detailItem.getExtendedAttributes().get("ViewItemIcon5");
                ImageLoader.getInstance().displayImage(url, ((ImageView)findViewById(R.id.iv_view_item_icon_5)));
            }
        }
    }

    /**
     * Sets up the special info dialog based extended attribute values.
     */
    private void setUpSpecialInfoDialog(){

        // The attribute key comes from the brand. For a session language other than the default,
        // "_" plus the lowercase language code is appended; for example, a key "info" with
        // language "FR" becomes "info_fr".
        String extendedAttributeSpecialInfo = IncentivioAplication.getIncentivioAplicationInstance().getBrand().getItemDetailSpecialInfoAttributeKey();
        String currentSessionLanguage = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();

        if(!currentSessionLanguage.equalsIgnoreCase(IncentivioAplication.getIncentivioAplicationInstance().getDefaultLanguageCode())){
            extendedAttributeSpecialInfo = extendedAttributeSpecialInfo+ "_"+ currentSessionLanguage.toLowerCase();
        }

        // The special info title appears only when the item has an attribute under the computed
        // key. Tapping it passes that attribute's value to SpecialInfoFragment as the image URL.
        if(extendedAttributeSpecialInfo != null && detailItem != null && detailItem.getExtendedAttributes() != null
                && detailItem.getExtendedAttributes().containsKey(extendedAttributeSpecialInfo)){

            TextView specialInfoTitle = (TextView)findViewById(R.id.special_info_title);
            specialInfoTitle.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), specialInfoTitle, TextViewUtils.TextViewTypes.TITLE);
            // Copied into a final local so the anonymous click listener can capture the key.
            final String extendedAttributeKey = extendedAttributeSpecialInfo;
            specialInfoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openSpecialInfoFragment(detailItem.getExtendedAttributes().get(extendedAttributeKey));
                }
            });
        }
    }

    /**
     * This method will return default items to be selected.
     *
     * @param orderSubItems
     * @return Returns default option items.
     */
    private List<UpdateOrderItem> setInitialOrderItems(List<OrderSubItem> orderSubItems) {

        // Recursively turns saved order sub-items into update requests, copying item id, order
        // item id, group id and quantity at every level. A null or empty input gives an empty
        // list, never null; for example, one sub-item with two nested options gives one entry
        // whose options list has two entries.
        List<UpdateOrderItem> updateOrderSubItems = new ArrayList<UpdateOrderItem>();

        if(orderSubItems != null && orderSubItems.size() > 0) {

            for(OrderSubItem orderSubItem : orderSubItems) {

                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setItemId(orderSubItem.getItemId());
                updateOrderItem.setOrderItemId(orderSubItem.getOrderItemId());
                updateOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                updateOrderItem.setQuantity(orderSubItem.getQuantity());
                updateOrderItem.setOptions(setInitialOrderItems(orderSubItem.getOptions()));

                updateOrderSubItems.add(updateOrderItem);
            }
        }
        return updateOrderSubItems;
    }


    /**
     * The flag is true only for dialog-group failures, so only those arm
     * isOptionValidationErrorDisplayed. A brand message from CustomizeOrderFragment takes
     * precedence and is framed as the begin string plus the message plus "."; otherwise the
     * default format string receives the sample text, a space and the item title.
     */
    private void showSelectionErrorDialog(boolean isDialogShabTobeShown) {
        Log.v(TAG, "Mandatory option items are not selected.");

        if (isDialogShabTobeShown) {
            isOptionValidationErrorDisplayed = true;
        }
        String errorMessageFromBrand = CustomizeOrderFragment.getErrorMessage();
        String itemName = getResources().getString(R.string.order_customize_clickable_text_sample) + " " + itemTitleTextView.getText().toString();
        String errorMessage = null;

        if(errorMessageFromBrand != null && !errorMessageFromBrand.equals("")) {
            errorMessage = getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_statement_begin) + errorMessageFromBrand + ".";
        } else {
            errorMessage = String.format(getResources().getString(R.string.error_message_mandatory_item_selection_not_reached_default_statement), itemName);
        }

        CommonUtils.displayAlertDialog(getFragmentManager(),
                customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR,
                errorMessage);
    }

    /**
     * Builds the dialog tree on first use, resets every top-level entry to the root view type so
     * the check starts from the group level, and delegates the rule checking to
     * CustomizeOrderFragment with the third argument false.
     */
    private boolean isOptionGroupsAreValidated() {
        if (null == customizeOrderGroups) {
            customizeOrderGroups = getCustomizeOrderGroups(this.optionGroups);

        }

        if(customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }
        }

        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroups, false);

    }

    //Validations for item detail screen alone. The item selections from customize dialog shouldn't be validated.
    private boolean isOptionGroupsAreValidatedForItemDetail() {

        // Resets the view types of the dialog list but passes the inline list,
        // customizeOrderGroupsDetailPage, to the shared validator, so only inline selections
        // decide the result.
        if(customizeOrderGroups != null && customizeOrderGroups.size() > 0) {
            for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroups) {
                customizeOrderItem.treeViewType = CustomizeOrderItemHolder.CustomizeTreeViewType.VIEW_TYPE_ROOT;
            }
        }

        return CustomizeOrderFragment.isValidSelections(this, customizeOrderGroupsDetailPage, false);

    }

    /**
     * This method will open Customize Options Fragment.
     */
    private void openCustomizeOptionsFragment() {
        // An error alert is shown instead of the dialog in three cases: there are no option
        // groups; every group is flagged for the detail screen; or the inline list holds as many
        // groups as optionGroups. A fresh dialog fragment is created on each open, but it shares
        // the customizeOrderGroups tree, so selections persist between opens.
        if (optionGroups != null && optionGroups.size() > 0) {
            if (!isCustomizeOptionsAvailable()) {
                CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.optionsGroup_not_available));
                return;
            } else {
                if (null != customizeOrderGroupsDetailPage && customizeOrderGroupsDetailPage.size() == optionGroups.size()){
                    CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.optionsGroup_not_available));
                    return;
                }
                if (null == customizeOrderGroups) {
                    customizeOrderGroups = getCustomizeOrderGroups(this.optionGroups);
                }
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getResources().getString(R.string.optionsGroup_not_available));
            return;
        }

        FragmentManager fm = getFragmentManager();
        CustomizeOrderFragment customizeOrderFragment = getCustomizeOrderFragment();
        customizeOrderFragment.show(fm, "customize_order_fragment_tag");
    }

    /**
     * This method will return Customize Options Fragment.
     *
     * @return CustomizeOrderFragment.
     */
    private CustomizeOrderFragment getCustomizeOrderFragment() {
        // Configured with the shared listener, the current edit flag, dialog mode on, the dialog
        // tree and the item name. addOrderItem and getItemPrice also create one without showing
        // it, only to read default selections from the tree.
        CustomizeOrderFragment frag = new CustomizeOrderFragment();
        frag.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
        frag.setIsEditMode(isEditingOrderItem);
        frag.setDialogMode(true);
        frag.setCustomizeOrderGroups(customizeOrderGroups);
        frag.setMenuItemName(menuItemName);
        return frag;
    }

    //Checks if any option group data is configured for item detail screen
    private boolean isDetailPageOptionsAvailable(){

        // Builds the inline list on first use; true only when it holds at least one group.
        getDetailPageOptions();
       return customizeOrderGroupsDetailPage != null  && customizeOrderGroupsDetailPage.size() > 0;

    }

    /**
     * Puts an inline fragment, with dialog mode off, into the options container and reveals the
     * container. In edit mode the first call comes before any option groups exist and adds
     * nothing; the call after the group response adds the fragment.
     */
    private void replaceCustomizeOptionsView(){
        getDetailPageOptions();
         if(isDetailPageOptionsAvailable()){
             customizeOrderFragmentDetailPage = new CustomizeOrderFragment();
             customizeOrderFragmentDetailPage.setCustomizeOrderFragmentListener(customizeOrderFragmentListener);
             customizeOrderFragmentDetailPage.setIsEditMode(isEditingOrderItem);
             customizeOrderFragmentDetailPage.setDialogMode(false);
             customizeOrderFragmentDetailPage.setCustomizeOrderGroups(customizeOrderGroupsDetailPage);
             findViewById(R.id.options_container).setVisibility(View.VISIBLE);
             FragmentManager fragmentManager = getFragmentManager();
             fragmentManager.beginTransaction().replace(R.id.options_container, customizeOrderFragmentDetailPage,  "customize_order_fragment_tag").commit();
         }
    }


    /**
     * Reprices from the inline fragment's current selections. In add mode, the stored dialog
     * selections are appended to the inline ones and the combined list is priced.
     */
    public void optionItemSelected(){

        if(!isDetailPageOptionsAvailable()){
            return;
        }

        if (customizeOrderFragmentDetailPage != null) {
            List<AddOrderItem> addSubOrderItems = null;
            List<UpdateOrderItem> updateSubOrderItems = null;

            if (!isEditingOrderItem) {
                addSubOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                updateSubOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                if (this.addOrderSubItems != null && this.addOrderSubItems.size() > 0) {
                    addSubOrderItems.addAll(this.addOrderSubItems);
                }
                getItemPrice(false, addSubOrderItems, updateSubOrderItems);


            } else {
                addSubOrderItems = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);
                updateSubOrderItems = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                // In later edit-mode calls, each stored dialog selection replaces the inline entry
                // with the same group and item id at its index, or is appended if there is none.
                // For example, stored [A(g1,i1), B(g2,i2)] with inline [C(g1,i1)] gives [A, B].
                if (!isFirstTime) {
                    if (this.updateOrderSubItems != null && this.updateOrderSubItems.size() > 0) {
                        for (int i = 0; i < this.updateOrderSubItems.size(); i++) {
                            int index = isUpdateItemAvailable(this.updateOrderSubItems.get(i), updateSubOrderItems);
                            if (index == -1) {
                                updateSubOrderItems.add(this.updateOrderSubItems.get(i));
                            } else {
                                updateSubOrderItems.set(index, this.updateOrderSubItems.get(i));
                            }
                        }
                    }
                    getItemPrice(true, addSubOrderItems, updateSubOrderItems);
                } else {
                    // The first edit-mode call removes from the stored selections every entry that
                    // the inline fragment now shows (same group and item id, ignoring case), so
                    // inline groups are not counted twice. It needs updateOrderSubItems to be
                    // non-null, because copying a null list throws NullPointerException.
                    List<UpdateOrderItem> tempList = new ArrayList<UpdateOrderItem>(this.updateOrderSubItems);
                    this.updateOrderSubItems.clear();
                    for (int i = 0; i < tempList.size(); i++) {
                        boolean isContain = false;
                        for (int j = 0; j < updateSubOrderItems.size(); j++) {
                            if (tempList.get(i).getGroupId().equalsIgnoreCase(updateSubOrderItems.get(j).getGroupId())
                                    && tempList.get(i).getItemId().equalsIgnoreCase(updateSubOrderItems.get(j).getItemId())) {
                                isContain = true;
                            }

                        }
                        if (isContain == false) {
                            this.updateOrderSubItems.add(tempList.get(i));
                        }

                    }
                }

                isFirstTime = false;

            }
        }
    }

    /**
     * OnFragmentListener implementation to receive selected customize order option items.
     */
    private CustomizeOrderFragment.CustomizeOrderFragmentListener customizeOrderFragmentListener = new CustomizeOrderFragment.CustomizeOrderFragmentListener() {
        @Override
        public void onCloseButtonClicked() {
            Log.v(TAG, "Close button clicked.");
        }

        @Override
        public void onDoneButtonClicked(boolean isEdiMode, List<AddOrderItem> addSubOrderItems, List<UpdateOrderItem> updateSubOrderItems) {
            isEditingOrderItem = isEdiMode;

            if (isEdiMode) {
                if(updateSubOrderItems != null) {
                    updateOrderSubItems = updateSubOrderItems;
                }
            } else {
                if(addSubOrderItems != null) {
                    OrderItemDetailActivity.this.addOrderSubItems = addSubOrderItems;
                }
            }

            getItemPrice(isEdiMode, addSubOrderItems, updateSubOrderItems);
        }

    };

    /**
     * Built once, only when option groups exist; until then it stays null and is tried again on
     * the next call. A group goes inline if its minimum selection count is above zero or its
     * display_in_item_detail_screen attribute equals "true", ignoring case. For example, Size (min
     * 1), Toppings (min 0, no flag) and Sauce (flag "TRUE") give inline [Size, Sauce] and leave
     * [Toppings] for the dialog.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getDetailPageOptions() {
        if(null == customizeOrderGroupsDetailPage){

            if(optionGroups != null && optionGroups.size() > 0){
                if (null == customizeOrderGroups) {
                    customizeOrderGroups = getCustomizeOrderGroups(this.optionGroups);

                }

                customizeOrderGroupsDetailPage = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();

                for(CustomizeOrderItemHolder.CustomizeOrderItem optionGroup :customizeOrderGroups){
                    if(optionGroup.minItemSelections > 0){
                        customizeOrderGroupsDetailPage.add(optionGroup);
                    } else if(optionGroup.extendedAttributes != null && optionGroup.extendedAttributes.size() > 0 &&
                            optionGroup.extendedAttributes.containsKey("display_in_item_detail_screen") &&optionGroup.extendedAttributes.get("display_in_item_detail_screen") != null
                            && optionGroup.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true")){
                        customizeOrderGroupsDetailPage.add(optionGroup);
                    }
                }

                // Removing the inline groups from the dialog tree keeps each group in exactly one
                // of the two lists.
                for(CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderGroupsDetailPage){
                    customizeOrderGroups.remove(customizeOrderItem);
                }
            }
        }
        return customizeOrderGroupsDetailPage;
    }

    /**
     * Builds a throwaway tree and returns true as soon as one group lacks the detail-screen flag.
     * A group that only has a minimum selection still counts as available here. With no groups, or
     * with every group flagged, the result is false.
     */
    private boolean isCustomizeOptionsAvailable(){
        if (optionGroups != null && optionGroups.size() > 0) {
            List<CustomizeOrderItemHolder.CustomizeOrderItem>  optionGroupsTmp = getCustomizeOrderGroups(this.optionGroups);

            for(CustomizeOrderItemHolder.CustomizeOrderItem itemOptionGroup : optionGroupsTmp){

                if(itemOptionGroup.extendedAttributes != null && itemOptionGroup.extendedAttributes.size() > 0 &&
                itemOptionGroup.extendedAttributes.containsKey("display_in_item_detail_screen") &&itemOptionGroup.extendedAttributes.get("display_in_item_detail_screen") !=null && itemOptionGroup.extendedAttributes.get("display_in_item_detail_screen").equalsIgnoreCase("true") ){
                   continue;
                } else{
                    return true;
                }
            }
        }
        return  false;
    }

    /**
     * Shows the special info dialog with the attribute value as its image URL.
     */
    private void openSpecialInfoFragment(String specialInfoImageUrl){

        FragmentManager fm = getFragmentManager();
        SpecialInfoFragment frag = new SpecialInfoFragment();
        frag.setSelectedInfoImageUrl(specialInfoImageUrl);
        frag.show(fm, "special_info_tag");
    }

    /**
     * This method will add an order item to order.
     */
    private void addOrderItem() {

        // With no connection, a NO_INTERNET alert is shown, and its RETRY in add mode calls this
        // method again.
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        if (addOrderItemService != null) {
            try {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);

                String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                // The request copies identity fields from the menu item and takes the quantity
                // from the picker and the group id from the intent or the order item.
                AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                addOrderItemRequest.setItemType(ItemType.ITEM);
                addOrderItemRequest.setGroupId(groupID);
                addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());
                addOrderItemRequest.setItemId(detailItem.getItemId());
                addOrderItemRequest.setOrderItemId(detailItem.getOrderItemId());
                addOrderItemRequest.setSku(detailItem.getSku());
                addOrderItemRequest.setUpc(detailItem.getUpc());
                addOrderItemRequest.setCatalogId(detailItem.getCatalogId());
                addOrderItemRequest.setBrandId(detailItem.getBrandId());

                // If the dialog has never returned selections, the defaults preselected in the
                // dialog tree are read through an unshown fragment instance.
                if(addOrderSubItems == null){
                    addOrderSubItems = getCustomizeOrderFragment().getAddOrderSubItems(customizeOrderGroups);
                }

                // When inline options exist, the inline selections come first and all dialog
                // selections are appended without any duplicate check. Otherwise only dialog
                // selections are sent, and no options are set when there are none.
                if(isDetailPageOptionsAvailable()){
                   List<AddOrderItem> addOrderSubItemsDetail = customizeOrderFragmentDetailPage.getAddOrderSubItems(customizeOrderGroupsDetailPage);

                    if(addOrderSubItems != null) {
                        for (int i = 0; i < addOrderSubItems.size(); i++) {
                            addOrderSubItemsDetail.add(addOrderSubItems.get(i));
                        }

                    }

                    addOrderItemRequest.setOptions(addOrderSubItemsDetail);
                }else{
                    if(addOrderSubItems != null) {
                        addOrderItemRequest.setOptions(addOrderSubItems);
                    }
                }
                // The trimmed instructions are sent, or an empty string when only whitespace was
                // typed.
                addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ?
                        specialInstructionEditText.getText().toString().trim() : "");
                // The call is asynchronous; addOrderItemListener handles the reply. The progress
                // dialog is shown only after the request has been sent, so a thrown exception
                // leaves no spinner up.
                addOrderItemService.addOrderItem(orderID, addOrderItemRequest);
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "[addOrderItem]Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[addOrderItem]Binding Service");
            // Records that the bind is for an add, so addOrderItemServiceConnection calls
            // addOrderItem instead of a price request once the service is ready.
            isWaitingToAddItem = true;
            bindService(new Intent(OrderItemDetailActivity.this, AddOrderItemService.class), addOrderItemServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * This method will update selected item.
     */
    private void updateOrderItem() {

        // Setting the update error flag makes the NO_INTERNET alert's RETRY repeat this update.
        if (!CommonUtils.isConnectionAvailable(this)) {
            isUpdateOrderItemError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }
        if (updateOrderItemsService != null) {
            try {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);

                String orderID = OrderManager.getOrderManagerInstance().getOrderID();

                // A single update entry built from the saved order item's ids, the picker quantity
                // and the catalog id.
                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setItemType(ItemType.ITEM);
                updateOrderItem.setItemId(orderItem.getItemId());
                updateOrderItem.setOrderItemId(orderItem.getOrderItemId());
                updateOrderItem.setGroupId(orderItem.getGroup().getGroupId());
                updateOrderItem.setQuantity(horizontalNumberPicker.getValue());
                updateOrderItem.setCatalogId(orderItem.getCatalogId());

                // Inline selections come first. Stored dialog selections are added only when no
                // entry with the same group and item id (exact match) is already there.
                if(isDetailPageOptionsAvailable()){
                    List<UpdateOrderItem> updateOrderSubItemsDetailPage = customizeOrderFragmentDetailPage.getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                    if(updateOrderSubItems != null) {
                        for(int i = 0; i < updateOrderSubItems.size(); i++){
                            if(isUpdateItemAvailable(updateOrderSubItems.get(i), updateOrderSubItemsDetailPage) == -1){
                                updateOrderSubItemsDetailPage.add(updateOrderSubItems.get(i));
                            }
                        }
                    }

                    updateOrderItem.setOptions(updateOrderSubItemsDetailPage);
                }else{

                    if(updateOrderSubItems != null) {
                        updateOrderItem.setOptions(updateOrderSubItems);
                    }
                }

                updateOrderItem.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ?
                        specialInstructionEditText.getText().toString().trim() : "");
                // The service takes a list of order items, so the single entry is wrapped in a
                // one-element list.
                UpdateOrderItemsRequest updateOrderItemsRequest = new UpdateOrderItemsRequest();
                List<UpdateOrderItem> updateOrderItems = new ArrayList<UpdateOrderItem>();
                updateOrderItems.add(updateOrderItem);
                updateOrderItemsRequest.setOrderItems(updateOrderItems);

                updateOrderItemsService.updateOrderItems(orderID, updateOrderItemsRequest);
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "[updateOrderItem] Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[updateOrderItem] Binding Service");
            // The update connection's callback calls updateOrderItem as soon as the service is
            // bound.
            bindService(new Intent(OrderItemDetailActivity.this, UpdateOrderItemsService.class), updateOrderItemServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * This method will return price of the selected option items.
     * @param isEdiMode indicates ediMode.
     * @param addOrderSubItems addOrderSubItems.
     * @param updateOrderSubItems updateOrderSubItems.
     */
    private void getItemPrice(boolean isEdiMode, List<AddOrderItem> addOrderSubItems, List<UpdateOrderItem> updateOrderSubItems) {

        // Requests a price quote for the current configuration through AddOrderItemService, and
        // the reply arrives in getOrderItemPriceListener. Without a connection it shows a
        // NO_INTERNET alert instead.
        if (!CommonUtils.isConnectionAvailable(this)) {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }

        if (addOrderItemService != null) {
            try {
                addOrderItemService.setGetOrderItemPriceListener(getOrderItemPriceListener);

                String orderID = OrderManager.getOrderManagerInstance().getOrderID();
                AddOrderItemRequest addOrderItemRequest = new AddOrderItemRequest();
                addOrderItemRequest.setItemType(ItemType.ITEM);
                addOrderItemRequest.setItemId(itemID);
                addOrderItemRequest.setGroupId(groupID);
                addOrderItemRequest.setQuantity(horizontalNumberPicker.getValue());

                // In add mode, the dialog tree's default selections are merged into the passed
                // list, comparing item ids only and ignoring case. The merge adds to the passed
                // list object itself, so when the stored field list is passed, the field grows
                // too. For example, passed [cheese] with defaults [cheese, sauce] gives [cheese,
                // sauce].
                if(!isEdiMode){
                    List<AddOrderItem> addSubOrderItems = getCustomizeOrderFragment().
                            getAddOrderSubItems(customizeOrderGroups);

                   if(addOrderSubItems == null){
                       addOrderSubItems = addSubOrderItems;
                   } else{

                       for (int j = 0; j < addSubOrderItems.size(); j++) {
                           boolean isAvailable = false;
                           for(AddOrderItem addOrderItem : addOrderSubItems){
                               if(addOrderItem.getItemId().equalsIgnoreCase(addSubOrderItems.get(j).getItemId()))
                                   isAvailable = true;
                           }
                           if (isAvailable == false) {
                               addOrderSubItems.add(addSubOrderItems.get(j));
                           }
                       }
                   }
                }

                // With inline options, edit mode adds to the inline update list the passed entries
                // that are not already in it, then converts the result to add items, since the
                // price request takes add items. Add mode does the same with add items, matching
                // on group and item id.
                if(isDetailPageOptionsAvailable()){
                    if(isEdiMode){
                        List<UpdateOrderItem> updateSubOrderItems = customizeOrderFragmentDetailPage.
                                getUpdateOrderSubItems(customizeOrderGroupsDetailPage);

                        if(updateOrderSubItems != null){
                            for(int i = 0; i < updateOrderSubItems.size(); i++){
                                if(isUpdateItemAvailable(updateOrderSubItems.get(i), updateSubOrderItems) == -1){
                                    updateSubOrderItems.add(updateOrderSubItems.get(i));
                                }
                            }
                        }
                        addOrderItemRequest.setOptions(convertOptions(updateSubOrderItems));
                    }else{
                        List<AddOrderItem> addSubOrderItems = customizeOrderFragmentDetailPage.
                                getAddOrderSubItems(customizeOrderGroupsDetailPage);

                        if(addOrderSubItems != null){
                            for(int i = 0; i < addOrderSubItems.size(); i++){
                                if(isAddItemAvailable(addOrderSubItems.get(i), addSubOrderItems) == -1){
                                    addSubOrderItems.add(addOrderSubItems.get(i));
                                }
                            }
                        }

                        addOrderItemRequest.setOptions(addSubOrderItems);
                    }
                }else{
                    // Without inline options the passed lists are used as they are. In edit mode
                    // with a null list, the request carries no options.
                    if(isEdiMode){
                        if (updateOrderSubItems != null) {
                            addOrderItemRequest.setOptions(convertOptions(updateOrderSubItems));
                        }
                    }else{
                        if (addOrderSubItems != null) {
                            addOrderItemRequest.setOptions(addOrderSubItems);
                        }
                    }
                }

                addOrderItemRequest.setItemInstructions(specialInstructionEditText.getText().toString().trim().length() > 0 ?
                        specialInstructionEditText.getText().toString().trim() : "");
                addOrderItemService.getOrderItemPrice(orderID, addOrderItemRequest);
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "[getItemPrice]Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            // The add connection's callback repeats this price request with the stored lists once
            // the service is bound.
            Log.v(TAG, "[getItemPrice]Binding Service");
            bindService(new Intent(this, AddOrderItemService.class), addOrderItemServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * Linear search that returns the index of the first entry with the same group id and item id
     * (case-sensitive), or -1 when there is none. The callers use -1 to decide whether to append.
     */
    private int isUpdateItemAvailable(UpdateOrderItem updateOrderItem, List<UpdateOrderItem> updateSubOrderItems){

        for(int i = 0; i < updateSubOrderItems.size(); i++){
            if(updateOrderItem.getGroupId().equals(updateSubOrderItems.get(i).getGroupId())
                    && updateOrderItem.getItemId().equals(updateSubOrderItems.get(i).getItemId()) ){
                return i;
            }
        }
        return -1;
    }

    /**
     * Same search for add items: the first index matching both group and item id, or -1.
     */
    private int isAddItemAvailable(AddOrderItem addOrderItem, List<AddOrderItem> subOrderItems){

        for(int i = 0; i < subOrderItems.size(); i++){
            if(addOrderItem.getGroupId().equals(subOrderItems.get(i).getGroupId())
                    && addOrderItem.getItemId().equals(subOrderItems.get(i).getItemId()) ){
                return i;
            }
        }
        return -1;
    }

    /**
     * Recursively copies group id, item id and quantity from update items into add items, dropping
     * the order item id, so edit-mode selections can go into a price request. A null or empty list
     * gives an empty list.
     */
    private List<AddOrderItem> convertOptions(List<UpdateOrderItem> updateOrderSubItems) {
        List<AddOrderItem> items = new ArrayList<AddOrderItem>();
        if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
            for (UpdateOrderItem updateOrderItem : updateOrderSubItems) {
                AddOrderItem addOrderItem = new AddOrderItem();
                addOrderItem.setGroupId(updateOrderItem.getGroupId());
                addOrderItem.setItemId(updateOrderItem.getItemId());
                addOrderItem.setQuantity(updateOrderItem.getQuantity());
                addOrderItem.setOptions(convertOptions(updateOrderItem.getOptions()));
                items.add(addOrderItem);
            }
        }
        return items;
    }

    /**
     * This method will check cached data for catalog and group response if catalog response is already cached.
     * Else it will retrieve from the server.
     * @param groupId  service call is based on groupId
     * @param storeId  service call is based on storeId
     */
    private void getCachedGroupWithOptions(String groupId, String storeId) {

        // A missing connection marks a group-fetch failure, so the alert's RETRY asks for the
        // group again.
        if (!CommonUtils.isConnectionAvailable(this)) {
            isGetGroupItemsError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                           CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }

        if (groupRetrievalService != null) {
            groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
            try {
                // Uses the cached group service when the brand enables cached catalogs and the
                // live group details otherwise. Both replies go to groupRetrievalListener.
                if(IncentivioAplication.getIncentivioAplicationInstance().
                        getBrand().isApplicationUseCachedCatalogServices()){
                    groupRetrievalService.getCachedGroupDetailsWithOptions(storeId, groupId);
                }else{
                    groupRetrievalService.getGroupDetails(groupId);
                }
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "[getCachedGroupWithOptions]Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[getCachedGroupWithOptions] Binding Service");
            // The group connection's callback repeats the fetch using the order item's group id,
            // so this path is only valid in edit mode.
            bindService(new Intent(getApplicationContext(), GroupRetrievalService.class), groupRetrievalServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * This method will return cached catalog response.
     */
    private void getCachedCatalogResponse() {

        // Loads the store's catalog into the cache. On success, catalogRetrievalListener goes on
        // to fetch the group, and on failure the cached-catalog flag drives the retry.
        if (!CommonUtils.isConnectionAvailable(this)) {
            isGetCachedCatalogError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }

        if (catalogRetrievalService != null) {
            catalogRetrievalService.setCatalogRetrievalListener(catalogRetrievalListener);
            try {
                catalogRetrievalService.getCacheCatalogs(selectedStore.getStoreId());
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "[getCachedCatalogResponse]Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[getCachedCatalogResponse] Binding Service");
            bindService(new Intent(getApplicationContext(), CatalogRetrievalService.class), catalogRetrievalServiceConnection, BIND_AUTO_CREATE);
        }
    }


    /**
     * This method will return group items for a catalog.
     *
     * @param groupID
     */
    private void getGroupItems(String groupID) {

        // Fetches the live group details for the given group id; the reply goes to
        // groupRetrievalListener.
        if (!CommonUtils.isConnectionAvailable(this)) {
            isGetGroupItemsError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
            return;
        }

        if (groupRetrievalService != null) {
            groupRetrievalService.setGroupRetrievalListener(groupRetrievalListener);
            try {
                groupRetrievalService.getGroupDetails(groupID);
                showProgressDialog();
            } catch (IncentivioException e) {
                Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, "[getGroupItems] Binding Service");
            bindService(new Intent(getApplicationContext(), GroupRetrievalService.class), groupRetrievalServiceConnection, BIND_AUTO_CREATE);
        }
    }

    /**
     * This method will use selected option item to fetch group details from respective Group and Catalog Services.
     *
     * @param groupResponse group reponse
     */
    private void updateOptionsGroup(GroupResponse groupResponse) {
        // Looks through the group for the item being edited, matching the item id exactly. When it
        // is found, it becomes detailItem, its option groups (and the group's, when it inherits
        // them) are added, the dialog tree is rebuilt with the saved selections marked, and the
        // views are refreshed with the menu item so the quantity limits apply.
        List<Item> items = groupResponse.getItems();

        for (Item item : items) {
            if (item.getItemId().equals(orderItem.getItemId())) {
                detailItem = item;
                setUpSpecialInfoDialog();

                if (optionGroups == null) {
                    optionGroups = new ArrayList<SubGroup>();
                }

                if (detailItem.getOptionGroups() != null && detailItem.getOptionGroups().size() > 0) {
                    optionGroups.addAll(detailItem.getOptionGroups());
                }

                // Adding parent option groups
                List<SubGroup> groupLevelSubGroups = groupResponse.getOptionGroups();
                if (groupLevelSubGroups != null && groupLevelSubGroups.size() > 0 && detailItem.isInheritParentOptions()) {
                    optionGroups.addAll(groupLevelSubGroups);
                }

                customizeOrderGroups = getCustomizeOrderGroups(optionGroups);
                updateCustomizeOrderGroups(customizeOrderGroups, orderItem.getOptions());
                setEditOrderItemDetails(orderItem, detailItem);

                break;
            }
        }

        // Runs whether or not the item was found. It rebuilds the edit selections from the order
        // item's saved options and requests a price only when there is at least one option.
        updateOrderSubItems = setInitialOrderItems(orderItem.getOptions());
        if (updateOrderSubItems != null && updateOrderSubItems.size() > 0) {
            getItemPrice(true, addOrderSubItems, updateOrderSubItems);
        }
        updateCustomizeButtonText();
    }


    /**
     * Listener of the add order item service.
     * On success the order details are stored and the screen is closed.
     */
    private AddOrderItemListener addOrderItemListener = new AddOrderItemListener() {
        // On success the OrderManager singleton takes the returned items, total and item counts,
        // and the tip resets to 0. The screen then closes, after a success popup if the brand asks
        // for one.
        @Override
        public void onOrderItemAddSuccess(AddOrderItemResponse order) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + order);

            if (order != null) {
                // Reset Order details
                OrderManager orderManager = OrderManager.getOrderManagerInstance();
                orderManager.setOrderItems(order.getOrderItems());
                orderManager.setOrderTotal(order.getOrderTotal());
                orderManager.setItemsCountDetails(order.getItemsCountDetails());
                orderManager.setTipPercentage(0);
                orderManager.setTipAmount(0);

                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isAddItemSuccessPopupRequired()) {
                    showAddItemSuccessPopup();
                } else {
                    finish();
                }

            } else {
                Log.v(TAG, "No Response received.");
                // A null reply shows a GENERIC_ERROR alert, whose RETRY in add mode sends the add
                // again.
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onOrderItemAddError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            // Failures use CUSTOM_ERROR, whose button only reopens the customize dialog if a
            // validation error armed the flag; otherwise it does nothing.
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    private void showAddItemSuccessPopup() {
        // The popup uses the title of the first display info entry and the chosen quantity.
        // Closing the popup finishes the activity through the close listener.
        DisplayInfo itemDisplayInfo = detailItem.getDisplayInfo().get(0);
        FragmentManager fragmentManager =  getFragmentManager();
        final AddItemSuccessPopupFragmentDialog addItemSuccessPopupFragmentDialog = AddItemSuccessPopupFragmentDialog.getInstance(itemDisplayInfo.getTitle(), horizontalNumberPicker.getValue(), new AddItemSuccessPopupFragmentDialog.AddItemSuccessPopupFragmentDialogCloseListener() {

            @Override
            public void onDialogClose() {
                finish();
            }
        });
        addItemSuccessPopupFragmentDialog.show(fragmentManager, "AddItemSuccess");

        // After 3000 ms the popup is dismissed if it is still visible and the activity isn't
        // finishing, and then the activity is finished.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (addItemSuccessPopupFragmentDialog.isVisible() && !isFinishing()) {
                            addItemSuccessPopupFragmentDialog.dismiss();
                        }
                        finish();
                    }
                },3000);

    }

    private void backToHome(){
        // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes the
        // activities above it, instead of stacking a new instance.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * This is the service listener for updating order item.
     */
    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        // A successful update clears the error flag and closes the screen; the order itself is not
        // reloaded here.
        @Override
        public void onOrderItemsUpdateSuccess() {
            stopProgressDialog();
            isUpdateOrderItemError = false;

            Log.d(TAG, "Updated..");
            finish();
        }

        @Override
        public void onOrderUpdateError(IncentivioException error) {
            stopProgressDialog();
            // The flag makes RETRY repeat the update rather than a group or catalog fetch.
            isUpdateOrderItemError = true;
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, error.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent, CustomAlertDialog.CustomAlertDialogType customAlertDialogType) {

            // CUSTOM_ERROR buttons only reopen the customize dialog after a validation error.
            // Every other alert type (NO_INTERNET, GENERIC_ERROR, CANCEL_ORDER) is handled by its
            // button: OK returns to MainActivity and DISMISS only logs.
            switch (customAlertDialogType) {
                case CUSTOM_ERROR:
                    if (isOptionValidationErrorDisplayed) {
                        isOptionValidationErrorDisplayed = false;
                        openCustomizeOptionsFragment();
                    }
                    break;
                default:
                    switch (buttonEvent) {
                        case OK:
                            backToHome();
                            break;
                        case DISMISS:
                            Log.v(TAG, "Custom Alert Dialog dismissed.");
                            break;
                        // In edit mode, RETRY checks the flags in a fixed order (update, then
                        // group fetch, then catalog fetch) and repeats the first that is set. In
                        // add mode it always sends the add, even when the failed call was a price
                        // request.
                        case RETRY:
                            Log.v(TAG, "Custom Alert Dialog retry clicked.");
                            if (isEditingOrderItem) {
                                if (isUpdateOrderItemError) {
                                    updateOrderItem();
                                } else if (isGetGroupItemsError) {
                                    if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()) {
                                        getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                                    } else {
                                        getGroupItems(orderItem.getGroup().getGroupId());
                                    }
                                } else if (isGetCachedCatalogError) {
                                    getCachedCatalogResponse();
                                }
                            } else {
                                addOrderItem();
                            }
                            break;
                    }

            }
        }
    };

    private ServiceConnection addOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The service object comes from the LocalBinder. A pending add (isWaitingToAddItem)
            // takes priority; otherwise the stored selections are priced.
            addOrderItemService = (AddOrderItemService) ((LocalBinder) iBinder).getService();
            if (addOrderItemService != null) {
                addOrderItemService.setAddOrderItemListener(addOrderItemListener);
                Log.v(TAG, "[addOrderItemServiceConnection]Service Ready.");
                if (isWaitingToAddItem) {
                    addOrderItem();
                } else {
                    getItemPrice(isEditingOrderItem, addOrderSubItems, updateOrderSubItems);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            addOrderItemService = null;
        }
    };

    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Binding happens only from updateOrderItem, so the update is repeated as soon as the
            // service is ready.
            updateOrderItemsService = (UpdateOrderItemsService) ((LocalBinder) iBinder).getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            updateOrderItemsService = null;
        }
    };

    private ServiceConnection groupRetrievalServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Repeats the group fetch with the same cached-or-live choice as the request methods.
            // It reads the order item's group, which exists only in edit mode.
            groupRetrievalService = (GroupRetrievalService) ((LocalBinder) iBinder).getService();
            if (groupRetrievalService != null) {
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isApplicationUseCachedCatalogServices()){
                    getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), OrderManager.getOrderManagerInstance().getSelectedStore().getStoreId());
                }else{
                    getGroupItems(orderItem.getGroup().getGroupId());
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            groupRetrievalService = null;
        }
    };

    private GetOrderItemPriceListener getOrderItemPriceListener = new GetOrderItemPriceListener() {
        @Override
        public void onGetOrderItemPriceSuccess(OrderTotal orderTotal) {
            stopProgressDialog();
            Log.d(TAG, "Received Response:" + orderTotal);

            // The base price is the order item's unit price in edit mode or the menu item's price
            // in add mode. Both are divided by 1000 and formatted as "#0.00" after "$"; a zero or
            // negative base leaves the text empty.
            String price = "";
            double priceValue = 0;

            if (orderTotal != null) {

                NumberFormat formatter = CommonUtils.getLocale("#0.00");

                if (isEditingOrderItem) {
                    if (orderItem.getUnitPrice() > 0) {
                        priceValue = orderItem.getUnitPrice();
                        price = "$" + formatter.format(priceValue / 1000);
                    }

                } else {
                    if(detailItem.getPrice() > 0) {
                        priceValue = detailItem.getPrice();
                        price = "$" + formatter.format(priceValue / 1000);
                    }
                }

                // With a base price, the options total is shown separately as " (+x.xx)" and
                // hidden when zero. For example, base 8500 and options 1250 show "$8.50" and "
                // (+1.25)".
                if(priceValue > 0) {
                    double optionsTotal = orderTotal.getOptionsTotal();
                    optionsTotal = optionsTotal / 1000;
                    if(optionsTotal > 0) {
                        String itemCount = " (+" + formatter.format(optionsTotal) + ")";
                        toppingPriceTextView.setVisibility(View.VISIBLE);
                        toppingPriceTextView.setText(itemCount);
                    } else {
                        toppingPriceTextView.setVisibility(View.GONE);
                    }
                } else {
                    // With no base price, a positive options total becomes the main price and the
                    // topping line is hidden. For example, options 2000 show "$2.00"; both zero
                    // show an empty price.
                    double optionsTotal = orderTotal.getOptionsTotal();
                    optionsTotal = optionsTotal / 1000;
                    if(optionsTotal > 0) {
                        price = "$" + formatter.format(optionsTotal);
                    }
                    toppingPriceTextView.setVisibility(View.GONE);
                }

                itemPriceTextView.setText(price);

            } else {
                Log.v(TAG, "No Response received.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onGetOrderItemPriceError(IncentivioException error) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + error.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    };

    private CatalogRetrievalListener catalogRetrievalListener = new CatalogRetrievalListener() {
        @Override
        public void onSuccess(CatalogResponse[] catalogResponses) {

            // A non-null catalog reply goes straight on to the group fetch. The progress dialog
            // stays up, because showProgressDialog does not show a second one while the first is
            // showing.
            if (catalogResponses != null) {
                isGetCachedCatalogError = false;
                getCachedGroupWithOptions(orderItem.getGroup().getGroupId(), selectedStore.getStoreId());
            } else {
                stopProgressDialog();
                isGetCachedCatalogError = true;
                Log.v(TAG, "Received empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException e) {
            stopProgressDialog();
            isGetCachedCatalogError = true;
            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OrderItemDetailActivity.this));
        }
    };

    private ServiceConnection catalogRetrievalServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            catalogRetrievalService = (CatalogRetrievalService) ((LocalBinder) iBinder).getService();
            if (catalogRetrievalService != null) {
                getCachedCatalogResponse();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            catalogRetrievalService = null;
        }
    };


    /**
     * This is the GroupRetrievalListener implementation.
     */
    private GroupRetrievalListener groupRetrievalListener = new GroupRetrievalListener() {

        @Override
        public void onSuccess(final GroupResponse groupResponse) {

            // The spinner is dismissed 1000 ms after the reply rather than at once, while
            // updateOptionsGroup runs right away.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    stopProgressDialog();
                }
            },1000);

            if (groupResponse != null) {
                isGetGroupItemsError = false;
                Log.v(TAG, "Received PresetOrderConfig:" + groupResponse);
                // A non-null reply clears the group error flag and rebuilds the options from it; a
                // null reply shows a GENERIC_ERROR alert that RETRY answers with a new group
                // fetch.
                updateOptionsGroup(groupResponse);
            } else {
                isGetGroupItemsError = true;
                Log.v(TAG, "Empty response.");
                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            }
        }

        @Override
        public void onError(IncentivioException e) {
            stopProgressDialog();
            isGetGroupItemsError = true;
            Log.v(TAG, "Exception Occurred:" + e.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, e.getErrorDescription(OrderItemDetailActivity.this));
        }
    };


    @Override
    protected void onDestroy() {
        // Each connection is unbound in its own try block: unbindService throws for a connection
        // that was never bound, and separate blocks let the remaining connections still be
        // released.
        try {
            unbindService(addOrderItemServiceConnection);
        } catch (Exception e){
            Log.v(TAG,"[addOrderItemServiceConnection]Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception e){
            Log.v(TAG,"[updateOrderItemServiceConnection]Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(groupRetrievalServiceConnection);
        } catch (Exception e){
            Log.v(TAG,"[groupRetrievalServiceConnection]Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(catalogRetrievalServiceConnection);
        } catch (Exception e){
            Log.v(TAG,"[catalogRetrievalServiceConnection]Exception Occurred:"+e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * This method will show the progressDialog with a default message.
     */
    private void showProgressDialog() {
        // A single non-cancelable dialog is created lazily and shown only if it isn't already
        // showing, so calls that overlap share one spinner.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * This method will stop the progressDialog.
     */
    private void stopProgressDialog() {
        // Dismissal is skipped while the activity is finishing. The field is set to null so the
        // next show creates a fresh dialog.
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * This method will set the item details.
     *
     * @param detailItem
     */

    private void setItemDetails(Item detailItem) {

        // Only the first display info entry is used. The description is short and long joined by a
        // blank line when both exist, the long or the short alone when only one exists, and hidden
        // when neither does.
        if (detailItem != null) {

            if(detailItem.getDisplayInfo() != null && detailItem.getDisplayInfo().size() > 0 && detailItem.getDisplayInfo().get(0) != null) {

                DisplayInfo itemDisplayInfo = detailItem.getDisplayInfo().get(0);

                itemTitleTextView.setText(itemDisplayInfo.getTitle());
                menuItemName = itemDisplayInfo.getTitle();

                if (itemDisplayInfo != null
                        && (itemDisplayInfo.getLongDescription() != null && !itemDisplayInfo.getLongDescription().equals(""))) {
                    if(itemDisplayInfo.getShortDescription() != null && !itemDisplayInfo.getShortDescription().isEmpty()) {
                        String longShortDescription = itemDisplayInfo.getShortDescription() + "\n\n"+itemDisplayInfo.getLongDescription();
                        itemDescriptionTextView.setText(longShortDescription);
                    } else {
                        itemDescriptionTextView.setText(itemDisplayInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);

                } else if (itemDisplayInfo != null
                        && (itemDisplayInfo.getShortDescription() != null && !itemDisplayInfo.getShortDescription().equals(""))) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(itemDisplayInfo.getShortDescription());

                } else{
                    itemDescriptionTextView.setVisibility(View.GONE);
                }

                // Medium images switch on the image slider. When the layout has no default image
                // view, the navigation buttons are hidden instead of the top padding being
                // enlarged.
                if(itemDisplayInfo.getMediumImage() != null && itemDisplayInfo.getMediumImage().size() > 0){
                    if(null != defaultImage){
                        defaultImage.setVisibility(View.GONE);
                        //increasing the top padding of linear layout to show the image
                        orderItemDetailLayout.setPadding(0,((int) getResources().getDimension(R.dimen.item_details_layout_with_img)),0,0);
                    }else{
                        navigationButtonLayout.setVisibility(View.GONE);
                    }

                    imageSliderLayout.setVisibility(View.VISIBLE);

                    initializeImageSlider(itemDisplayInfo.getMediumImage());

                } else {
                    // Without images, the CARD theme hides the image frame and shows the layout's
                    // own bar with a back button. A brand with the default-image option shows a
                    // placeholder instead of the slider. Otherwise the frame is hidden and the bar
                    // is shown with a styled title.
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")){
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0,((int) getResources().getDimension(R.dimen.item_top_padding)),0,0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0,((int) getResources().getDimension(R.dimen.item_details_layout_without_img)),0,0);
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isItemDetailDefaultImageShow()) {
                        imageFrame.setVisibility(View.VISIBLE);
                        if(null != defaultImage){
                            defaultImage.setVisibility(View.VISIBLE);
                        }
                        imageSliderLayout.setVisibility(View.GONE);
                    } else {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        itemDetailViewNonCard.setPadding(0,0,0,0);
                        actionBar.setVisibility(View.VISIBLE);
                        TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
                        CommonUtils.setTextViewStyle(getApplicationContext(), action_bar_title, TextViewUtils.TextViewTypes.ACTION_BAR);
                        orderItemDetailLayout.setPadding(0,((int) getResources().getDimension(R.dimen.item_details_layout_without_img)),0,0);
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    }
                }
            }

            // Quantity limits apply only for stores that take orders. A maximum of 1 hides the
            // picker, a maximum above 1 caps it, and 0 or a negative value leaves a cap of 100.
            if (isStoreHasOrderCapability) {
                if(!AppConfigs.hideQtyPicker()) {
                    if (detailItem.getMaxItemSelections() == 1) {
                        horizontalNumberPickerLayout.setVisibility(View.GONE);
                    } else {
                        horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                        if (detailItem.getMaxItemSelections() > 1) {
                            horizontalNumberPicker.setMaxValue(detailItem.getMaxItemSelections());
                        } else {
                            horizontalNumberPicker.setMaxValue(100);
                        }
                    }
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                }
            }

            String price = "";

            // The price is divided by 1000 and shown with two decimals, so 12500 shows "$12.50".
            // Zero or a negative price leaves the field empty.
            if (detailItem.getPrice() > 0) {
                NumberFormat df = CommonUtils.getLocale("#0.00");
                price = "$" + df.format((double) detailItem.getPrice() / 1000);
            }

            if(detailItem.getPrice() == 0){
                itemPriceTextView.setText("");
            }else{
                itemPriceTextView.setText(price);
            }

            // FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus before its children, so the
            // instructions field does not grab focus when the screen opens.
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            // The button text is set before the inline fragment is added. Both build the inline
            // list, so the fragment sees the same groups the button logic counted.
            updateCustomizeButtonText();
            replaceCustomizeOptionsView();
        }
    }

    /**
     * This method will initialize image slider.
     *
     * @param imageUrlList
     */
    private void initializeImageSlider(List<String> imageUrlList) {

        // The indicator radius is 5 dp converted to pixels; for example, a density of 2.0 gives 10
        // px. A single image hides the indicator, because there is nothing to page through.
        ImageSliderAdapter imageSliderAdapter = new ImageSliderAdapter(this, imageUrlList);
        imageSliderViewPager.setAdapter(imageSliderAdapter);

        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        float padding = 5 * metrics.density;
        imageSliderCirclePageIndicator.setRadius(padding);

        if (imageUrlList.size() == 1) {
            imageSliderCirclePageIndicator.setVisibility(View.GONE);
        } else {
            imageSliderCirclePageIndicator.setVisibility(View.VISIBLE);
            imageSliderCirclePageIndicator.setViewPager(imageSliderViewPager);
        }

        // The loading overlay is hidden after a fixed 2000 ms, without waiting for the images to
        // load.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLinearLayout.setVisibility(View.GONE);
            }
        }, 2000);
    }

    /**
     * This method will set the item details that are to be edited.
     *
     * @param editOrderItem edited order item.
     * @param menuItem menu item
     */
    private void setEditOrderItemDetails(OrderItem editOrderItem, Item menuItem) {
        // The menu item is null on the first call from onCreate, so picker limits are applied only
        // on the second call, after the group response. They use the same rule as add mode: 1
        // hides the picker, above 1 caps it, and otherwise the cap is 100.
        if (menuItem != null) {
            // Setting up the quantity picker value for edit screen
            if(!AppConfigs.hideQtyPicker()) {
                if (menuItem.getMaxItemSelections() == 1) {
                    horizontalNumberPickerLayout.setVisibility(View.GONE);
                } else {
                    horizontalNumberPickerLayout.setVisibility(View.VISIBLE);
                    if (menuItem.getMaxItemSelections() > 1) {
                        horizontalNumberPicker.setMaxValue(menuItem.getMaxItemSelections());
                    } else {
                        horizontalNumberPicker.setMaxValue(100);
                    }
                }
            } else {
                horizontalNumberPickerLayout.setVisibility(View.GONE);
            }
        }

        if (editOrderItem != null) {

            if(editOrderItem.getDisplayInfo() != null) {

                // Here the order item has a single display info object rather than a list. The
                // description and image rules match setItemDetails, except that a non-CARD theme
                // always shows the placeholder frame when there are no images.
                DisplayInfo itemDisplayInfo = editOrderItem.getDisplayInfo();

                itemTitleTextView.setText(itemDisplayInfo.getTitle());

                if (itemDisplayInfo != null
                        && (itemDisplayInfo.getLongDescription() != null && !itemDisplayInfo.getLongDescription().equals(""))) {
                    if(itemDisplayInfo.getShortDescription() != null && !itemDisplayInfo.getShortDescription().isEmpty()) {
                        String longShortDescription = itemDisplayInfo.getShortDescription() + "\n\n"+itemDisplayInfo.getLongDescription();
                        itemDescriptionTextView.setText(longShortDescription);
                    } else {
                        itemDescriptionTextView.setText(itemDisplayInfo.getLongDescription());
                    }
                    itemDescriptionTextView.setVisibility(View.VISIBLE);

                } else if (itemDisplayInfo != null
                        && (itemDisplayInfo.getShortDescription() != null && !itemDisplayInfo.getShortDescription().equals(""))) {
                    itemDescriptionTextView.setVisibility(View.VISIBLE);
                    itemDescriptionTextView.setText(itemDisplayInfo.getShortDescription());

                } else{
                    itemDescriptionTextView.setVisibility(View.GONE);
                }

                if(itemDisplayInfo.getMediumImage() != null && itemDisplayInfo.getMediumImage().size() > 0){
                    if(null != defaultImage) {
                        defaultImage.setVisibility(View.GONE);
                        //increasing the top padding of linear layout to show the image
                        orderItemDetailLayout.setPadding(0, ((int) getResources().getDimension(R.dimen.item_details_layout_with_img)), 0, 0);
                    }

                    imageSliderLayout.setVisibility(View.VISIBLE);

                    initializeImageSlider(itemDisplayInfo.getMediumImage());
                } else {
                    if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name().equalsIgnoreCase("CARD")) {
                        imageFrame.setVisibility(View.GONE);
                        navigationButtonLayout.setVisibility(View.GONE);
                        imageSliderLayout.setVisibility(View.GONE);
                        itemDetailView.setPadding(0,((int) getResources().getDimension(R.dimen.item_top_padding)),0,0);
                        actionBar.setVisibility(View.VISIBLE);
                        orderItemDetailLayout.setPadding(0,((int) getResources().getDimension(R.dimen.item_details_layout_without_img)),0,0);
                        backBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                finish();
                            }
                        });
                    } else {
                        imageFrame.setVisibility(View.VISIBLE);
                        if(null != defaultImage){
                            defaultImage.setVisibility(View.VISIBLE);
                        }else{
                            navigationButtonLayout.setVisibility(View.GONE);
                        }
                        imageSliderLayout.setVisibility(View.GONE);
                    }
                }
            }

            String price = "";

            // The saved unit price is divided by 1000 for display; zero leaves the field empty.
            if(editOrderItem.getUnitPrice() > 0) {
                NumberFormat df = CommonUtils.getLocale("#0.00");
                price = "$" + df.format((double) editOrderItem.getUnitPrice() / 1000);
            }

            itemPriceTextView.setText(price);

            // Restores the saved quantity and instructions, so the update request resends them
            // unless the user changes them.
            horizontalNumberPicker.setValue(editOrderItem.getQuantity());

            specialInstructionEditText.setText(editOrderItem.getItemInstructions());

            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

            updateCustomizeButtonText();
            replaceCustomizeOptionsView();
        }
    }

    /**
     * This method will update customize button text.
     */
    private void updateCustomizeButtonText() {

        // The debug print calls isDetailPageOptionsAvailable, which builds the inline list as a
        // side effect.
        System.out.println("optionGroups : " + optionGroups + ", isCustomizeOptionsAvailable : " + isCustomizeOptionsAvailable() + ", isDetailPageOptionsAvailable : " + isDetailPageOptionsAvailable());
        // No dialog groups: the button is hidden if inline groups exist, and otherwise either
        // hidden by the app config or given the "no customization" text. With dialog groups and
        // inline groups present, the button is hidden when every option group went inline and
        // otherwise reads as further customization.
        if (optionGroups == null || optionGroups.size() == 0 || !isCustomizeOptionsAvailable()) {
            if(isDetailPageOptionsAvailable()){
                customizeOrderButton.setVisibility(View.GONE);
            }else{
                AppConfigResponse appConfigResponse = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                if(appConfigResponse != null && appConfigResponse.isHideCustomization()){
                    customizeOrderButton.setVisibility(View.GONE);
                }else{
                    customizeOrderButton.setText(R.string.order_customize_btn_text_no);
                }
            }
        } else {
            if(isDetailPageOptionsAvailable()){
                if(optionGroups.size() == customizeOrderGroupsDetailPage.size()){

                    customizeOrderButton.setVisibility(View.GONE);
                }else {
                    customizeOrderButton.setText(R.string.order_more_customize_text);
                }
            }else {
                customizeOrderButton.setText(R.string.order_customize_text);
            }
        }
    }

    /**
     * This method will return list of customized order items.
     *
     * @param optionGroups group options.
     * @return List of CustomizeOrderGroup.
     */
    private List<CustomizeOrderItemHolder.CustomizeOrderItem> getCustomizeOrderGroups(List<SubGroup> optionGroups) {

        // Option groups are ordered by their display rank.
        sortOptionGroups(optionGroups);

        // Sorting is done in place on the list passed in, so optionGroups itself ends up ordered
        // by display rank. Each group becomes a group node holding one item node per option item,
        // and each item node holds the recursively built tree of its own sub-groups.
        List<CustomizeOrderItemHolder.CustomizeOrderItem> defaultCustomizeOrderItems = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();

        if (optionGroups != null && optionGroups.size() > 0) {

            for (SubGroup optionGroup : optionGroups) {
                //Group
                CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup = new CustomizeOrderItemHolder.CustomizeOrderItem();
                customizeOrderGroup.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_GROUP;
                customizeOrderGroup.displayInfo = optionGroup.getDisplayInfo();
                customizeOrderGroup.groupId = optionGroup.getGroupId();
                // Group settings
                customizeOrderGroup.maxItemSelections = getMaxItemSelections(optionGroup);
                customizeOrderGroup.minItemSelections = getMinItemSelections(optionGroup);
                customizeOrderGroup.selectionMandatory = optionGroup.isSelectionMandatory();
                customizeOrderGroup.extendedAttributes = optionGroup.getExtendedAttributes();

                List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems = new ArrayList<CustomizeOrderItemHolder.CustomizeOrderItem>();
                for (Item optionItem : optionGroup.getItems()) {
                    //Item
                    CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem = new CustomizeOrderItemHolder.CustomizeOrderItem();
                    customizeOrderItem.itemType = CustomizeOrderItemHolder.CustomizeOrderItemType.ORDER_ITEM_TYPE_ITEM;
                    customizeOrderItem.displayInfo = optionItem.getDisplayInfo();
                    customizeOrderItem.groupId = optionGroup.getGroupId();
                    customizeOrderItem.itemId = optionItem.getItemId();
                    customizeOrderItem.price = optionItem.getPrice();
                    customizeOrderItem.maxItemSelections = optionItem.getMaxItemSelections();
                    customizeOrderItem.minItemSelections = optionItem.getMinItemSelections();
                    customizeOrderItem.isDefault = optionItem.isDefaultModifier();
                    customizeOrderItem.isMandatory = optionItem.isLockedModifier();
                    // In add mode every default or locked item starts selected. In edit mode only
                    // the first such item in each group does, because the group is marked selected
                    // after it; updateCustomizeOrderGroups then marks the saved choices.
                    if (!isEditingOrderItem) {
                        if (optionItem.isDefaultModifier() || optionItem.isLockedModifier()) {
                            customizeOrderItem.itemSelected = true;
                            customizeOrderGroup.itemSelected = true;
                        }
                    } else {
                        if (!customizeOrderGroup.itemSelected && (optionItem.isDefaultModifier() || optionItem.isLockedModifier())) {
                            customizeOrderItem.itemSelected = true;
                            customizeOrderGroup.itemSelected = true;
                        }
                    }

                    List<SubGroup> subGroups = optionItem.getOptionGroups();
                    // An item that inherits parent options gets the group's nested option groups
                    // appended to its own list, skipping any already contained. This changes the
                    // item's list, and the contains check stops repeated builds from adding
                    // duplicates.
                    if (optionItem.isInheritParentOptions() && optionGroup.getOptionGroups() != null && !optionGroup.getOptionGroups().isEmpty()) {
                        for(SubGroup subGroup : optionGroup.getOptionGroups()){
                            if(!subGroups.contains(subGroup)){
                                subGroups.add(subGroup);
                            }
                        }
                    }
                    List<CustomizeOrderItemHolder.CustomizeOrderItem> subOrderItems = null;
                    subOrderItems = getCustomizeOrderGroups(subGroups);

                    customizeOrderItem.customizeOrderSubItems = subOrderItems;
                    customizeOrderItems.add(customizeOrderItem);
                }

                customizeOrderGroup.customizeOrderSubItems = customizeOrderItems;
                defaultCustomizeOrderItems.add(customizeOrderGroup);
            }
        }
        return defaultCustomizeOrderItems;
    }

    /**
     * This method will return maximum number of items that cn be selected.
     *
     * @param optionGroup
     * @return max number of selectable items.
     */
    private int getMaxItemSelections(SubGroup optionGroup) {
        // Returns 0 for a null group. When a group setting exists and does not inherit, its
        // maximum wins; for example, a setting maximum of 3 overrides a group maximum of 5.
        int maxItemSelections = 0;
        if (optionGroup != null) {
            if (optionGroup.getOptionGroupSetting() != null && !optionGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                maxItemSelections = optionGroup.getOptionGroupSetting().getMaxItemSelections();
            } else {
                maxItemSelections = optionGroup.getMaxItemSelections();
            }
        }
        return maxItemSelections;
    }

    /**
     * This method will return the minimum number of items that can be selected.
     *
     * @param optionGroup
     * @return min number of selectable items..
     */
    private int getMinItemSelections(SubGroup optionGroup) {
        // Same rule as the maximum: a non-inheriting group setting supplies the minimum, otherwise
        // the group's own value applies, and a null group gives 0.
        int minItemSelections = 0;
        if (optionGroup != null) {
            if (optionGroup.getOptionGroupSetting() != null && !optionGroup.getOptionGroupSetting().isInheritGroupSettings()) {
                minItemSelections = optionGroup.getOptionGroupSetting().getMinItemSelections();
            } else {
                minItemSelections = optionGroup.getMinItemSelections();
            }
        }
        return minItemSelections;
    }

    /**
     * This method will sort the subgroups based on display rank.
     *
     * @param optionGroups
     */
    private void sortOptionGroups(List<SubGroup> optionGroups) {
        if (optionGroups == null) {
            return;
        }
        // Sorts by ascending display rank. Collections.sort is stable, so groups with equal ranks
        // keep their input order.
        Collections.sort(optionGroups, new Comparator<SubGroup>() {
            @Override
            public int compare(SubGroup group1, SubGroup group2) {
                if (group1.getDisplayRank() < group2.getDisplayRank()) {
                    return -1;
                } else if (group1.getDisplayRank() > group2.getDisplayRank()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * This method will update CustomizableOrders based on selected option items.
     * This method is called recursively to traverse group, item, subGroup and sub item.
     *
     * @param customizeOrderGroups customize order items.
     * @param options selected option items.
     */
    private void updateCustomizeOrderGroups(List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderGroups, List<OrderSubItem> options) {
        // Marks as selected every item node whose group id and item id match a saved option,
        // together with its group. It recurses into nested options only when both the node and the
        // saved option have children. It never clears a selection, so defaults preselected in edit
        // mode stay selected.
        if (customizeOrderGroups != null && customizeOrderGroups.size() > 0) {

            if (options != null && options.size() > 0) {
                for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderGroup : customizeOrderGroups) {
                    List<CustomizeOrderItemHolder.CustomizeOrderItem> customizeOrderItems = customizeOrderGroup.customizeOrderSubItems;
                    for (CustomizeOrderItemHolder.CustomizeOrderItem customizeOrderItem : customizeOrderItems) {
                        for (OrderSubItem orderSubItem : options) {
                            if (orderSubItem.getGroup().getGroupId().equals(customizeOrderItem.groupId) && orderSubItem.getItemId().equals(customizeOrderItem.itemId)) {
                                customizeOrderItem.itemSelected = true;
                                customizeOrderGroup.itemSelected = true;

                                if (customizeOrderItem.customizeOrderSubItems != null && customizeOrderItem.customizeOrderSubItems.size() > 0) {
                                    if (orderSubItem.getOptions() != null && orderSubItem.getOptions().size() > 0) {
                                        updateCustomizeOrderGroups(customizeOrderItem.customizeOrderSubItems, orderSubItem.getOptions());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes through the overridden finish, so the back key also plays the back transition.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The back transition runs after every finish call, including those from listeners and the
        // timer.
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }
}
