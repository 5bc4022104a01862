/*
 * Screens extend this and fill in three hooks. Because initView runs before initData, data loading
 * may assume the views are already found and wired. It also keeps the saved-state bundle and one
 * lazily built loading dialog.
 */
package com.calrinia.anfu;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.calrinia.anfu.view.LoadingDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the app's screens: sets the layout, binds the views, then runs initView and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Bundle savedInstanceState;
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;

    protected abstract int getLayoutResId();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setContentView(getLayoutResId());
        // Must follow setContentView, because the views are looked up in that layout.
        unbinder = ButterKnife.bind(this);
        initView();
        initData();
    }

    public Bundle get_savedInstanceState() {
        return savedInstanceState;
    }

    public void showLoading() {
        // Built once and reused, so repeated showLoading calls show one dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the screen goes, so an open dialog is not left on a closed window.
        hideLoading();
        unbinder.unbind();
        super.onDestroy();
    }
}
