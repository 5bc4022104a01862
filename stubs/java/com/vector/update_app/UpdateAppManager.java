// A small replacement for the update library's UpdateAppManager, written for this app: asks the
// HttpManager for the update answer, offers a dialog and downloads the APK through the HttpManager.
package com.vector.update_app;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UpdateAppManager {
    private final Builder b;

    private UpdateAppManager(Builder b) {
        this.b = b;
    }

    public void checkNewApp(final UpdateCallback callback) {
        callback.onBefore();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(String result) {
                callback.onAfter();
                UpdateAppBean bean = callback.parseJson(result);
                // The library passes a found update to the overridable UpdateCallback.hasNewApp,
                // but here the AlertDialog is always shown.
                if (bean != null && "Yes".equals(bean.getUpdate())) showDialog(bean);
                else callback.noNewApp("没有新版本");
            }

            @Override
            public void onError(String error) {
                callback.onAfter();
                callback.noNewApp(error);
            }
        };
        if (b.post) b.httpManager.asyncPost(b.updateUrl, b.params, answer);
        else b.httpManager.asyncGet(b.updateUrl, b.params, answer);
    }

    private void showDialog(final UpdateAppBean bean) {
        final Activity activity = b.activity;
        String message = (TextUtils.isEmpty(bean.getTargetSize()) ? "" : "新版本大小：" + bean.getTargetSize() + "\n\n")
                + (bean.getUpdateLog() == null ? "" : bean.getUpdateLog());
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setTitle("是否升级到" + bean.getNewVersion() + "版本？")
                .setMessage(message)
                .setCancelable(!bean.isConstraint())
                .setPositiveButton("升级", (d, which) -> download(activity, bean.getApkFileUrl()));
        if (!bean.isConstraint()) dialog.setNegativeButton("暂不升级", null);
        dialog.show();
    }

    private void download(final Activity activity, String url) {
        String path = b.targetPath != null ? b.targetPath : activity.getFilesDir().getAbsolutePath();
        String name = url.substring(url.lastIndexOf('/') + 1);
        if (name.isEmpty()) name = "update.apk";
        b.httpManager.download(url, path, name, new HttpManager.FileCallback() {
            @Override
            public void onBefore() {
            }

            @Override
            public void onProgress(float progress, long total) {
            }

            @Override
            public void onResponse(File file) {
                // Only a toast follows the download here, while the library's manager goes on to
                // install the APK.
                Toast.makeText(activity, "下载完成：" + file.getName(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(activity, "下载失败：" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private boolean post;
        private Map<String, String> params = new HashMap<>();
        private String targetPath;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setHttpManager(HttpManager httpManager) {
            this.httpManager = httpManager;
            return this;
        }

        public Builder setUpdateUrl(String updateUrl) {
            this.updateUrl = updateUrl;
            return this;
        }

        public Builder setPost(boolean post) {
            this.post = post;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        public Builder setTargetPath(String targetPath) {
            this.targetPath = targetPath;
            return this;
        }

        /** This replacement shows no notification progress in any case. */
        public Builder dismissNotificationProgress() {
            return this;
        }

        /**
         * Nothing is checked here, while the library's build() throws NullPointerException when
         * the activity, HttpManager or update URL is missing.
         */
        public UpdateAppManager build() {
            return new UpdateAppManager(this);
        }
    }
}
