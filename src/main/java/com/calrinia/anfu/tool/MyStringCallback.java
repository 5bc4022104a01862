/*
 * Base callback for the app's HTTP requests; it hands subclasses the raw response body as a
 * string. On token expiry it deletes the stored token. If an activity was given, it also wipes all
 * Hawk data and opens the login screen. Errors are logged, and shown as a toast when an activity
 * exists.
 */
package com.calrinia.anfu.tool;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.calrinia.anfu.activity.LoginActivity;
import com.orhanobut.hawk.Hawk;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class MyStringCallback
        extends Callback<String> {
    private Activity activity;

    public MyStringCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        // Reads the whole response body into one string.
        return response.body().string();
    }

    @Override
    public void tokenExpired(Response response, int id) {
        Hawk.delete(AppConfig.HAWK_TOKEN);
        if (activity != null) {
            http_login();
        }else {
            Log.e("code=========", "activity 空" );
        }

    }


    public void http_login() {
        Log.e("发现tooken过期", "=========");
        // deleteAll removes every stored key, including the user id and nickname, so "firstLogin"
        // must be put back afterwards to keep it.
        Hawk.deleteAll();
        Hawk.put("firstLogin", "isLogin");
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }


    @Override
    public void onErrorCustom(Call call, Exception e, int id) {
        Log.e("全局错误", "" + e.getMessage());
        if (activity != null) {
            ToastyUtil.showError(activity, "警告:" + e.getMessage());
        }
    }
}
