/*
 * Binds messages to rows showing the creation time, the title and the body, and shows or removes
 * an indicator view by read status.
 */
package com.calrinia.anfu.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.MessageBean;

import java.util.List;

public class MessageAdapter extends BaseQuickAdapter<MessageBean, BaseViewHolder> implements LoadMoreModule {


    public MessageAdapter(List<MessageBean> data) {
        super(R.layout.messageadapter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MessageBean item) {

        holder.setText(R.id.tv_time, !TextUtils.isEmpty(item.getCreateTime()) ? item.getCreateTime() : "");
        holder.setText(R.id.tv_content, !TextUtils.isEmpty(item.getMsgTitle()) ? item.getMsgTitle() : "");
        holder.setText(R.id.tv_content_details, !TextUtils.isEmpty(item.getMsgContent()) ? item.getMsgContent() : "");



        // Only a status of exactly "1" removes the indicator from the layout; null, empty or any
        // other value makes it visible. Both branches set it, so a recycled row is always updated.
        if (!TextUtils.isEmpty(item.getReadStatus()) && item.getReadStatus().equals("1")) {
            //如果是阅读状态

            holder.setGone(R.id.iv_sfyd, true);

        } else {

            holder.setVisible(R.id.iv_sfyd,true);

        }


    }
}
