/*
 * Sets up process-wide services once at launch: Hawk storage, then one OkHttp client with
 * 10-second connect and read timeouts handed to OkHttpUtils, so every OkHttpUtils request in the
 * screens goes through it, then BleHelper and PushHelper.
 */
package com.calrinia.anfu;

import android.app.Application;

import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.PushHelper;
import com.calrinia.anfu.tool.ble.BleHelper;
import com.orhanobut.hawk.Hawk;
import com.umeng.message.PushAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because the interceptor below reads the token from Hawk.
        Hawk.init(this).build();
        // Every request carries the stored token; a request made before login goes without it.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    // Read on each request, so a token that LoginActivity stores applies at once
                    // without rebuilding the client.
                    String token = Hawk.get(AppConfig.HAWK_TOKEN, "");
                    Request.Builder request = chain.request().newBuilder();
                    if (!token.isEmpty()) {
                        request.header("X-Access-Token", token);
                    }
                    return chain.proceed(request.build());
                })
                .build();
        OkHttpUtils.initClient(client);
        BleHelper.getInstance().init(this);
        PushHelper.init(this, PushAgent.getInstance(this));
    }
}
