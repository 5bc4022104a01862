/*
 * ButterKnife binding for BatteryBindingManagementActivity. It finds the refresh layout and the
 * recycler view by id in the given view and assigns them to the activity's fields. unbind clears
 * those fields once.
 */
package com.calrinia.anfu.activity;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

public class BatteryBindingManagementActivity_ViewBinding implements Unbinder {
    private BatteryBindingManagementActivity target;

    public BatteryBindingManagementActivity_ViewBinding(BatteryBindingManagementActivity target) {
        // With no source view given, the lookup runs over the window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    public BatteryBindingManagementActivity_ViewBinding(BatteryBindingManagementActivity target, View source) {
        this.target = target;

        target.swiperefreshlayout = Utils.findRequiredViewAsType(source, R.id.swiperefreshlayout, "field 'swiperefreshlayout'", SwipeRefreshLayout.class);
        target.swiperecyclerview = Utils.findRequiredViewAsType(source, R.id.swiperecyclerview, "field 'swiperecyclerview'", SwipeRecyclerView.class);
    }

    @Override
    public void unbind() {
        BatteryBindingManagementActivity target = this.target;
        // A second unbind throws, because target is nulled on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.swiperefreshlayout = null;
        target.swiperecyclerview = null;
    }
}
