// Plain stand-in for Google Pay's TransactionInfo (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

/**
 * The price a payment sheet shows.
 */
public final class TransactionInfo {

    private String totalPrice;

    private TransactionInfo() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public static final class Builder {

        private final TransactionInfo info = new TransactionInfo();

        /**
         * Ignored here, as is the currency code.
         */
        public Builder setTotalPriceStatus(int totalPriceStatus) {
            return this;
        }

        public Builder setTotalPrice(String totalPrice) {
            info.totalPrice = totalPrice;
            return this;
        }

        public Builder setCurrencyCode(String currencyCode) {
            return this;
        }

        public TransactionInfo build() {
            return info;
        }
    }
}
