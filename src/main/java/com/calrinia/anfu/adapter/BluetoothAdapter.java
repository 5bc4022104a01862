/*
 * Renders scanned BLE devices as rows showing name, MAC address and signal strength. Each row is
 * styled by asking the shared BleManager whether that device is connected. Because that state is
 * read only while binding, the list has to be rebound after a connect or disconnect for the button
 * and background to change.
 */
package com.calrinia.anfu.adapter;

import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.calrinia.anfu.R;

import java.util.List;

public class BluetoothAdapter extends BaseQuickAdapter<BleDevice, BaseViewHolder> implements LoadMoreModule {
    int position = 0;

    public BluetoothAdapter(List<BleDevice> data) {
        super(R.layout.item_bluetoothadapter, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, BleDevice item) {

        TextView txt_name = holder.getView(R.id.txt_name);
        TextView txt_mac = holder.getView(R.id.txt_mac);
        TextView txt_rssi = holder.getView(R.id.txt_rssi);
        TextView btn_connect = holder.getView(R.id.btn_connect);
        LinearLayout ll_item = holder.getView(R.id.ll_item);


        // Queried on each bind rather than stored in the item, so it reflects the manager's state
        // at the moment the row is drawn.
        boolean isConnected = BleManager.getInstance().isConnected(item);
        String name = item.getName();
        String mac = item.getMac();
        int rssi = item.getRssi();

        txt_name.setText(name);
        txt_mac.setText(mac);
        // RSSI is an int, so it is turned into text first; passing the int straight to setText
        // would be read as a string resource id.
        txt_rssi.setText(String.valueOf(rssi));
        if (isConnected) {
            btn_connect.setText("断开");
            btn_connect.setTextColor(Color.parseColor("#ffffff"));
            ll_item.setBackgroundResource(R.drawable.yj_xz_8);
            btn_connect.setBackgroundResource(R.drawable.yj_blue_4);
        } else {
            btn_connect.setText("连接");
            btn_connect.setTextColor(Color.parseColor("#ff5d96fd"));
            ll_item.setBackgroundResource(R.drawable.yj_greey_8);
            btn_connect.setBackgroundResource(R.drawable.bk_blue_4);
        }


    }
}
