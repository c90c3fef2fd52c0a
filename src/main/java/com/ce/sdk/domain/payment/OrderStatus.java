package com.ce.sdk.domain.payment;

/**
 * Outcome of a make-payment call. The JSON carries the constant's name, which is also the error
 * scenario of the translated error messages; getValue() is the text shown when no translation
 * exists.
 */
public enum OrderStatus {
    /**
     * Jackson and MakePaymentResponse's parcel reading both match these names exactly. Renaming a
     * constant breaks both, and the translation lookup too.
     */
    ORDER_SUCCESS("The order has been placed."),
    PAYMENT_SUCCESS("The payment has been made."),
    PAYMENT_FAILED("The payment failed. Please try again."),
    ORDER_FAILED("The order could not be placed. Please try again.");

    private final String value;

    OrderStatus(String value) {
        this.value = value;
    }

    /**
     * Returns the text to show for this status.
     */
    public String getValue() {
        return value;
    }
}
