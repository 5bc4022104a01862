/*
 * Shows a list of text rows in a partial-shadow popup and reports the tapped row's position to a
 * listener. The popup closes after the tap. Rows come from the list passed to the constructor,
 * which the adapter reads directly, so the count and texts follow that list at the time the list
 * is drawn. The listener also gets onDismiss when the popup closes.
 */
package com.calrinia.anfu.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calrinia.anfu.R;
import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;

public class BatteryListPopup extends PartShadowPopupView {

    /**
     * Replaced in the constructor by the caller's list; the adapter's count and row texts come
     * from whatever list is here.
     */
    List<String> lvData = new ArrayList<>();

    private OnActionClickListener listener;

    public BatteryListPopup(Context context, List<String> lvData, OnActionClickListener listener) {
        super(context);
        this.listener = listener;
        // Only the reference is stored, so changes the caller makes to the list show up the next
        // time the adapter is asked to draw.
        this.lvData = lvData;
    }

    @Override
    protected void onCreate() {
        super.onCreate();

        ListView list = findViewById(R.id.listview);
        list.setDivider(null);
        MyAdapter myAdapter = new MyAdapter();
        list.setAdapter(myAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The index is the row position in lvData; the listener is called before the popup
                // is dismissed.
                listener.onSelectItem(position);
                dismiss();
            }
        });
    }

    @Override
    protected void onShow() {
        super.onShow();

    }

    @Override
    protected void onDismiss() {
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    protected int getMaxHeight() {
        // The popup may grow as tall as the whole screen.
        return (int) (XPopupUtils.getScreenHeight(getContext()) * 1.0f);
    }

    public void setListener(OnActionClickListener listener) {
        this.listener = listener;
    }


    @Override
    protected int getImplLayoutId() {
        return R.layout.batterylist_popup;
    }

    public interface OnActionClickListener {
        void onDismiss();

        void onSelectItem(int index);
    }


    /**
     * Backs the ListView with lvData; row clicks are handled by position, so getItem and getItemId
     * are not used to identify rows.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lvData.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call, and convertView is ignored.
            View inflate = View.inflate(getContext(), R.layout.item_batterylist, null);
            TextView tv_fl = inflate.findViewById(R.id.tv_fl);
            // Only the first row hides its tv_fl view; every other row leaves it in the layout's
            // default state.
            if (position == 0) {
                tv_fl.setVisibility(GONE);
            }
            TextView tv_name = inflate.findViewById(R.id.tv_name);
            tv_name.setText(lvData.get(position));

            return inflate;
        }

        @Override
        public Object getItem(int position) {
            // Click handling goes through position, not through this item.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
