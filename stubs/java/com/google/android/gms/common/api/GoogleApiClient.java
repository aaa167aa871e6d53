// Stand-in for Google Play services (not available here): the client type and its failure listener.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {
    public abstract void connect();

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
