/*
 * Shows one tab per vehicle model and, under the selected tab, a two-column list of battery
 * products loaded ten at a time. onCreateView binds the views, starts the tab request and builds
 * the adapter. When the tabs arrive, the selection listener is attached and the first tab's first
 * page is requested. Tab changes, pull-to-refresh and load-more all call http_getTabList and share
 * pageNo, selectTabPositon and lvData. A reset sets pageNo to 1 and clears lvData, and each
 * accepted page appends to lvData and moves pageNo on. Tapping an item opens
 * BatteryDetaiilsActivity with that item's id.
 */
package com.calrinia.anfu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.calrinia.anfu.BaseFragment;
import com.calrinia.anfu.R;
import com.calrinia.anfu.activity.BatteryDetaiilsActivity;
import com.calrinia.anfu.adapter.ServiceAdapter;
import com.calrinia.anfu.bean.ServiceListItemBean;
import com.calrinia.anfu.bean.TabBean;
import com.calrinia.anfu.tool.MyStringCallback;
import com.calrinia.anfu.tool.ToastyUtil;
import com.google.android.material.tabs.TabLayout;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务fragment
 */

public class ServiceFragment extends BaseFragment {
    View view;
    TabLayout tab_layout;
    SwipeRefreshLayout swiperefreshlayout;
    SwipeRecyclerView swiperecyclerview;

    ServiceAdapter mServiceAdapter;
    /**
     * The list handed to the adapter in addView. It is cleared and appended in place, and item
     * clicks index into it by adapter position.
     */
    List<ServiceListItemBean> lvData = new ArrayList<>();//列表数组
    /**
     * Reassigned when the tab response is parsed. Until then it is empty, which is why the refresh
     * handler checks its size before indexing.
     */
    List<TabBean> tabData = new ArrayList<>();
    /**
     * The next page number to request, 1-based; resets put it back to 1.
     */
    int pageNo = 1;
    /**
     * Index into tabData of the selected tab, valid because tabs are added in tabData order.
     */
    int selectTabPositon = 0;

    public static Fragment newInstance() {
        return new ServiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = View.inflate(getActivity(), R.layout.service_fragment, null);
        initView();
        http_getTab();
        addView();
        return view;
    }

    private void initView() {
        tab_layout = view.findViewById(R.id.tab_layout);

        // Builds a 20dp by 4dp white bar with rounded corners. The view is styled here but not
        // added to tab_layout or any other parent in this method.
        LinearLayout.LayoutParams lpView = new
                LinearLayout.LayoutParams((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        lpView.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

        GradientDrawable indicatorBackground = new GradientDrawable();
        indicatorBackground.setShape(GradientDrawable.RECTANGLE);
        indicatorBackground.setColor(Color.WHITE);
        indicatorBackground.setCornerRadius(40);

        View indicatorView = new View(getActivity());
        indicatorView.setLayoutParams(lpView);
        indicatorView.setBackground(indicatorBackground);


        swiperefreshlayout = view.findViewById(R.id.swiperefreshlayout);
        swiperecyclerview = view.findViewById(R.id.swiperecyclerview);
    }

    private void addView() {
        mServiceAdapter = new ServiceAdapter(lvData);
        // A load-more request pages the currently selected tab's model id from the current pageNo.
        mServiceAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                String id = tabData.get(selectTabPositon).getId();
                http_getTabList(id);
            }
        });

        mServiceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent intent = new Intent(getActivity(), BatteryDetaiilsActivity.class);
                // The position is used straight as an index into lvData, since the adapter shows
                // that same list.
                intent.putExtra("id", lvData.get(position).getId());
                startActivity(intent);
            }
        });

        // Two columns, so products are laid out in pairs per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
//设置布局管理器
        swiperecyclerview.setLayoutManager(gridLayoutManager);
//设置Adapter

        swiperecyclerview.setAdapter(mServiceAdapter);

        swiperefreshlayout.setColorSchemeResources(R.color.blue_5D96FD);
        swiperefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing lvData and notifying before the request removes the old rows at once.
                // If no tabs have loaded yet, only the clear happens and the spinner is not
                // stopped here.
                pageNo = 1;

                lvData.clear();
                if (mServiceAdapter != null) {
                    mServiceAdapter.notifyDataSetChanged();
                }
                if (tabData.size() > 0) {
                    http_getTabList(tabData.get(selectTabPositon).getId());
                }
            }
        });


    }

    /**
     * 加载更多完成
     */
    public void loadMoreComplete() {
        // Tells the load-more module this page is done, so it can fire again at the end of the
        // list, then redraws the appended rows.
        mServiceAdapter.getLoadMoreModule().loadMoreComplete();
        if (mServiceAdapter != null) {
            mServiceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * ，加载更多结束
     */
    public void loadMoreEnd() {
        // Marks the list as fully loaded, so load-more no longer fires for this tab until a reset.
        mServiceAdapter.getLoadMoreModule().loadMoreEnd();
    }

    /**
     * 加载无数据时
     */
    public void loadEmptyList() {
        // The empty view fills the whole list area, so an empty tab shows only the no-data layout.
        View view = getLayoutInflater().inflate(R.layout.include_nodata, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mServiceAdapter.setEmptyView(view);
    }

    /**
     * 获取tab数据
     */
    public void http_getTab() {
        // The context is cast to Activity for MyStringCallback; the request has no tag and no
        // paging.
        OkHttpUtils.get().url("https://tsp.vendor.example/tsp-client/bms/vehicleModelInfo/list").build().execute(new MyStringCallback((Activity) getContext()) {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String records = result.getJSONArray("records").toString();
                        // The parsed records replace tabData entirely; the tabs below are built
                        // only when the result is not null.
                        tabData = JSON.parseArray(records, TabBean.class);
                        if (tabData != null) {
                            for (int i = 0; i < tabData.size(); i++) {
                                // Tabs are added in records order, so tab position i matches
                                // tabData index i.
                                tab_layout.addTab(tab_layout.newTab().setText(tabData.get(i).getVehicleModelName()));
                            }
                            if (tabData.size() > 0) {
                                // The listener is attached after the tabs are added. TabLayout
                                // selects the first tab automatically when it is added to an empty
                                // layout, so this order avoids a selection callback during
                                // filling. The first page is requested explicitly below.
                                tab_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                                    @Override
                                    public void onTabSelected(TabLayout.Tab tab) {
                                        // The position is updated before the reset, so a page
                                        // still in flight for the old tab fails the check in
                                        // http_getTabList and is dropped.
                                        selectTabPositon = tab.getPosition();
                                        pageNo = 1;
                                        lvData.clear();
                                        mServiceAdapter.notifyDataSetChanged();
                                        http_getTabList(tabData.get(tab.getPosition()).getId());
                                    }

                                    @Override
                                    public void onTabUnselected(TabLayout.Tab tab) {

                                    }

                                    @Override
                                    public void onTabReselected(TabLayout.Tab tab) {

                                    }
                                });
                                http_getTabList(tabData.get(0).getId());
                            }
                        }
                    } else {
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

    public void http_getTabList(String id) {
        // Fixed page size of 10 items, filtered by vehicle model id. A page that arrives after
        // the tab changed or the list was reset, or twice, is dropped.
        final int page = pageNo, tab = selectTabPositon;
        OkHttpUtils.get().url("https://tsp.vendor.example/tsp-client/bms/batteryProductInfo/list")
                .addParams("pageNo", pageNo + "")
                .addParams("pageSize", "10")
                .addParams("vehicleModelId", id)
                .tag(this).build().execute(new MyStringCallback(getActivity()) {
            @Override
            public void onError(Call call, Exception e, int id) {
                swiperefreshlayout.setRefreshing(false);
                mServiceAdapter.getLoadMoreModule().loadMoreFail();
            }

            @Override
            public void onResponse(String response, int id) {
                // page and tab were captured when the request was sent. A mismatch means a tab
                // change or a refresh happened in between, or this page was already applied and
                // moved pageNo on.
                if (page != pageNo || tab != selectTabPositon) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String code = jsonObject.getString("code");
                    if (code.equals("200")) {
                        // Only a page that came moves the counter on.
                        pageNo++;
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray records = result.getJSONArray("records");
                        List<ServiceListItemBean> serviceListItemBeans = JSON.parseArray(records.toString(), ServiceListItemBean.class);
                        if (serviceListItemBeans != null) {
                            // For example, with 23 products, pages 1 and 2 add 10 each and page 3
                            // adds 3. The next load-more asks for page 4, gets 0 and calls
                            // loadMoreEnd. A null list triggers neither branch.
                            if (serviceListItemBeans.size() > 0) {
                                lvData.addAll(serviceListItemBeans);
                                loadMoreComplete();
                            }
                            if (serviceListItemBeans.size() == 0) {
                                loadMoreEnd();
                            }
                        }
                        // Shows the empty view only when nothing has been collected, such as when
                        // the first page of a tab returns no records.
                        if (lvData.size() == 0) {
                            loadEmptyList();
                        }
                    } else {
                        // A non-200 code leaves pageNo unchanged, so a retry after loadMoreFail
                        // asks for the same page again.
                        ToastyUtil.showError(getActivity(), "" + jsonObject.getString("message"));
                        mServiceAdapter.getLoadMoreModule().loadMoreFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mServiceAdapter.getLoadMoreModule().loadMoreFail();
                }
                // Stops the refresh spinner after any response, including an error code or a parse
                // failure; onError stops it too.
                swiperefreshlayout.setRefreshing(false);
            }
        });
    }
}
