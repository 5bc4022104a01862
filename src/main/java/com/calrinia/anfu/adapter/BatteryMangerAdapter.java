/*
 * Binds battery records to quick-adapter rows, showing the remarks as the name, the battery code
 * as the number, and the model name, with the library's load-more paging mixed in.
 */
package com.calrinia.anfu.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.BatteryBean;

import java.util.List;

public class BatteryMangerAdapter extends BaseQuickAdapter<BatteryBean, BaseViewHolder> implements LoadMoreModule {


    public BatteryMangerAdapter(List<BatteryBean> data) {
        super(R.layout.batterymanger_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BatteryBean item) {

        // Null or empty values are written as an empty string, so a recycled row never keeps an
        // earlier battery's text in these three fields.
        holder.setText(R.id.tv_name, !TextUtils.isEmpty(item.getRemarks()) ? item.getRemarks() : "");
        holder.setText(R.id.tv_num, !TextUtils.isEmpty(item.getBatteryCode()) ? item.getBatteryCode() : "");
        holder.setText(R.id.tv_bm, !TextUtils.isEmpty(item.getBatteryModelName()) ? item.getBatteryModelName() : "");
        ImageView iv_battery = holder.findView(R.id.iv_battery);


    }
}
