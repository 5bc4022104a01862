/*
 * Plugs messages into PagedListActivity: its layout, MessageAdapter, and MessageBean as the parse
 * type; paging and refresh come from the base class.
 */
package com.calrinia.anfu.activity;

import com.calrinia.anfu.R;
import com.calrinia.anfu.adapter.MessageAdapter;
import com.calrinia.anfu.bean.MessageBean;
import com.calrinia.anfu.tool.API;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 消息列表
 */
public class MessageActivity extends PagedListActivity<MessageBean> {

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_message;
    }

    @Override
    protected BaseQuickAdapter<MessageBean, ?> createAdapter(List<MessageBean> data) {
        return new MessageAdapter(data);
    }

    @Override
    protected String listUrl() {
        // Ends in ? so the base class's paging parameters start the query:
        // ...list?pageSize=10&pageNo=1.
        return API.HOST + "/bms/pushMessageInfo/list?";
    }

    @Override
    protected Class<MessageBean> beanClass() {
        return MessageBean.class;
    }
}
