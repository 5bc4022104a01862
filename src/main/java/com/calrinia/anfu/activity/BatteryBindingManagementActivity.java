/*
 * Shows the user's bound batteries as a paged list, with pull-to-refresh, load-more, an edit popup
 * and an unbind confirmation on each row. pageNo and lvData are state shared by every path. A
 * reset (refresh, edit confirmed, or unbind succeeded) sets pageNo to 1, clears lvData, notifies
 * the adapter and then calls http_batteryList. Each page with code "200" moves pageNo on by one.
 * The network callbacks use mBatteryMangerAdapter directly, so addView must have built it before
 * any response comes back. Tapping a row opens BatteryInformationActivity with that row's bean.
 */
package com.calrinia.anfu.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.BatteryMangerAdapter;
import com.calrinia.anfu.bean.BatteryBean;
import com.calrinia.anfu.popup.ConfirmationPopup;
import com.calrinia.anfu.popup.EditBatteryPopup;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池绑定管理
 */

public class BatteryBindingManagementActivity extends BaseActivity {

    @BindView(R.id.swiperefreshlayout)
    SwipeRefreshLayout swiperefreshlayout;
    @BindView(R.id.swiperecyclerview)
    SwipeRecyclerView swiperecyclerview;
    /**
     * Built in addView over lvData; every change to lvData below is followed by a notify or
     * load-more call on this adapter.
     */
    BatteryMangerAdapter mBatteryMangerAdapter;
    /**
     * Rows shown by the adapter; adapter positions index straight into this list.
     */
    List<BatteryBean> lvData = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it goes up only after a successful page and goes back
     * to 1 on every reset.
     */
    int pageNo = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_battery_binding_management;
    }

    @Override
    protected void initView() {
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        // If the dark status-bar text cannot be set, a black tint with alpha 0x55 (about a third
        // opaque) is used instead so the status bar stays readable.
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        addView();
    }

    @Override
    protected void initData() {
        http_batteryList();
    }

    /**
     * Opens the edit popup for the row at postion. When the popup confirms, the list is rebuilt
     * from page 1 so the edited row is fetched again.
     */
    private void showSelectGdPopUp(int postion) {
        EditBatteryPopup editBatteryPopup = new EditBatteryPopup(BatteryBindingManagementActivity.this, lvData.get(postion),
                new EditBatteryPopup.OnActionClickListener() {
                    @Override
                    public void verify() {
                        pageNo = 1;
                        lvData.clear();
                        if (mBatteryMangerAdapter != null) {
                            mBatteryMangerAdapter.notifyDataSetChanged();
                        }
                        http_batteryList();
                    }

                    @Override
                    public void onDismiss() {


                    }
                });

        // The keyboard and focus are not taken automatically when the popup opens.
        new XPopup.Builder(this)
                .autoOpenSoftInput(false)
                .autoFocusEditText(false)
                .asCustom(editBatteryPopup)
                .show();

    }

    /**
     * Asks the user to confirm the unbind; only on confirm is the row's batteryCode sent to
     * http_jb.
     */
    private void showTipsPopup(int postion) {
        ConfirmationPopup confirmationPopup = new ConfirmationPopup(BatteryBindingManagementActivity.this, "您确定要解绑吗", new ConfirmationPopup.OnActionClickListener() {
            @Override
            public void verify() {

                http_jb(lvData.get(postion).getBatteryCode());
            }

            @Override
            public void onDismiss() {

            }
        });
        new XPopup.Builder(this)
                .autoOpenSoftInput(false)
                .autoFocusEditText(false)
                .asCustom(confirmationPopup)
                .show();
    }

    private void addView() {
        mBatteryMangerAdapter = new BatteryMangerAdapter(lvData);
        // Both ids must be registered here, or their taps never reach the child-click listener
        // below.
        mBatteryMangerAdapter.addChildClickViewIds(R.id.tv_edit);
        mBatteryMangerAdapter.addChildClickViewIds(R.id.tv_detale);
        mBatteryMangerAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    // tv_detale starts the unbind confirmation, and tv_edit opens the edit popup.
                    case R.id.tv_detale:
                        showTipsPopup(position);
                        break;
                    case R.id.tv_edit:
                        showSelectGdPopUp(position);
                        break;
                }

            }
        });
        mBatteryMangerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final BaseQuickAdapter<?, ?> adapter, final View view, final int postion) {
                Intent mIntent = new Intent(BatteryBindingManagementActivity.this, BatteryInformationActivity.class);
                // BatteryInformationActivity reads this back with getSerializableExtra("bean") and
                // casts it to BatteryBean, so the key and the type must match on both sides.
                mIntent.putExtra("bean", lvData.get(postion));
                startActivity(mIntent);

            }
        });
        mBatteryMangerAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {

                // Asks for pageNo, which the last page that came has already moved on by one.
                http_batteryList();

            }
        });
        swiperecyclerview.setLayoutManager(new LinearLayoutManager(this));
        swiperecyclerview.setAdapter(mBatteryMangerAdapter);
        /**
         * 下拉刷新
         */
        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        pageNo = 1;
                        // The spinner is hidden at once, and the reload that follows runs without
                        // it.
                        swiperefreshlayout.setRefreshing(false);
                        lvData.clear();
                        if (mBatteryMangerAdapter != null) {
                            mBatteryMangerAdapter.notifyDataSetChanged();
                        }
                        http_batteryList();
                    }
                });

    }

    /**
     * 加载更多complete
     */
    public void loadMoreComplete() {
        // Lets the footer trigger the next onLoadMore; the notify redraws rows just appended to
        // lvData.
        mBatteryMangerAdapter.getLoadMoreModule().loadMoreComplete();
        if (mBatteryMangerAdapter != null) {
            mBatteryMangerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载更多结束
     */
    public void loadMoreEnd() {
        // Stops the footer from asking for more pages until the list is reset.
        mBatteryMangerAdapter.getLoadMoreModule().loadMoreEnd();
    }


    /**
     * 加载空缺资源
     */
    public void loadEmptyList() {
        // Inflated without a parent, so the layout params are set by hand to fill the list area.
        View notDataView = getLayoutInflater().inflate(R.layout.include_nodata, null);
        notDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mBatteryMangerAdapter.setEmptyView(notDataView);
    }

    /**
     * Fetches one page of 10 records and appends it to lvData. For example, pageNo 2 asks for
     * records 11 to 20. A page that arrives after the list was reset, or twice, is dropped.
     */
    public void http_batteryList() {
        final int page = pageNo;
        OkHttpUtils.get()
                .url("https://tsp.battery-service.example/tsp-client/bms/batteryInfo/my?pageSize=10&pageNo=" + pageNo)
                .build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        if (page != pageNo) {
                            return;
                        }
                        // Hidden here on every accepted response, which covers a refresh started
                        // from a reset path.
                        swiperefreshlayout.setRefreshing(false);
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            String code = jsonobject.getString("code");

                            if (code.equals("200")) {
                                // Only a page that came moves the counter on.
                                pageNo++;
                                JSONArray jsonArray = jsonobject.getJSONObject("result").getJSONArray("records");

                                List<BatteryBean> list = JSON.parseArray(jsonArray.toString(), BatteryBean.class);

                                // A non-empty page is appended and the footer is re-armed. An
                                // empty page ends paging, and if lvData is still empty the empty
                                // view is shown. For example, a first page with no records both
                                // ends paging and shows the empty view.
                                if (list != null && list.size() > 0) {
                                    lvData.addAll(list);
                                    loadMoreComplete();
                                }
                                if (list != null && list.size() == 0) {
                                    loadMoreEnd();
                                }
                                if (lvData.size() == 0) {
                                    loadEmptyList();
                                }
                            } else {

                                // Any code other than "200" leaves the list unchanged and shows
                                // the server message; the footer offers the page again.
                                ToastyUtil.showError(BatteryBindingManagementActivity.this, "" + jsonobject.getString("message"));
                                mBatteryMangerAdapter.getLoadMoreModule().loadMoreFail();
                            }

                        } catch (JSONException e) {
                            // Bad JSON or a missing "code", "result" or "records" key lands here;
                            // pageNo has not moved yet in the first two cases, so a retry asks for
                            // the same page.
                            e.printStackTrace();
                            mBatteryMangerAdapter.getLoadMoreModule().loadMoreFail();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error pageNo is unchanged, so the footer retry requests the
                        // same page.
                        swiperefreshlayout.setRefreshing(false);
                        mBatteryMangerAdapter.getLoadMoreModule().loadMoreFail();
                    }
                });

    }

    /**
     * Posts {"batteryCode": batteryCode} as JSON to the unbind endpoint, behind the loading
     * dialog. On code "200" the list is reloaded from page 1 and the server message is shown as
     * success. Any other code shows the message as an error and keeps the list as it is.
     */
    public void http_jb(String batteryCode) {
        showLoading();
        Map<String, Object> map = new HashMap<>();
        map.put("batteryCode", batteryCode);
        OkHttpUtils.postString()
                .url("https://tsp.battery-service.example/tsp-client/bms/batteryInfo/unbind")
                .content(new Gson().toJson(map))
                .mediaType(MediaType.parse("application/json; charset=utf-8"))
                .build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                        hideLoading();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        hideLoading();

                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            String code = jsonobject.getString("code");


                            if (code.equals("200")) {

                                pageNo = 1;
                                swiperefreshlayout.setRefreshing(false);
                                lvData.clear();
                                if (mBatteryMangerAdapter != null) {
                                    mBatteryMangerAdapter.notifyDataSetChanged();
                                }
                                http_batteryList();
                                ToastyUtil.showSuccess(BatteryBindingManagementActivity.this, jsonobject.getString("message"));
                            } else {

                                ToastyUtil.showError(BatteryBindingManagementActivity.this, jsonobject.getString("message"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
