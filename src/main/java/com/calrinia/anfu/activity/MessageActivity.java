package com.calrinia.anfu.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.MessageAdapter;
import com.calrinia.anfu.bean.MessageBean;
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
 * 消息列表: pages of 10, pull to refresh, load more, empty view.
 */
public class MessageActivity extends BaseActivity {

    SwipeRefreshLayout swiperefreshlayout;
    SwipeRecyclerView swiperecyclerview;

    MessageAdapter mMessageAdapter;
    List<MessageBean> lvData = new ArrayList<>();
    int pageNo = 1;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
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
        mMessageAdapter = new MessageAdapter(lvData);
        mMessageAdapter.getLoadMoreModule().setOnLoadMoreListener(this::http_messageList);
        swiperecyclerview.setLayoutManager(new LinearLayoutManager(this));
        swiperecyclerview.setAdapter(mMessageAdapter);
        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(() -> {
            pageNo = 1;
            lvData.clear();
            mMessageAdapter.notifyDataSetChanged();
            http_messageList();
        });
    }

    @Override
    protected void initData() {
        http_messageList();
    }

    public void http_messageList() {
        OkHttpUtils.get().url(API.HOST + "/bms/pushMessageInfo/list?pageSize=10&pageNo=" + pageNo).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        swiperefreshlayout.setRefreshing(false);
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            if (!jsonobject.getString("code").equals("200")) {
                                ToastyUtil.showError(MessageActivity.this, jsonobject.getString("message"));
                                return;
                            }
                            pageNo++;
                            List<MessageBean> list = JSON.parseArray(jsonobject.getJSONObject("result").getJSONArray("records").toString(), MessageBean.class);
                            lvData.addAll(list);
                            mMessageAdapter.notifyDataSetChanged();
                            if (list.size() == 0) {
                                mMessageAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                mMessageAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            if (lvData.size() == 0) {
                                View notDataView = getLayoutInflater().inflate(R.layout.include_nodata, null);
                                notDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                mMessageAdapter.setEmptyView(notDataView);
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
