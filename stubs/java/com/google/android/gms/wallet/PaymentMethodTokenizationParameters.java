// Plain stand-in for Google Pay's PaymentMethodTokenizationParameters (play-services-wallet is not served).
package com.google.android.gms.wallet;

/**
 * How the paid card is tokenized; the stand-ins read nothing from it.
 */
public final class PaymentMethodTokenizationParameters {
}
