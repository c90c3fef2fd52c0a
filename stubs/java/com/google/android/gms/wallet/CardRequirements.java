// Plain stand-in for Google Pay's CardRequirements (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import java.util.Collection;

/**
 * The card networks a payment sheet offers.
 */
public final class CardRequirements {

    private CardRequirements() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder addAllowedCardNetworks(Collection<Integer> cardNetworks) {
            // Networks are ignored here.
            return this;
        }

        public CardRequirements build() {
            return new CardRequirements();
        }
    }
}
