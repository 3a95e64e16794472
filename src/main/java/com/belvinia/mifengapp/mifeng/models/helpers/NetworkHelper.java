/*
 * Reports whether the device has a connected active network and whether that network is Wi-Fi,
 * reading the active network from ConnectivityManager on every call.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

public class NetworkHelper {

    private static final int GET_NETWORK_INFO_TOTAL_TRY_COUNT = 3;

    private ConnectivityManager connectivityManager;
    private NetworkInfo cacheInfo;
    private long lastRecordTime;

    public NetworkHelper() {
        Context context = MainApplication.getInstance();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isConnected() {
        return isConnected(getNetworkInfo());
    }

    public boolean isWifiConnected() {
        NetworkInfo netWorkInfo = getNetworkInfo();
        // isConnected runs first, so getType is never called on a null NetworkInfo.
        return isConnected(netWorkInfo) && ConnectivityManager.TYPE_WIFI == netWorkInfo.getType();
    }

    public boolean isConnected(NetworkInfo networkInfo) {
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Retries up to three times when getActiveNetworkInfo throws NullPointerException and rethrows
     * on the third failure. A successful call may still return null when no network is active,
     * which isConnected treats as disconnected.
     */
    private NetworkInfo getNetworkInfo() {
        boolean getSucess = false;
        int tryCount = 0;
        while (!getSucess && tryCount < GET_NETWORK_INFO_TOTAL_TRY_COUNT) {
            try {
                cacheInfo = connectivityManager.getActiveNetworkInfo();
                getSucess = true;
            } catch (NullPointerException e) {
                tryCount++;
                if (tryCount >= GET_NETWORK_INFO_TOTAL_TRY_COUNT) {
                    throw e;
                }
            }
        }

        return cacheInfo;
    }
}
