/*
 * Subclasses give the layout, adapter, base URL and bean class; everything else is shared.
 * http_list serves the first load, load-more and refresh. Each time it fetches the page in pageNo
 * and appends its records to lvData, the same list the adapter shows. pageNo moves on only after a
 * response with code "200", so a non-200 response or a network error leaves it for the next try.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.calrinia.anfu.BaseActivity;
import com.calrinia.anfu.R;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.calrinia.anfu.tool.screen.StatusBarUtil;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list screen: pages of 10 from the server, pull to refresh, load more, empty view.
 */
public abstract class PagedListActivity<T> extends BaseActivity {

    SwipeRefreshLayout swiperefreshlayout;
    SwipeRecyclerView swiperecyclerview;

    BaseQuickAdapter<T, ?> mAdapter;
    /**
     * Passed to the adapter as its data, so changes here show once the adapter is notified.
     */
    List<T> lvData = new ArrayList<>();
    /**
     * The next page to fetch, counting from 1: after two successful loads it is 3.
     */
    int pageNo = 1;

    protected abstract BaseQuickAdapter<T, ?> createAdapter(List<T> data);

    /** The list's address, without the paging parameters. */
    protected abstract String listUrl();

    /**
     * The class that fastjson parses each element of result.records into.
     */
    protected abstract Class<T> beanClass();

    @Override
    protected void initView() {
        swiperefreshlayout = findViewById(R.id.swiperefreshlayout);
        swiperecyclerview = findViewById(R.id.swiperecyclerview);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
        mAdapter = createAdapter(lvData);
        // Load-more fetches pageNo, the page after the last one loaded.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(this::http_list);
        swiperecyclerview.setLayoutManager(new LinearLayoutManager(this));
        swiperecyclerview.setAdapter(mAdapter);
        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(() -> {
            // Reset before fetching, so page 1 does not land after the old rows.
            pageNo = 1;
            lvData.clear();
            mAdapter.notifyDataSetChanged();
            http_list();
        });
    }

    @Override
    protected void initData() {
        http_list();
    }

    public void http_list() {
        // Paging is appended as is, so listUrl must end in ? or &: with pageNo 2 it adds
        // pageSize=10&pageNo=2.
        OkHttpUtils.get().url(listUrl() + "pageSize=10&pageNo=" + pageNo).build()
                .execute(new MyStringCallback(this) {
                    @Override
                    public void onResponse(String response, int id) {
                        // Stopped on every response, whether or not a refresh started it.
                        swiperefreshlayout.setRefreshing(false);
                        try {
                            JSONObject jsonobject = new JSONObject(response);
                            if (!jsonobject.getString("code").equals("200")) {
                                ToastyUtil.showError(PagedListActivity.this, jsonobject.getString("message"));
                                return;
                            }
                            pageNo++;
                            List<T> list = JSON.parseArray(jsonobject.getJSONObject("result").getJSONArray("records").toString(), beanClass());
                            lvData.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            // Only an empty page ends load-more: a page of 4 still lets the next
                            // scroll ask for another page, and that empty page ends it.
                            if (list.size() == 0) {
                                mAdapter.getLoadMoreModule().loadMoreEnd();
                            } else {
                                mAdapter.getLoadMoreModule().loadMoreComplete();
                            }
                            // Set only when nothing has loaded at all, for example page 1 with no
                            // records.
                            if (lvData.size() == 0) {
                                View notDataView = getLayoutInflater().inflate(R.layout.include_nodata, null);
                                notDataView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                                mAdapter.setEmptyView(notDataView);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure only the spinner stops; pageNo and the list stay as they
                        // were.
                        swiperefreshlayout.setRefreshing(false);
                    }
                });
    }
}
