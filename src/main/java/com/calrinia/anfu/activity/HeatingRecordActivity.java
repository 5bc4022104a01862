package com.calrinia.anfu.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.HeatingRecordAdapter;
import com.calrinia.anfu.bean.JrjlBean;
import com.calrinia.anfu.tool.API;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加热记录 of the battery in the "batteryId" extra: pages of 10, pull to refresh, load more, empty view.
 */
public class HeatingRecordActivity extends BaseActivity {

    SwipeRefreshLayout swiperefreshlayout;
    SwipeRecyclerView swiperecyclerview;

    HeatingRecordAdapter mHeatingRecordAdapter;
    List<JrjlBean> lvData = new ArrayList<>();
    int pageNo = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_heating_record;
    }

    @Override
    protected void initView() {
        swiperefreshlayout = findViewById(R.id.swiperefreshlayout);
        swiperecyclerview = findViewById(R.id.swiperecyclerview);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        mHeatingRecordAdapter = new HeatingRecordAdapter(lvData);
        mHeatingRecordAdapter.getLoadMoreModule().setOnLoadMoreListener(this::http_recordList);
        swiperecyclerview.setLayoutManager(new LinearLayoutManager(this));
        swiperecyclerview.setAdapter(mHeatingRecordAdapter);
        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(() -> {
            pageNo = 1;
            lvData.clear();
            mHeatingRecordAdapter.notifyDataSetChanged();
            http_recordList();
        });
    }

    @Override
    protected void initData() {
        http_recordList();
    }

    public void http_recordList() {
        OkHttpUtils.get().url(API.HOST + "/bms/heatingRecord/list?batteryId=" + getIntent().getStringExtra("batteryId") + "&pageSize=10&pageNo=" + pageNo).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        swiperefreshlayout.setRefreshing(false);
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            if (!jsonobject.getString("code").equals("200")) {
                                ToastyUtil.showError(HeatingRecordActivity.this, jsonobject.getString("message"));
                                return;
                            }
                            pageNo++;
                            List<JrjlBean> list = JSON.parseArray(jsonobject.getJSONObject("result").getJSONArray("records").toString(), JrjlBean.class);
                            lvData.addAll(list);
                            mHeatingRecordAdapter.notifyDataSetChanged();
                            if (list.size() == 0) {
                                mHeatingRecordAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                mHeatingRecordAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            if (lvData.size() == 0) {
                                View notDataView = getLayoutInflater().inflate(R.layout.include_nodata, null);
                                notDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                mHeatingRecordAdapter.setEmptyView(notDataView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        swiperefreshlayout.setRefreshing(false);
                    }
                });
    }
}
