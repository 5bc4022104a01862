// A small replacement for OkHttpUtils' RequestCall, written for this app: runs the request with
// okhttp3's enqueue and hands the outcome to the callback on the main thread.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final int ID = 0;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * Unlike OkHttpUtils, no onBefore or onAfter hook runs around the call, and a null callback is
     * not swapped for a do-nothing default.
     */
    public <T> void execute(final Callback<T> callback) {
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (r.code() == 401) {
                        OkHttpUtils.runOnMain(() -> callback.tokenExpired(r, ID));
                    } else if (!r.isSuccessful()) {
                        fail(callback, call, new IOException("HTTP " + r.code()));
                    } else {
                        T result = callback.parseNetworkResponse(r, ID);
                        OkHttpUtils.runOnMain(() -> callback.onResponse(result, ID));
                    }
                } catch (Exception e) {
                    fail(callback, call, e);
                }
            }
        });
    }

    private static void fail(Callback<?> callback, Call call, Exception e) {
        OkHttpUtils.runOnMain(() -> {
            callback.onError(call, e, ID);
            callback.onErrorCustom(call, e, ID);
        });
    }
}
