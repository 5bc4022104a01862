package com.calrinia.anfu.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.calrinia.anfu.R;

import java.util.List;

/**
 * Shows one row per cell value, labeled C1, C2 and so on from a counter that rises on each bind.
 */
public class CellStateAdapter extends BaseQuickAdapter<String, BaseViewHolder> implements LoadMoreModule {
    int position = 0;

    public CellStateAdapter(List<String> data) {
        super(R.layout.cellstate_item, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, String item) {
        position++;
        TextView tv_1 = holder.findView(R.id.tv_1);
        TextView tv_2 = holder.findView(R.id.tv_2);

        // The label comes from the bind counter, not the holder position. For example, the third
        // bind shows "C3".
        tv_1.setText("C" + position);
        tv_2.setText("" + item);

    }
}
