/*
 * Registers the device with the Umeng push agent and only logs the result: the device token on
 * success, or the error message on failure.
 */
package com.calrinia.anfu.tool;

import android.content.Context;
import android.util.Log;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

public class PushHelper {

    public static void init(Context context, PushAgent pushAgent) {
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String token) {
                Log.i("友盟的设备id==", token);
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // The failure message is logged twice, at error and info level; errCode is not
                // logged.
                Log.e("友盟的设备id注册失败==", errMsg);
                Log.i("友盟的设备id注册失败==", errMsg);
            }
        });
    }

}
