/*
 * Supplies PagedListActivity with the heating record layout, adapter, bean class and a URL
 * filtered by the caller's battery id.
 */
package com.calrinia.anfu.activity;

import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.HeatingRecordAdapter;
import com.calrinia.anfu.bean.JrjlBean;
import com.calrinia.anfu.tool.API;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 加热记录 of the battery in the "batteryId" extra.
 */
public class HeatingRecordActivity extends PagedListActivity<JrjlBean> {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_heating_record;
    }

    @Override
    protected BaseQuickAdapter<JrjlBean, ?> createAdapter(List<JrjlBean> data) {
        return new HeatingRecordAdapter(data);
    }

    @Override
    protected String listUrl() {
        // The trailing & lets the base class append paging directly: batteryId 7 on page 1 gives
        // ...list?batteryId=7&pageSize=10&pageNo=1.
        return API.HOST + "/bms/heatingRecord/list?batteryId=" + getIntent().getStringExtra("batteryId") + "&";
    }

    @Override
    protected Class<JrjlBean> beanClass() {
        return JrjlBean.class;
    }
}
