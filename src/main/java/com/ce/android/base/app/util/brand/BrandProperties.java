/*
 * Supplies default values for the brand settings interface: service credentials and URLs, required
 * form fields, font asset paths, list and grid layouts, loyalty, payment and order modes, and gift
 * card amounts. The class is abstract, so a concrete brand subclass is instantiated and overrides
 * only what differs. Nearly every method returns a constant; a few font getters delegate to
 * another getter, so overriding the base getter also changes those that delegate unless they are
 * overridden too. AppConfigs falls back to several methods of the same names when no app config is
 * loaded, negating some of them.
 */
package com.ce.android.base.app.util.brand;

import android.location.Location;

import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.ProductActionActivity;
import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.android.base.app.model.Beacon;
import com.ce.android.base.app.model.CustomActionBarResource;
import com.ce.android.base.app.model.DrawerMenuItem;
import com.ce.android.base.app.model.VideoChapter;
import com.ce.android.base.app.util.GooglePay;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.List;

public abstract class BrandProperties implements IBrandProperties {
    /**
     * getLanguageCode() returns this static array itself rather than a copy, so every instance
     * using the default shares it and a change by one caller is seen by all.
     */
    private static final String[] LANGUAGES = {"EN"};
    /**
     * Host name without a scheme, returned by both getBrandUrl() and getBlogURL() unless a
     * subclass overrides them.
     */
    private static final String BRAND_WEB_URL = "www.brandsite.example";

    /**
     * The base URL and the credential and key getters return null, so a brand subclass has to
     * override each one it needs.
     */
    public String getBaseURL() {
        return null;
    }


    @Override
    public String getClientID() {
        return null;
    }

    @Override
    public String getClientSecret() {
        return null;
    }

    public String getGcmSenderID() {
        return null;
    }

    @Override
    public String getPlacesApiKey() {
        return null;
    }

    @Override
    public String getFoursquareClientId() {
        return null;
    }

    @Override
    public String getFoursquareClientSecret() {
        return null;
    }

    public String getYouTubeAPIKey() {
        return "";
    }

    public boolean isEmailRequired() {
        return true;
    }

    /**
     * These two flags are the AppConfigs fallbacks for showItemInstructions() and
     * isDeliveryInstructions(), so both default to true when no app config is loaded.
     */
    public boolean isSpecialInstructionsEnabled() {
        return true;
    }

    public boolean isDeliveryInstructionsAvailable() {
        return true;
    }

    @Override
    public boolean shouldHideCallButton() {
        return false;
    }

    @Override
    public String getSpecialInstructionsTitleFontStyle() {
        return null;
    }

    /**
     * Zero is what AppConfigs.customizationChars() returns when no app config is loaded and the
     * brand keeps this default.
     */
    @Override
    public int getItemDetailSpecialInstructionCharacterLimit() {
        return 0;
    }

    @Override
    public String getItemDetailSpecialInfoAttributeKey() {
        return null;
    }

    @Override
    public String getSectionHeadingTitleTextFontStyle() {
        return null;
    }

    @Override
    public String getSectionHeadingBodyTextFontStyle() {
        return null;
    }

    /**
     * Required-field defaults: first name, last name, date of birth, gender, email and email
     * subscription are required; phone, suite, postal code and table number are not.
     */
    public boolean isPhoneNumberRequired() {
        return false;
    }

    public boolean isFirstNameRequired() {
        return true;
    }

    public boolean isLastNameRequired() {
        return true;
    }

    public boolean isDOBRequired() {
        return true;
    }

    public boolean isSuiteNoRequired() {
        return false;
    }

    public boolean isPostalCodeRequired() {
        return false;
    }

    public boolean isEmailSubscribeRequired() {
        return true;
    }

    public boolean isTableNumberRequired() {
        return false;
    }

    public boolean isGenderRequired() {
        return true;
    }

    public boolean isMovieDetailsRequired() {
        return false;
    }

    public boolean isOfferRequiredForOrdering() {
        return false;
    }

    public boolean isASAPMessageRequiredForOrderConfirmation() {
        return false;
    }

    public boolean isAppSupportsBoldText() {
        return false;
    }

    public boolean isApplicationHasMenuOrderCapability() {
        return false;
    }

    public boolean isApplicationUseCachedCatalogServices() {
        return false;
    }

    public int getLocationStoreCountPerPage() {
        return 5;
    }

    public boolean isUpperCaseTitlesEnabled() {
        return false;
    }

    public GooglePay getGooglePayEnvironment() {
        return null;
    }

    public boolean isUserInfoExtendedAttributesEnabled() {
        return false;
    }

    public boolean shouldApplicationGenerateAvailableTimeSlots() {
        return false;
    }

    public int getNumberOfColumns() {
        return 2;
    }

    public String getTwitterConsumerKey() {
        return null;
    }

    public String getTwitterConsumerSecret() {
        return null;
    }

    /**
     * Font getters return asset paths under fonts/ or null; several roles share clearsans-medium
     * and Athelas-Regular.
     */
    public String getLabelsFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    public String getLabelsFontStyleOfBottomTabMenu() {
        return null;
    }

    public String getTitleTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    public String getEditTextFontStyle() {
        return "fonts/Avenir.ttc";
    }

    public String getButtonTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    public String getLinksTextFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    public String getTabButtonTextFontStyle() {
        return null;
    }

    public String getLongDescriptionTextFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    public String getLabelsItalicFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    public String getPriceTextFontStyle() {
        return null;
    }

    public String getActionBarFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    public String getShortDescriptionTextFontStyle() {
        return "fonts/Athelas-Regular.ttf";
    }

    public String getDefaultCurrencyCode() {
        return "USD";
    }

    public String getNavigationDrawerFontStyle() {
        return "fonts/clearsans-medium.ttf";
    }

    public String getBrandUrl() {
        return BRAND_WEB_URL;
    }

    public String getBlogURL() {
        return BRAND_WEB_URL;
    }

    @Override
    public String[] getLanguageCode() {
        return LANGUAGES;
    }

    @Override
    public boolean isMultiLanguagesSupport() {
        return false;
    }

    public boolean isEnglishOnlyApp() {
        return false;
    }

    @Override
    public ArrayList<Beacon> getBeaconRegions() {
        return null;
    }

    @Override
    public List<DrawerMenuItem> getDrawerMenuItems() {
        return null;
    }

    @Override
    public LoginFlow getLoginFlow() {
        return LoginFlow.DEFAULT;
    }

    @Override
    public LoyaltyMode getLoyaltyMode() {
        return LoyaltyMode.LOYALTY_MODE_POINT;
    }

    @Override
    public MemberCardMode getMemberCardMode() {
        return MemberCardMode.LOYALTY_MODE_CARD_ID_WITHOUT_EDIT;
    }

    @Override
    public Class getProductActionActivityClass() {
        return ProductActionActivity.class;
    }

    public boolean isOrderNotAllowed() {
        return false;
    }

    public boolean isReferralProgramEnabled() {
        return false;
    }

    public boolean hideBrowseMenu() {
        return true;
    }

    @Override
    public boolean isTipCalculatedWithTax() {
        return true;
    }

    @Override
    public boolean isIncludeFontPaddingEnabled() {
        return false;
    }

    /**
     * False by default, and AppConfigs.showDineIn() falls back to this flag when no app config is
     * loaded.
     */
    @Override
    public boolean isOrderLevelInstructionOnPickUp() {
        return false;
    }

    @Override
    public boolean isEnableDetailViewBlurBackground() {
        return false;
    }

    public boolean isOrderingOnlyForEmployees() {
        return false;
    }

    public boolean isHomeScreenViewLocationLinkEnabled() {
        return false;
    }

    @Override
    public boolean isHomeScreenAnimationEnabled() {
        return false;
    }

    @Override
    public boolean isHockeyAppCrashReportEnabled() {
        return false;
    }

    public boolean isHideBeersCatalogInOrderingFlow() {
        return false;
    }

    /**
     * False by default, which AppConfigs.isTipDisplay() negates to true when no app config is
     * loaded.
     */
    public boolean hideTipInOrderSummary() {
        return false;
    }

    @Override
    public boolean showShortDescriptionInLocation() {
        return true;
    }

    public CustomActionBarResource getCustomActionBarResource() {
        return null;
    }

    public String getPDFMenuUrl() {
        return null;
    }

    public boolean isStoreNameAllCapsInActionBar() {
        return true;
    }

    public boolean isGroupListTitleAllCaps() {
        return false;
    }

    public boolean isStoreNameShowInHistory() {
        return true;
    }

    public boolean isOrderIdShowInHistory() {
        return true;
    }

    @Override
    public String loyaltyInfoPopupRequiredDay() {
        return null;
    }

    public boolean isForceLoadHomeScreen() {
        return false;
    }

    public boolean isBarCodeEditable() {
        return true;
    }

    public boolean isFirstNameLastNameEditable() {
        return true;
    }

    public String getPDFFilePath() {
        return null;
    }

    /**
     * Delegates to getTitleTextFontStyle(), so with no overrides it yields
     * fonts/clearsans-medium.ttf and follows any override of the title font.
     */
    public String getTitleAlternateFont() {
        return getTitleTextFontStyle();
    }

    /**
     * The default barcode format for the loyalty ID is ZXing's CODE_128.
     */
    public BarcodeFormat getLoyaltyIdDisplayFormat() {
        return BarcodeFormat.CODE_128;
    }

    public boolean isSignUpAccessCodeRequired() {
        return false;
    }

    /**
     * Only two actions map to action strings; any other IntentAction value leaves the switch and
     * returns null, and a null argument throws NullPointerException when the switch evaluates it.
     */
    @Override
    public String getIntentAction(IntentAction action) {
        switch (action) {
            case ACTION_OPEN_ORDERS_TAB:
                return "com.ce.android.base.app.activity.OrdersTab";
            case ACTION_OPEN_CATEGORY_LIST:
                return "com.ce.android.base.app.activity.GroupListing";
        }
        return null;
    }

    public AppTheme getAppTheme() {
        return AppTheme.DEFAULT;
    }

    public boolean isPointsDescriptionTextDisabled() {
        return false;
    }

    /**
     * A new empty list on each call, so callers get no chapters and may add to it without
     * affecting later calls.
     */
    @Override
    public List<VideoChapter> getVideoChapters() {
        return new ArrayList<>();
    }

    public String getConfigurableStoreId() {
        return null;
    }

    public boolean isConfigurableStoreAvailable() {
        return false;
    }

    /**
     * Braintree is the default payment method; getGooglePayEnvironment() returns null unless
     * overridden.
     */
    @Override
    public PaymentMethod getPaymentMethod() {
        return PaymentMethod.BRAINTREE;
    }

    @Override
    public Location getDefaultLocation() {
        return null;
    }

    @Override
    public boolean isAppSupportGradient() {
        return false;
    }

    /**
     * Integer division picks the image: ic_punch only when currentPunches divided by
     * getLoyaltyPunchConstant() is exactly 1, ic_punch_half otherwise. With a constant of 4,
     * punches 4 to 7 give ic_punch, while 0 to 3 or 8 and up give ic_punch_half.
     * getLoyaltyPunchConstant() must be nonzero when this runs.
     */
    @Override
    public int getLoyaltyPunchImage(int currentPunches) {
        return currentPunches / getLoyaltyPunchConstant() == 1 ? R.drawable.ic_punch : R.drawable.ic_punch_half;
    }

    @Override
    public int getLoyaltyPunchConstant() {
        return 0;
    }

    @Override
    public int getCustomLoyaltyPunchImage() {
        return R.drawable.custom_punch_empty_img;
    }

    @Override
    public int getCustomeLoyaltyPunchFilledImage() {
        return R.drawable.custom_punch_filled_img;
    }

    @Override
    public boolean loadWebPageInTermsOfUse() {
        return false;
    }

    /**
     * Follows getNavigationDrawerFontStyle(), so both change together unless this one is
     * overridden separately.
     */
    public String getNavigationDrawerHeaderFontStyle() {
        return getNavigationDrawerFontStyle();
    }

    public boolean isAllowShareOfferOnSocialMedia() {
        return false;
    }

    @Override
    public String getUntappdClientId() {
        return null;
    }

    public boolean isZipCodeAuthEnabledOnPayment() {
        return false;
    }

    @Override
    public String getUntappdRedirectUrl() {
        return "";
    }

    public boolean isBeaconEnabled() {
        return false;
    }

    public boolean isSignUpHelpTextAvailable() {
        return false;
    }

    public boolean isShowSupportCardTypeWarning() {
        return false;
    }

    public boolean isSaveDeliveryAddressesEnabled() {
        return true;
    }

    public boolean isDrawerProfileNameUpperCase() {
        return false;
    }


    public boolean isRedeemButtonEnabled() {
        return false;
    }

    @Override
    public boolean isOrderReadyDateFormat() {
        return false;
    }

    /**
     * Layout defaults: catalogs and groups as grids, items as a list.
     */
    public ViewType getCatalogViewType() {
        return ViewType.GRID;
    }

    public ViewType getGroupViewType() {
        return ViewType.GRID;
    }

    public ViewType getItemViewType() {
        return ViewType.LIST;
    }

    public boolean isProductCatalogTitleVisible() {
        return true;
    }

    @Override
    public boolean productHasCatalogGroups() {
        return true;
    }

    @Override
    public boolean hasCustomMapMarker() {
        return false;
    }

    @Override
    public boolean isLimitShortDescriptionTextSize() {
        return false;
    }

    @Override
    public boolean isItemDetailDefaultImageShow() {
        return true;
    }

    /**
     * True by default; AppConfigs.hideQtyPicker() negates it when no app config is loaded, so the
     * picker is not hidden.
     */
    @Override
    public boolean isItemQuantityNumberPickerShow() {
        return true;
    }

    @Override
    public boolean showAdditionalNoteInSpecialInstructions() {
        return false;
    }

    @Override
    public boolean isEasyOrderingEnabledFromTabMenu() {
        return false;
    }

    @Override
    public String getOrderItemOptionsHeaderFontStyle() {
        return null;
    }

    @Override
    public String getOrderItemOptionsHeaderDetailPageFontStyle() {
        return null;
    }

    @Override
    public String getPastOrdersHeaderItemsFontStyle() {
        return null;
    }

    /**
     * Both loyalty card title fonts delegate to getTitleTextFontStyle() and change with it.
     */
    @Override
    public String getLoyaltyCardTitleFont() {
        return getTitleTextFontStyle();
    }

    @Override
    public String getPointCardTitlesFont() {
        return getTitleTextFontStyle();
    }

    @Override
    public boolean isLoyaltyPointsHeaderTitlesAllCaps() {
        return false;
    }

    @Override
    public boolean enableNewInboxCount() {
        return true;
    }

    @Override
    public boolean isLoginRequiredForOrdering() {
        return false;
    }

    @Override
    public boolean isHelpEnable() {
        return false;
    }

    @Override
    public boolean isAddItemSuccessPopupRequired() {
        return false;
    }

    @Override
    public boolean isAllergenNoticeRequiredForItemsScreen() {
        return false;
    }

    @Override
    public int viewOrderHeaderNotificationMaxOrderAmount() {
        return 0;
    }

    @Override
    public boolean isShowViewOrderHeaderNotification() {
        return false;
    }

    @Override
    public boolean isCateringInTabMenu() {
        return false;
    }

    @Override
    public boolean isShowKilometers() {
        return false;
    }

    @Override
    public boolean isShowLoyaltyID() {
        return true;
    }

    @Override
    public boolean isSpecialInstructionNoteShow() {
        return false;
    }

    /**
     * The custom button and checkout layout fonts both reuse getButtonTextFontStyle(), which is
     * fonts/clearsans-medium.ttf unless overridden.
     */
    @Override
    public String getCustomButtonFont() {
        return getButtonTextFontStyle();
    }

    @Override
    public String getCustomCheckoutLayoutFontStyle() {
        return getButtonTextFontStyle();
    }

    @Override
    public boolean isDrawerProfileEnabled() {
        return false;
    }

    @Override
    public boolean isBottomTabMenuEnabled() {
        return false;
    }

    @Override
    public boolean isCustomButtonEnabled() {
        return false;
    }

    @Override
    public boolean isLetterSpacingEnabledOnTextViews() {
        return true;
    }

    @Override
    public boolean isMenuItemNameShowInCustomizeDialog() {
        return false;
    }

    @Override
    public boolean isLocationTitleUppercase() {
        return false;
    }

    @Override
    public boolean isLiningNumbersEnabled() {
        return false;
    }

    @Override
    public boolean isTimeBasedStoreFilteringEnabled() {
        return false;
    }

    @Override
    public boolean isItemCustomizeOptionsUpperCase() {
        return false;
    }

    @Override
    public boolean deleteOfferAfterRedeem() {
        return false;
    }

    public ScreenTransitionAnimType getTransitionAnimType() {
        return ScreenTransitionAnimType.DEFAULT;
    }

    /**
     * Builds a fresh list of four amounts, stored as strings, on every call, so callers may change
     * it without affecting other calls; four entries is also the size
     * AppConfigs.getGiftCardValues() requires of the config list.
     */
    @Override
    public List<String> getGiftCardValues() {
        List<String> gifCardList = new ArrayList<>();
        gifCardList.add("25");
        gifCardList.add("50");
        gifCardList.add("75");
        gifCardList.add("100");
        return gifCardList;
    }

    @Override
    public GiftCardButtonType getGiftCardButtonType() {
        return GiftCardButtonType.DEFAULT;
    }

    @Override
    public boolean isDefaultPickup(){
        return false;
    }
    /**
     * False by default, the value AppConfigs.isGuestCheckoutEnabled() uses when no app config is
     * loaded.
     */
    @Override
    public boolean isGuestCheckoutAllowed() {
        return false;
    }

    @Override
    public boolean isGiftCardUpperCaseEnabled() {
        return false;
    }

    @Override
    public boolean isGiftCardLowerCaseEnabled() {
        return false;
    }

    @Override
    public boolean isGiftCardButtonUpperCaseEnabled() {
        return false;
    }

    /**
     * Pickup is the default in two separate types, OrderMethod here and the fragment's OrderType
     * below; overriding one leaves the other at pickup.
     */
    @Override
    public OrderMethod getOrderMethod() {
        return OrderMethod.PICKUP;
    }

    @Override
    public OrdersBaseFragment.OrderType getDefaultOrderMethod() {
        return OrdersBaseFragment.OrderType.ORDER_TYPE_PICK_UP;
    }

    public boolean isShowPickupLocationInOrderConfirmation() {
        return true;
    }

    /**
     * False by default; AppConfigs.showOrderNote() reaches this whenever the app config is missing
     * or its own flag is false.
     */
    public boolean isOrderNoteAvailable() {
        return false;
    }

    @Override
    public boolean isShowLongDescriptionOnBrowseMenu() {
        return true;
    }

    /**
     * False by default, which AppConfigs.isFutureDates() negates to true when no app config is
     * loaded.
     */
    @Override
    public boolean isShowTimeSlotsForTodayOnlyEnabled() {
        return false;
    }

}
