/*
 * One lazily created NetworkConnection is shared by the whole process. isOnline asks
 * ConnectivityManager for the active network each time it is called.
 */
package com.ixvator.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

    private static NetworkConnection instance;

    public static NetworkConnection getInstance(Context context) {
        if (instance == null)
            instance = new NetworkConnection();
        return instance;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }
}
