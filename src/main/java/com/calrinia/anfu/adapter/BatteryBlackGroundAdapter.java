/*
 * Supplies a classic list adapter that reports a fixed number of identical image rows, each
 * showing a card-line background whose colour is chosen by a type code given when the adapter is
 * built.
 */
package com.calrinia.anfu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calrinia.anfu.R;

public class BatteryBlackGroundAdapter extends BaseAdapter {
    /**
     * Number of rows reported to the host view; there is no backing data list behind it.
     */
    int count;
    /**
     * Colour selector: 1 gives green, 2 yellow, 3 red; any other value leaves the image background
     * unset.
     */
    int type;
    Activity mActivity;

    public BatteryBlackGroundAdapter(int count, int type, Activity mActivity) {
        this.count = count;
        this.type = type;
        this.mActivity = mActivity;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate = View.inflate(mActivity, R.layout.item_batteryblackgroundadapter, null);
        ImageView iv_bg = inflate.findViewById(R.id.iv_bg);
        if (type == 1) {
            iv_bg.setBackgroundResource(R.mipmap.card_line_green);

        } else if (type == 2) {
            iv_bg.setBackgroundResource(R.mipmap.card_line_yellow);

        } else if (type == 3) {
            iv_bg.setBackgroundResource(R.mipmap.card_line_red);

        }


        return inflate;
    }
}
