package com.calrinia.anfu.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;

import java.util.List;

/**
 * Shows one row per cell value, labeled C1, C2 and so on from the row's position.
 */
public class CellStateAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
    public CellStateAdapter(List<String> data) {
        super(R.layout.cellstate_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        int position = holder.getLayoutPosition() + 1;
        TextView tv_1 = holder.findView(R.id.tv_1);
        TextView tv_2 = holder.findView(R.id.tv_2);

        // The third row shows "C3", however often it is bound again.
        tv_1.setText("C" + position);
        tv_2.setText("" + item);

    }
}
