/*
 * Reports whether the device has an active network connection and sorts it into none, Wi-Fi or
 * other. The active network is read once, in the constructor, so a long-lived instance keeps
 * reporting that snapshot instead of the current state.
 */
package com.elredex.webapp.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

    private Context mContext;

    public NetWorkUtils(Context mContext) {
        this.mContext = mContext;
        connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    public boolean isConnected(){
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns 0 when not connected, 1 for Wi-Fi and 2 for any other connected type.
     */
    public int getNetType(){
        if (!isConnected()){
            return 0;
        }else {
            int netType = networkInfo.getType();
            if (netType == ConnectivityManager.TYPE_WIFI){
                return 1;
            }else{
                return 2;
            }
        }
    }
}
