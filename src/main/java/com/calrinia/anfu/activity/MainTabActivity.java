/*
 * Switches among three fragments in one container through selectTab. initData calls it with 0, and
 * each tab label calls it with its own index. A fragment is created and added the first time its
 * tab is chosen and afterwards only hidden or shown, so each keeps its state while this activity
 * lives.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.fragment.HomeFragment;
import com.calrinia.anfu.fragment.MeFragment;
import com.calrinia.anfu.fragment.ServiceFragment;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.orhanobut.hawk.Hawk;

/**
 * Main tabs: home, service and me. The selected tab is stored under "selectTab".
 */
public class MainTabActivity extends BaseActivity {

    TextView tv_tab_home;
    TextView tv_tab_service;
    TextView tv_tab_me;

    /**
     * Slots line up with TABS and the labels; null means that tab's fragment was never added.
     */
    private final Fragment[] fragments = new Fragment[3];
    /**
     * Index 1, for example, stores "service".
     */
    private static final String[] TABS = {"home", "service", "me"};

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main_tab;
    }

    @Override
    protected void initView() {
        tv_tab_home = findViewById(R.id.tv_tab_home);
        tv_tab_service = findViewById(R.id.tv_tab_service);
        tv_tab_me = findViewById(R.id.tv_tab_me);
        tv_tab_home.setOnClickListener(this::onClick);
        tv_tab_service.setOnClickListener(this::onClick);
        tv_tab_me.setOnClickListener(this::onClick);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }

    @Override
    protected void initData() {
        selectTab(0);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_home:
                selectTab(0);
                break;
            case R.id.tv_tab_service:
                selectTab(1);
                break;
            case R.id.tv_tab_me:
                selectTab(2);
                break;
        }
    }

    private void selectTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Every fragment added so far is hidden, so only the chosen one is visible once this
        // transaction runs.
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        if (fragments[index] == null) {
            // 0 builds home, 1 builds service, and any other index builds me.
            fragments[index] = index == 0 ? HomeFragment.newInstance() : index == 1 ? ServiceFragment.newInstance() : MeFragment.newInstance();
            transaction.add(R.id.fl_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // commit schedules the change; the label states below update at once.
        transaction.commit();
        // Exactly one label is selected, the one matching index.
        tv_tab_home.setSelected(index == 0);
        tv_tab_service.setSelected(index == 1);
        tv_tab_me.setSelected(index == 2);
        Hawk.put("selectTab", TABS[index]);
    }
}
