package com.ce.android.base.app.util;

/**
 * TextViewUtils
 * <p/>
 * Names the kinds of text that the screens style; each kind takes its font from the brand
 * (see CommonUtils.setTextViewStyle).
 */
public class TextViewUtils {

    /**
     * The kinds of text, one for each font getter of the brand.
     */
    public enum TextViewTypes {
        /**
         * The constants carry no values, only names, so reordering them changes nothing but their
         * ordinal().
         */
        TITLE, TITLE_ALTERNATE, SHORT_DESCRIPTION, LONG_DESCRIPTION, PRICE, LABELS, BUTTON, TAB_BUTTON,
        EDIT_TEXT, LINKS, ACTION_BAR, CHECKOUT_LAYOUT, POINT_CARD_TITLES, PAST_ORDER_HEADER,
        SECTION_HEADING_TITLE, SECTION_HEADING_BODY, SPECIAL_INSTRUCTIONS_TITLE, ORDER_ITEM_OPTIONS_HEADER,
        ORDER_ITEM_OPTIONS_HEADER_DETAIL_PAGE, LOYALTY_CARD_ID_TITLE, LOYALTY_CARD_ID
    }
}
