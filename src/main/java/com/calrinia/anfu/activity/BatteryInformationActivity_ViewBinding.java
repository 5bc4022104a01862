/*
 * ButterKnife binding for BatteryInformationActivity. It assigns the three text views by id from
 * the source view, or from the decor view when none is given. unbind nulls them and throws if
 * called again after the first time.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class BatteryInformationActivity_ViewBinding implements Unbinder {
    private BatteryInformationActivity target;

    public BatteryInformationActivity_ViewBinding(BatteryInformationActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public BatteryInformationActivity_ViewBinding(BatteryInformationActivity target, View source) {
        this.target = target;

        target.tv_1 = Utils.findRequiredViewAsType(source, R.id.tv_1, "field 'tv_1'", TextView.class);
        target.tv_2 = Utils.findRequiredViewAsType(source, R.id.tv_2, "field 'tv_2'", TextView.class);
        target.tv_4 = Utils.findRequiredViewAsType(source, R.id.tv_4, "field 'tv_4'", TextView.class);
    }

    @Override
    public void unbind() {
        BatteryInformationActivity target = this.target;
        // target is cleared before the fields, so a repeated call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_1 = null;
        target.tv_2 = null;
        target.tv_4 = null;
    }
}
