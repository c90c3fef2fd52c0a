/*
 * Stand-in: Google Play services' GoogleApiClient, in the support-library form that the app calls.
 * The only served play-services-base (17.0.0) takes an androidx FragmentActivity in
 * enableAutoManage, which the app's support-library FragmentActivity is not; this class takes the
 * place of the library's own on the class path, and its clients never connect (no Google Play
 * services run here).
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * The entry point of Google Play services APIs; the stand-in's client does nothing.
 */
public class GoogleApiClient {

    private GoogleApiClient() {
    }

    /**
     * Told when the client connects or its connection is suspended.
     */
    public interface ConnectionCallbacks {

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /**
     * Told when the client cannot connect.
     */
    public interface OnConnectionFailedListener {

        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client with the APIs it uses.
     */
    public static final class Builder {

        public Builder(Context context) {
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // Ignored here; the library connects and disconnects the client with the activity's
            // lifecycle.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
