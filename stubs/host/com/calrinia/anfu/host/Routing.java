package com.calrinia.anfu.host;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Routes the app's HTTP client to the stand-in server: every request keeps its path and query and
 * goes to http://127.0.0.1:port instead. Call it after the Application's onCreate, which sets the client.
 */
public final class Routing {
    private Routing() {
    }

    public static void to(StandInServer server) {
        to(server.port());
    }

    public static void to(int port) {
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient().newBuilder().addInterceptor(chain -> {
            HttpUrl url = chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build();
            return chain.proceed(chain.request().newBuilder().url(url).build());
        }).build();
        OkHttpUtils.initClient(client);
    }
}
