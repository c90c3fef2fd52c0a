package com.ce.sdk.domain.payment;

/**
 * How an order type may be paid, as listed in PaymentConfig. The app reads only the first mode;
 * a config that lists no mode means the order is paid with a card or Google Pay.
 */
public enum PaymentMode {
    /**
     * Nothing is charged; the order is placed at once.
     */
    NO_PAYMENT,
    /**
     * Paying in the app is optional, so "pay in store" is offered too.
     */
    PAYMENT_OPTIONAL
}
