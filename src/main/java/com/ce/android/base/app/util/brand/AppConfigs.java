/*
 * Resolves checkout and ordering settings by preferring the app config object held by the
 * application singleton and falling back to the brand properties when that object is null. Every
 * method looks up the singleton on each call and keeps no state, so answers switch to the config
 * as soon as getAppConfigs() returns non-null. Three fallbacks return the negation of the brand
 * flag. Gift card amounts and the order note add extra checks before the config is trusted.
 */
package com.ce.android.base.app.util.brand;

import com.ce.android.base.app.IncentivioAplication;

import java.util.List;

public class AppConfigs {

    public static boolean isDeliveryInstructions() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isDeliveryInstructions();
        } else {
            // With no config, a brand that keeps the BrandProperties default answers true here.
            return mIncentivioAplication.getBrand().isDeliveryInstructionsAvailable();
        }
    }

    public static boolean showItemInstructions() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isShowItemInstructions();
        } else {
            return mIncentivioAplication.getBrand().isSpecialInstructionsEnabled();
        }
    }

    /**
     * With no config and the BrandProperties default, the fallback limit is 0.
     */
    public static int customizationChars() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().getCustomizationChars();
        } else {
            return mIncentivioAplication.getBrand().getItemDetailSpecialInstructionCharacterLimit();
        }
    }


    public static boolean isTipDisplay() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isTipDisplay();
        } else {
            // Negated, so the BrandProperties default of false for hideTipInOrderSummary() makes
            // tips display.
            return !mIncentivioAplication.getBrand().hideTipInOrderSummary();
        }
    }

    public static boolean hideQtyPicker() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isHideQtyPicker();
        } else {
            // Negated, so the BrandProperties default of true for the picker flag yields false
            // here.
            return !mIncentivioAplication.getBrand().isItemQuantityNumberPickerShow();
        }
    }

    public static boolean isFutureDates() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isFutureDates();
        } else {
            // Negated, so today-only slots being off (the default) allows future dates and returns
            // true.
            return !mIncentivioAplication.getBrand().isShowTimeSlotsForTodayOnlyEnabled();
        }
    }

    public static boolean isGuestCheckoutEnabled() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isGuestCheckoutEnabled();
        } else {
            return mIncentivioAplication.getBrand().isGuestCheckoutAllowed();
        }
    }

    public static boolean showDineIn() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        if (mIncentivioAplication.getAppConfigs() != null) {
            return mIncentivioAplication.getAppConfigs().isShowDineIn();
        } else {
            // The fallback reads isOrderLevelInstructionOnPickUp(), false in BrandProperties.
            return mIncentivioAplication.getBrand().isOrderLevelInstructionOnPickUp();
        }
    }

    public static List<String> getGiftCardValues() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        // The config list is used only when present and holding exactly four amounts; three, five
        // or none drop to the brand list, which BrandProperties sets to 25, 50, 75 and 100.
        if (mIncentivioAplication.getAppConfigs() != null && mIncentivioAplication.getAppConfigs().getGiftCard() != null &&
                mIncentivioAplication.getAppConfigs().getGiftCard().getSelectableAmount() != null && mIncentivioAplication.getAppConfigs().getGiftCard().getSelectableAmount().size() == 4) {
            return mIncentivioAplication.getAppConfigs().getGiftCard().getSelectableAmount();
        } else {
            return IncentivioAplication.getIncentivioAplicationInstance().getBrand().getGiftCardValues();
        }
    }

    public static boolean showOrderNote() {
        IncentivioAplication mIncentivioAplication = IncentivioAplication.getIncentivioAplicationInstance();
        // The config is used only when its flag is true, so a false config flag falls through to
        // the brand, and the result is true whenever either source is true.
        if (mIncentivioAplication.getAppConfigs() != null && mIncentivioAplication.getAppConfigs().isShowOrderInstructions()) {
            return mIncentivioAplication.getAppConfigs().isShowOrderInstructions();
        } else {
            return IncentivioAplication.getIncentivioAplicationInstance().getBrand().isOrderNoteAvailable();
        }
    }
}
