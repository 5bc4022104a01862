/*
 * ButterKnife binding for BatteryDetaiilsActivity. It assigns the image view and the title view
 * found by id in the source view. unbind nulls them and can run only once, because target is
 * cleared on the first call.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;
import com.calrinia.anfu.view.TitleView;

public class BatteryDetaiilsActivity_ViewBinding implements Unbinder {
    private BatteryDetaiilsActivity target;

    public BatteryDetaiilsActivity_ViewBinding(BatteryDetaiilsActivity target) {
        // The decor view is used as the search root when no source view is passed.
        this(target, target.getWindow().getDecorView());
    }

    public BatteryDetaiilsActivity_ViewBinding(BatteryDetaiilsActivity target, View source) {
        this.target = target;

        target.iv_bg = Utils.findRequiredViewAsType(source, R.id.iv_bg, "field 'iv_bg'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TitleView.class);
    }

    @Override
    public void unbind() {
        BatteryDetaiilsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.iv_bg = null;
        target.title = null;
    }
}
