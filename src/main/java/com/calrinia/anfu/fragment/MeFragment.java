/*
 * Builds the "me" screen: it inflates the layout, binds the rows and header views, and on every
 * onStart fills the name, phone and avatar from Hawk storage. Row taps go through onClick to
 * account management, fault reporting, one of two web pages, or an update check. The update check
 * runs permission request, then http_apkUrl, then getNewApk. http_apkUrl fetches the latest
 * release record and compares its integer version with the installed versionCode. Only when the
 * server's number is higher are the record's fields passed to UpdateAppManager, which shows the
 * update dialog and downloads the file. The perm field carries the latest permission answer from
 * the subscription callback.
 */
package com.calrinia.anfu.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.calrinia.anfu.BaseFragment;
import com.calrinia.anfu.R;
import com.calrinia.anfu.activity.AccountManagementActivity;
import com.calrinia.anfu.activity.CommonWebActivity;
import com.calrinia.anfu.activity.FaultReportingActivity;
import com.calrinia.anfu.publicenum.HttpEnum;
import com.calrinia.anfu.tool.AppConfig;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.OkGoUpdateHttpUtil;
import com.calrinia.anfu.tool.ToastyUtil;
import com.orhanobut.hawk.Hawk;
import com.socks.library.KLog;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.UpdateAppManager;
import com.vector.update_app.UpdateCallback;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的Frgament
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
    TextView tv_version;
    View view;
    /**
     * Clickable rows; addView registers this fragment as their listener and onClick tells them
     * apart by view id.
     */
    LinearLayout ll_zhgl, ll_gzsb, ll_version,ll_yhxy,ll_ysxy;

    ImageView iv_user_heard;
    TextView tv_username, tv_phone;
    /**
     * Written by the permission callback and read by getPermission's return; false until the first
     * answer arrives.
     */
    boolean perm = false;

    public static Fragment newInstance() {
        return new MeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent. initView looks up every field inside this root,
        // so it must run before addView, which uses those fields.
        view = View.inflate(getActivity(), R.layout.me_fragment, null);
        initView();
        addView();
        return view;
    }
    private void addView() {
        ll_zhgl.setOnClickListener(this);
        ll_gzsb.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        ll_yhxy.setOnClickListener(this);
        ll_ysxy.setOnClickListener(this);

        try {
            // If the package lookup throws, the exception is only printed and tv_version keeps
            // whatever text the layout gave it.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            Log.e("当前系统把书本号", "" + versionName);

            tv_version.setText("" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        // Hawk is re-read on each start, so values stored elsewhere while the fragment was stopped
        // are shown when it starts again.
        super.onStart();
        // The empty-string defaults make a missing key show blank text and fall through to the
        // default avatar below.
        String user_avatarUrl = Hawk.get(AppConfig.HAWK_AVATARURL, "");
        String user_nickName = Hawk.get(AppConfig.HAWK_NICKNAME, "");
        String user_mobile = Hawk.get(AppConfig.HAWK_MOBILE, "");
        tv_username.setText(TextUtils.isEmpty(user_nickName) ? "" : user_nickName);
        tv_phone.setText(TextUtils.isEmpty(user_mobile) ? "" : user_mobile);
        String avatarUrl = Hawk.get(AppConfig.HAWK_AVATARURL, "");
        // Both reads use the same key, so this loads the stored URL with a circle crop unless it
        // is empty or the literal text "null". Otherwise the bundled profile icon is shown without
        // cropping.
        if (!TextUtils.isEmpty(avatarUrl) && !user_avatarUrl.equals("null")) {
            Glide.with(getActivity()).load(avatarUrl).transform(new CircleCrop()).into(iv_user_heard);
        } else {
            Glide.with(getContext()).load(R.mipmap.icon_profile_login).into(iv_user_heard);
        }
    }

    private void initView() {
        tv_version = view.findViewById(R.id.tv_version);
        ll_zhgl = view.findViewById(R.id.ll_zhgl);
        ll_gzsb = view.findViewById(R.id.ll_gzsb);
        ll_version = view.findViewById(R.id.ll_version);

        iv_user_heard = view.findViewById(R.id.iv_user_heard);
        tv_username = view.findViewById(R.id.tv_username);
        tv_phone = view.findViewById(R.id.tv_phone);
        ll_yhxy = view.findViewById(R.id.ll_yhxy);
        ll_ysxy = view.findViewById(R.id.ll_ysxy);
    }

    @Override
    public void onClick(View view) {
        // Only the two agreement rows start this intent. Each puts an HttpEnum constant's name
        // under the "http_enum" extra, and CommonWebActivity uses that value to choose the page.
        Intent intent = new Intent(getActivity(), CommonWebActivity.class);
        switch (view.getId()) {
            case R.id.ll_zhgl://账号管理
                startActivity(new Intent(getActivity(), AccountManagementActivity.class));
                break;
            case R.id.ll_gzsb://故障上报
                startActivity(new Intent(getActivity(), FaultReportingActivity.class));
                break;
            case R.id.ll_version://版本更新
                // The check runs once the permissions are granted, which may be after the user
                // answers the dialog; otherwise a warning toast is shown and no request is made.
                getPermission();
                break;
            case R.id.ll_yhxy:
                intent.putExtra("http_enum", HttpEnum.USERAGREEMENT_WEB.name());
                startActivity(intent);
                break;
            case R.id.ll_ysxy:
                intent.putExtra("http_enum", HttpEnum.PRIVACYAGREEMENT_WEB.name());
                startActivity(intent);
                break;
        }
    }


    /**
     * Needs the app's external files directory as the download target; if that directory is null,
     * no manager is built and nothing is shown. checkNewApp requests updateUrl again, but
     * parseJson only logs that reply. It always returns a bean marked "Yes" that is built from the
     * arguments http_apkUrl already parsed, so the dialog shows exactly what this method was
     * given.
     */
    private void getNewApk(String updateUrl, String apkUrlMG, String versionName, String updateContent, String targetSize, String forceUpdate) {
        File file = getActivity().getExternalFilesDir(null);
        String path = null;
        if (file != null) {
            path = file.getAbsolutePath();
            KLog.e("下载路径==" + path);

            // An empty map, so the GET to the update URL (setPost(false)) carries no extra
            // parameters.
            HashMap<String, String> params = new HashMap<>();
            UpdateAppManager updateAppManager = new UpdateAppManager
                    .Builder()
                    //当前Activity
                    .setActivity(getActivity())
                    .setHttpManager(new OkGoUpdateHttpUtil())
                    //更新地址
                    .setUpdateUrl(updateUrl)
                    .setPost(false)
                    .setParams(params)
                    .setTargetPath(path)
                    .dismissNotificationProgress()
                    .build();
            //检查是否有新版本
            updateAppManager.checkNewApp(new UpdateCallback() {
                /**
                 * 解析json,自定义协议
                 *
                 * @param json 服务器返回的json
                 * @return UpdateAppBean
                 */
                @Override
                protected UpdateAppBean parseJson(String json) {
                    KLog.e("访问结果" + json);
                    UpdateAppBean updateAppBean = new UpdateAppBean();
                    // Only the exact string "1" in forceUpdate makes the update mandatory. For
                    // example, "0" or "true" leave it optional.
                    updateAppBean
                            //（必须）是否更新Yes,No
                            .setUpdate("Yes")
                            //（必须）新版本号，
                            .setNewVersion(versionName)
                            //（必须）下载地址
                            .setApkFileUrl(apkUrlMG)
                            //（必须）更新内容
                            .setUpdateLog(updateContent)
                            //大小，不设置不显示大小，可以不设置
                            .setTargetSize(targetSize)
                            //是否强制更新，可以不设置
                            .setConstraint(forceUpdate.equals("1"));
                    return updateAppBean;
                }

                /**
                 * 网络请求之前
                 */
                @Override
                public void onBefore() {
                }

                /**
                 * 网路请求之后
                 */
                @Override
                public void onAfter() {
                    KLog.e("TAG===>onAfter");
                }

                /**
                 * 没有新版本
                 */
                @Override
                protected void noNewApp(String error) {
                    super.noNewApp(error);
                    // Logs the message the update library passes when it reports no new version,
                    // after its default handling has run.
                    KLog.e("update返回Info===>" + error);
                }
            });
        }
    }

    private boolean getPermission() {
        // RxPermissions emits one Boolean for the request, and it is true only if both storage
        // permissions are granted. On true, http_apkUrl starts the version check.
        RxPermissions permissions = new RxPermissions(this);
        permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                perm = aBoolean;
                if (perm) {
                    http_apkUrl();
                } else {
                    ToastyUtil.showWarning(getActivity(), "请开启所有权限");
                }
            }
        });
        return perm;
    }

    /**
     * 开始截取APK文件版本号进行对比
     */
    private boolean machCode(String code, String version) {
        // Compares dotted version strings part by part as integers and returns true when code is
        // older than version. For example, "1.2.9" against "1.3.0" gives 1 = 1, then 2 < 3, so
        // true. "2.0" against "1.9" stops at 2 > 1 with false, and equal strings fall through to
        // false. Only code's parts are walked, so version needs at least as many parts, and any
        // non-numeric part throws NumberFormatException.
        KLog.e("code-->" + code);
        KLog.e("version-->" + version);
        String[] codeParts = code.split("\\.");
        String[] versionParts = version.split("\\.");
        for (int i = 0; i < codeParts.length; i++) {
            if (Integer.parseInt(codeParts[i]) < Integer.parseInt(versionParts[i])) {
                return true;
            } else if (Integer.parseInt(codeParts[i]) > Integer.parseInt(versionParts[i])) {
                return false;
            }
        }
        return false;
    }


    public void http_apkUrl() {
        // The loading indicator started here is hidden first thing in both onError and onResponse.
        showLoading();
        // Fetches the latest release record for systemType=1. The reply is read as a JSON object
        // whose "code" is the string "200" on success, with the record under "result" and an error
        // text under "message".
        OkHttpUtils.get().url("https://tsp.vendor.example/tsp-client/ums/me/latestAddress?systemType=1").build().execute(new MyStringCallback(getActivity()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                hideLoading();
            }

            @Override
            public void onResponse(String response, int id) {
                hideLoading();
                // The fragment may have left its activity while the request was out.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {


                        JSONObject result = jsonObject.getJSONObject("result");
                        // Left at 0 only if the package lookup fails; in that case the catch below
                        // prints the exception and no toast or dialog appears.
                        int versionCodeApp = 0;
                        try {
                            //获取当前系统在包管理器登记的版本code
                            versionCodeApp = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
                            String updateVersion = result.getString("version");
                            Log.e("对比==本地版本号", "==" + versionCodeApp);
                            Log.e("对比==线上版本号", "==" + updateVersion);
                            // Stays 0 when "version" is not an integer, which never beats the
                            // installed code, so the "already latest" toast is shown. For example,
                            // with installed 12: "13" opens the update, "12" shows the toast, and
                            // "1.3" fails to parse, becomes 0 and shows the toast.
                            int versionCode = 0;
                            if (!TextUtils.isEmpty(updateVersion)) {
                                try {
                                    versionCode = Integer.parseInt(updateVersion);
                                } catch (Exception e) {

                                }


                                if (versionCode > versionCodeApp) {
                                    // Each getString throws JSONException if its key is missing.
                                    // That skips getNewApp and lands in the outer catch, which
                                    // only prints the exception.
                                    String updateContent = result.getString("updateContent");
                                    String versionName = result.getString("versionName");
                                    String apkUrlMG = result.getString("address");

                                    String targetSize = result.getString("targetSize");
                                    String forceUpdate = result.getString("forceUpdate");
                                    // The same latest-address URL is passed as the update URL.
                                    // getNewApk's parser ignores that second reply, so the values
                                    // read here are the ones shown.
                                    getNewApk("https://tsp.vendor.example/tsp-client/ums/me/latestAddress?systemType=1", apkUrlMG, versionName, updateContent, targetSize, forceUpdate);
                                } else {
                                    ToastyUtil.showSuccess(getActivity(), "当前已是最新版！");
                                }
                            } else {
                                ToastyUtil.showSuccess(getActivity(), "当前已是最新版！");
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }


                    } else {
                        // A non-200 code shows the server's message, but only while the fragment
                        // still has a context.
                        if (getContext() != null) {
                            ToastyUtil.showError(getContext(), "" + jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
