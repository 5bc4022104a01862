/*
 * Serves the update library's HTTP needs through OkHttpUtils: asyncGet sends the params as query
 * parameters, asyncPost sends them as one JSON body, and download streams a file to disk with
 * progress. The two string requests share StringCallback, which turns every failure, an expired
 * token included, into onError with a message. download bypasses the builder API, enqueues a raw
 * call on the shared OkHttpClient and hands each callback to the main looper through the main
 * handler, because OkHttp's own callbacks run on a worker thread.
 */
package com.calrinia.anfu.tool;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.vector.update_app.HttpManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The update manager's HttpManager over OkHttpUtils; every result arrives on the main thread.
 */
public class OkGoUpdateHttpUtil implements HttpManager {
    /**
     * Bound to the main looper, so every Runnable posted from the download callbacks runs on the
     * UI thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public void asyncGet(String url, Map<String, String> params, Callback callBack) {
        GetBuilder builder = OkHttpUtils.get().url(url);
        // Each map entry becomes one query parameter; params must not be null, because entrySet is
        // called on it.
        for (Map.Entry<String, String> e : params.entrySet()) builder.addParams(e.getKey(), e.getValue());
        builder.build().execute(new StringCallback(callBack));
    }

    @Override
    public void asyncPost(String url, Map<String, String> params, Callback callBack) {
        // Gson turns the map into one JSON object, for example {"appKey":"x"} for a single entry,
        // which is sent with a UTF-8 JSON content type.
        OkHttpUtils.postString().url(url).content(new Gson().toJson(params))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build().execute(new StringCallback(callBack));
    }

    @Override
    public void download(String url, String path, String fileName, final FileCallback callback) {
        // Runs synchronously on the caller's thread, before the request is even enqueued.
        callback.onBefore();
        final File file = new File(path, fileName);
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(url).build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures before any response, such as no connection, reach the callback on the
                // main thread.
                main.post(() -> callback.onError(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, including the status error
                // thrown next, so the connection is released.
                try (ResponseBody body = response.body()) {
                    // A non-success status becomes an IOException, so a 404 reaches onError as
                    // "HTTP 404" through the catch below.
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    // contentLength is -1 when the server sends no length; progress then stays 0
                    // and only the first chunk posts an update.
                    long total = body.contentLength();
                    long done = 0;
                    int shown = -1;
                    // The mkdirs result is ignored; if the directory cannot be made, the
                    // FileOutputStream below fails and the error goes to onError.
                    file.getParentFile().mkdirs();
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            float progress = total > 0 ? done / (float) total : 0;
                            // Posts only when the whole percent changes: with total 200000, a
                            // first chunk of 8192 bytes gives progress 0.04096 and shown 4, and
                            // later chunks post only once the floor of progress times 100 differs
                            // from 4.
                            if ((int) (progress * 100) != shown) {
                                shown = (int) (progress * 100);
                                // progress and total are effectively final per loop pass, so each
                                // queued Runnable keeps the value it was posted with.
                                main.post(() -> callback.onProgress(progress, total));
                            }
                        }
                    }
                    // Posted only after both streams are closed, so the file is fully written when
                    // onResponse receives it.
                    main.post(() -> callback.onResponse(file));
                } catch (IOException e) {
                    // Handles both read or write failures and the non-success status raised above.
                    main.post(() -> callback.onError(e.getMessage()));
                }
            }
        });
    }

    /**
     * Adapts the OkHttpUtils typed callback to the update library's Callback: the body is read
     * into a string and handed on without parsing.
     */
    private static class StringCallback extends com.zhy.http.okhttp.callback.Callback<String> {
        private final Callback callBack;

        StringCallback(Callback callBack) {
            this.callBack = callBack;
        }

        @Override
        public String parseNetworkResponse(Response response, int id) throws IOException {
            // Reads the whole body into one string in memory; onResponse passes it on unchanged.
            return response.body().string();
        }

        @Override
        public void onResponse(String response, int id) {
            callBack.onResponse(response);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            callBack.onError(e.getMessage());
        }

        @Override
        public void tokenExpired(Response response, int id) {
            // A 401 is reported as an ordinary error with the text "HTTP 401", so the update
            // library handles it like any other failure.
            callBack.onError("HTTP 401");
        }
    }
}
