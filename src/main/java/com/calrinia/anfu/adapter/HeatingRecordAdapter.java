/*
 * Binds heating task records to rows with a status label, parameter text, a coloured status dot,
 * the start time and a manual-or-automatic heating label. Status codes "0", "1" and "2" each pick
 * their own text colour and dot drawable. Channel codes "1" and "0" pick the category text. All
 * codes are compared as strings.
 */
package com.calrinia.anfu.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.JrjlBean;

import java.util.List;

public class HeatingRecordAdapter extends BaseQuickAdapter<JrjlBean, BaseViewHolder> implements LoadMoreModule {


    public HeatingRecordAdapter(List<JrjlBean> data) {
        super(R.layout.heatingrecord_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, JrjlBean item) {
        // Shown wherever the status text, parameter text or start time is null or empty.
        String placeholder = "-";
        holder.setText(R.id.tv_status, !TextUtils.isEmpty(item.getTaskStatus_dictText()) ? item.getTaskStatus_dictText() : placeholder);
        holder.setText(R.id.tv_statusType, !TextUtils.isEmpty(item.getParamsText()) ? item.getParamsText() : placeholder);
        TextView tv_status = holder.findView(R.id.tv_status);
        ImageView iv_bg = holder.findView(R.id.iv_bg);
        // The isEmpty check guards against a null status before equals is called; a status outside
        // the three codes sets neither the colour nor the dot.
        if (!TextUtils.isEmpty(item.getTaskStatus()) && item.getTaskStatus().equals("0")) {
            //失败
            tv_status.setTextColor(Color.parseColor("#ff0000"));
            iv_bg.setBackgroundResource(R.drawable.yuan_red);

        } else    if (!TextUtils.isEmpty(item.getTaskStatus()) && item.getTaskStatus().equals("1")) {
            //成功
            tv_status.setTextColor(Color.parseColor("#008000"));
            iv_bg.setBackgroundResource(R.drawable.yuan_jrcg);
        } else        if (!TextUtils.isEmpty(item.getTaskStatus()) && item.getTaskStatus().equals("2")) {
            //进行中
            tv_status.setTextColor(Color.parseColor("#FFA500"));
            iv_bg.setBackgroundResource(R.drawable.yuan_cheng);
        }


        holder.setText(R.id.tv_time, !TextUtils.isEmpty(item.getTakeStartTime()) ? item.getTakeStartTime() : placeholder);

        // Any channel other than "1" or "0", including null, leaves the category text as it
        // already was.
        if (!TextUtils.isEmpty(item.getUpgradeChannel()) && item.getUpgradeChannel().equals("1")) {
            //自动加热

            holder.setText(R.id.tv_lb, "自动加热");

        } else    if (!TextUtils.isEmpty(item.getUpgradeChannel()) && item.getUpgradeChannel().equals("0")) {
            //手动加热
            holder.setText(R.id.tv_lb, "手动加热");

        }

    }
}
