/*
 * Binds service product entries to rows showing the product name and a Glide-loaded picture with
 * rounded corners, falling back to a bundled icon when the item has no picture URL.
 */
package com.calrinia.anfu.adapter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;
import com.calrinia.anfu.bean.ServiceListItemBean;

import java.util.List;

public class ServiceAdapter extends BaseQuickAdapter<ServiceListItemBean, BaseViewHolder> implements LoadMoreModule {


    public ServiceAdapter(List<ServiceListItemBean> data) {
        super(R.layout.serviceadapter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ServiceListItemBean item) {
        ImageView iv_good_img = holder.findView(R.id.iv_good_img);

        holder.setText(R.id.tv_goods_name, !TextUtils.isEmpty(item.getProductName()) ? item.getProductName() : "");


        // TextUtils.isEmpty treats null and an empty string alike, so both use the local icon;
        // both branches apply the same 40-pixel corner radius, so the fallback and the remote
        // image look the same.
        if (TextUtils.isEmpty(item.getProductHeaderUrl())) {
            Glide.with(getContext()).load(R.mipmap.icon_wzd).apply(RequestOptions.bitmapTransform(new RoundedCorners(40))).into(iv_good_img);
        } else {
            Glide.with(getContext()).load(item.getProductHeaderUrl()).apply(RequestOptions.bitmapTransform(new RoundedCorners(40))).into(iv_good_img);

        }


    }
}
