/*
 * Broadcast receiver that writes one fixed error-level log line for each intent it receives.
 */
package com.calrinia.anfu.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class GeoFenceReceiver extends BroadcastReceiver {

    /**
     * onReceive never compares the incoming action against this constant.
     */
    public final static String GEOFENCE_BROADCAST_ACTION = "com.location.apis.geofencedemo.broadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("错误了","c达到帝国主义");
    }
}
