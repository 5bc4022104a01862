// A small replacement for OkHttpUtils' Callback, written for this app (with its tokenExpired and
// onErrorCustom hooks). parseNetworkResponse runs on the background thread, the rest on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onResponse(T response, int id);

    public abstract void onError(Call call, Exception e, int id);

    /** HTTP 401. */
    public void tokenExpired(Response response, int id) {
    }

    /** After onError, on a failed call or another non-2xx answer. */
    public void onErrorCustom(Call call, Exception e, int id) {
    }
}
