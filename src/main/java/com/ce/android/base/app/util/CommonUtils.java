package com.ce.android.base.app.util;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.security.KeyPairGeneratorSpec;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.ce.android.base.app.IncentivioAplication;
import com.ce.android.base.app.R;
import com.ce.android.base.app.activity.FragmentHostActivity;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogListener;
import com.ce.android.base.app.util.CustomAlertDialog.CustomAlertDialogType;
import com.ce.android.base.app.util.TextViewUtils.TextViewTypes;
import com.ce.android.base.app.util.brand.IBrandProperties;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appconfig.AppConfigResponse;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.ce.sdk.exception.IncentivioException;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.security.auth.x500.X500Principal;

/**
 * CommonUtils
 * <p/>
 * Static helpers shared by the app's screens: text styling from the brand's fonts, the common
 * alert dialog, preferences (file "myPreference"), number and date formats, screen transitions,
 * notifications, and the checks on the backend's error codes.
 */
public class CommonUtils {

    private static final String TAG = CommonUtils.class.getSimpleName();

    private static final String PREF_KEY_FIRST_LAUNCH_DONE = "first_launch_done";
    private static final String NOTIFICATION_CHANNEL_ID = "app_notifications";
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_DATE_TIME_PATTERN = "MMM dd, yyyy hh:mm a";
    private static final String BEERS_CATALOG_TITLE = "beer";
    private static final int SPINNER_MAX_VISIBLE_ITEMS = 5;
    private static final int SPINNER_ITEM_HEIGHT_DP = 48;
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    private static final String PASSWORD_KEY_ALIAS = "remembered_password";
    private static final String PASSWORD_CIPHER = "RSA/ECB/PKCS1Padding";

    /**
     * Backend codes of an order that cannot be prepared for the requested place or time.
     */
    private static final Set<String> ORDER_PREPARATION_ERRORS = new HashSet<>(Arrays.asList(
            Constants.DELIVERY_NOT_AVAILABLE, Constants.ORDER_DURING_OFF_DAY, Constants.PICKUP_NOT_AVAILABLE,
            Constants.PREP_NOT_ENOUGH_ORDER_PREP_TIME, Constants.PREP_CANT_MAKE_ORDER_STORE_CLOSED,
            Constants.PREP_CANT_MAKE_ORDER_STORE_CLOSING, Constants.ORDER_TYPE_NOT_SUPPORTED,
            Constants.ASAP_CANNOT_FULFILL_TODAY, Constants.EMPTY_ORDER_FULFILL_TIME,
            Constants.FULFILL_TIME_IN_PAST, Constants.NOT_ENOUGH_NOTICE_TIME, Constants.ORDERING_NOT_AVAILABLE,
            Constants.ORDER_FULFILL_DATE_SUPPORTED_ONLY_FOR_PRESENT_DAY));

    /**
     * Backend codes of an order total outside the store's minimum or maximum.
     */
    private static final Set<String> ORDER_MIN_MAX_ERRORS = new HashSet<>(Arrays.asList(
            Constants.ORD_TOTAL_LT_LOCATION_PICKUP_ORD_MIN_VALUE, Constants.ORD_TOTAL_GT_LOCATION_PICKUP_ORD_MAX_VALUE,
            Constants.ORD_TOTAL_LT_LOCATION_DELIVERY_ORD_MIN_VALUE, Constants.ORD_TOTAL_GT_LOCATION_DELIVERY_ORD_MAX_VALUE));

    /**
     * Fonts already loaded, by asset path; a path whose asset is missing maps to null.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    /**
     * Each notification gets its own id, so a new one does not replace or reuse the extras of an
     * earlier one.
     */
    private static final AtomicInteger NOTIFICATION_ID = new AtomicInteger((int) (System.currentTimeMillis() % 100000));

    /**
     * Reads and writes the stored app config by its fields, so the "is" flags (isTipDisplay with
     * setIsTipDisplay) keep their values across a save and a read.
     */
    private static final ObjectMapper APP_CONFIG_MAPPER = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private CommonUtils() {
    }

    /* ---------------------------------------------------------------- text */

    /**
     * Sets the brand's font for this kind of text on the view. A kind without a font, or a font
     * whose asset is missing, leaves the view's typeface as it is.
     */
    public static void setTextViewStyle(Context context, TextView textView, TextViewTypes textViewType) {
        if (context == null || textView == null || textViewType == null) {
            return;
        }
        IBrandProperties brand = getBrand();
        if (brand == null) {
            return;
        }
        Typeface typeface = getTypeface(context, getFontPath(brand, textViewType));
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
        textView.setIncludeFontPadding(brand.isIncludeFontPaddingEnabled());
        if (brand.isLiningNumbersEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textView.setFontFeatureSettings("lnum");
        }
    }

    private static String getFontPath(IBrandProperties brand, TextViewTypes textViewType) {
        switch (textViewType) {
            case TITLE:
                return brand.getTitleTextFontStyle();
            case TITLE_ALTERNATE:
                return brand.getTitleAlternateFont();
            case SHORT_DESCRIPTION:
                return brand.getShortDescriptionTextFontStyle();
            case LONG_DESCRIPTION:
                return brand.getLongDescriptionTextFontStyle();
            case PRICE:
                return brand.getPriceTextFontStyle();
            case LABELS:
                return brand.getLabelsFontStyle();
            case BUTTON:
                return brand.isCustomButtonEnabled() ? brand.getCustomButtonFont() : brand.getButtonTextFontStyle();
            case TAB_BUTTON:
                return brand.getTabButtonTextFontStyle();
            case EDIT_TEXT:
                return brand.getEditTextFontStyle();
            case LINKS:
                return brand.getLinksTextFontStyle();
            case ACTION_BAR:
                return brand.getActionBarFontStyle();
            case CHECKOUT_LAYOUT:
                return brand.getCustomCheckoutLayoutFontStyle();
            case POINT_CARD_TITLES:
                return brand.getPointCardTitlesFont();
            case PAST_ORDER_HEADER:
                return brand.getPastOrdersHeaderItemsFontStyle();
            case SECTION_HEADING_TITLE:
                return brand.getSectionHeadingTitleTextFontStyle();
            case SECTION_HEADING_BODY:
                return brand.getSectionHeadingBodyTextFontStyle();
            case SPECIAL_INSTRUCTIONS_TITLE:
                return brand.getSpecialInstructionsTitleFontStyle();
            case ORDER_ITEM_OPTIONS_HEADER:
                return brand.getOrderItemOptionsHeaderFontStyle();
            case ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE:
                return brand.getOrderItemOptionsHeaderDetailPageFontStyle();
            case LOYALTY_CARD_ID_TITLE:
                return brand.getLoyaltyCardTitleFont();
            case LOYALTY_CARD_ID:
                return brand.getLabelsFontStyle();
            default:
                return null;
        }
    }

    private static Typeface getTypeface(Context context, String fontPath) {
        if (fontPath == null || fontPath.isEmpty()) {
            return null;
        }
        synchronized (TYPEFACES) {
            if (TYPEFACES.containsKey(fontPath)) {
                return TYPEFACES.get(fontPath);
            }
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
            } catch (RuntimeException e) {
                Log.w(TAG, "Font not found: " + fontPath);
            }
            TYPEFACES.put(fontPath, typeface);
            return typeface;
        }
    }

    /**
     * Tells whether the brand shows titles in capitals.
     */
    public static boolean isUpperCaseTitlesEnabled() {
        IBrandProperties brand = getBrand();
        return brand != null && brand.isUpperCaseTitlesEnabled();
    }

    /**
     * Tells whether the brand shows the gift card texts in capitals.
     */
    public static boolean isGiftCardUpperCaseEnabled() {
        IBrandProperties brand = getBrand();
        return brand != null && brand.isGiftCardUpperCaseEnabled();
    }

    /**
     * Tells whether the brand shows the gift card texts in small letters.
     */
    public static boolean isGiftCardLowerCaseEnabled() {
        IBrandProperties brand = getBrand();
        return brand != null && brand.isGiftCardLowerCaseEnabled();
    }

    /**
     * Tells whether the text is null or empty.
     */
    public static boolean isStringEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Returns the card number in groups of four digits joined by the separator, e.g.
     * "1234 5678 9012".
     */
    public static String getFormattedCardNo(String cardNo, String separator) {
        if (cardNo == null) {
            return "";
        }
        String digits = cardNo.replaceAll("\\s", "");
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i += 4) {
            if (i > 0) {
                formatted.append(separator);
            }
            formatted.append(digits, i, Math.min(i + 4, digits.length()));
        }
        return formatted.toString();
    }

    /**
     * Returns the position of the app's language in the languages of a localized list (the app
     * config's languagesSupported), or 0 when it is not there.
     */
    public static int getIndexForLocalization(List<String> languagesSupported) {
        if (languagesSupported == null || IncentivioAplication.getIncentivioAplicationInstance() == null) {
            return 0;
        }
        String languageCode = IncentivioAplication.getIncentivioAplicationInstance().getLanguageCode();
        for (int i = 0; i < languagesSupported.size(); i++) {
            if (languagesSupported.get(i) != null && languagesSupported.get(i).equalsIgnoreCase(languageCode)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns a store's minimum/maximum order message in the app's language. The message is
     * plain text, or a JSON object of texts by language code ({"EN": "...", "FR": "..."}, the first
     * one being used when the language is not there). For a text label (plainText true) any HTML
     * is reduced to its text; a dialog gets it as it is, since it renders HTML.
     */
    public static String getOrderMinMaxDisplayInfoMessage(String displayMessage, String languageCode, boolean plainText) {
        if (displayMessage == null) {
            return "";
        }
        String message = displayMessage;
        String trimmed = displayMessage.trim();
        if (trimmed.startsWith("{")) {
            try {
                JSONObject messages = new JSONObject(trimmed);
                String first = null;
                message = null;
                Iterator<String> keys = messages.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (first == null) {
                        first = messages.optString(key);
                    }
                    if (key.equalsIgnoreCase(languageCode)) {
                        message = messages.optString(key);
                    }
                }
                if (message == null) {
                    message = first != null ? first : "";
                }
            } catch (JSONException e) {
                message = displayMessage;
            }
        }
        if (plainText) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                message = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY).toString().trim();
            } else {
                message = Html.fromHtml(message).toString().trim();
            }
        }
        return message;
    }

    /* ---------------------------------------------------------------- dialogs */

    /**
     * Shows the common alert dialog of this type; it can be closed with Back.
     */
    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialogListener listener,
                                          CustomAlertDialogType type, String message) {
        displayAlertDialog(fragmentManager, listener, type, message, true);
    }

    /**
     * Shows the common alert dialog of this type; when not cancelable only its buttons close it.
     */
    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialogListener listener,
                                          CustomAlertDialogType type, String message, boolean cancelable) {
        displayAlertDialog(fragmentManager, listener, type, message, cancelable, false, false, false);
    }

    /**
     * Shows the common alert dialog of this type with the payment choices: Google Pay ready,
     * paying in store allowed, and whether it was opened from the gift card flow.
     */
    public static void displayAlertDialog(FragmentManager fragmentManager, CustomAlertDialogListener listener,
                                          CustomAlertDialogType type, String message, boolean cancelable,
                                          boolean googlePayEnabled, boolean paymentOptional, boolean fromGiftCard) {
        if (fragmentManager == null) {
            Log.w(TAG, "No fragment manager to show the " + type + " dialog.");
            return;
        }
        Bundle args = new Bundle();
        args.putSerializable(CustomAlertDialog.CUSTOM_ALERT_DIALOG_ARGS_TYPE, type);
        if (message != null) {
            args.putString(CustomAlertDialog.CUSTOM_ALERT_MESSAGE_ARGS_TEXT, message);
        }
        CustomAlertDialog dialog = new CustomAlertDialog();
        dialog.setArguments(args);
        dialog.setCustomAlertDialogListener(listener);
        dialog.setCancelable(cancelable);
        dialog.setIsGooglePayEnabled(googlePayEnabled);
        dialog.setIsPaymentOptional(paymentOptional);
        dialog.setIsFromGiftCard(fromGiftCard);
        dialog.show(fragmentManager, CustomAlertDialog.CUSTOM_ALERT_DIALOG_TAG);
    }

    /**
     * Removes the common alert dialog shown last, even after the screen's state was saved.
     */
    public static void forceRemoveCustomDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(CustomAlertDialog.CUSTOM_ALERT_DIALOG_TAG);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        } else if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /* ---------------------------------------------------------------- session */

    /**
     * Signs the user out and returns to the start screen (see SignOutAsyncTask).
     */
    public static void forceSignOut(Activity activity) {
        if (activity == null) {
            return;
        }
        new SignOutAsyncTask(activity).execute();
    }

    /**
     * Opens the app's store page so the user can install the newer version.
     */
    public static void openUpdateURL(Activity activity) {
        if (activity == null) {
            return;
        }
        String packageName = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException noBrowser) {
                Log.w(TAG, "No activity to open the store page.");
            }
        }
    }

    /* ---------------------------------------------------------------- error codes */

    /**
     * Tells whether the backend refused the order because it cannot be prepared for the
     * requested place or time.
     */
    public static boolean isOrderPreparationError(IncentivioException exception) {
        return exception != null && exception.getErrorMessage() != null
                && ORDER_PREPARATION_ERRORS.contains(exception.getErrorMessage());
    }

    /**
     * Tells whether the backend refused the payment because the gift card balance is too low.
     */
    public static boolean isCreditBalanceError(IncentivioException exception) {
        return exception != null && Constants.INSUFFICIENT_GIFT_CARD_FUNDS.equals(exception.getErrorMessage());
    }

    /**
     * Tells whether the backend refused the order because its total is below the store's minimum
     * or above its maximum.
     */
    public static boolean isOrderMinMaxError(IncentivioException exception) {
        return exception != null && exception.getErrorMessage() != null
                && ORDER_MIN_MAX_ERRORS.contains(exception.getErrorMessage());
    }

    /* ---------------------------------------------------------------- preferences */

    /**
     * Stores a flag in the app's preferences.
     */
    public static void saveBooleanPreference(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a flag from the app's preferences; false when it was never stored.
     */
    public static boolean getBooleanPreference(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * Stores a text in the app's preferences.
     */
    public static void saveStringPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Stores a number in the app's preferences.
     */
    public static void saveIntegerPreference(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    /**
     * Reads a number from the app's preferences; 0 when it was never stored.
     */
    public static int getIntegerPreference(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * Tells whether the user wants push notifications; true until the user turns them off.
     */
    public static boolean getGCMUserPreference(Context context) {
        return getPreferences(context).getBoolean(Constants.PREFS_KEY_GCM_ENABLE_USER_PREFERENCE, true);
    }

    /**
     * Tells whether the app was never launched to its home screen before (see setFirstLaunch).
     */
    public static boolean isFirstLaunch(Activity activity) {
        return activity != null && !getPreferences(activity).getBoolean(PREF_KEY_FIRST_LAUNCH_DONE, false);
    }

    /**
     * Records that the first launch has happened.
     */
    public static void setFirstLaunch(Activity activity) {
        if (activity != null) {
            getPreferences(activity).edit().putBoolean(PREF_KEY_FIRST_LAUNCH_DONE, true).apply();
        }
    }

    /**
     * Stores the app config received from the backend, or removes it when null.
     */
    public static void saveAppConfig(Context context, AppConfigResponse appConfig) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        if (appConfig == null) {
            editor.remove(Constants.APP_CONFIG_PREF_KEY);
        } else {
            try {
                editor.putString(Constants.APP_CONFIG_PREF_KEY, APP_CONFIG_MAPPER.writeValueAsString(appConfig));
            } catch (IOException e) {
                Log.w(TAG, "App config not stored: " + e);
                return;
            }
        }
        editor.apply();
    }

    /**
     * Returns the stored app config, or null when none was stored or it cannot be read.
     */
    public static AppConfigResponse retrieveAppConfig(Context context) {
        String json = getPreferences(context).getString(Constants.APP_CONFIG_PREF_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            return APP_CONFIG_MAPPER.readValue(json, AppConfigResponse.class);
        } catch (IOException e) {
            Log.w(TAG, "Stored app config not readable: " + e);
            return null;
        }
    }

    /**
     * Encrypts a password for the preferences with the app's RSA key pair in the Android key
     * store, made on first use; null (no password kept) when it cannot be encrypted.
     */
    public static String encryptPassword(String password) {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            if (!keyStore.containsAlias(PASSWORD_KEY_ALIAS)) {
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 30);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", ANDROID_KEY_STORE);
                generator.initialize(new KeyPairGeneratorSpec.Builder(IncentivioAplication.getContext())
                        .setAlias(PASSWORD_KEY_ALIAS).setSubject(new X500Principal("CN=" + PASSWORD_KEY_ALIAS))
                        .setSerialNumber(BigInteger.ONE).setStartDate(new Date()).setEndDate(end.getTime()).build());
                generator.generateKeyPair();
            }
            Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, keyStore.getCertificate(PASSWORD_KEY_ALIAS).getPublicKey());
            return Base64.encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Log.w(TAG, "Password not encrypted: " + e);
            return null;
        }
    }

    /**
     * Decrypts a password stored by encryptPassword; "" when none is stored or it cannot be read
     * (such as a plain one kept before), so that the user signs in again.
     */
    public static String decryptPassword(String stored) {
        if (stored == null || stored.isEmpty()) {
            return "";
        }
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            keyStore.load(null);
            Cipher cipher = Cipher.getInstance(PASSWORD_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keyStore.getKey(PASSWORD_KEY_ALIAS, null));
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | RuntimeException e) {
            Log.w(TAG, "Stored password not readable: " + e);
            return "";
        }
    }

    /**
     * Tells whether the app config turns the custom catalog on.
     */
    public static boolean isCustomCatalogEnabledFromAppConfig() {
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        AppConfigResponse appConfig = application != null ? application.getAppConfigs() : null;
        return appConfig != null && appConfig.getCustomCatalog() != null && appConfig.getCustomCatalog().isIsActive();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
    }

    /* ---------------------------------------------------------------- catalogs */

    /**
     * Returns the catalogs that can be shown for ordering: those with at least one group that
     * holds items, leaving out the beers catalog when the brand hides it.
     */
    public static List<CatalogResponse> getFilteredCatalogList(CatalogResponse[] catalogs) {
        List<CatalogResponse> filtered = new ArrayList<>();
        if (catalogs == null) {
            return filtered;
        }
        IBrandProperties brand = getBrand();
        boolean hideBeers = brand != null && brand.isHideBeersCatalogInOrderingFlow();
        for (CatalogResponse catalog : catalogs) {
            if (catalog == null) {
                continue;
            }
            if (hideBeers && isBeersCatalog(catalog)) {
                continue;
            }
            if (!getFilteredGroupList(catalog).isEmpty()) {
                filtered.add(catalog);
            }
        }
        return filtered;
    }

    /**
     * Returns the groups of a catalog that hold items or sub-groups, in their order.
     */
    public static ArrayList<GroupResponse> getFilteredGroupList(CatalogResponse catalog) {
        ArrayList<GroupResponse> filtered = new ArrayList<>();
        if (catalog == null || catalog.getGroups() == null) {
            return filtered;
        }
        for (GroupResponse group : catalog.getGroups()) {
            if (group == null) {
                continue;
            }
            boolean hasItems = group.getItems() != null && !group.getItems().isEmpty();
            boolean hasSubGroups = group.getSubGroups() != null && !group.getSubGroups().isEmpty();
            if (hasItems || hasSubGroups) {
                filtered.add(group);
            }
        }
        return filtered;
    }

    private static boolean isBeersCatalog(CatalogResponse catalog) {
        if (catalog.getDisplayInfo() == null) {
            return false;
        }
        for (DisplayInfo displayInfo : catalog.getDisplayInfo()) {
            if (displayInfo != null && displayInfo.getTitle() != null
                    && displayInfo.getTitle().toLowerCase(Locale.US).contains(BEERS_CATALOG_TITLE)) {
                return true;
            }
        }
        return false;
    }

    /* ---------------------------------------------------------------- numbers and dates */

    /**
     * Returns the locale the app formats amounts and dates with (US, so a price always reads
     * "7.00").
     */
    public static Locale getLocale() {
        return Locale.US;
    }

    /**
     * Returns a number format for the pattern (e.g. "#0.00") in the app's locale.
     */
    public static NumberFormat getLocale(String pattern) {
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(getLocale()));
    }

    /**
     * Returns the device's local date and time as the backend takes it,
     * "yyyy-MM-dd'T'HH:mm:ss".
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat(DATE_TIME_PATTERN, getLocale()).format(new Date());
    }

    /**
     * Reads a backend date and time ("yyyy-MM-dd'T'HH:mm:ss", local time; trailing seconds
     * fractions or zone are ignored). An unreadable value gives the current time.
     */
    public static Date getDate(String dateTime) {
        if (dateTime != null) {
            Date date = new SimpleDateFormat(DATE_TIME_PATTERN, getLocale()).parse(dateTime.trim(), new ParsePosition(0));
            if (date != null) {
                return date;
            }
            try {
                return new SimpleDateFormat("yyyy-MM-dd", getLocale()).parse(dateTime.trim());
            } catch (ParseException e) {
                Log.w(TAG, "Unreadable date: " + dateTime);
            }
        }
        return new Date();
    }

    /**
     * Returns a backend date and time for display, e.g. "Mar 05, 2024 06:30 PM"; an unreadable
     * value is returned as it is.
     */
    public static String formatterDateTime(String dateTime) {
        if (dateTime == null) {
            return "";
        }
        Date date = new SimpleDateFormat(DATE_TIME_PATTERN, getLocale()).parse(dateTime.trim(), new ParsePosition(0));
        if (date == null) {
            return dateTime;
        }
        return new SimpleDateFormat(DISPLAY_DATE_TIME_PATTERN, getLocale()).format(date);
    }

    /**
     * Returns the English name in capitals of a Calendar.DAY_OF_WEEK value, e.g. "MONDAY".
     */
    public static String getDayOfTheWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return "SUNDAY";
            case Calendar.MONDAY:
                return "MONDAY";
            case Calendar.TUESDAY:
                return "TUESDAY";
            case Calendar.WEDNESDAY:
                return "WEDNESDAY";
            case Calendar.THURSDAY:
                return "THURSDAY";
            case Calendar.FRIDAY:
                return "FRIDAY";
            case Calendar.SATURDAY:
                return "SATURDAY";
            default:
                return "";
        }
    }

    /* ---------------------------------------------------------------- screens and views */

    /**
     * Converts density-independent pixels to pixels of this screen.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Plays the transition of a screen that opens over the current one: up from the bottom, or
     * in from the right when the brand moves screens left to right.
     */
    public static void makeScreenUpTransitionAnimation(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isLeftToRightTransition()) {
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            activity.overridePendingTransition(R.anim.slide_up_in, R.anim.screen_hold);
        }
    }

    /**
     * Plays the transition of a screen that closes: down to the bottom, or out to the right when
     * the brand moves screens left to right.
     */
    public static void makeScreenBackTransitionAnimation(Activity activity) {
        if (activity == null) {
            return;
        }
        if (isLeftToRightTransition()) {
            activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
        } else {
            activity.overridePendingTransition(R.anim.screen_hold, R.anim.slide_down_out);
        }
    }

    private static boolean isLeftToRightTransition() {
        IBrandProperties brand = getBrand();
        return brand != null && brand.getTransitionAnimType() == IBrandProperties.ScreenTransitionAnimType.LEFT_TO_RIGHT;
    }

    /**
     * Shows the activity's title centred in the system action bar, in the brand's action bar
     * font. The title shown is the one set before this call.
     */
    public static void centerActionBarTitle(Activity activity) {
        if (activity == null || activity.getActionBar() == null) {
            return;
        }
        ActionBar actionBar = activity.getActionBar();
        TextView titleTextView = new TextView(activity);
        titleTextView.setId(R.id.action_bar_title);
        titleTextView.setText(activity.getTitle());
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setSingleLine(true);
        titleTextView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
        titleTextView.setTextColor(activity.getResources().getColor(R.color.action_bar_title_color));
        // The home button takes room on the left, so the same room on the right keeps the text
        // in the middle of the bar.
        titleTextView.setPadding(0, 0, Constants.TITLE_RIGHT_PADDING, 0);
        setTextViewStyle(activity, titleTextView, TextViewTypes.ACTION_BAR);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(titleTextView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Puts the app's surface texture behind the screen's content view.
     */
    public static void setupSurface(View view, Activity activity) {
        if (view == null || activity == null) {
            return;
        }
        view.setBackgroundResource(R.drawable.surface_texture);
    }

    /**
     * Hides the soft keyboard of the activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (focused == null && activity.getWindow() != null) {
            focused = activity.getWindow().getDecorView();
        }
        if (inputMethodManager != null && focused != null) {
            inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Keeps a spinner's drop-down list to a few rows when it has more items, so a long list
     * scrolls instead of covering the screen.
     */
    public static void limitSpinnerItems(Spinner spinner, int itemCount) {
        if (spinner == null || itemCount <= SPINNER_MAX_VISIBLE_ITEMS) {
            return;
        }
        try {
            Field popupField = Spinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popup = popupField.get(spinner);
            if (popup instanceof ListPopupWindow) {
                ((ListPopupWindow) popup).setHeight(
                        SPINNER_MAX_VISIBLE_ITEMS * dpToPx(SPINNER_ITEM_HEIGHT_DP, spinner.getContext()));
            }
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException e) {
            Log.w(TAG, "Spinner height not limited: " + e);
        }
    }

    /* ---------------------------------------------------------------- device */

    /**
     * Tells whether the device has a network connection.
     */
    public static boolean isConnectionAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Tells whether the device can place phone calls.
     */
    public static boolean isTelephonyEnabled(Activity activity) {
        if (activity == null || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /* ---------------------------------------------------------------- images */

    /**
     * Returns the address to load an image from: an address with a scheme as it is (spaces
     * escaped), a bare image key or path under the backend's base URL.
     */
    public static String generateImageUri(String image) {
        if (image == null) {
            return null;
        }
        String uri = image.trim().replace(" ", "%20");
        if (uri.isEmpty() || uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return uri;
        }
        String baseUrl = SDKContext.getContextInstance().getBaseUrl();
        if (baseUrl == null) {
            return uri;
        }
        if (baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
        }
        return baseUrl + (uri.startsWith("/") ? uri : "/" + uri);
    }

    /**
     * Saves the bitmap as a PNG file of the app and returns its file URI, or null when it cannot
     * be saved. A share hands the file to another app through the app's FileProvider.
     */
    public static Uri getLocalBitmapUri(Bitmap bitmap) {
        Context context = IncentivioAplication.getContext();
        if (bitmap == null || context == null) {
            return null;
        }
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (directory == null) {
            directory = context.getCacheDir();
        }
        File file = new File(directory, "share_image_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            Log.w(TAG, "Image not saved: " + e);
            return null;
        }
    }

    /**
     * Saves the image the view shows as a PNG file and returns its file URI, or null when the
     * view shows no bitmap.
     */
    public static Uri getLocalBitmapUri(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            return getLocalBitmapUri(((BitmapDrawable) drawable).getBitmap());
        }
        return null;
    }

    /* ---------------------------------------------------------------- notifications */

    /**
     * Shows a notification for a push message; tapping it opens the section host with the
     * message's data. A Boolean entry (is_push_notification_data) stays a boolean extra, and so
     * does is_notification_load_on_message_fragment, which the push carries as text; every other
     * entry becomes a text extra.
     */
    public static void generateNotification(Context context, String message, Map<?, ?> data) {
        Bundle extras = new Bundle();
        if (data != null) {
            for (Map.Entry<?, ?> entry : data.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                String key = entry.getKey().toString();
                Object value = entry.getValue();
                if (value instanceof Boolean || Constants.IS_NOTIFICATION_LOAD_ON_MESSAGE_FRG.equals(key)) {
                    extras.putBoolean(key, Boolean.parseBoolean(String.valueOf(value)));
                } else if (value != null) {
                    extras.putString(key, value.toString());
                }
            }
        }
        generateNotification(context, message, extras);
    }

    /**
     * Shows a notification with the message; tapping it opens the section host
     * (FragmentHostActivity) with these extras (MessageID or OfferID and the push or beacon
     * flag).
     */
    public static void generateNotification(Context context, String message, Bundle extras) {
        if (context == null) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        Intent intent = new Intent(context, FragmentHostActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = NOTIFICATION_ID.incrementAndGet();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent, flags);

        String text = message != null ? message : "";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, builder.build());
    }

    private static IBrandProperties getBrand() {
        IncentivioAplication application = IncentivioAplication.getIncentivioAplicationInstance();
        return application != null ? application.getBrand() : null;
    }
}
