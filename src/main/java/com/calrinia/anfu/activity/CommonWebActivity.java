/*
 * Shows one of two fixed web pages in a WebView under a title bar, chosen by the "http_enum"
 * intent extra. After the status bar is styled, http_yhxy turns the extra into an HttpEnum
 * constant and loads the page and title that go with it.
 */
package com.calrinia.anfu.activity;

import android.webkit.WebView;

import butterknife.BindView;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.publicenum.HttpEnum;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.calrinia.anfu.view.TitleView;

public class CommonWebActivity extends BaseActivity {

    @BindView(R.id.web_view)
    WebView mWebview;
    @BindView(R.id.title_view)
    TitleView title_view;



    @Override
    protected int getLayoutResId() {
        return R.layout.activity_common_web;
    }



    @Override
    protected void initData() {


    }

    @Override
    protected void initView() {
        //设置状态栏
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        //设置状态栏全透明
        StatusBarUtil.setTranslucentStatus(this);
        //一般的手机的状态栏文字和图标都是白色的, 可如果你的应用也是纯白色的, 或导致状态栏文字看不清
        //所以如果你是这种情况,请使用以下代码, 设置状态使用深色文字图标风格, 否则你可以选择性注释掉这个if内容
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持设置深色风格 为了兼容总不能让状态栏白白的看不清, 于是设置一个状态栏颜色为半透明,
            //这样半透明+白=灰, 状态栏的文字能看得清
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }

        http_yhxy();
    }

    private void http_yhxy() {
        // The extra must hold the exact name of an HttpEnum constant, because valueOf matches by
        // name.
        HttpEnum httpEnum = HttpEnum.valueOf(getIntent().getStringExtra("http_enum"));

        // For any other constant the WebView stays blank and the title is unchanged, since the
        // switch has no default branch.
        switch (httpEnum){
            case USERAGREEMENT_WEB:

                mWebview.loadUrl("https://tsp.vendor.example/tsp-client/user/");
                title_view.setTitleText("用户协议");
                break;
            case PRIVACYAGREEMENT_WEB:
                mWebview.loadUrl("https://tsp.vendor.example/tsp-client/agreement/");
                title_view.setTitleText("隐私政策");
                break;
        }



    }

}
