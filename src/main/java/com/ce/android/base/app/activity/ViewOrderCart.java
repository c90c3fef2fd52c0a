/*
 * Shows the current order's cart and takes it through to checkout. It loads the order, renders its
 * items, taxes, charges, discounts, tip and pickup or delivery details, and lets the user delete,
 * edit or annotate items, choose offers, change the fulfilment time and pay. Each server call uses
 * a locally bound SDK service. When that service is not bound yet, the method binds it, and
 * onServiceConnected calls the same method again with arguments parked in fields. Most callbacks
 * end in getViewOrder, whose success handler redraws the cart and refetches offers. Order state is
 * shared with other screens through the OrderManager singleton.
 */
package com.ce.android.base.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.adapters.OrderOffersAdapter;
import com.ce.android.base.app.adapters.ViewOrderItemArrayAdapter;
import com.ce.android.base.app.fragment.AddTipFragment;
import com.ce.android.base.app.fragment.ApplyOffersFragment;
import com.ce.android.base.app.fragment.GiftCardPurchaseFragment;
import com.ce.android.base.app.fragment.OfferNotificationFragment;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.fragment.SpecialInstrctionsFragment;
import com.ce.android.base.app.fragment.StoresTabFragment.StoresFragmentMode;
import com.ce.android.base.app.fragment.TimePickerFragment;
import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.CustomAlertDialog;
import com.ce.android.base.app.util.CustomCheckoutLayout;
import com.ce.android.base.app.util.CustomScrollView;
import com.ce.android.base.app.util.CustomTwoColTableRow;
import com.ce.android.base.app.util.LocationUtil;
import com.ce.android.base.app.util.NumberTextWatcher;
import com.ce.android.base.app.util.OrderManager;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.AppConfigs;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.domain.order.Charge;
import com.ce.sdk.domain.order.ChargeSummary;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.domain.order.DeliveryInfo;
import com.ce.sdk.domain.order.ItemType;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderOffer;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.domain.order.OrderSubItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.Tax;
import com.ce.sdk.domain.order.TaxSummary;
import com.ce.sdk.domain.order.UpdateOrderItem;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.giftcard.GiftCardPurchaseListener;
import com.ce.sdk.services.giftcard.GiftCardPurchaseRequest;
import com.ce.sdk.services.giftcard.GiftCardPurchaseService;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.ce.sdk.services.order.DeleteOrderItemListener;
import com.ce.sdk.services.order.DeleteOrderItemService;
import com.ce.sdk.services.order.OrderOfferApplyListener;
import com.ce.sdk.services.order.OrderOfferApplyService;
import com.ce.sdk.services.order.OrderOfferRemoveListener;
import com.ce.sdk.services.order.OrderOfferRemoveService;
import com.ce.sdk.services.order.OrderOffersListener;
import com.ce.sdk.services.order.OrderOffersService;
import com.ce.sdk.services.order.OrderViewListener;
import com.ce.sdk.services.order.UpdateOrderItemsListener;
import com.ce.sdk.services.order.UpdateOrderItemsService;
import com.ce.sdk.services.order.ViewOrderService;
import com.ce.sdk.util.LocalBinder;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Activity class for "Order View" operation.
 */
public class ViewOrderCart extends Activity implements CustomScrollView.OnBottomReachedListener, OrderViewListener, DeleteOrderItemListener,
        OrderOffersListener, OrderOfferApplyListener, OrderOfferRemoveListener, ApplyOffersFragment.ApplyOfferDoneListener {

    private static final String TAG = "ViewOrderCart";
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them to tell
     * the time-change, sign-in, order payment and gift-card payment results apart, so the four
     * values must stay distinct from one another.
     */
    private static final int CHANGE_ORDER_TIME_REQ_CODE = 5468;
    private static final int ORDER_AUTH_REQ_CODE = 8989;
    public static final int ORDER_PAYMENT_REQ_CODE = 5467;
    public static final int ORDER_PAYMENT_GIFT_CARD_REQ_CODE = 5489;

    /**
     * Checkout bar at the bottom; updateLayout is called on it after each change to the order
     * total or tip so it reflects the new values.
     */
    private CustomCheckoutLayout checkoutLayout;
    /**
     * Items of the last loaded order, set by setUiValues; getOrderOffers copies each of them into
     * the offer request, so a load has to have completed before offers are fetched.
     */
    private List<OrderItem> orderItemList;
    TextView lblPickUp;
    TextView lblPickUpTime;
    TextView valSubTotal;
    TextView valLoyaltySavings;
    TextView lblCharges;
    TextView lblSubTotal;
    TextView lblTip;
    TextView lblEdit;
    TextView valOfferSavings;
    /**
     * Last order total received from the server; onResume writes it back into OrderManager after
     * the gift-card flow replaced the total there.
     */
    private OrderTotal orderTotal;
    private RelativeLayout orderDiscountsLayout;
    /**
     * Order id read from OrderManager on each resume and used by the view, delete, apply-offer and
     * remove-offer requests.
     */
    private String orderID;
    /**
     * Base amount handed to the tip dialog: the displayed subtotal, plus the sum of all tax
     * amounts when the brand calculates tip with tax. Example: subtotal 20.00 with taxes 1.20 and
     * 0.40 gives 21.60.
     */
    private double orderSubTotal;
    Button addAnotherItem;
    Button addTipButton;
    Button applyOffers;
    private ProgressBar availableOfferCountProgress;
    private TextView availableOfferCountText;
    private LinearLayout availableOfferCountLayout;
    private ImageView scrollIndicator;
    /**
     * Set on each resume; lets invalidateScrollView show the scroll indicator automatically only
     * the first time after that resume that the content is found to be scrollable.
     */
    private boolean isFirstTime;
    /**
     * Updated by the root layout listener in initUi; while true, showHideScrollIndicator hides the
     * indicator instead of showing it.
     */
    private boolean isKeyBordShowing;
    /**
     * True when the scroll view's content is taller than the view itself; the indicator is
     * animated in only while this holds.
     */
    private boolean isScrollable;



    ListView orderItemListView;
    LinearLayout orderSummary;
    TextView valDeliveryAddress;
    private LinearLayout deliveryAddressLayout;
    private CardView deliveryCardView;
    EditText deliveryInstructionEditText;
    private EditText orderNoteEditText;
    private EditText tableNumberEditText;
    private CardView deliveryInstructionsCard;
    TextView lblOrderSummery;
    LinearLayout offerSavingsLayout;
    TextView lblOfferSavings;

    TextView lblDelivery;
    TextView lblDeliveryInstruction;
    TextView lblChangePickupTime;
    EditText orderTipEditText;
    private TextView orderDiscountsPrice;

    private CustomScrollView mainScrollView;


    private ViewOrderService viewOrderService = null;
    private DeleteOrderItemService deleteOrderItemService = null;
    private OrderOffersService orderOffersService = null;
    private OrderOfferApplyService orderOfferApplyService = null;
    private OrderOfferRemoveService orderOfferRemoveService = null;

    /**
     * Retry flag: the RETRY button of the shared alert replays the view-order load when this is
     * set, and otherwise replays the delete of itemIDTobeDeleted when isDeleteOrderItemError is
     * set.
     */
    private boolean isGetViewOrderError = false;
    /**
     * Order item id of the pending or last delete; read again by the delete service connection
     * after binding and by the retry button.
     */
    private String itemIDTobeDeleted = null;
    private boolean isDeleteOrderItemError = false;
    /**
     * Comes from the launching intent and is forwarded unchanged to the group listing screen when
     * the user adds items or the cart becomes empty.
     */
    private boolean isStoreHasOrderCapability = false;
    /**
     * Store from the launching intent; forwarded to the screens opened from here and written back
     * into OrderManager after a gift-card top-up.
     */
    private Store store = null;
    /**
     * Merchant id of the last loaded order, kept so onResume can restore it into OrderManager
     * after the gift-card flow replaced it.
     */
    private String merchantId;
    /**
     * Read from OrderManager when this instance is created, so later changes there do not alter
     * it; it chooses the tip margins and delivery sections in initUi and is written back after a
     * gift-card top-up.
     */
    private OrdersBaseFragment.OrderType orderType = OrderManager.getOrderManagerInstance().getOrderType();

    private TextView orderDiscountsTitle;
    private TextView headerNotification;
    /**
     * Item edited in the special-instructions dialog, held here so updateOrderItem can send it,
     * including after the update service finishes binding.
     */
    private OrderItem orderItemToBeUpdated;
    private IncentivioAplication incentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
    private UpdateOrderItemsService updateOrderItemsService = null;
    /**
     * Filled by onOrderViewSuccess with items whose catalog or group is not among the currently
     * available menus; the time validation popup deletes them one by one from the last entry
     * backwards.
     */
    private List<String> orderItemsToBeDeleted; //Order item ids.
    /**
     * Number of flagged items still to delete in the validation chain; the next delete targets the
     * entry at this count minus one.
     */
    private int numberOfItemsToBeDeleted = 0;

    /**
     * Mode of the pending offers request, read by the offers callbacks and by the offers service
     * connection when it retries after binding; true means a silent refresh with only the small
     * count spinner and no error dialogs.
     */
    boolean doOrderOffersInBackground = true;
    /**
     * Built once by setUpTimeValidationPopup and reused on later loads that find unavailable
     * items.
     */
    private Dialog timeValidationDialog = null;
    /**
     * True while deletes come from the time validation popup, so onOrderItemDeletionSuccess chains
     * the next delete instead of reloading after each one.
     */
    private boolean isDeleteFromValidation;

    /**
     * Discount id of the discount currently on the order, found by setCurrentlyAppliedOfferId on
     * the order, an item or a nested option; null when none. It gates checkout for brands that
     * require an offer and decides remove-then-apply in onDoneApplyOffer.
     */
    private String appliedOrderId;
    private int appliedOfferAmount;
    /**
     * Offer selection parked across asynchronous steps: removeOrderOffer stores it so
     * onOrderOfferRemoveSuccess can apply it next, and both remove and apply store it so their
     * service connections can replay the call after binding. Apply success, apply error, remove
     * error and request exceptions clear it.
     */
    private OrderOffer selectedOrderOffer;
    private int selectedPoints;
    private double selectedAmount;

    /**
     * Set when the payment screen returns RESULT_FIRST_USER; the next successful order load clears
     * it and opens the gift-card amount dialog.
     */
    private boolean showPurchaseAmountDialog;

    /**
     * Set when the gift-card payment screen is launched; the next onResume clears it and writes
     * this cart's store, type, merchant and total back into OrderManager.
     */
    private boolean isTopUpGiftCard = false;
    /**
     * Set after a successful top-up so the next payment launch carries is_from_gift_card_success
     * as true; openPaymentActivity clears it after use.
     */
    private boolean isFromGiftCardTopUpSuccess = false;

    /**
     * Shared listener for most alerts on this screen. Clicks on CUSTOM_ERROR dialogs are ignored.
     * For the other dialog types, SIGN_IN and SIGN_UP open authentication for a result, and RETRY
     * replays the failed view-order load or else the failed delete.
     */
    private CustomAlertDialog.CustomAlertDialogListener customAlertDialogListener  = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType dialogType) {
            if (dialogType != CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR) {
                switch (buttonEvent) {
                    case DISMISS:
                        Log.v(TAG, "Custom Alert Dialog dismissed.");
                        break;
                    case SIGN_IN:
                        Log.v(TAG, "Custom Alert sign up.");
                        redirectToSignIn();
                        break;
                    case SIGN_UP:
                        Log.v(TAG, "Custom Alert sign in.");
                        redirectToSignUp();
                        break;
                    case RETRY:
                        Log.v(TAG, "Custom Alert Dialog retry clicked.");
                        // The view-order flag is checked first, so when both flags are set only
                        // the load is retried.
                        if (isGetViewOrderError) {
                            getViewOrder();
                        } else if (isDeleteOrderItemError) {
                            deleteOrderItem(itemIDTobeDeleted);
                        }

                        break;
                }
            }
        }
    };

    /**
     * Receives the outcome of updateOrderItem; success closes the dialog and reloads the order so
     * the edited instructions appear in the list.
     */
    private UpdateOrderItemsListener updateOrderItemsListener = new UpdateOrderItemsListener() {
        @Override
        public void onOrderItemsUpdateSuccess() {
            stopProgressDialog();
            getViewOrder();
            Log.d(TAG, "Updated..");
        }

        // Chooses the alert: preparation-time errors get their own listener that leads to picking
        // a new time; a non-empty message whose description is non-empty and not the literal ERROR
        // is shown as custom text; anything else gets the generic error.
        @Override
        public void onOrderUpdateError(IncentivioException incentivioException) {
            stopProgressDialog();
            Log.d(TAG, "Error occurred while retrieving order: " + incentivioException.getErrorMessage());
            if (CommonUtils.isOrderPreparationError(incentivioException)) {
                CommonUtils.displayAlertDialog(getFragmentManager(), orderPrepErrorAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(ViewOrderCart.this));
            } else if (incentivioException.getErrorMessage() != null && ! incentivioException.getErrorMessage().equals("")
                    && incentivioException.getErrorDescription(ViewOrderCart.this) != null && !incentivioException.getErrorDescription(ViewOrderCart.this).equals("")
                    && !incentivioException.getErrorDescription(ViewOrderCart.this).equals("ERROR")) {

                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incentivioException.getErrorDescription(ViewOrderCart.this));

            } else {

                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                        CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

            }
        }
    };
    /**
     * Handles OK on the preparation-time error alert by sending the user to pick a new time. Easy
     * orders with a FIXED or TODAY date and a FIXED time return to EasyCodeActivity with the
     * activities above it cleared, and this screen finishes.
     */
    private CustomAlertDialog.CustomAlertDialogListener orderPrepErrorAlertDialogListener = new CustomAlertDialog.CustomAlertDialogListener() {
        @Override
        public void onCustomAlertDialogClicked(CustomAlertDialog.ButtonEvent buttonEvent,
                                               CustomAlertDialog.CustomAlertDialogType dialogType) {
            switch (dialogType) {
                case CUSTOM_ERROR:
                    switch (buttonEvent) {
                        case OK:
                            Log.d(TAG, "Custom Alert Dialog dismissed.");
                            PresetOrderConfig presetOrderConfig = OrderManager.getOrderManagerInstance().getPresetOrderConfig();
                            if (OrderManager.getOrderManagerInstance().isEasyOrder() && presetOrderConfig != null && (presetOrderConfig.getDateSelectionMode().equals("FIXED")
                                    || presetOrderConfig.getDateSelectionMode().equals("TODAY"))
                                    && presetOrderConfig.getTimeSelectionMode().equals(EasyCodeActivity.TimeSelection.FIXED.toString())) {
                                Intent easyCodeIntent = new Intent(ViewOrderCart.this, EasyCodeActivity.class);
                                easyCodeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(easyCodeIntent);
                                finish();
                            } else {
                                // Other orders open OrdersTabActivity flagged for a preparation
                                // error and a pickup-time change, with the selected store from
                                // OrderManager; this screen stays in the stack.
                                Intent intent = new Intent(ViewOrderCart.this, OrdersTabActivity.class);
                                intent.putExtra("intent_extra_order_prep_error", true);
                                intent.putExtra("intent_extra_change_pickup_time", true);
                                intent.putExtra("location.store", OrderManager.getOrderManagerInstance().getSelectedStore());
                                startActivity(intent);
                            }
                            // This break leaves only the inner switch; control then falls into
                            // default, which also just breaks.
                            break;
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Single blocking dialog; showProgressDialog creates it only when null, so overlapping calls
     * share one dialog until stopProgressDialog dismisses and clears it.
     */
    ProgressDialog progressDialog;



    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brands whose theme name is CARD get the card layout; initUi looks up the same ids in
        // either layout, with null checks only on the card views.
        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().getAppTheme().name()
                .equalsIgnoreCase("CARD")){
            setContentView(R.layout.order_cart_card);
        } else {
            setContentView(R.layout.order_cart);
        }

        setTitle(getString(R.string.your_order));

        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setIcon(R.drawable.transparent_back_button);
            getActionBar().setBackgroundDrawable(getResources().
                    getDrawable(R.drawable.background_gradiant_actionbar));
            // On API levels above 18 the home icon and logo are hidden from the action bar.
            if(android.os.Build.VERSION.SDK_INT>18){
                getActionBar().setDisplayShowHomeEnabled(false);
                getActionBar().setDisplayUseLogoEnabled(false);
            }
            // Looks up the platform's internal up-icon view by name and swaps in the brand's back
            // selector; getIdentifier returns 0 when no such id exists, and the swap is then
            // skipped.
            int backId = Resources.getSystem().getIdentifier("up", "id", "android");
            if (backId > 0) {
                ImageView back = (ImageView) findViewById(backId);
                if (back != null) {
                    back.setImageResource(R.drawable.selector_back_button);
                }
            }
        }
        CommonUtils.centerActionBarTitle(this);

        // Without extras both capability and store keep their defaults, false and null.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            isStoreHasOrderCapability = data.getBoolean("intent_extra_store_has_order_capability", false);
            store = data.getParcelable("location.store");
        }

        initUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button closes the screen like back, through the overridden finish so
        // the back transition plays.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method to show the progress Dialog.
     */
    private void showProgressDialog() {
        // Creating the dialog only when null means chained requests, such as remove then apply
        // then reload, keep one dialog open between them.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);

            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(getString(R.string.progress_dialog_default_message));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Method to dismiss the progress dialog.
     */
    private void stopProgressDialog() {
        // When the activity is finishing nothing is dismissed and the field keeps its dialog.
        if (!this.isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Re-armed on every resume so the scroll indicator can bounce in again after the reload.
        isFirstTime = true;

        //Get order id.
        orderID = OrderManager.getOrderManagerInstance().getOrderID();

        // Reloads the order on every resume, so changes made on other screens such as item detail
        // or group listing appear when the user returns.
        getViewOrder();
        updateOrderPickupTime();
        // Android delivers onActivityResult before onResume, so after the gift-card payment screen
        // this restores the cart's own store, type, merchant and total that
        // showPurchaseAmountDialog replaced in OrderManager.
        if (isTopUpGiftCard) {
            isTopUpGiftCard = false;
            OrderManager.getOrderManagerInstance().setSelectedStore(store);
            OrderManager.getOrderManagerInstance().setOrderType(orderType);
            OrderManager.getOrderManagerInstance().setMerchantId(merchantId);
            OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Each unbind is guarded separately because unbinding a connection that was never bound
        // throws, and a connection is bound only when its first request finds its service missing.
        try {
            unbindService(viewOrderServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(updateOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "[updateOrderItemServiceConnection]Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(deleteOrderItemServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(orderOffersServiceConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        try {
            unbindService(purchaseGiftCardConnection);
        } catch (Exception e) {
            Log.v(TAG, "Exception Occurred:" + e.getMessage());
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Method to initialize the UI.
     */
    private void initUi() {
        // Detects the soft keyboard from the gap between the window's root height and this
        // layout's height; a gap above 200 dp counts as open. Example: root 1920 px and layout
        // 1100 px give 820 px, above 200 dp at density 3, which is 600 px.
        final FrameLayout rootView = (FrameLayout)findViewById(R.id.activity_root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                int diff = (rootView.getRootView().getHeight() - rootView.getHeight());
                if (diff > CommonUtils.dpToPx(200, ViewOrderCart.this)) { // if more than 200 dp, it's probably a keyboard...
                    Log.d(TAG, "keyboard opened " + diff);
                    isKeyBordShowing = true;
                } else {
                    Log.d(TAG, "keyboard closed " + diff);
                    isKeyBordShowing = false;
                }
            }
        });

        valDeliveryAddress = (TextView) findViewById(R.id.val_delivery_address);

        scrollIndicator  = (ImageView) findViewById(R.id.iv_scroll_indicator);
        // Brands with gradient support get the indicator filled with a gradient bitmap below API
        // level P and a flat end-colour filter on P and later; other brands get the flat filter.
        if (incentivioAplication.getBrand().isAppSupportGradient()){
            //Gradient for View order
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
            } else {
                Bitmap bmpGradient;
                bmpGradient = addGradient((((BitmapDrawable)scrollIndicator.getDrawable()).getBitmap()));
                scrollIndicator.setImageDrawable(new BitmapDrawable(getResources(),bmpGradient));
            }
        } else {
            scrollIndicator.setColorFilter(ContextCompat.getColor(this, R.color.scroll_indicator_gradient_end_color));
        }
        CommonUtils.setTextViewStyle(this, valDeliveryAddress, TextViewTypes.LABELS);

        deliveryInstructionEditText = (EditText) findViewById(R.id.order_cart_layout_delivery_instruction);
        CommonUtils.setTextViewStyle(this, deliveryInstructionEditText, TextViewTypes.EDIT_TEXT);

        orderTipEditText = (EditText) findViewById(R.id.order_cart_layout_add_tip_edit_text);
        // The tip field is display only; its value comes from OrderManager and changes through the
        // tip dialog.
        orderTipEditText.setEnabled(false);
        CommonUtils.setTextViewStyle(this, orderTipEditText, TextViewTypes.PRICE);
        CommonUtils.setTextViewStyle(this, orderDiscountsPrice, TextViewTypes.PRICE);

        // Margins depend on the order type captured at construction: pickup gets a 25 dp bottom
        // margin, delivery 10 dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = CommonUtils.dpToPx(10, this);
        layoutParams.rightMargin = CommonUtils.dpToPx(0, this);
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            layoutParams.bottomMargin = CommonUtils.dpToPx(25, this);
        } else {
            layoutParams.bottomMargin = CommonUtils.dpToPx(10, this);
        }
        orderTipEditText.setLayoutParams(layoutParams);

        addTipButton = (Button) findViewById(R.id.add_tip);
        // Formats the tip field as currency whenever its text is set; the change callback does
        // nothing.
        NumberTextWatcher mTextWatcher = new NumberTextWatcher(orderTipEditText, "$,##0.00", new NumberTextWatcher.NumberTextWatcherListener() {
            @Override
            public void onTextChanged(String ntext) {
            }
        });
        orderTipEditText.addTextChangedListener(mTextWatcher);
        NumberFormat formatter = CommonUtils.getLocale("#0.00");
        // The stored tip is scaled by 0.001 for display, so a stored 2500 shows as 2.50.
        orderTipEditText.setText(formatter.format(OrderManager.getOrderManagerInstance().getTipAmount() * 0.001));

        lblOrderSummery = (TextView) findViewById(R.id.lbl_order_summary);
        lblPickUp = (TextView) findViewById(R.id.tv_pick_up);
        lblPickUpTime = (TextView) findViewById(R.id.tv_pick_up_time);
        lblChangePickupTime = (TextView) findViewById(R.id.tv_pick_up_time_change);
        // For easy orders with preset times the change link becomes invisible but keeps its space
        // in the layout.
        if (!isOrderEditable()) {
            lblChangePickupTime.setVisibility(View.INVISIBLE);
        }

        LinearLayout llPickupDetailsContainer = (LinearLayout) findViewById(R.id.ll_pickup_details_container);
        llPickupDetailsContainer.setVisibility(LinearLayout.VISIBLE);

        // updateOrderPickupTime fills both labels first; the lines after then overwrite the time
        // text with the pickup time when one is set, or else with the delivery time when that is
        // set.
        updateOrderPickupTime();
        if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                    getPickupTime(), this));
        } else if (OrderManager.getOrderManagerInstance().getPickupTime() == null
                && OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                    getDeliveryTime(), this));
        }

        // Opens the brand's orders tab for a result so the user can choose a new time, passing the
        // store, menu mode and easy-order settings; onActivityResult refreshes the labels on
        // RESULT_OK. A missing target activity or any other failure only shows a toast.
        lblChangePickupTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    StoresFragmentMode storesListingHeader;
                    // Menu mode is sent as a boolean extra when the brand supports menu ordering;
                    // otherwise location mode is used and the extra is false.
                    if(incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()){
                        storesListingHeader = StoresFragmentMode.MENU;
                    }else{
                        storesListingHeader =  StoresFragmentMode.LOCATION;
                    }

                    //Passing the data.
                    Intent changePickupTimeActivity = new Intent();
                    changePickupTimeActivity.setAction(IncentivioAplication.
                            getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.
                            IntentAction.ACTION_OPEN_ORDERS_TAB));
                    Bundle extras = new Bundle();

                    extras.putParcelable("location.store", store);
                    extras.putBoolean("intent_extra_store_fragment_is_type_menu", (storesListingHeader == StoresFragmentMode.MENU));
                    extras.putBoolean("intent_extra_store_has_order_capability", true);
                    extras.putBoolean("intent_extra_change_pickup_time", true);
                    extras.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
                    extras.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());

                    changePickupTimeActivity.putExtras(extras);

                    startActivityForResult(changePickupTimeActivity, CHANGE_ORDER_TIME_REQ_CODE);
                } catch (ActivityNotFoundException anfe) {
                    Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anfe.getMessage());
                    anfe.printStackTrace();
                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                }

            }
        });

        CommonUtils.setTextViewStyle(this, lblOrderSummery, TextViewTypes.TITLE);
        lblOrderSummery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());

        CommonUtils.setTextViewStyle(this, lblPickUp, TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(this, lblPickUpTime, TextViewTypes.LABELS);
        CommonUtils.setTextViewStyle(this, lblChangePickupTime, TextViewTypes.LABELS);

        lblEdit = (TextView) findViewById(R.id.lbl_edit);
        lblEdit.setVisibility(View.GONE);

        if (lblEdit != null && lblEdit.getVisibility() == View.VISIBLE) {
            lblEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(ViewOrderCart.this, getString(R.string.toast_edit_clicked_message), Toast.LENGTH_SHORT).show();
                }
            });
        }

        lblDelivery = (TextView) findViewById(R.id.lbl_delivery);
        lblDeliveryInstruction = (TextView) findViewById(R.id.lbl_delivery_inc);

        lblSubTotal = (TextView) findViewById(R.id.lbl_sub_total);
        CommonUtils.setTextViewStyle(this, lblSubTotal, TextViewTypes.LABELS);

        valSubTotal = (TextView) findViewById(R.id.val_sub_total);
        CommonUtils.setTextViewStyle(this, valSubTotal, TextViewTypes.PRICE);

        valOfferSavings = (TextView) findViewById(R.id.val_offer_savings);
        lblOfferSavings = (TextView) findViewById(R.id.lbl_offer_savings);
        offerSavingsLayout = (LinearLayout) findViewById(R.id.ll_offer_savings);

        valLoyaltySavings = (TextView) findViewById(R.id.val_loyalty_savings);
        CommonUtils.setTextViewStyle(this, valLoyaltySavings, TextViewTypes.LABELS);

        lblCharges = (TextView) findViewById(R.id.lbl_charges);
        CommonUtils.setTextViewStyle(this, lblCharges, TextViewTypes.TITLE);
        lblCharges.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());


        lblTip = (TextView) findViewById(R.id.order_cart_layout_add_tip_text_view);
        CommonUtils.setTextViewStyle(this, lblTip, TextViewTypes.LABELS);

        orderItemListView = (ListView) findViewById(R.id.order_item_list);
        orderSummary = (LinearLayout) findViewById(R.id.order_summary);
        deliveryAddressLayout = (LinearLayout) findViewById(R.id.delivery_address_layout);
        deliveryCardView = (CardView) findViewById(R.id.delivery_card_view);
        deliveryInstructionsCard = (CardView) findViewById(R.id.delivery_inc_card);

        headerNotification = (TextView) findViewById(R.id.dont_forget_to_tip_notification);

        CommonUtils.setTextViewStyle(getApplicationContext(), headerNotification, TextViewTypes.SHORT_DESCRIPTION);

        View orderNoteCardView = findViewById(R.id.order_note_card);
        TextView lblOrderNote = (TextView) findViewById(R.id.lbl_order_note);
        orderNoteEditText = (EditText) findViewById(R.id.order_cart_layout_order_note);
        CommonUtils.setTextViewStyle(this, orderNoteEditText, TextViewTypes.EDIT_TEXT);

        addAnotherItem = (Button) findViewById(R.id.add_another_item);
        CommonUtils.setTextViewStyle(this, addAnotherItem, TextViewTypes.BUTTON);
        // Returns to group listing with CLEAR_TOP, so an existing instance in the task is brought
        // forward with the activities above it closed instead of a new one being stacked.
        addAnotherItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent groupListingIntent = new Intent(ViewOrderCart.this, GroupListingActivity.class);
                groupListingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                bundle.putParcelable("location.store", store);


                groupListingIntent.putExtras(bundle);
                startActivity(groupListingIntent);
            }
        });

        CommonUtils.setTextViewStyle(this, addTipButton, TextViewTypes.BUTTON);
        addTipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTipDialog(false);
            }
        });

        // With tips hidden, both the tip row and the tip button are removed and the add-item
        // button gets the plain add_another_item text.
        if(!AppConfigs.isTipDisplay()){
            findViewById(R.id.tip_layout).setVisibility(View.GONE);
            addTipButton.setVisibility(View.GONE);
            addAnotherItem.setText(R.string.add_another_item);
        }

        applyOffers = (Button) findViewById(R.id.apply_offers);
        CommonUtils.setTextViewStyle(this, applyOffers, TextViewTypes.BUTTON);
        // A user-driven offers fetch: it shows the blocking dialog and, on success, the offer
        // picker or a no-offers alert.
        applyOffers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOrderOffers(false);

            }
        });

        checkoutLayout = (CustomCheckoutLayout) findViewById(R.id.check_out_layout);
        checkoutLayout.setLayoutMode(CustomCheckoutLayout.LayoutMode.CHECK_OUT);
        // Checks run in order and stop at the first failure: an empty cart shows a toast; a total
        // outside the store's limits shows the store's message; brands requiring an offer need one
        // applied and a remaining total of zero; pickup orders at brands requiring a table number
        // need one entered, which is then saved to OrderManager.
        checkoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v(TAG, "Checkout button clicked.");

                if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {

                    String msg = getMinMaxValidationMessage();
                    if(msg == null){
                        if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && appliedOrderId == null) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.offer_required_for_ordering_alert));
                        } else if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOfferRequiredForOrdering() && OrderManager.getOrderManagerInstance().getTotalAmount() > 0) {
                            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                    CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.zero_balance_required_for_ordering_alert));
                        } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {

                            if (tableNumberEditText == null || tableNumberEditText.getText() == null ||
                                    tableNumberEditText.getText().toString().isEmpty()) {
                                CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.table_number_required_alert));
                            } else {
                                OrderManager.getOrderManagerInstance().setTableNumber(tableNumberEditText.getText().toString());
                                proceedToCheckout();
                            }
                        } else {
                            proceedToCheckout();
                        }
                    }else{
                        // The limit alert has no listener, so its buttons only close it.
                        CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, msg);
                    }
                } else {
                    Toast.makeText(ViewOrderCart.this, getResources().
                            getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
                }
            }
        });
        setTopHeaderNotificationUi();
        mainScrollView = (CustomScrollView) findViewById(R.id.order_cart_layout_scroll_view);
        CommonUtils.setupSurface(mainScrollView, this);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        if(android.os.Build.VERSION.SDK_INT <= 25){
            mainScrollView.requestFocus();
        }
        // Bottom-reached events go to onBottomReached, which hides the indicator at the bottom and
        // shows it elsewhere.
        mainScrollView.setOnBottomReachedListener(this);
        scrollIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting the scroll defers it until pending layout has run, so fullScroll reaches
                // the bottom of the final content.
                mainScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mainScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });

        // Delivery instructions appear only for delivery orders of brands that enable them; pickup
        // orders hide the label, field and card.
        if (orderType == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            lblDeliveryInstruction.setVisibility(View.GONE);
            deliveryInstructionEditText.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }
        }else{

            if (AppConfigs.isDeliveryInstructions()) {
                lblDeliveryInstruction.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewTypes.TITLE);
                lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                deliveryInstructionEditText.setVisibility(View.VISIBLE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }
            } else {
                lblDeliveryInstruction.setVisibility(View.GONE);
                deliveryInstructionEditText.setVisibility(View.GONE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.GONE);
                }
            }

            CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewTypes.TITLE);
            lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
        }

        // When order notes are enabled, each edit is written straight to OrderManager, so the note
        // survives leaving the screen; when disabled the whole card is hidden.
        if(AppConfigs.showOrderNote()){
            orderNoteCardView.setVisibility(View.VISIBLE);
            CommonUtils.setTextViewStyle(getApplicationContext(), lblOrderNote, TextViewTypes.TITLE);
            lblOrderNote.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
            lblOrderNote.setVisibility(View.VISIBLE);
            orderNoteEditText.setVisibility(View.VISIBLE);
            // The field is pre-filled before the watcher is attached, so this setText does not
            // write back into OrderManager.
            if (OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
            }

            orderNoteEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    OrderManager.getOrderManagerInstance().setOrderNote(editable.toString());
                }
            });
        }else{
            orderNoteCardView.setVisibility(View.GONE);
            lblOrderNote.setVisibility(View.GONE);
            orderNoteEditText.setVisibility(View.GONE);
        }

        orderDiscountsLayout = (RelativeLayout) findViewById(R.id.ll_order_discounts);
        orderDiscountsTitle = (TextView) findViewById(R.id.tv_order_discounts_title);
        CommonUtils.setTextViewStyle(this, orderDiscountsTitle, TextViewTypes.LABELS);

        orderDiscountsPrice = (TextView) findViewById(R.id.tv_order_discounts_price);
        CommonUtils.setTextViewStyle(this, orderDiscountsPrice, TextViewTypes.PRICE);

        availableOfferCountLayout = (LinearLayout) findViewById(R.id.available_offers_count);
        availableOfferCountProgress = (ProgressBar) findViewById(R.id.pb_get_offers_count);
        availableOfferCountText = (TextView) findViewById(R.id.available_offers_count_text);

        LinearLayout addedOffersCountLayout = (LinearLayout) findViewById(R.id.added_offers_count);
        // Tapping the added-offers count opens the offer notification dialog.
        addedOffersCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getFragmentManager();
                OfferNotificationFragment offerNotificationFragment = new OfferNotificationFragment();
                offerNotificationFragment.show(fragmentManager, "apply_order_offer_fragment_tag");
            }
        });

        // The table number field exists only for pickup orders at brands that require it;
        // tableNumberEditText stays null otherwise, which the checkout check treats the same as
        // empty.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP && IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTableNumberRequired()) {
            findViewById(R.id.table_number_layout).setVisibility(View.VISIBLE);
            tableNumberEditText = (EditText) findViewById(R.id.order_cart_layout_add_table_number_edit_text);
            CommonUtils.setTextViewStyle(this, tableNumberEditText, TextViewTypes.EDIT_TEXT);
            CommonUtils.setTextViewStyle(this, (TextView) findViewById(R.id.order_cart_layout_add_table_number_text_view), TextViewTypes.TITLE);
        }
    }
    /**
     * Shows the tip reminder header when the brand enables it. With a positive maximum the header
     * shows only for pickup orders whose display total exceeds it; a maximum of zero or less shows
     * it unconditionally. Example: maximum 50 and total 62.00 shows it on pickup and hides it on
     * delivery.
     */
    private void setTopHeaderNotificationUi() {
        if(headerNotification != null) {
            if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().isShowViewOrderHeaderNotification()) {
                if(IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount() > 0) {
                    if(OrderManager.getOrderManagerInstance().getDisplayTotalAmount() > IncentivioAplication.getIncentivioAplicationInstance().getBrand().viewOrderHeaderNotificationMaxOrderAmount()
                            && OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                        headerNotification.setVisibility(View.VISIBLE);
                    } else {
                        headerNotification.setVisibility(View.GONE);
                    }
                } else {
                    headerNotification.setVisibility(View.VISIBLE);
                }
            } else {
                headerNotification.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the store's limit message when the display total breaks the pickup or delivery
     * limits, else null. Limits are stored scaled by 1000: a minimum of 10000 means 10.00, so a
     * total of 9.50 fails. A maximum of zero skips the upper check; a null store or null limits
     * pass. Both cases return the same message.
     */
    private String getMinMaxValidationMessage() {
        Store store = OrderManager.getOrderManagerInstance().getSelectedStore();
        String message;
        if(store != null) {
            double displayTotal = OrderManager.getOrderManagerInstance().getDisplayTotalAmount();
            if(OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                if(store.getPickupOrderValueLimits() != null) {
                    if(displayTotal < ((double) store.getPickupOrderValueLimits().getMinOrderValue() / 1000)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                        return message;
                    }
                    if((store.getPickupOrderValueLimits().getMaxOrderValue() > 0) && (displayTotal > ((double) store.getPickupOrderValueLimits().getMaxOrderValue() / 1000))){
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getPickupOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                        return message;
                    }
                }
            } else {
                if(store.getDeliveryOrderValueLimits() != null) {
                    if(displayTotal < ((double) store.getDeliveryOrderValueLimits().getMinOrderValue() / 1000)) {
                        message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                        return message;
                    }
                    if(store.getDeliveryOrderValueLimits().getMaxOrderValue() > 0) {
                        if(displayTotal > ((double) store.getDeliveryOrderValueLimits().getMaxOrderValue() / 1000)) {
                            message = CommonUtils.getOrderMinMaxDisplayInfoMessage(store.getDeliveryOrderValueLimits().getDisplayMessage(), IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode(), false);
                            return message;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True unless this is an easy order whose preset config and its order type are set, whose date
     * mode is not USER_SELECT, and whose time mode is neither USER_SELECT nor ASAP. Example: date
     * FIXED and time FIXED give false; date FIXED and time ASAP give true.
     */
    private boolean isOrderEditable() {
        return (!OrderManager.getOrderManagerInstance().isEasyOrder() || OrderManager.getOrderManagerInstance().getPresetOrderConfig() == null ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getOrderType() == null ||
                OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals(EasyCodeActivity.TimeSelection.USER_SELECT.getValue())
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode().equals
                (EasyCodeActivity.TimeSelection.USER_SELECT.getValue()) || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getTimeSelectionMode().equals (EasyCodeActivity.TimeSelection.ASAP.getValue()));
    }

    /**
     * Registers a layout listener that compares the scroll view's height with its child's.
     * Example: view 800 px and content 1200 px give -400, so the content is scrollable and the
     * indicator shows once per resume; a result of 0 or more marks it not scrollable and hides the
     * indicator.
     */
    private void invalidateScrollView() {
        mainScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int diff = mainScrollView.getMeasuredHeight() - mainScrollView.getChildAt(0).getHeight();
                if (diff < 0) { //if scroll view is scrollable
                    isScrollable = true;
                    if(isFirstTime) {
                        isFirstTime = false;
                        showHideScrollIndicator(true);
                    }
                } else {
                    isScrollable = false;
                    showHideScrollIndicator(false);
                }
            }
        });
    }


    /**
     * Opens the non-cancelable special instructions dialog for one item; when it is done, the
     * edited item is stored and sent through updateOrderItem.
     */
    private void showInstructionsDialog(OrderItem orderItem) {
        FragmentManager fragmentManager = getFragmentManager();

        SpecialInstrctionsFragment instrctionsFragment = new SpecialInstrctionsFragment();
        instrctionsFragment.setData(orderItem, new SpecialInstrctionsFragment.SpecialInstrctionsDoneListener() {
            @Override
            public void onDoneSpecialInstrctions(OrderItem orderItemToBeUpdated) {
                ViewOrderCart.this.orderItemToBeUpdated = orderItemToBeUpdated;
                updateOrderItem();
            }
        });
        instrctionsFragment.setCancelable(false);
        instrctionsFragment.show(fragmentManager, SpecialInstrctionsFragment.TAG);
    }

    /**
     * Sends one update carrying the item's ids, group, quantity, catalog, nested options and
     * instructions. If the update service is not bound yet it binds it, and the connection calls
     * this method again; with a null item nothing is sent. Offline it shows the no-internet alert.
     */
    private void updateOrderItem() {
        if (CommonUtils.isConnectionAvailable(this)) {

            if (updateOrderItemsService != null) {
                if (orderItemToBeUpdated != null) {
                    try {
                        updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                        String orderId = OrderManager.getOrderManagerInstance().getOrderID();
                        UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                        updateOrderItem.setItemType(ItemType.ITEM);
                        updateOrderItem.setItemId(orderItemToBeUpdated.getItemId());
                        updateOrderItem.setOrderItemId(orderItemToBeUpdated.getOrderItemId());
                        updateOrderItem.setGroupId(orderItemToBeUpdated.getGroup().getGroupId());
                        updateOrderItem.setQuantity(orderItemToBeUpdated.getQuantity());

                        updateOrderItem.setCatalogId(orderItemToBeUpdated.getCatalogId());
                        updateOrderItem.setOptions(convertOptions(orderItemToBeUpdated.getOptions()));
                        updateOrderItem.setItemInstructions(orderItemToBeUpdated.getItemInstructions());
                        UpdateOrderItemsRequest request = new UpdateOrderItemsRequest();
                        List<UpdateOrderItem> orderItemList = new ArrayList<>();
                        orderItemList.add(updateOrderItem);
                        request.setOrderItems(orderItemList);
                        updateOrderItemsService.updateOrderItems(orderId, request);
                        // The dialog opens after the request is handed to the service; the update
                        // listener closes it on either outcome.
                        showProgressDialog();
                    } catch (IncentivioException e) {
                        Log.v(TAG, "[updateOrderItem] Exception Occurred:" + e.getErrorMessage());
                        e.printStackTrace();
                    }
                }
            } else {
                Log.v(TAG, "[updateOrderItem] Binding Service");
                bindService(new Intent(this, UpdateOrderItemsService.class), updateOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }
    }


    /**
     * Recursively maps order sub-items to update items carrying group, item id and quantity; a
     * null or empty list gives an empty list. Example: an option Cheese with its own option Extra
     * yields one update holding one nested update.
     */
    private List<UpdateOrderItem> convertOptions(List<OrderSubItem> options) {
        List<UpdateOrderItem> updateSubItemLists = new ArrayList<>();
        if (options != null && options.size() > 0) {

            for (OrderSubItem orderSubItem : options) {
                UpdateOrderItem updateOrderItem = new UpdateOrderItem();
                updateOrderItem.setGroupId(orderSubItem.getGroup().getGroupId());
                updateOrderItem.setItemId(orderSubItem.getItemId());
                updateOrderItem.setQuantity(orderSubItem.getQuantity());
                updateOrderItem.setOptions(convertOptions(orderSubItem.getOptions()));
                updateSubItemLists.add(updateOrderItem);

            }
        }
        return updateSubItemLists;
    }

    /**
     * Opens the tip dialog based on orderSubTotal. On done, the tip field, checkout bar and header
     * are refreshed from OrderManager. When the flag is true, both done and cancel continue to the
     * payment screen.
     */
    private void showTipDialog(boolean isShowPaymentOnComplete) {
        AddTipFragment addTipFragment = new AddTipFragment();
        addTipFragment.setData(orderSubTotal, new AddTipFragment.TipDoneListener() {
            @Override
            public void onDoneTip() {
                NumberFormat formatter = CommonUtils.getLocale("#0.00");
                orderTipEditText.setText(formatter.format(OrderManager.getOrderManagerInstance().getTipAmount() * 0.001));
                checkoutLayout.updateLayout();
                setTopHeaderNotificationUi();
                if (isShowPaymentOnComplete) {
                    openPaymentActivity();
                }
            }

            @Override
            public void onCancelTip() {
                if (isShowPaymentOnComplete) {
                    openPaymentActivity();
                }
            }
        });
        addTipFragment.setCancelable(false);
        addTipFragment.show(getFragmentManager(), AddTipFragment.TAG);
    }

    /**
     * Opens authentication for a result with redirect type 1, where redirectToSignUp sends type 2;
     * any result other than canceled triggers a user-driven offers fetch.
     */
    public void redirectToSignIn() {

        Intent extrasIntent = new Intent(this, OrderAuthenticationActivity.class);
        extrasIntent.putExtra("extra_order_authentication_status", false);
        extrasIntent.putExtra("extra_order_redirect_type", 1);
        startActivityForResult(extrasIntent, ORDER_AUTH_REQ_CODE);
    }

    public void redirectToSignUp() {

        Intent extrasIntent = new Intent(this, OrderAuthenticationActivity.class);
        extrasIntent.putExtra("extra_order_authentication_status", false);
        extrasIntent.putExtra("extra_order_redirect_type", 2);
        startActivityForResult(extrasIntent, ORDER_AUTH_REQ_CODE);
    }

    /**
     * Saves the delivery instructions and order note to OrderManager only when they are non-empty,
     * so an emptied field leaves the previous value there, then opens payment for a result. The
     * one-time top-up success flag is passed along and cleared.
     */
    private void openPaymentActivity() {

        if (deliveryInstructionEditText.getText().toString().length() > 0) {
            OrderManager.getOrderManagerInstance().setDeliveryInstructions(deliveryInstructionEditText.getText().toString());
        }

        if (orderNoteEditText != null) {
            if (orderNoteEditText.getText().toString().length() > 0) {
                OrderManager.getOrderManagerInstance().setOrderNote(orderNoteEditText.getText().toString());
            }
        }

        Intent intent = new Intent(this, OrderPaymentActivity.class);
        intent.putExtra("extra_order_authentication_status", true);

        if(isFromGiftCardTopUpSuccess) {
            intent.putExtra("is_from_gift_card_success", true);
            isFromGiftCardTopUpSuccess = false;
        } else {
            intent.putExtra("is_from_gift_card_success", false);
        }

        startActivityForResult(intent, ORDER_PAYMENT_REQ_CODE);
    }

    /**
     * Delivery orders with tips enabled and a zero tip get the tip dialog first, which then
     * continues to payment whether the user sets a tip or cancels; other cases go straight to
     * payment.
     */
    private void proceedToCheckout() {
        if(AppConfigs.isTipDisplay() && OrderManager.getOrderManagerInstance().getTipAmount() == 0 && OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
            showTipDialog(true);
        } else {
            openPaymentActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on request code. A successful payment opens confirmation, and RESULT_FIRST_USER
        // from payment schedules the gift-card amount dialog for after the next load. A successful
        // gift-card payment triggers the top-up, a non-canceled sign-in fetches offers, and a
        // successful time change refreshes the time labels.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ORDER_PAYMENT_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.v(TAG, "Payment Success.");

                //Launch order confirmation activity.
                openOrderConfirmationActivity();
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                showPurchaseAmountDialog = true;
            }
        } else if (requestCode == ORDER_PAYMENT_GIFT_CARD_REQ_CODE) {
            // The purchase request arrives as an extra; a result without extras does nothing.
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                purchaseRequest = (GiftCardPurchaseRequest) data.getExtras().get("purchase_card_req_obj");
                topUpGiftCard();
            }
        } else if (requestCode == ORDER_AUTH_REQ_CODE) {
            if (resultCode != RESULT_CANCELED) {
                getOrderOffers(false);
            }

        } else if (requestCode == CHANGE_ORDER_TIME_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                // Easy orders with a FIXED or TODAY date show the requested fulfil time, or as
                // soon as possible when none is set; plain delivery and pickup orders show their
                // chosen time or as soon as possible and set the matching label.
                if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null
                        && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED")
                        || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {
                    if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null) {
                        Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                        if (calendar != null) {
                            lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(calendar, this));
                        } else {
                            lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                        }
                    } else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }
                } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                    // Delivery results also re-evaluate the delivery-instruction section, because
                    // the user may have switched from pickup on the orders tab.
                    lblPickUp.setText(R.string.order_cart_delivery_label_text);

                    if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                                getDeliveryTime(), this));
                    }else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);

                    }

                    if (AppConfigs.isDeliveryInstructions()) {
                        lblDeliveryInstruction.setVisibility(View.VISIBLE);
                        CommonUtils.setTextViewStyle(getApplicationContext(), lblDeliveryInstruction, TextViewTypes.TITLE);
                        lblDeliveryInstruction.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                        deliveryInstructionEditText.setVisibility(View.VISIBLE);
                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        lblDeliveryInstruction.setVisibility(View.GONE);
                        deliveryInstructionEditText.setVisibility(View.GONE);
                        if (deliveryCardView != null) {
                            deliveryCardView.setVisibility(View.GONE);
                        }
                    }
                    CommonUtils.setTextViewStyle(getApplicationContext(), lblDelivery, TextViewTypes.TITLE);
                    lblDelivery.setAllCaps(CommonUtils.isUpperCaseTitlesEnabled());
                }else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
                    lblPickUp.setText(R.string.order_cart_pick_up_label_text);

                    if(OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                        lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                                getPickupTime(), this));
                    }else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }
                }

            }
        }
    }
    /**
     * Gift-card top-up request taken from the payment result; held so topUpGiftCard can send it
     * once the purchase service is bound.
     */
    private GiftCardPurchaseRequest purchaseRequest;
    private GiftCardPurchaseService purchaseService;

    /**
     * Sends the top-up for the default gift card's payment instrument, binding the purchase
     * service first when needed; the connection calls this again once bound. Offline it shows a
     * no-internet alert without a listener.
     */
    private void topUpGiftCard() {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (purchaseService != null) {
                try {
                    showProgressDialog();
                    purchaseRequest.setCardIdentifier(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getPaymentInstrumentId());
                    purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                    purchaseService.purchaseGiftCard(purchaseRequest);
                } catch (IncentivioException incivioException) {
                    Log.e(GiftCardViewActivity.class.getName(), incivioException.getErrorMessage());
                }
            } else {
                bindService(new Intent(this, GiftCardPurchaseService.class), purchaseGiftCardConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), null, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null, false);
        }
    }

    /**
     * Asks for a gift-card amount between the configured minimum and maximum. On done it replaces
     * OrderManager's store, total, type and merchant with gift-card defaults for the payment
     * screen; onResume puts the cart's values back because isTopUpGiftCard is set here.
     */
    private void showPurchaseAmountDialog () {
        GiftCardPurchaseFragment fragment = new GiftCardPurchaseFragment();
        List<String> options = AppConfigs.getGiftCardValues();
        fragment.setData(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMinAmount(),
                IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getMaxAmount(),
                getString(R.string.gift_card_dialog_message), options, new GiftCardPurchaseFragment.GiftAmountDoneListener() {
                @Override
                public void onDoneAmount(String amount) {
                    Store store = new Store();
                    store.setStoreId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultLocation());
                    OrderManager.getOrderManagerInstance().setSelectedStore(store);
                    // Dollar signs are stripped before parsing, so $25.00 becomes 25.00 and then
                    // 25.0.
                    String newString = amount.replaceAll("\\$", "");
                    OrderTotal orderTotal = new OrderTotal();
                    orderTotal.setDisplayTotal(getDoubleAmount(newString));
                    OrderManager.getOrderManagerInstance().setOrderTotal(orderTotal);
                    OrderManager.getOrderManagerInstance().setOrderType(OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP);
                    OrderManager.getOrderManagerInstance().setMerchantId(IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs().getGiftCard().getDefaultMerchant());
                    Intent intent = new Intent(ViewOrderCart.this, OrderPaymentActivity.class);
                    intent.putExtra("extra_order_authentication_status", true);

                    intent.putExtra("is_from_gift_card", true);
                    startActivityForResult(intent, ORDER_PAYMENT_GIFT_CARD_REQ_CODE);
                    isTopUpGiftCard = true;
                }
            });
        fragment.setCancelable(false);
        fragment.show(getFragmentManager(), GiftCardPurchaseFragment.TAG);
    }

    /**
     * Any parse failure yields 0; for example 1,000 is rejected by Double.parseDouble because of
     * its comma, and abc also gives 0.
     */
    private double getDoubleAmount (String amount) {
        double result;
        try {
            result = Double.parseDouble(amount);
        } catch (Exception exception) {
            result = 0;
            exception.printStackTrace();
        }

        return result;
    }

    /**
     * Success clears the default gift card in OrderManager, flags the top-up for the next payment
     * launch and restarts checkout; failure only shows a toast with the error description.
     */
    private GiftCardPurchaseListener giftCardPurchaseListener = new GiftCardPurchaseListener() {
        @Override
        public void onGiftCardPurchaseSuccess(GiftCardResponse response) {
            OrderManager.getOrderManagerInstance().setDefaultGiftCard(null);
            Toast.makeText(ViewOrderCart.this, getResources().getText(R.string.gift_card_topup_success_message), Toast.LENGTH_SHORT).show();
            isFromGiftCardTopUpSuccess = true;
            proceedToCheckout();
        }

        @Override
        public void onGiftCardPurchaseError(IncentivioException incivioException) {
            Toast.makeText(ViewOrderCart.this, incivioException.getErrorDescription(ViewOrderCart.this), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Finishes this screen after launching confirmation, so the paid cart is removed from the back
     * stack.
     */
    private void openOrderConfirmationActivity() {

        Intent intent = new Intent(this, OrderConfirmationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Renders a loaded order and copies its total, items and item counts into OrderManager. It
     * shows delivery details, rebuilds the item list, discount line, subtotal, tip, offer savings
     * and the tax and charge rows, then refreshes the header and the scroll indicator.
     */
    private void setUiValues(Order order) {

        if (order.getDelivery() != null) {
            DeliveryInfo deliveryInfo = order.getDelivery();

            // Instructions stored on the order win and are copied into OrderManager; otherwise
            // instructions kept locally in OrderManager are shown.
            if (deliveryInfo.getDeliveryInstructions() != null && deliveryInfo.getDeliveryInstructions().length() > 0) {
                deliveryInstructionEditText.setText(deliveryInfo.getDeliveryInstructions());
                OrderManager.getOrderManagerInstance().setDeliveryInstructions(deliveryInfo.getDeliveryInstructions());
            } else if(OrderManager.getOrderManagerInstance().getDeliveryInstructions() != null) {
                deliveryInstructionEditText.setText(OrderManager.getOrderManagerInstance().getDeliveryInstructions());

            }
            if(orderNoteEditText != null) {
                if (OrderManager.getOrderManagerInstance().getOrderNote() != null) {
                    orderNoteEditText.setText(OrderManager.getOrderManagerInstance().getOrderNote());
                }
            }
            // Delivery orders prefer the address kept in OrderManager, prefixed by a non-blank
            // apartment or suite and a comma.
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY &&
                    OrderManager.getOrderManagerInstance().getFullAddress() != null) {
                deliveryAddressLayout.setVisibility(View.VISIBLE);
                if (deliveryCardView != null) {
                    deliveryCardView.setVisibility(View.VISIBLE);
                }
                if (deliveryInstructionsCard != null) {
                    deliveryInstructionsCard.setVisibility(View.VISIBLE);
                }
                if (OrderManager.getOrderManagerInstance().getAptSuite() != null && !OrderManager.getOrderManagerInstance().getAptSuite().trim().equalsIgnoreCase("")) {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getAptSuite() + ", " + OrderManager.getOrderManagerInstance().getFullAddress());
                } else {
                    valDeliveryAddress.setText(OrderManager.getOrderManagerInstance().getFullAddress());
                }
            } else {

                // Otherwise the address is built from the order's two street lines, city, state
                // and postal code, joined with commas; a missing address object leaves the text
                // empty.
                Address deliveryAddressObject = deliveryInfo.getDeliveryAddress();
                StringBuilder deliveryAddressBuilder = new StringBuilder();

                if(deliveryAddressObject != null) {
                    deliveryAddressBuilder.append(deliveryAddressObject.getStreet1());
                    deliveryAddressBuilder.append(", ");
                    deliveryAddressBuilder.append(deliveryAddressObject.getStreet2());
                    deliveryAddressBuilder.append(", ");
                    deliveryAddressBuilder.append(deliveryAddressObject.getCity());
                    deliveryAddressBuilder.append(", ");
                    deliveryAddressBuilder.append(deliveryAddressObject.getState());
                    deliveryAddressBuilder.append(", ");
                    deliveryAddressBuilder.append(deliveryAddressObject.getPostalCode());
                }

                valDeliveryAddress.setText(deliveryAddressBuilder);
            }
        }

        // Pickup orders hide the address and both delivery cards whatever the order carried.
        if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP) {
            deliveryAddressLayout.setVisibility(View.GONE);
            if (deliveryCardView != null) {
                deliveryCardView.setVisibility(View.GONE);
            }
            if (deliveryInstructionsCard != null) {
                deliveryInstructionsCard.setVisibility(View.GONE);
            }
        }

        this.orderTotal = order.getOrderTotal();
        OrderManager.getOrderManagerInstance().setOrderTotal(order.getOrderTotal());
        OrderManager.getOrderManagerInstance().setOrderItems(order.getOrderItems());
        OrderManager.getOrderManagerInstance().setItemsCountDetails(order.getItemsCountDetails());

        // OrderManager is updated first so updateLayout draws the new total.
        checkoutLayout.updateLayout();

        orderItemList = order.getOrderItems();

        if (orderItemList != null) {
            // A new adapter is set on each load; the list is then sized to all of its rows because
            // it sits inside the scroll view.
            ViewOrderItemArrayAdapter viewOrderItemArrayAdapter = new ViewOrderItemArrayAdapter(this, orderItemList);
            viewOrderItemArrayAdapter.setViewOrderItemAdapterListener(viewOrderItemAdapterListener);
            orderItemListView.setAdapter(viewOrderItemArrayAdapter);

            setListViewHeightBasedOnItems();
        }

        // Only the first order discount is shown, by its description.
        if (order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null) {
            orderDiscountsTitle.setText(order.getOrderDiscounts().get(0).getDescription());
            orderDiscountsLayout.setVisibility(View.VISIBLE);
        } else {

            orderDiscountsLayout.setVisibility(View.GONE);
        }

        OrderTotal orderTotal = order.getOrderTotal();
        if (orderTotal != null) {


            NumberFormat formatter = CommonUtils.getLocale("#0.00");

            orderSubTotal = orderTotal.getDisplaySubtotal();
            valSubTotal.setText("$" + formatter.format(orderSubTotal));
            // The tip field shows the stored tip, which cart changes reset to 0.
            orderTipEditText.setText(formatter.format(OrderManager.getOrderManagerInstance().getTipAmount() * 0.001));
            double totalDiscountApplied = 0.0;

            // Savings show only when the total discount is positive; otherwise the discount line
            // is hidden and the offer button text goes back to apply_offers.
            if (orderTotal.getDisplayTotalDiscountApplied() > 0) {
                offerSavingsLayout.setVisibility(View.VISIBLE);
                CommonUtils.setTextViewStyle(this, valOfferSavings, TextViewTypes.PRICE);
                CommonUtils.setTextViewStyle(this, lblOfferSavings, TextViewTypes.LABELS);

                valOfferSavings.setText("-$" + formatter.format(orderTotal.getDisplayTotalDiscountApplied()));
                orderDiscountsPrice.setText("($" + formatter.format(orderTotal.getDisplayTotalDiscountApplied()) + ")");
            } else {
                offerSavingsLayout.setVisibility(View.GONE);
                orderDiscountsLayout.setVisibility(View.GONE);
                changeApplyOfferButtonText(getString(R.string.apply_offers));

            }

            // Rows are cleared and rebuilt on each load, so repeated loads do not duplicate taxes
            // or charges.
            orderSummary.removeAllViews();
            boolean hasRowsToBeAdded = false;
            if (orderTotal.getTaxSummary() != null) {
                TaxSummary taxSummaryObject = orderTotal.getTaxSummary();
                for (Tax taxObject : taxSummaryObject.getTaxes()) {
                    CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(this);
                    customTwoColTableRow.addRow(taxObject.getTaxDescription(), formatter.format(taxObject.getDisplayTaxAmountApplied()));
                    orderSummary.addView(customTwoColTableRow);
                    // This running sum holds tax amounts; for tip-with-tax brands it is added to
                    // orderSubTotal, so subtotal 20.00 with taxes 1.20 and 0.40 gives a tip base
                    // of 21.60.
                    totalDiscountApplied += taxObject.getDisplayTaxAmountApplied();

                    hasRowsToBeAdded = true;
                }

                if (IncentivioAplication.getIncentivioAplicationInstance().getBrand().isTipCalculatedWithTax()){ //this is used to identify tip calculated with tax
                    orderSubTotal += totalDiscountApplied;
                }
            }

            if (orderTotal.getChargeSummary() != null) {
                ChargeSummary chargeSummaryObject = orderTotal.getChargeSummary();

                if (chargeSummaryObject.getCharges() != null && chargeSummaryObject.getCharges().size() > 0) {

                    for (Charge chargeObject : chargeSummaryObject.getCharges()) {
                        CustomTwoColTableRow customTwoColTableRow = new CustomTwoColTableRow(this);
                        customTwoColTableRow.addRow(chargeObject.getChargeDescription(), formatter.format(chargeObject.getDisplayChargeApplied()));
                        orderSummary.addView(customTwoColTableRow);

                        hasRowsToBeAdded = true;
                    }
                }
            }


            // The charges heading shows only when at least one tax or charge row was added.
            if (!hasRowsToBeAdded) {
                lblCharges.setVisibility(View.GONE);
            } else {
                lblCharges.setVisibility(View.VISIBLE);
            }
        }

        // Runs after OrderManager holds the new total, so the header threshold check uses it.
        setTopHeaderNotificationUi();
        invalidateScrollView();

    }

    /**
     * Opens item detail with the item to edit; the change appears when onResume reloads the order.
     */
    private void editOrderItem(OrderItem orderItem) {

        Intent intent = new Intent(this, OrderItemDetailActivity.class);

        Bundle bundle = new Bundle();

        bundle.putParcelable("intent_extra_store_edit_order_item", orderItem);

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sets the list view height to fit all of its items.
     */
    public void setListViewHeightBasedOnItems() {

        // Measures each row unconstrained and sets the list height to the rows plus the dividers
        // between them. Example: three rows of 100 px with 2 px dividers give 300 + 4 = 304 px.
        ListAdapter listAdapter = orderItemListView.getAdapter();
        if (listAdapter != null) {

            int numberOfItems = listAdapter.getCount();

            // Get total height of all items.
            int totalItemsHeight = 0;
            for (int itemPos = 0; itemPos < numberOfItems; itemPos++) {
                View item = listAdapter.getView(itemPos, null, orderItemListView);
                item.measure(0,0);
                totalItemsHeight += item.getMeasuredHeight();
            }

            // Get total height of all item dividers.
            int totalDividersHeight = orderItemListView.getDividerHeight() * (numberOfItems - 1);

            // Set list height.
            ViewGroup.LayoutParams params = orderItemListView.getLayoutParams();
            params.height = totalItemsHeight + totalDividersHeight;
            orderItemListView.setLayoutParams(params);
            orderItemListView.requestLayout();
        }
    }

    /**
     * Method to invoke the get "View Order" service API.
     */
    public void getViewOrder() {
        // Loads the current order; the result arrives in onOrderViewSuccess or onOrderViewError.
        // When the view service is not bound yet it binds it, and the connection calls this again.
        // Offline it flags the load for retry and shows the no-internet alert.
        if (CommonUtils.isConnectionAvailable(this)) {
            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(this);
                try {
                    viewOrderService.viewOrder(orderID);
                    showProgressDialog();
                } catch (IncentivioException incivioException) {
                    Log.e(TAG, incivioException.getErrorMessage());
                }
            } else {
                bindService(new Intent(this, ViewOrderService.class), viewOrderServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isGetViewOrderError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }
    }


    @Override
    public void onOrderViewSuccess(Order order) {

        stopProgressDialog();

        if (showPurchaseAmountDialog) {
            showPurchaseAmountDialog = false;
            showPurchaseAmountDialog();
        }

        if (order != null) {
            isGetViewOrderError = false;
            // Resolved before setUiValues, so when the order total shows no discount setUiValues
            // can still reset the button text set here.
            setCurrentlyAppliedOfferId(order);

            setUiValues(order);
            OrderManager.getOrderManagerInstance().setMerchantId(order.getMerchantId());
            merchantId = order.getMerchantId();
            Log.d("Received Order ID:", order.getOrderId());

            //Get offers automatically.
            getOrderOffers(true);

            showHideScrollIndicator(true);

            // The item count reflects what setUiValues just stored; below one the tip is cleared
            // and the user goes back to add items.
            if (OrderManager.getOrderManagerInstance().getTotalItemCount() < 1) {
                OrderManager.getOrderManagerInstance().setTipAmount(0);
                OrderManager.getOrderManagerInstance().setTipPercentage(0);
                isDeleteFromValidation = false;
                Intent intent = new Intent(this, GroupListingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putBoolean("intent_extra_store_has_order_capability", isStoreHasOrderCapability);
                bundle.putParcelable("location.store", store);

                intent.putExtras(bundle);
                startActivity(intent);

            } else if(order.getOrderItems() != null && !order.getOrderItems().isEmpty()) {
                // Collects the ids of each filtered catalog, and of its filtered groups and their
                // subgroups, as the set still orderable.
                List<CatalogResponse> filteredCatalogResponseList = CommonUtils.getFilteredCatalogList(IncentivioAplication.getIncentivioAplicationInstance().getAllCatalogs());
                List<String> availableCatalogIds = new ArrayList<String>();
                List<String> availableGroupIds = new ArrayList<String>();
                for (CatalogResponse catalogResponse : filteredCatalogResponseList) {
                    availableCatalogIds.add(catalogResponse.getCatalogId());
                    List<GroupResponse> groupResponses = CommonUtils.getFilteredGroupList(catalogResponse);
                    for(GroupResponse groupResponse : groupResponses) {
                        if(groupResponse.getSubGroups() != null && !groupResponse.getSubGroups().isEmpty()) {
                            for(GroupResponse subGroupResponse : groupResponse.getSubGroups()) {
                                availableGroupIds.add(subGroupResponse.getGroupId());
                            }
                        }
                        availableGroupIds.add(groupResponse.getGroupId());
                    }
                }
                orderItemsToBeDeleted = new ArrayList<String>();
                for(OrderItem orderItem : order.getOrderItems()) {
                    // An item is flagged when either its catalog id or its group id is missing
                    // from those sets.
                    if(!availableCatalogIds.contains(orderItem.getCatalogId()) || !availableGroupIds.contains(orderItem.getGroup().getGroupId())) {
                        orderItemsToBeDeleted.add(orderItem.getOrderItemId()); //Add order items to this list if the catalog id or group id is not available with us.
                    }
                }

                // Any flagged item opens the popup offering a new time or removal of those items.
                if(!orderItemsToBeDeleted.isEmpty()) {
                    setUpTimeValidationPopup();
                }
            }

        } else {
            // A null order clears the applied offer, shows the generic error and marks the load
            // for retry.
            setCurrentlyAppliedOfferId(null);
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
            isGetViewOrderError = true;
        }
    }

    @Override
    public void onOrderViewError(IncentivioException incivioException) {
        // Flags the load for retry and resets the offer button before showing the generic error.
        isGetViewOrderError = true;
        changeApplyOfferButtonText(getString(R.string.apply_offers));

        stopProgressDialog();
        Log.e(TAG, incivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Finds the applied discount by looking at the order's discounts, then each item's discounts,
     * then recursively through item options, and records its id and amount with the change text on
     * the offer button. Without one both are cleared; a null order also resets the button text.
     */
    private void setCurrentlyAppliedOfferId(Order order) {
        if (order != null) {
            if (order.getOrderDiscounts() != null && !order.getOrderDiscounts().isEmpty() && order.getOrderDiscounts().get(0) != null) {
                appliedOrderId = order.getOrderDiscounts().get(0).getDiscountId();
                appliedOfferAmount = order.getOrderDiscounts().get(0).getAppliedDiscount();
                changeApplyOfferButtonText(getString(R.string.apply_offers_change));
            } else {
                appliedOrderId = null;
                appliedOfferAmount = 0;
                if(order.getOrderItems() != null) {
                    for (OrderItem orderItem : order.getOrderItems()) {
                        if (orderItem.getItemDiscounts() != null && !orderItem.getItemDiscounts().isEmpty() && orderItem.getItemDiscounts().get(0) != null) {
                            appliedOrderId = orderItem.getItemDiscounts().get(0).getDiscountId();
                            appliedOfferAmount = orderItem.getItemDiscounts().get(0).getAppliedDiscount();
                            changeApplyOfferButtonText(getString(R.string.apply_offers_change));
                            return;
                        }
                        else if(orderItem.getOptions() != null && !orderItem.getOptions().isEmpty()) {
                            checkModifierOfferApplied(orderItem.getOptions());
                        }
                    }
                }
            }
        } else {
            appliedOrderId = null;
            appliedOfferAmount = 0;
            changeApplyOfferButtonText(getString(R.string.apply_offers));
        }
    }

    /**
     * Depth-first search through options for a sub-item discount, recording the first one found at
     * each level and stopping that level there.
     */
    private void checkModifierOfferApplied(List<OrderSubItem> options) {
        for(OrderSubItem subItem : options) {
            if(subItem.getItemDiscounts() != null && !subItem.getItemDiscounts().isEmpty() && subItem.getItemDiscounts().get(0) != null) {
                appliedOrderId = subItem.getItemDiscounts().get(0).getDiscountId();
                appliedOfferAmount = subItem.getItemDiscounts().get(0).getAppliedDiscount();
                changeApplyOfferButtonText(getString(R.string.apply_offers_change));
                return;
            }
            else if(subItem.getOptions() != null && !subItem.getOptions().isEmpty()) {
                checkModifierOfferApplied(subItem.getOptions());
            }
        }
    }

    private void changeApplyOfferButtonText(String applyOfferText) {
        applyOffers.setText(applyOfferText);
    }

    /**
     * Method to call delete order item method from the SDK.
     * @param itemId - Item ID to be deleted.
     */
    public void deleteOrderItem(String itemId) {
        // The id is stored before anything else so the service connection and the RETRY button can
        // replay the same delete.
        itemIDTobeDeleted = itemId;
        if (CommonUtils.isConnectionAvailable(this)) {
            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(this);
                try {
                    deleteOrderItemService.deleteOrderItem(orderID, itemId);
                    showProgressDialog();
                } catch (IncentivioException incivioException) {
                    Log.e(TAG, incivioException.getErrorMessage());
                }
            } else {
                bindService(new Intent(this, DeleteOrderItemService.class), deleteOrderItemServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            isDeleteOrderItemError = true;
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);

        }
    }

    @Override
    public void onOrderItemDeletionSuccess(DeleteOrderItemResponse deleteOrderItemResponse) {
        stopProgressDialog();
        if (deleteOrderItemResponse != null) {
            isDeleteOrderItemError = false;
            Log.d(TAG, "Item deleted");

            OrderManager.getOrderManagerInstance().setOrderItems(deleteOrderItemResponse.getOrderItems());
            OrderManager.getOrderManagerInstance().setOrderTotal(deleteOrderItemResponse.getOrderTotal());
            // Tip percentage and amount are reset since the total changed.
            OrderManager.getOrderManagerInstance().setTipPercentage(0);
            OrderManager.getOrderManagerInstance().setTipAmount(0);

            checkoutLayout.updateLayout();

            if(isDeleteFromValidation && numberOfItemsToBeDeleted >= 1) {
                numberOfItemsToBeDeleted --;
                if(numberOfItemsToBeDeleted == 0) {
                    getViewOrder();
                } else {
                    deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted - 1));
                }
            } else {
                getViewOrder();
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);

            isDeleteOrderItemError = true;
        }
    }

    @Override
    public void onOrderIntemDelettionError(IncentivioException incivioException) {
        stopProgressDialog();
        isDeleteOrderItemError = true;
        Log.e(TAG, incivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
    }

    /**
     * Fetches offers for the current items. It needs at least one item, a signed-in session and a
     * connection; when doInBackground is true a failed precondition is silent, otherwise it shows
     * a toast, a sign-in request alert or the no-internet alert. The mode is stored for the
     * callbacks and for the retry after binding.
     */
    public void getOrderOffers(boolean doInBackground) {
        availableOfferCountLayout.setVisibility(View.GONE);
        availableOfferCountText.setText("");
        if (OrderManager.getOrderManagerInstance().getTotalItemCount() > 0) {
            if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                if (CommonUtils.isConnectionAvailable(this)) {
                    doOrderOffersInBackground = doInBackground;
                    if (orderOffersService != null) {
                        orderOffersService.setOrderOffersListener(this);
                        try {
                            OrderOfferRequest orderOfferRequest = new OrderOfferRequest();
                            orderOfferRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                            orderOfferRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                            orderOfferRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());
                            orderOfferRequest.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());

                            // Each item is copied with its identifiers, quantity, catalog, brand,
                            // group, category and options.
                            ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>();
                            for (int i = 0; i < orderItemList.size(); i++) {
                                OrderItem orderItem = new OrderItem();
                                orderItem.setItemId(orderItemList.get(i).getItemId());
                                orderItem.setOrderItemId(orderItemList.get(i).getOrderItemId());
                                orderItem.setQuantity(orderItemList.get(i).getQuantity());

                                orderItem.setSku(orderItemList.get(i).getSku());
                                orderItem.setUpc(orderItemList.get(i).getUpc());
                                orderItem.setCatalogId(orderItemList.get(i).getCatalogId());
                                orderItem.setBrandId(orderItemList.get(i).getBrandId());
                                orderItem.setGroupId(orderItemList.get(i).getGroup().getGroupId());
                                orderItem.setCategoryId(orderItemList.get(i).getCategoryId());

                                orderItem.setOptions(orderItemList.get(i).getOptions());

                                orderItems.add(orderItem);
                            }

                            orderOfferRequest.setOrderItems(orderItems);

                            // The offer button stays disabled until the success or error callback
                            // re-enables it.
                            applyOffers.setEnabled(false);
                            orderOffersService.getOrderOffers(orderOfferRequest);
                            // User-driven fetches show the blocking dialog; background fetches
                            // show only the small spinner beside the count.
                            if (!doInBackground) {
                                showProgressDialog();
                                availableOfferCountProgress.setVisibility(View.GONE);
                            } else {
                                availableOfferCountProgress.setVisibility(View.VISIBLE);
                            }
                        } catch (IncentivioException incivioException) {
                            Log.e(TAG, incivioException.getErrorMessage());
                        }
                    } else {
                        bindService(new Intent(this, OrderOffersService.class), orderOffersServiceConnection, BIND_AUTO_CREATE);
                    }
                } else {
                    if (!doInBackground) {
                        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                                CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
                    }
                }
            } else {
                if (!doInBackground) {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.REQUEST_AUTHENTICATION, null, false);
                }
            }
        } else {
            Log.v(TAG, "No Orders to proceed.");
            if (!doInBackground) {
                Toast.makeText(this, getResources().
                        getText(R.string.order_authentication_no_orders), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse) {
        stopProgressDialog();
        availableOfferCountProgress.setVisibility(View.GONE);
        applyOffers.setEnabled(true);
        if (orderOffersResponse != null) {
            OrderOffersResponse removedUnusableOffers = removeUnusableOffers(orderOffersResponse);
            if (!doOrderOffersInBackground) {
                if (removedUnusableOffers.getApplicableOffers() != null && removedUnusableOffers.getApplicableOffers().size() > 0) {
                    FragmentManager fragmentManager = getFragmentManager();
                    ApplyOffersFragment applyOffersFragment = new ApplyOffersFragment();
                    applyOffersFragment.setOffersResponse(removedUnusableOffers);
                    applyOffersFragment.setSelectedOffer(appliedOrderId, appliedOfferAmount);
                    applyOffersFragment.setApplyOfferDoneListener(this);
                    applyOffersFragment.show(fragmentManager, "apply_order_offer_fragment_tag");
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, "No applicable offers available.");
                }
            }
            if(appliedOrderId != null) {
                availableOfferCountLayout.setVisibility(View.GONE);
            } else {
                availableOfferCountLayout.setVisibility(View.VISIBLE);
                availableOfferCountText.setText(String.valueOf(removedUnusableOffers.getApplicableOffers() != null ? removedUnusableOffers.getApplicableOffers().size() : 0));
            }
            if (removedUnusableOffers.getApplicableOffers() != null && !removedUnusableOffers.getApplicableOffers().isEmpty()) {
                findViewById(R.id.offer_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.offer_layout).setVisibility(View.GONE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null);
        }
    }

    @Override
    public void onGetOrderOffersError(IncentivioException incivioException) {
        applyOffers.setEnabled(true);
        availableOfferCountProgress.setVisibility(View.GONE);
        stopProgressDialog();
        if (!doOrderOffersInBackground) {
            Log.e(TAG, incivioException.getErrorMessage());
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, incivioException.getErrorMessage());
        } else {
            availableOfferCountLayout.setVisibility(View.GONE);
            availableOfferCountText.setText("");
        }
    }

    @Override
    public void onDoneApplyOffer(OrderOffer selectedOrderOffer, int selectedPoints, double selectedAmount) {
        // Offer types OFFER, POINTS and AMOUNT are applied through applyOrderOffer. When an offer
        // is already applied, it is removed first, and onOrderOfferRemoveSuccess then applies the
        // new selection.
        if (appliedOrderId != null &&
                (selectedOrderOffer.getOfferType() == OrderOffersAdapter.OFFER || selectedOrderOffer.getOfferType() == OrderOffersAdapter.POINTS || selectedOrderOffer.getOfferType() == OrderOffersAdapter.AMOUNT) ) {
            // The same offer chosen again, when it is not variable-points, is refused as already
            // applied unless its amount is variable, in which case it is removed and applied again
            // with the new amount. A different offer, or a variable-points offer, is removed and
            // then applied.
            if (!selectedOrderOffer.isVariablePoints() && selectedOrderOffer.getOfferId().equalsIgnoreCase(appliedOrderId)) {
                if (selectedOrderOffer.isVariableAmount()) {
                    removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
                } else {
                    CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                            CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_already_applied));
                }
            } else {
                removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        } else if (appliedOrderId != null && selectedOrderOffer.getOfferType() == OrderOffersAdapter.NOT_NOW) {
            // NOT_NOW with an offer applied removes it with no replacement, so the remove success
            // reloads the order.
            removeOrderOffer(null, 0, 0);
        } else if (selectedOrderOffer.getOfferType() == OrderOffersAdapter.OFFER || selectedOrderOffer.getOfferType() == OrderOffersAdapter.POINTS || selectedOrderOffer.getOfferType() == OrderOffersAdapter.AMOUNT) {
            applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
        }
    }

    /**
     * Drops variable-points offers whose discount amount exceeds the pre-discount subtotal,
     * editing the response's list in place and returning the same object. The index steps back
     * after each removal: for A (variable, 50) then B with subtotal 30, A is removed at 0 and B is
     * then checked at 0.
     */
    private OrderOffersResponse removeUnusableOffers(OrderOffersResponse orderOffersResponse) {
        if (orderOffersResponse.getApplicableOffers() != null && orderOffersResponse.getApplicableOffers().size() > 0) {
            for (int i=0; i<orderOffersResponse.getApplicableOffers().size(); i++) {
                OrderOffer offer = orderOffersResponse.getApplicableOffers().get(i);
                if (offer.isVariablePoints() &&
                        OrderManager.getOrderManagerInstance().getPreDiscountSubtotal() < offer.getDiscountAmount()) {
                    orderOffersResponse.getApplicableOffers().remove(i);
                    i--;
                }
            }
        }
        return orderOffersResponse;
    }

    /**
     * Removes the applied offer, appliedOrderId, from the order. The selection to apply afterwards
     * is parked in fields before the request because onOrderOfferRemoveSuccess reads it; a request
     * exception clears it.
     */
    private void removeOrderOffer(OrderOffer selectedOrderOffer, int selectedPoints, double selectedAmount) {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(this);
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    OrderOfferRemoveRequest orderOfferRemoveRequest = new OrderOfferRemoveRequest();
                    orderOfferRemoveRequest.setOfferId(appliedOrderId);
                    showProgressDialog();
                    orderOfferRemoveService.removeOrderOffers(orderOfferRemoveRequest, orderID);
                } catch (IncentivioException incivioException) {
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, incivioException.getErrorMessage());
                }
            } else {
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                bindService(new Intent(this, OrderOfferRemoveService.class), orderOffersRemoveServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse) {
        if (selectedOrderOffer != null) {
            applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
        } else {
            getViewOrder();
        }
    }

    @Override
    public void onOrderOfferRemoveError(IncentivioException incivioException) {
        // Clears the parked selection so a later service reconnection cannot apply it.
        stopProgressDialog();
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        Log.e(TAG, incivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, getString(R.string.error_message_order_offer_remove));
    }

    /**
     * Applies an offer by its distributed and offer ids; variable-points offers send the points,
     * variable-amount offers the amount, and other offers neither. The current location and local
     * time go with the request.
     */
    private void applyOrderOffer(OrderOffer selectedOrderOffer, int selectedPoints, double selectedAmount) {
        if (CommonUtils.isConnectionAvailable(this)) {
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(this);
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                try {
                    OrderOfferApplyRequest orderOfferApplyRequest = new OrderOfferApplyRequest();
                    orderOfferApplyRequest.setDistributedOfferId(selectedOrderOffer.getDistributedOfferId());
                    orderOfferApplyRequest.setOfferId(selectedOrderOffer.getOfferId());
                    if (selectedOrderOffer.isVariablePoints()) {
                        orderOfferApplyRequest.setPointsToSpend(selectedPoints);
                    } else if (selectedOrderOffer.isVariableAmount()) {
                        orderOfferApplyRequest.setAmountToRedeem(selectedAmount);
                    }
                    orderOfferApplyRequest.setLatitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLatitude()));
                    orderOfferApplyRequest.setLongitude(String.valueOf(LocationUtil.getInstance().getCurrentLocation().getLongitude()));
                    orderOfferApplyRequest.setLocalDateTime(CommonUtils.getCurrentDateTime());
                    showProgressDialog();
                    orderOfferApplyService.applyOrderOffers(orderOfferApplyRequest, orderID);
                } catch (IncentivioException incivioException) {
                    this.selectedOrderOffer = null;
                    this.selectedPoints = 0;
                    this.selectedAmount = 0;
                    Log.e(TAG, incivioException.getErrorMessage());
                }
            } else {
                this.selectedOrderOffer = selectedOrderOffer;
                this.selectedPoints = selectedPoints;
                this.selectedAmount = selectedAmount;
                bindService(new Intent(this, OrderOfferApplyService.class), orderOffersApplyServiceConnection, BIND_AUTO_CREATE);
            }
        } else {
            CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null);
        }
    }

    @Override
    public void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse) {
        // The parked selection is cleared here; the reload below redraws the cart and closes the
        // dialog left open since the request.
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        // Tip percentage and amount are reset because the discount changes the order total that
        // a percentage tip would be based on.
        OrderManager.getOrderManagerInstance().setTipPercentage(0);
        OrderManager.getOrderManagerInstance().setTipAmount(0);
        getViewOrder();
    }

    @Override
    public void onGetOrderOfferApplyError(IncentivioException incivioException) {
        // Clears the parked selection and shows the server's error description as custom text.
        selectedOrderOffer = null;
        selectedPoints = 0;
        selectedAmount = 0;
        stopProgressDialog();
        Log.e(TAG, incivioException.getErrorMessage());
        CommonUtils.displayAlertDialog(getFragmentManager(), customAlertDialogListener,
                CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR, incivioException.getErrorDescription(this));
    }

    /**
     * Once bound, caches the service and repeats the offers fetch in the mode stored by the call
     * that triggered the bind.
     */
    private final ServiceConnection orderOffersServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            orderOffersService = (OrderOffersService) ((LocalBinder) service)
                    .getService();
            if (orderOffersService != null) {
                orderOffersService.setOrderOffersListener(ViewOrderCart.this);
                getOrderOffers(doOrderOffersInBackground);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOffersService = null;
        }
    };

    /**
     * Once bound, replays applyOrderOffer with the selection parked before binding.
     */
    private final ServiceConnection orderOffersApplyServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            orderOfferApplyService = (OrderOfferApplyService) ((LocalBinder) service)
                    .getService();
            if (orderOfferApplyService != null) {
                orderOfferApplyService.setOrderOfferApplyListener(ViewOrderCart.this);
                applyOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOffersService = null;
        }
    };

    /**
     * Once bound, replays removeOrderOffer with the selection parked before binding.
     */
    private final ServiceConnection orderOffersRemoveServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            orderOfferRemoveService = (OrderOfferRemoveService) ((LocalBinder) service)
                    .getService();
            if (orderOfferRemoveService != null) {
                orderOfferRemoveService.setOrderOfferRemoveListener(ViewOrderCart.this);
                removeOrderOffer(selectedOrderOffer, selectedPoints, selectedAmount);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            orderOffersService = null;
        }
    };

    /**
     * Service connection object for deleting the order item.
     */
    private final ServiceConnection deleteOrderItemServiceConnection = new ServiceConnection() {
        // Once bound, replays the delete for itemIDTobeDeleted.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            deleteOrderItemService = (DeleteOrderItemService) ((LocalBinder) service)
                    .getService();
            if (deleteOrderItemService != null) {
                deleteOrderItemService.setDeleteOrderItemListener(ViewOrderCart.this);
                deleteOrderItem(itemIDTobeDeleted);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            deleteOrderItemService = null;
        }
    };

    /**
     * Service connection object for view order api
     */
    private final ServiceConnection viewOrderServiceConnection = new ServiceConnection() {
        // Once bound, replays getViewOrder so the first load on a fresh screen completes.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            viewOrderService = (ViewOrderService) ((LocalBinder) service)
                    .getService();
            if (viewOrderService != null) {
                viewOrderService.setOrderViewListener(ViewOrderCart.this);
                Log.d(ViewOrderCart.class.getSimpleName(), "Request to get view order");
                getViewOrder();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            viewOrderService = null;
        }
    };

    /**
     * Once bound, replays updateOrderItem with orderItemToBeUpdated.
     */
    private ServiceConnection updateOrderItemServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            updateOrderItemsService = (UpdateOrderItemsService) ((LocalBinder) service)
                    .getService();
            if (updateOrderItemsService != null) {
                updateOrderItemsService.setUpdateOrderItemsListener(updateOrderItemsListener);
                Log.v(TAG, "[updateOrderItemServiceConnection]Service Ready.");
                updateOrderItem();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            updateOrderItemsService = null;
        }
    };

    /**
     * Once bound, replays topUpGiftCard with the stored purchase request.
     */
    private final ServiceConnection purchaseGiftCardConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            purchaseService = (GiftCardPurchaseService) ((LocalBinder) service)
                    .getService();
            if (purchaseService != null) {
                purchaseService.setGiftCardPurchaseListener(giftCardPurchaseListener);
                topUpGiftCard();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            purchaseService = null;
        }
    };


    /**
     * Routes list row actions: delete sends the item's order item id, edit opens item detail, and
     * instructions opens the special instructions dialog.
     */
    private ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener viewOrderItemAdapterListener =  new ViewOrderItemArrayAdapter.ViewOrderItemAdapterListener() {
        @Override
        public void onDeleteButtonClicked(final OrderItem orderItem) {
            Log.v(TAG, "Deleting Item:" + orderItem);
            deleteOrderItem(orderItem.getOrderItemId());
        }

        @Override
        public void onEditButtonClicked(final OrderItem orderItem) {
            Log.v(TAG, "Editing Item:" + orderItem);
            editOrderItem(orderItem);
        }

        @Override
        public void onInstructionsClicked(OrderItem orderItem) {
            Log.v(TAG, "Show instructions:" + orderItem);
            showInstructionsDialog(orderItem);
        }
    };


    @Override
    public void onBottomReached(boolean isBottom) {
        // At the bottom the indicator is hidden; anywhere else a show is requested, subject to the
        // checks in showHideScrollIndicator.
        showHideScrollIndicator(!isBottom);
    }

    /**
     * Animates the indicator in from 80 dp above with a bounce, after 100 ms, over 1000 ms, when
     * it is invisible, the content scrolls and no keyboard is up; other requests hide a visible
     * indicator. setFillAfter keeps it at the end position.
     */
    private void showHideScrollIndicator(boolean show) {
        if (show && !isKeyBordShowing) {
            if (scrollIndicator.getVisibility() == View.INVISIBLE && isScrollable) {
                scrollIndicator.clearAnimation();
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -CommonUtils.dpToPx(80, this), 0);
                translateAnimation.setStartOffset(100);
                translateAnimation.setDuration(1000);
                translateAnimation.setFillAfter(true);
                translateAnimation.setInterpolator(new BounceInterpolator());
                scrollIndicator.startAnimation(translateAnimation);
                scrollIndicator.setVisibility(View.VISIBLE);
            }
        }else {
            if (scrollIndicator.getVisibility() == View.VISIBLE) {
                scrollIndicator.clearAnimation();
                scrollIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivity(Intent intent) {
        // Launches from this screen get the screen-up transition, including those started inside
        // listeners.
        super.startActivity(intent);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        CommonUtils.makeScreenUpTransitionAnimation(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBackPressed() {
        // Back goes through finish so it plays the back transition.
        finish();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void finish() {
        super.finish();
        CommonUtils.makeScreenBackTransitionAnimation(this);
    }

    /**
     * Sets the pickup or delivery label and time text from OrderManager. Easy orders with a FIXED
     * or TODAY date show the parsed requested fulfil time, or as soon as possible when it is null
     * or empty; other delivery or pickup orders show their chosen time or as soon as possible.
     */
    public void updateOrderPickupTime() {
        if (OrderManager.getOrderManagerInstance().isEasyOrder() && OrderManager.getOrderManagerInstance().getPresetOrderConfig() != null
                && (OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("FIXED")
                || OrderManager.getOrderManagerInstance().getPresetOrderConfig().getDateSelectionMode().equals("TODAY"))) {

            if (OrderManager.getOrderManagerInstance().getRequestedFulFillTime() != null && !OrderManager.getOrderManagerInstance().getRequestedFulFillTime().isEmpty()) {
                    Calendar calendar = getDate(OrderManager.getOrderManagerInstance().getRequestedFulFillTime());
                    if(calendar != null){
                        lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(calendar, this));
                    } else {
                        lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
                    }

            }else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
            }
            if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {
                lblPickUp.setText(R.string.order_cart_delivery_label_text);
            } else {
                lblPickUp.setText(R.string.order_cart_pick_up_label_text);
            }
        } else if (OrderManager.getOrderManagerInstance().getOrderType() == OrdersBaseFragment.OrderType.ORDER_TYPE_DELIVERY) {

            if (OrderManager.getOrderManagerInstance().getDeliveryTime() != null) {
                lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                        getDeliveryTime(), this));
            } else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);

            }
            lblPickUp.setText(R.string.order_cart_delivery_label_text);
        } else {
            if (OrderManager.getOrderManagerInstance().getPickupTime() != null) {
                lblPickUpTime.setText(TimePickerFragment.getItemDisplayTitle(OrderManager.getOrderManagerInstance().
                        getPickupTime(), this));
            } else {
                lblPickUpTime.setText(R.string.time_picker_item_as_soon_as_possible_text);
            }
            lblPickUp.setText(R.string.order_cart_pick_up_label_text);
        }
    }
    public Calendar getDate(String dateSelected) {
        // Parses year-month-day, a literal T, then hours, minutes and seconds in the default
        // locale. On a parse error the stack trace is printed and the calendar keeps the current
        // time from Calendar.getInstance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(dateSelected));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Copies the bitmap and paints a diagonal gradient, from the end colour at the top left to the
     * start colour at the bottom right, over it with SRC_IN, which keeps the gradient only where
     * the original pixels have alpha, so the icon's shape is filled with the gradient.
     */
    public Bitmap addGradient(Bitmap originalBitmap) {
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        Bitmap updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(updatedBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, null);
        Paint paint = new Paint();
        LinearGradient shader = new LinearGradient(0, 0, width, height, getResources().getColor(R.color.scroll_indicator_gradient_end_color),
                getResources().getColor(R.color.scroll_indicator_gradient_start_color), Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return updatedBitmap;
    }

    /**
     * Builds the non-cancelable popup once with two vertical buttons and shows it when it is not
     * already showing. The add button opens the orders tab for a new time; the time button deletes
     * every flagged item in sequence, starting at the last.
     */
    private void setUpTimeValidationPopup() {
        if(timeValidationDialog == null) {
            timeValidationDialog = new Dialog(this);
            if (timeValidationDialog.getWindow() != null) {
                timeValidationDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                timeValidationDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            timeValidationDialog.setContentView(R.layout.custom_dialog_layout);
            timeValidationDialog.setCancelable(false);
            timeValidationDialog.findViewById(R.id.custom_dialog_button_ok).setVisibility(View.GONE);
            timeValidationDialog.findViewById(R.id.custom_dialog_button_cancel).setVisibility(View.GONE);
            TextView title = (TextView) timeValidationDialog.findViewById(R.id.custom_dialog_title);
            TextView text = (TextView) timeValidationDialog.findViewById(R.id.custom_dialog_text);
            title.setText(R.string.time_validation_popup_title);
            text.setText(R.string.time_validation_popup_msg);
            timeValidationDialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout).setVisibility(View.GONE);
            timeValidationDialog.findViewById(R.id.custom_dialog_vertical_buttons_layout).setVisibility(View.VISIBLE);
            Button btnAdd = (Button) timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
            btnAdd.setText(R.string.time_validation_popup_btn_add);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeValidationDialog.dismiss();
                    //open add product activity
                    try {

                        StoresFragmentMode storesListingHeader;
                        if (incentivioAplication.getBrand().isApplicationHasMenuOrderCapability()) {
                            storesListingHeader = StoresFragmentMode.MENU;
                        } else {
                            storesListingHeader = StoresFragmentMode.LOCATION;
                        }

                        //Passing the data.
                        Intent changePickupTimeActivity = new Intent();
                        changePickupTimeActivity.setAction(IncentivioAplication.
                                getIncentivioAplicationInstance().getBrand().getIntentAction(IBrandProperties.
                                IntentAction.ACTION_OPEN_ORDERS_TAB));
                        Bundle extras = new Bundle();

                        extras.putParcelable("location.store", store);
                        extras.putBoolean("intent_extra_store_fragment_is_type_menu", (storesListingHeader == StoresFragmentMode.MENU));
                        extras.putBoolean("intent_extra_store_has_order_capability", true);
                        extras.putBoolean("intent_extra_change_pickup_time", true);
                        extras.putBoolean("is_easy_order", OrderManager.getOrderManagerInstance().isEasyOrder());
                        extras.putParcelable("easy_order_key", OrderManager.getOrderManagerInstance().getPresetOrderConfig());

                        changePickupTimeActivity.putExtras(extras);

                        ViewOrderCart.this.startActivityForResult(changePickupTimeActivity, CHANGE_ORDER_TIME_REQ_CODE);
                    } catch (ActivityNotFoundException anfe) {
                        Log.v(TAG, "[ActivityNotFoundException:OrdersTabActivity]" + anfe.getMessage());
                        anfe.printStackTrace();
                        Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        // If the orders tab cannot be opened, the cart closes instead of staying
                        // open with unavailable items.
                        ViewOrderCart.this.onBackPressed();
                    } catch (Exception e) {
                        Log.v(TAG, "[Exception:OrdersTabActivity]" + e.getMessage());
                        e.printStackTrace();
                        Toast.makeText(ViewOrderCart.this, getResources().getString(R.string.unable_to_load_the_activity_error_text), Toast.LENGTH_SHORT).show();
                        ViewOrderCart.this.onBackPressed();
                    }
                }
            });
            Button btnTime = (Button) timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
            btnTime.setText(R.string.time_validation_popup_btn_time);
            btnTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeValidationDialog.dismiss();
                    // Set before the first delete so its success callback continues the chain
                    // instead of reloading.
                    isDeleteFromValidation = true;
                    if(orderItemsToBeDeleted != null && !orderItemsToBeDeleted.isEmpty()) {
                        numberOfItemsToBeDeleted = orderItemsToBeDeleted.size();
                        deleteOrderItem(orderItemsToBeDeleted.get(numberOfItemsToBeDeleted - 1));
                    }
                }
            });
            timeValidationDialog.findViewById(R.id.custom_dialog_vertical_layout_button_three).setVisibility(View.GONE);
        }
        if(!timeValidationDialog.isShowing()) {
            timeValidationDialog.show();
        }
    }
}
