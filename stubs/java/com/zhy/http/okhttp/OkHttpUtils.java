// A small replacement for OkHttpUtils, written for this app: the get/postString builders over
// okhttp3's asynchronous calls, with the results posted to the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private OkHttpClient client;

    public static synchronized OkHttpUtils initClient(OkHttpClient client) {
        if (instance == null) instance = new OkHttpUtils();
        instance.client = client;
        return instance;
    }

    public static synchronized OkHttpUtils getInstance() {
        return instance != null && instance.client != null ? instance : initClient(new OkHttpClient());
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    public static void runOnMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
