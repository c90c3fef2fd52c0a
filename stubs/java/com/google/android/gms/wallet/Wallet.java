// Plain stand-in for Google Pay's Wallet (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * Wallet
 * <p/>
 * The Google Pay API handle and its payments client.
 */
public final class Wallet {

    /**
     * The API a GoogleApiClient adds; it builds no client.
     */
    public static final Api<WalletOptions> API = new Api<>("Wallet.API",
            new Api.AbstractClientBuilder<Api.Client, WalletOptions>() {
                @Override
                public Api.Client buildClient(Context context, Looper looper, ClientSettings settings, WalletOptions options,
                                              GoogleApiClient.ConnectionCallbacks callbacks,
                                              GoogleApiClient.OnConnectionFailedListener listener) {
                    return null;
                }
            }, new Api.ClientKey<Api.Client>());

    private Wallet() {
    }

    /**
     * Returns a payments client for the activity.
     */
    public static PaymentsClient getPaymentsClient(Activity activity, WalletOptions options) {
        return new PaymentsClient();
    }

    /**
     * The options of the API: its environment (WalletConstants.ENVIRONMENT_*).
     */
    public static final class WalletOptions implements Api.ApiOptions.HasOptions {

        private WalletOptions() {
        }

        public static final class Builder {

            public Builder setEnvironment(int environment) {
                // The environment is ignored; every client behaves the same.
                return this;
            }

            public WalletOptions build() {
                return new WalletOptions();
            }
        }
    }
}
