/*
 * Declares the configuration contract that an implementing class fills in for one app build:
 * string keys and URLs, feature flags, font style names, layout choices, and lists such as beacon
 * regions, video chapters and drawer menu items. Callers read these values through the getters
 * instead of fixing them in code. Several getters return the nested enums declared at the end, so
 * those settings are limited to the listed constants. The interface holds no state and imposes no
 * call order; each value is whatever the implementation returns.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.GooglePay;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public interface IBrandProperties {

    String getBrandUrl();

    boolean hasCustomMapMarker();

    @Deprecated
    boolean isItemQuantityNumberPickerShow();

    @Deprecated
    boolean isOrderNoteAvailable();

    @Deprecated
    boolean isSpecialInstructionsEnabled();

    @Deprecated
    boolean isDeliveryInstructionsAvailable();

    boolean isBarCodeEditable();

    /**
     * Returns a ZXing BarcodeFormat constant, so the format for the loyalty id can only be one
     * that ZXing defines.
     */
    BarcodeFormat getLoyaltyIdDisplayFormat();

    String getGcmSenderID();

    /**
     * Returns one of the LoyaltyMode constants declared below. The punch image and punch constant
     * getters return plain ints, so the implementation alone gives those numbers their meaning.
     */
    LoyaltyMode getLoyaltyMode();

    MemberCardMode getMemberCardMode();

    boolean isShowLoyaltyID();

    String getBaseURL();

    boolean productHasCatalogGroups();

    ArrayList<Beacon> getBeaconRegions();

    boolean isBeaconEnabled();

    String getBlogURL();

    ViewType getCatalogViewType();

    ViewType getGroupViewType();

    ViewType getItemViewType();

    OrderMethod getOrderMethod();

    List<VideoChapter> getVideoChapters();

    /**
     * Takes the level as an int and returns an int; the interface puts no range on level, so the
     * implementation decides which values it accepts.
     */
    int getLoyaltyPunchImage(int level);

    int getLoyaltyPunchConstant();

    boolean isRedeemButtonEnabled();

    String getClientID();

    String getClientSecret();

    ScreenTransitionAnimType getTransitionAnimType();

    boolean isEnglishOnlyApp();

    /**
     * Returns an array, so more than one language code can be supplied. isEnglishOnlyApp and
     * isMultiLanguagesSupport are separate flags, and the interface does not tie them to this
     * array's length.
     */
    String[] getLanguageCode();

    /**
     * Returns a full android.location.Location object rather than bare coordinates.
     */
    Location getDefaultLocation();
    
    /**
     * The sign-up related required flags are independent booleans; the interface makes none of
     * them depend on another.
     */
    boolean isEmailSubscribeRequired();

    boolean isPostalCodeRequired();

    boolean isLastNameRequired();

    boolean isDOBRequired();

    boolean isGenderRequired();

    boolean isEmailRequired();

    boolean isPhoneNumberRequired();

    boolean isMovieDetailsRequired();

    boolean isReferralProgramEnabled();

    /**
     * Returns a count as an int with no lower bound set here, so how zero or a negative value is
     * handled is left to the implementation and its callers.
     */
    int getLocationStoreCountPerPage();

    boolean isHideBeersCatalogInOrderingFlow();

    boolean isLoginRequiredForOrdering();

    boolean isOrderingOnlyForEmployees();

    boolean isOfferRequiredForOrdering();

    boolean isShowLongDescriptionOnBrowseMenu();

    boolean isSignUpAccessCodeRequired();

    String getTwitterConsumerKey();

    String getTwitterConsumerSecret();

    /**
     * Returns one of the PaymentMethod constants; NO_PAYMENT lets a configuration without a
     * payment provider still be expressed as a constant.
     */
    PaymentMethod getPaymentMethod();

    boolean shouldHideCallButton();

    boolean isFirstNameRequired();

    /**
     * The font style getters return plain strings, one per text role, and the interface does not
     * fix what form the string takes.
     */
    String getTabButtonTextFontStyle();

    String getTitleTextFontStyle();

    String getButtonTextFontStyle();

    String getEditTextFontStyle();

    String getLinksTextFontStyle();

    String getLabelsFontStyle();

    String getLabelsItalicFontStyle();

    String getLabelsFontStyleOfBottomTabMenu();

    String getYouTubeAPIKey();

    boolean isLoyaltyPointsHeaderTitlesAllCaps();

    int getNumberOfColumns();

    boolean isItemDetailDefaultImageShow();

    String getPDFMenuUrl();

    String getPDFFilePath();

    GiftCardButtonType getGiftCardButtonType();

    boolean isGiftCardUpperCaseEnabled();

    boolean isGiftCardButtonUpperCaseEnabled();

    boolean isGiftCardLowerCaseEnabled();

    @Deprecated
    List<String> getGiftCardValues();

    boolean enableNewInboxCount();

    boolean isSpecialInstructionNoteShow();

    boolean isUpperCaseTitlesEnabled();

    boolean loadWebPageInTermsOfUse();

    boolean isAppSupportsBoldText();

    String getLoyaltyCardTitleFont();

    String getPointCardTitlesFont();

    int getCustomLoyaltyPunchImage();

    int getCustomeLoyaltyPunchFilledImage();

    boolean isCustomButtonEnabled();

    String getCustomButtonFont();

    String getSpecialInstructionsTitleFontStyle();

    boolean isStoreNameAllCapsInActionBar();

    boolean isLetterSpacingEnabledOnTextViews();

    boolean isMenuItemNameShowInCustomizeDialog();

    boolean deleteOfferAfterRedeem();

    String getSectionHeadingTitleTextFontStyle();

    String getSectionHeadingBodyTextFontStyle();

    boolean isEasyOrderingEnabledFromTabMenu();

    boolean isOrderIdShowInHistory();

    boolean isStoreNameShowInHistory();

    @Deprecated
    boolean isOrderLevelInstructionOnPickUp();

    String getItemDetailSpecialInfoAttributeKey();

    boolean isAppSupportGradient();

    String getCustomCheckoutLayoutFontStyle();

    String getNavigationDrawerHeaderFontStyle();

    String getNavigationDrawerFontStyle();

    LoginFlow getLoginFlow();

    String getActionBarFontStyle();

    String getPlacesApiKey();

    boolean isAllergenNoticeRequiredForItemsScreen();

    boolean showShortDescriptionInLocation();

    CustomActionBarResource getCustomActionBarResource();

    /**
     * Returns the GooglePay type from this app's util package rather than an enum declared in this
     * interface.
     */
    GooglePay getGooglePayEnvironment();

    boolean isEnableDetailViewBlurBackground();

    String getOrderItemOptionsHeaderFontStyle();

    String getOrderItemOptionsHeaderDetailPageFontStyle();

    boolean isMultiLanguagesSupport();

    boolean isSignUpHelpTextAvailable();

    String getFoursquareClientId();

    String getFoursquareClientSecret();

    String getTitleAlternateFont();

    boolean isCateringInTabMenu();

    boolean isTimeBasedStoreFilteringEnabled();

    String getShortDescriptionTextFontStyle();

    String getLongDescriptionTextFontStyle();

    String getPriceTextFontStyle();

    boolean isIncludeFontPaddingEnabled();

    String getUntappdClientId();

    String getUntappdRedirectUrl();

    String getPastOrdersHeaderItemsFontStyle();

    boolean isSaveDeliveryAddressesEnabled();

    /**
     * Returns a raw Class, so callers get no compile-time check of which class it names.
     */
    Class getProductActionActivityClass();

    /**
     * Maps one IntentAction constant to an action string; each constant declared in IntentAction
     * is a possible input that the implementation has to answer.
     */
    String getIntentAction(IntentAction intentActionType);

    boolean isForceLoadHomeScreen();

    boolean isProductCatalogTitleVisible();

    boolean isDrawerProfileNameUpperCase();

    boolean isUserInfoExtendedAttributesEnabled();

    boolean isGroupListTitleAllCaps();

    boolean isSuiteNoRequired();

    boolean isFirstNameLastNameEditable();

    String getConfigurableStoreId();

    boolean isConfigurableStoreAvailable();

    boolean isShowPickupLocationInOrderConfirmation();

    boolean isOrderNotAllowed();

    boolean isHockeyAppCrashReportEnabled();

    /**
     * Returns DEFAULT or CARD from the AppTheme enum below.
     */
    AppTheme getAppTheme();

    boolean isTableNumberRequired();

    boolean isZipCodeAuthEnabledOnPayment();

    boolean isLocationTitleUppercase();

    boolean isTipCalculatedWithTax();

    boolean isAddItemSuccessPopupRequired();

    boolean isItemCustomizeOptionsUpperCase();

    boolean isDefaultPickup();

    @Deprecated
    boolean isGuestCheckoutAllowed();

    boolean showAdditionalNoteInSpecialInstructions();

    /**
     * Returns OrdersBaseFragment.OrderType, a type separate from the OrderMethod enum that
     * getOrderMethod returns, so the two settings can be given different values.
     */
    OrdersBaseFragment.OrderType getDefaultOrderMethod();

    boolean isASAPMessageRequiredForOrderConfirmation();

    boolean isShowViewOrderHeaderNotification();

    /**
     * Returns an int amount with no unit or bound set by the interface.
     */
    int viewOrderHeaderNotificationMaxOrderAmount();

    List<DrawerMenuItem> getDrawerMenuItems();

    boolean isShowSupportCardTypeWarning();

    String getDefaultCurrencyCode();

    boolean isDrawerProfileEnabled();

    boolean isBottomTabMenuEnabled();

    boolean isHelpEnable();

    boolean isPointsDescriptionTextDisabled();

    @Deprecated
    int getItemDetailSpecialInstructionCharacterLimit();

    boolean isLimitShortDescriptionTextSize();

    boolean isAllowShareOfferOnSocialMedia();

    boolean isHomeScreenAnimationEnabled();

    boolean isOrderReadyDateFormat();

    @Deprecated
    boolean isShowTimeSlotsForTodayOnlyEnabled();

    boolean hideBrowseMenu();

    @Deprecated
    boolean hideTipInOrderSummary();

    boolean isApplicationHasMenuOrderCapability();

    boolean isApplicationUseCachedCatalogServices();

    boolean isHomeScreenViewLocationLinkEnabled();

    boolean isLiningNumbersEnabled();

    boolean isShowKilometers();

    /**
     * Returns a String rather than a number, so any parsing is up to the caller and the
     * implementation.
     */
    String loyaltyInfoPopupRequiredDay();

    boolean shouldApplicationGenerateAvailableTimeSlots();

    /**
     * Constants returned by getOrderMethod.
     */
    enum OrderMethod {
        PICKUP, DELIVERY
    }

    /**
     * Constants returned by getLoyaltyMode; the trailing comma after the last constant is legal
     * Java and adds no constant.
     */
    enum LoyaltyMode {
        LOYALTY_MODE_PUNCH, LOYALTY_MODE_POINT, YOUR_IMPACT, RAIN_FOREST, CUSTOM_LOYALTY_PUNCH,
    }

    /**
     * Constants returned by getMemberCardMode.
     */
    enum MemberCardMode {
        LOYALTY_MODE_CARD_ID,
        LOYALTY_MODE_CARD_ID_WITHOUT_EDIT,
        LOYALTY_MODE_CARD_ID_POINTS
    }

    /**
     * Constants returned by getPaymentMethod.
     */
    enum PaymentMethod {
        BRAINTREE, HEARTLAND, MONERIS, VANTIV, SPREEDLY, NO_PAYMENT
    }

    /**
     * Constants returned by getTransitionAnimType.
     */
    enum ScreenTransitionAnimType {
        DEFAULT, LEFT_TO_RIGHT
    }

    enum VideoMessagesMode {
        RETRIEVE_OFFLINE_PLAY_ONLINE, RETRIEVE_ONLINE_PLAY_ONLINE
    }

    /**
     * Shared by getCatalogViewType, getGroupViewType and getItemViewType, so each of the three
     * levels can be set to GRID or LIST independently.
     */
    enum ViewType {
        GRID,
        LIST
    }

    enum AppTheme {
        DEFAULT,
        CARD
    }

    /**
     * Constants returned by getGiftCardButtonType.
     */
    enum GiftCardButtonType {
        DEFAULT,
        BOTTOM
    }

    /**
     * Constants returned by getLoginFlow.
     */
    enum LoginFlow {
        DEFAULT,
        HOME_SCREEN_FIRST
    }

    /**
     * Inputs accepted by getIntentAction; adding a constant here gives every implementation of
     * that method a new case to answer.
     */
    enum IntentAction {
        ACTION_OPEN_ORDERS_TAB,
        ACTION_OPEN_CATEGORY_LIST,
    }
}
