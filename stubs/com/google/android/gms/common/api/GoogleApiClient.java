/*
 * Stand-in for Google Play services (a sign-in and games service, not served): the client. It
 * connects when a player is signed in; that player is set only by a test's or the example's own
 * call. Otherwise the connection fails with the sign-in screen as its resolution.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    private static String signedInPlayerId;

    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    private final List<Api> apis;
    private boolean connected;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final ConnectionCallbacks connectionCallbacks;
        private final OnConnectionFailedListener connectionFailedListener;
        private final List<Api> apis = new ArrayList<Api>();

        public Builder(Context context, ConnectionCallbacks connectedListener, OnConnectionFailedListener connectionFailedListener) {
            this.connectionCallbacks = connectedListener;
            this.connectionFailedListener = connectionFailedListener;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(connectionCallbacks, connectionFailedListener, apis);
        }
    }

    private GoogleApiClient(ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener, List<Api> apis) {
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        this.apis = apis;
    }

    /**
     * The player whose account the device signs in with; null signs nobody in.
     */
    public static void setSignedInPlayer(String playerId) {
        signedInPlayerId = playerId;
    }

    public static String getSignedInPlayer() {
        return signedInPlayerId;
    }

    public void connect() {
        if (connected) {
            return;
        }
        if (signedInPlayerId == null) {
            connectionFailedListener.onConnectionFailed(new ConnectionResult(new Intent(ConnectionResult.ACTION_SIGN_IN)));
            return;
        }
        connected = true;
        connectionCallbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasConnectedApi(Api api) {
        return connected && apis.contains(api);
    }

    /**
     * As the service does, a call through an API the client is not connected to throws.
     */
    public void checkConnected(Api api) {
        if (!hasConnectedApi(api)) {
            throw new IllegalStateException("GoogleApiClient is not connected to " + api);
        }
    }
}
