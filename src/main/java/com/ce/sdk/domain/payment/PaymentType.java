package com.ce.sdk.domain.payment;

/**
 * What a make-payment request pays with. The name is sent as it is.
 */
public enum PaymentType {
    /**
     * The name is also the parcel form that MakePaymentRequest reads back with valueOf.
     */
    NO_PAYMENT,
    GOOGLE_PAY,
    GIFT_CARD,
    PAYMENT_SKIPPED,
    CARD_NOT_PRESENT
}
