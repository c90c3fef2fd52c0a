/*
 * Builds one reusable dialog fragment whose title, message and buttons are chosen at creation time
 * from a CustomAlertDialogType read from the fragment's arguments, and reports taps back as
 * ButtonEvent values. Callers set the arguments, the optional flags and the listener, then call
 * show, which queues the fragment without a state check; the framework then calls onCreateDialog,
 * which inflates one shared layout and fills it per type in a single switch. Every button shares
 * one click listener that first dismisses the dialog and then maps the tapped view ID, together
 * with the stored type, to an event for CustomAlertDialogListener. An isShowing flag is kept by
 * show, dismiss and onCancel so callers can ask whether an instance is up. The payment and
 * gift-card cases also read order and app-config state through the OrderManager and
 * IncentivioAplication singletons.
 */
package com.ce.android.base.app.util;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.sdk.domain.appconfig.AppConfigResponse;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The same view IDs are reused across types with different labels, so a button's meaning depends
 * on both its ID and customAlertDialogType; moving a choice to another slot for one type means
 * changing both onCreateDialog and the listener at the bottom.
 */
public class CustomAlertDialog extends DialogFragment {

    /**
     * Fragment tag constant; show takes its tag as a parameter and does not read this value
     * itself.
     */
    public static final String CUSTOM_ALERT_DIALOG_TAG = "custom_alert_dialog_tag";

    /**
     * Arguments key for the dialog type; onCreateDialog reads it with Bundle.get and casts, so the
     * value must be stored as a CustomAlertDialogType (for example with putSerializable), and a
     * missing value falls back to GENERIC_ERROR.
     */
    public static final String CUSTOM_ALERT_DIALOG_ARGS_TYPE = "custom_alert_dialog_type";
    /**
     * Arguments key for optional text: CUSTOM_ERROR parses it as HTML, REQUEST_AUTHENTICATION and
     * both payment types show it as plain text or fall back, and EASY_ORDER shows it with no
     * fallback.
     */
    public static final String CUSTOM_ALERT_MESSAGE_ARGS_TEXT = "custom_alert_dialog_message_text";
    /**
     * Set true by show and false by dismiss and onCancel; it follows those calls, not the window
     * itself, so it is already true while the queued add transaction has not yet run.
     */
    private boolean isShowing = false;
    /**
     * These three flags are read only while onCreateDialog builds the payment types, so they must
     * be set before the dialog is created; they live in fields, not in the arguments Bundle, so a
     * fragment the framework recreates starts with all of them false. This one only swaps the
     * label of vertical slot one in CHOOSE_PAYMENT_METHOD; the button and its GOOGLE_PAY event
     * stay either way.
     */
    private boolean isGooglePayEnabled = false;
    /**
     * When true, both payment types add the pay-in-store row in vertical slot four, which reports
     * PAY_IN_STORE.
     */
    private boolean isPaymentOptional = false;
    /**
     * When true, both payment types skip every gift-card row, so neither MY_CARD nor OTHER_CARD
     * can be reported.
     */
    private boolean isFromGiftCard = false;

    public void setIsGooglePayEnabled(boolean isGooglePayEnabled) {
        this.isGooglePayEnabled = isGooglePayEnabled;
    }

    public void setIsPaymentOptional(boolean isPaymentOptional) {
        this.isPaymentOptional = isPaymentOptional;
    }

    public void setIsFromGiftCard(boolean isFromGiftCard) {
        this.isFromGiftCard = isFromGiftCard;
    }

    /**
     * Reports the flag kept by show, dismiss and onCancel rather than asking the window.
     */
    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void dismiss() {
        // The click listener calls this before dispatching, so isShowing is already false when the
        // receiver runs.
        isShowing = false;
        super.dismiss();
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling by the back key or an outside touch ends the dialog without going through
        // this class's dismiss, so the flag is cleared here too; no ButtonEvent is sent for a
        // cancel.
        isShowing = false;
        super.onCancel(dialog);
    }
    /**
     * Adds the fragment with commitAllowingStateLoss, so a call after the activity has saved its
     * state does not throw IllegalStateException, but the add can be lost if that state is later
     * restored. The commit is only queued, so onCreateDialog runs later on the main thread and the
     * flag is set before the dialog exists.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fTransaction = fragmentManager.beginTransaction();
        fTransaction.add(this, tag);
        fTransaction.commitAllowingStateLoss();
        isShowing = true;
    }

    /**
     * Selects the branch in onCreateDialog and, together with the tapped view ID, the event the
     * listener reports; every constant has its own case in the switch.
     */
    public enum CustomAlertDialogType {
        NO_INTERNET, GENERIC_ERROR, CUSTOM_ERROR, REQUEST_AUTHENTICATION, CHOOSE_PAYMENT_METHOD,
        CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY, PROFILE_IMAGE_UPLOAD, NO_ITEM_ERROR, DELETE_CREDIT_CARD,
        CANCEL_ORDER, USE_OFFER, EASY_ORDER, GIFT_CARD_PAY
    }

    /**
     * Events handed to CustomAlertDialogListener; each tap reports at most one, and OK, CANCEL,
     * DISMISS and RETRY are shared by several dialog types, so receivers must also look at the
     * type passed alongside.
     */
    public enum ButtonEvent {
        OK, CANCEL, DISMISS, RETRY, SIGN_IN, SIGN_UP, GOOGLE_PAY, PAYMENT_METHOD, PAY_IN_STORE, MY_CARD, OTHER_CARD, CAMERA, GALLERY, SHOW_LOCATIONS, TOP_UP_GIFT_CARD, OTHER_PAYMENT_OPTIONS
    }

    /**
     * Optional receiver; when null, every tap still dismisses the dialog but no event is
     * delivered. Like the flags, it is held only in a field and is not carried across fragment
     * recreation.
     */
    private CustomAlertDialogListener customAlertDialogListener = null;

    /**
     * Starts as GENERIC_ERROR and is overwritten in onCreateDialog only when arguments exist; the
     * listener reads it at click time to pick the event.
     */
    private CustomAlertDialogType customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;

    public void setCustomAlertDialogListener(CustomAlertDialogListener customAlertDialogListener) {
        this.customAlertDialogListener = customAlertDialogListener;
    }

    /**
     * Called once per tapped button, after the dialog has been dismissed, with the event and the
     * type the dialog was built with.
     */
    public interface CustomAlertDialogListener {
        void onCustomAlertDialogClicked(ButtonEvent buttonEvent, CustomAlertDialogType customAlertDialogType);
    }

    /**
     * Builds a plain Dialog from custom_dialog_layout, fills in generic defaults, then lets the
     * per-type switch relabel, hide or reveal views. Views a case does not touch keep these
     * defaults, and a null arguments Bundle skips the switch entirely, giving the default title,
     * default message and an OK and Cancel pair that the listener maps to DISMISS and RETRY.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());

        // requestFeature must run before setContentView or the platform throws; with the title bar
        // removed and a transparent window background, only the inflated layout draws the dialog's
        // look.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.show();

        // The horizontal OK and Cancel pair is the default footer; types that switch to the
        // vertical layout hide it, so these labels only show for the two-button types.
        final Button okButton = (Button) dialog.findViewById(R.id.custom_dialog_button_ok);
        okButton.setText(R.string.custom_dialog_alert_ok_button_text);
        okButton.setOnClickListener(listener);

        final Button cancelButton = (Button) dialog.findViewById(R.id.custom_dialog_button_cancel);
        cancelButton.setText(R.string.custom_dialog_alert_cancel_button_text);
        cancelButton.setOnClickListener(listener);

        // Only CUSTOM_ERROR touches this view, hiding it along with the cancel button.
        final View colorPickerHelperView = dialog.findViewById(R.id.ViewColorPickerHelper);
        final TextView titleTextView = (TextView)dialog.findViewById(R.id.custom_dialog_title);
        titleTextView.setText(R.string.custom_dialog_alert_default_title_text);

        final TextView messageTextView = (TextView)dialog.findViewById(R.id.custom_dialog_text);
        messageTextView.setText(R.string.custom_dialog_alert_default_message_text);

        // Types with more than two choices hide the horizontal layout and make the vertical one
        // visible, then look up and label its numbered slots one by one; the two-button types
        // leave both layouts as the XML declares them.
        final LinearLayout horizontalButtonsLayout = (LinearLayout)dialog.findViewById(R.id.custom_dialog_horizontal_buttons_layout);
        final LinearLayout verticalButtonsLayout = (LinearLayout)dialog.findViewById(R.id.custom_dialog_vertical_buttons_layout);

        final Bundle bundleArgs = getArguments();
        if (null != bundleArgs) {
            // Bundle.get returns the stored object untyped; the cast fails if something other than
            // a CustomAlertDialogType was put under this key.
            customAlertDialogType = (CustomAlertDialogType)bundleArgs.get(CUSTOM_ALERT_DIALOG_ARGS_TYPE);

            // A switch on a null enum throws NullPointerException, so a missing type is replaced
            // with GENERIC_ERROR before the switch; the field keeps that value for the listener
            // too.
            if (null == customAlertDialogType) {
                customAlertDialogType = CustomAlertDialogType.GENERIC_ERROR;
            }
            switch (customAlertDialogType) {
                // The OK slot is labelled dismiss and the cancel slot retry; the listener has no
                // NO_INTERNET branch, so they report DISMISS and RETRY.
                case NO_INTERNET: {
                    titleTextView.setVisibility(View.GONE);
                    messageTextView.setText(R.string.custom_dialog_alert_no_internet_message_text);
                    okButton.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    cancelButton.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                }
                case GENERIC_ERROR: {
                    titleTextView.setVisibility(View.GONE);

                    // The error string is used as a format pattern with the support URL as its
                    // single argument; if the pattern held no conversion, String.format would
                    // ignore the extra argument and show the text unchanged.
                    String errorMessage = getResources().getString(R.string.custom_dialog_alert_default_error_message_text);
                    String uriToPattern = getResources().getString(R.string.brand_app_support_url);
                    messageTextView.setText(String.format(errorMessage, uriToPattern));

                    // Same labels as NO_INTERNET, and the listener likewise reports DISMISS and
                    // RETRY for this type.
                    okButton.setText(R.string.custom_dialog_alert_dismiss_button_text);
                    cancelButton.setText(R.string.custom_dialog_alert_retry_button_text);
                    break;
                }
                case CUSTOM_ERROR: {
                    titleTextView.setVisibility(View.GONE);
                    // The supplied text is rendered as HTML. Html.fromHtml with
                    // FROM_HTML_MODE_LEGACY exists only from API 24 (N), so older devices use the
                    // one-argument form; a null message keeps the default message text.
                    String message = bundleArgs.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (null != message) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            messageTextView.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            messageTextView.setText(Html.fromHtml(message));
                        }
                    }
                    // Single-button error: cancel and the helper view are hidden and outside
                    // touches no longer cancel, so the user closes it with OK, which reports OK,
                    // or with the back key, which cancels without an event.
                    okButton.setText(R.string.custom_dialog_alert_ok_button_text);
                    cancelButton.setVisibility(View.GONE);
                    colorPickerHelperView.setVisibility(View.GONE);
                    dialog.setCanceledOnTouchOutside(false);
                    break;
                }
                case REQUEST_AUTHENTICATION: {
                    titleTextView.setText(R.string.custom_dialog_alert_request_authentication_title_text);
                    // Caller text replaces the default authentication message only when present.
                    String message = bundleArgs.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (null != message) {
                        messageTextView.setText(message);
                    } else {
                        messageTextView.setText(R.string.custom_dialog_alert_request_authentication_message_text);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);

                    // Vertical slot one is sign-up, two is sign-in and three is cancel; the
                    // listener maps those same slots to SIGN_UP, SIGN_IN and CANCEL, so swapping a
                    // label here needs the same swap there.
                    final Button signInButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    signInButton.setText(R.string.custom_dialog_alert_sign_in_button_text);

                    final Button signUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    signUpButton.setText(R.string.custom_dialog_alert_sign_up_button_text);

                    signUpButton.setOnClickListener(listener);
                    signInButton.setOnClickListener(listener);

                    final Button cancelOptionButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelOptionButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelOptionButton.setOnClickListener(listener);
                    break;
                }
                case CHOOSE_PAYMENT_METHOD: {
                    titleTextView.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);

                    // With no supplied text the message line is hidden rather than showing the
                    // default message.
                    String message = bundleArgs.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (null != message) {
                        messageTextView.setText(message);
                    } else {
                        messageTextView.setVisibility(View.GONE);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);

                    // Slot one is shown either way; isGooglePayEnabled only chooses between its
                    // pay and set-up labels, and a tap reports GOOGLE_PAY in both cases.
                    final Button googlePayButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    if(isGooglePayEnabled) {
                        googlePayButton.setText(R.string.custom_dialog_alert_google_pay_button_text);
                    } else {
                        googlePayButton.setText(R.string.custom_dialog_alert_google_pay_setup_button_text);
                    }
                    googlePayButton.setOnClickListener(listener);

                    // Slot two reports PAYMENT_METHOD for both payment types.
                    final Button brainTreeButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    brainTreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);

                    brainTreeButton.setOnClickListener(listener);
                    // The pay-in-store row, slot four with divider four, appears only when payment
                    // is optional and reports PAY_IN_STORE.
                    if(isPaymentOptional) {
                        final View payInStoreDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        final Button payInStoreButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                        payInStoreButton.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButton.setOnClickListener(listener);
                        payInStoreButton.setVisibility(View.VISIBLE);
                        payInStoreDivider.setVisibility(View.VISIBLE);
                    }
                    // Gift-card rows need all of: isFromGiftCard false, a gift-card config that is
                    // non-null and active, and a non-null authentication session. Whether
                    // OrderManager has a default gift card with an identifier then decides between
                    // both rows (MY_CARD in slot five and OTHER_CARD in slot six) and the
                    // OTHER_CARD row alone. For example, an active config and a session but no
                    // default card show slot six only.
                    if (!isFromGiftCard) {
                        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null && OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                            if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {

                                    final View myCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                    final Button myCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                                    // The config title is a list indexed by the localization index
                                    // CommonUtils returns for the supported languages; when the
                                    // list itself is null the built-in label is used.
                                    if (appConfigs.getGiftCard().getGiftCardTitle() != null) {
                                        String msg = appConfigs.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfigs.getLanguagesSupported()));
                                        myCardButton.setText(msg);
                                    } else {
                                        myCardButton.setText(R.string.custom_dialog_alert_my_card_button_text);
                                    }
                                    myCardButton.setOnClickListener(listener);
                                    myCardButton.setVisibility(View.VISIBLE);
                                    myCardDivider.setVisibility(View.VISIBLE);

                                    final View otherCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                    final Button otherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                    otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                    otherCardButton.setOnClickListener(listener);
                                    otherCardButton.setVisibility(View.VISIBLE);

                                    otherCardDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                    final View otherCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                    final Button otherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                    otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                    otherCardButton.setOnClickListener(listener);
                                    otherCardButton.setVisibility(View.VISIBLE);
                                    otherCardDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Slot three is the cancel row in every vertical type and reports CANCEL.
                    final Button cancelOptionButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelOptionButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelOptionButton.setOnClickListener(listener);
                    break;
                }
                // Same structure as CHOOSE_PAYMENT_METHOD but with slot one hidden, so GOOGLE_PAY
                // cannot be reported; slot two still reports PAYMENT_METHOD.
                case CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY: {
                    titleTextView.setText(R.string.custom_dialog_alert_choose_payment_method_title_text);

                    String message = bundleArgs.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT);
                    if (null != message) {
                        messageTextView.setText(message);
                    } else {
                        messageTextView.setVisibility(View.GONE);
                    }
                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);

                    final Button googlePayButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    googlePayButton.setVisibility(View.GONE);

                    final Button brainTreeButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    brainTreeButton.setText(R.string.custom_dialog_alert_brain_tree_button_text);

                    brainTreeButton.setOnClickListener(listener);

                    if(isPaymentOptional) {
                        final View payInStoreDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_four);
                        final Button payInStoreButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_four);
                        payInStoreButton.setText(R.string.custom_dialog_alert_pay_in_store_button_text);
                        payInStoreButton.setOnClickListener(listener);
                        payInStoreButton.setVisibility(View.VISIBLE);
                        // Unlike CHOOSE_PAYMENT_METHOD, divider four is set GONE here while the
                        // pay-in-store button itself is shown.
                        payInStoreDivider.setVisibility(View.GONE);
                    }
                    // Same gift-card rules as the branch above: both rows need an active gift-card
                    // config and a non-null session, and the default card decides whether slot
                    // five appears next to slot six.
                    if (!isFromGiftCard) {
                        AppConfigResponse appConfigs = IncentivioAplication.getIncentivioAplicationInstance().getAppConfigs();
                        if (OrderManager.getOrderManagerInstance().getDefaultGiftCard() != null && OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier() != null) {
                            if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {

                                    final View myCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_five);
                                    final Button myCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_five);
                                    if (appConfigs.getGiftCard().getGiftCardTitle() != null) {
                                        String msg = appConfigs.getGiftCard().getGiftCardTitle().get(CommonUtils.getIndexForLocalization(appConfigs.getLanguagesSupported()));
                                        myCardButton.setText(msg);
                                    } else {
                                        myCardButton.setText(R.string.custom_dialog_alert_my_card_button_text);
                                    }
                                    myCardButton.setOnClickListener(listener);
                                    myCardButton.setVisibility(View.VISIBLE);
                                    myCardDivider.setVisibility(View.VISIBLE);

                                    final View otherCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                    final Button otherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                    otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                    otherCardButton.setOnClickListener(listener);
                                    otherCardButton.setVisibility(View.VISIBLE);

                                    otherCardDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            if (appConfigs != null && appConfigs.getGiftCard() != null && appConfigs.getGiftCard().isIsActive()) {
                                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                                    final View otherCardDivider = dialog.findViewById(R.id.custom_dialog_vertical_layout_divider_six);
                                    final Button otherCardButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_six);
                                    otherCardButton.setText(R.string.custom_dialog_alert_other_card_button_text);
                                    otherCardButton.setOnClickListener(listener);
                                    otherCardButton.setVisibility(View.VISIBLE);
                                    otherCardDivider.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }

                    final Button cancelOptionButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelOptionButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelOptionButton.setOnClickListener(listener);
                    break;
                }
                // Title only, no message; slot two reports CAMERA, slot one GALLERY and slot three
                // CANCEL.
                case PROFILE_IMAGE_UPLOAD: {
                    titleTextView.setText(R.string.profile_image_upload_dialog_title);

                    horizontalButtonsLayout.setVisibility(View.GONE);
                    verticalButtonsLayout.setVisibility(View.VISIBLE);

                    messageTextView.setVisibility(View.GONE);

                    final Button cameraButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                    cameraButton.setText(R.string.use_camera_text);
                    cameraButton.setOnClickListener(listener);

                    final Button galleryButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                    galleryButton.setText(R.string.choose_from_gallery_text);
                    galleryButton.setOnClickListener(listener);

                    final Button cancelOptionButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                    cancelOptionButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                    cancelOptionButton.setOnClickListener(listener);
                    break;
                }
                // Here the OK slot carries the no text and the cancel slot the yes text; the
                // listener reports SHOW_LOCATIONS for the cancel slot and, having no OK case for
                // this type, DISMISS for the OK slot.
                case NO_ITEM_ERROR: {
                    titleTextView.setVisibility(View.GONE);
                    messageTextView.setText(getResources().getString(R.string.item_not_available_message));
                    okButton.setText((getResources().getString(R.string.custom_alert_dialog_no_button)));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    break;
                }
                // The OK slot carries yes and reports OK; the cancel slot carries no and reports
                // CANCEL.
                case DELETE_CREDIT_CARD: {
                    titleTextView.setVisibility(View.GONE);
                    messageTextView.setText(getResources().getString(R.string.credit_card_delete_message));
                    okButton.setText(getResources().getString(R.string.custom_alert_dialog_yes_button));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    break;
                }
                // Shows the default card's formatted number, the order total and the card balance
                // in the card section, then picks a layout by comparing the two amounts. It reads
                // the default gift card from OrderManager before the try block, so one must be set
                // before this type is shown.
                case GIFT_CARD_PAY: {
                    messageTextView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.custom_dialog_card_layout).setVisibility(View.VISIBLE);
                    String cardNumber = OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardIdentifier();
                    TextView cardNumberTextView = (TextView) dialog.findViewById(R.id.custom_dialog_card_no);
                    cardNumberTextView.setText(CommonUtils.getFormattedCardNo(cardNumber, " "));
                    try {
                        // The pattern always prints two decimals and at least one integer digit,
                        // so 7 becomes 7.00 and 0.5 becomes 0.50; a dollar sign is prefixed to
                        // both amounts.
                        NumberFormat format = new DecimalFormat("#0.00");
                        double totalAmount = (OrderManager.getOrderManagerInstance().getDisplayTotalAmount());
                        ((TextView) dialog.findViewById(R.id.custom_dialog_total)).setText("$" + format.format(totalAmount));
                        // The balance arrives as a string; parseDouble throws on null or
                        // non-numeric text, which sends the dialog to the catch branch below.
                        double balanceAmount = Double.parseDouble(OrderManager.getOrderManagerInstance().getDefaultGiftCard().getCardAccountBalance());
                        ((TextView) dialog.findViewById(R.id.custom_dialog_card_balance)).setText("$" + format.format(balanceAmount));
                        // The comparison is strict, so a total equal to the balance still counts
                        // as payable. For example, a total of 12.50 against a balance of 10
                        // switches to the vertical layout with other options in slot one
                        // (OTHER_PAYMENT_OPTIONS), top up in slot two (TOP_UP_GIFT_CARD) and
                        // cancel in slot three, while 10 against 10 keeps the confirm pair.
                        if (totalAmount > balanceAmount) {
                            // Insufficient Funds Available
                            titleTextView.setText(getResources().getString(R.string.alert_dialog_add_gift_card_insufficient_funds_title));

                            horizontalButtonsLayout.setVisibility(View.GONE);
                            verticalButtonsLayout.setVisibility(View.VISIBLE);

                            final Button otherOptionsButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_one);
                            otherOptionsButton.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_other);

                            otherOptionsButton.setOnClickListener(listener);

                            final Button topUpButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_two);
                            topUpButton.setText(R.string.alert_dialog_add_gift_card_insufficient_funds_btn_topup);
                            topUpButton.setOnClickListener(listener);

                            final Button cancelOptionButton = (Button) dialog.findViewById(R.id.custom_dialog_vertical_layout_button_three);
                            cancelOptionButton.setText(R.string.custom_dialog_alert_cancel_button_text);
                            cancelOptionButton.setOnClickListener(listener);
                        } else {
                            // Enough balance: the horizontal confirm pair stays, where OK reports
                            // OK and the cancel slot reports CANCEL.
                            titleTextView.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_title));
                            okButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_yes));
                            cancelButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_no));
                        }
                    } catch (Exception e) {
                        // Any exception from the block above lands here: the title becomes the
                        // literal ERROR, the OK slot is hidden, and only the cancel slot remains,
                        // reporting CANCEL.
                        titleTextView.setText("ERROR");
                        okButton.setVisibility(View.GONE);
                        cancelButton.setText(getResources().getString(R.string.gift_card_pay_confirmation_alert_no));
                    }
                    break;
                }
                // The OK slot carries yes and reports OK; the cancel slot carries no and reports
                // CANCEL.
                case CANCEL_ORDER: {
                    titleTextView.setVisibility(View.GONE);
                    messageTextView.setText(getResources().getString(R.string.order_cancel_message));
                    okButton.setText((getResources().getString(R.string.custom_alert_dialog_yes_button)));
                    cancelButton.setText(getResources().getString(R.string.custom_alert_dialog_no_button));
                    break;
                }
                // Same mapping as CANCEL_ORDER: OK reports OK and the cancel slot reports CANCEL.
                case USE_OFFER: {
                    titleTextView.setVisibility(View.GONE);
                    messageTextView.setText(getResources().getString(R.string.use_offer_message));
                    okButton.setText((getResources().getString(R.string.user_offer_dialog_yes_button)));
                    cancelButton.setText(getResources().getString(R.string.user_offer_dialog_no_button));
                    break;
                }
                case EASY_ORDER: {
                    titleTextView.setVisibility(View.GONE);
                    // The text is taken as-is with no fallback, and a null leaves the view empty.
                    // In the listener this type matches none of the named branches, so OK reports
                    // DISMISS and the cancel slot reports RETRY.
                    messageTextView.setText(bundleArgs.getString(CUSTOM_ALERT_MESSAGE_ARGS_TEXT));
                    okButton.setText(R.string.button_text_yes);
                    cancelButton.setText(R.string.button_text_no);
                    break;
                }

                // Reached only by a constant with no case; the dialog then keeps every default set
                // above.
                default: {
                    break;
                }
            }
        }
        // Every per-type view is already set; nothing is read back from savedInstanceState.
        return dialog;
    }

    /**
     * Built in a field initializer, so it already exists when the framework calls onCreateDialog,
     * which attaches it to every button; one instance serves all slots and tells them apart by
     * view ID.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismisses before dispatching, so isShowing is already false when the receiver runs,
            // and any dialog the receiver opens follows this one's dismissal.
            dismiss();
            // OK slot: DELETE_CREDIT_CARD, CANCEL_ORDER, USE_OFFER, GIFT_CARD_PAY and CUSTOM_ERROR
            // report OK; every other type, such as NO_INTERNET, GENERIC_ERROR, NO_ITEM_ERROR or
            // EASY_ORDER, reaches the last branch and reports DISMISS.
            if (v.getId() == R.id.custom_dialog_button_ok) {
                if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CUSTOM_ERROR) {
                    if (customAlertDialogType == CustomAlertDialogType.EASY_ORDER) {
                        if (customAlertDialogListener != null) {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                        }
                    } else {
                        if (customAlertDialogListener != null) {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OK, customAlertDialogType);
                        }
                    }
                } else {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.DISMISS, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_button_cancel) {
                // Cancel slot: NO_ITEM_ERROR reports SHOW_LOCATIONS, the confirming types report
                // CANCEL, and types not named here report RETRY.
                if (customAlertDialogType == CustomAlertDialogType.NO_ITEM_ERROR) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SHOW_LOCATIONS, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.DELETE_CREDIT_CARD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CANCEL_ORDER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.USE_OFFER) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CUSTOM_ERROR) {
                    if (customAlertDialogType != CustomAlertDialogType.EASY_ORDER) {
                        if (customAlertDialogListener != null) {
                            customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                        }
                    }
                } else {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.RETRY, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_one) {
                // Vertical slot one means a different choice per type: SIGN_UP, GOOGLE_PAY,
                // GALLERY or OTHER_PAYMENT_OPTIONS; any other type sends nothing for it.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_UP, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GOOGLE_PAY, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.GALLERY, customAlertDialogType);
                    }
                }else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_PAYMENT_OPTIONS, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_two) {
                // Slot two reports SIGN_IN, PAYMENT_METHOD for both payment types, CAMERA, or
                // TOP_UP_GIFT_CARD.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.SIGN_IN, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAYMENT_METHOD, customAlertDialogType);
                    }
                } else if (customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CAMERA, customAlertDialogType);
                    }
                }else if (customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.TOP_UP_GIFT_CARD, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_four) {
                // Slots four, five and six are only shown by the payment types and report
                // PAY_IN_STORE, MY_CARD and OTHER_CARD; under any other type a tap still dismisses
                // but sends nothing.
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.PAY_IN_STORE, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_five) {
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.MY_CARD, customAlertDialogType);
                    }
                }
            } else if (v.getId() == R.id.custom_dialog_vertical_layout_button_six) {
                if (customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.OTHER_CARD, customAlertDialogType);
                    }
                }
            } else  if (v.getId() == R.id.custom_dialog_vertical_layout_button_three) {
                // Slot three is the cancel row in all five vertical types, so each of them reports
                // CANCEL.
                if (customAlertDialogType == CustomAlertDialogType.REQUEST_AUTHENTICATION ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD ||
                        customAlertDialogType == CustomAlertDialogType.CHOOSE_PAYMENT_METHOD_WITHOUT_ANDROID_PAY ||
                        customAlertDialogType == CustomAlertDialogType.PROFILE_IMAGE_UPLOAD ||
                        customAlertDialogType == CustomAlertDialogType.GIFT_CARD_PAY) {
                    if (customAlertDialogListener != null) {
                        customAlertDialogListener.onCustomAlertDialogClicked(ButtonEvent.CANCEL, customAlertDialogType);
                    }
                }
            }
        }
    };
}
