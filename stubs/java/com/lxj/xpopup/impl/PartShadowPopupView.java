// Small replacement of the popup library, written for this app: content right under the anchor view.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.core.BasePopupView;

public class PartShadowPopupView extends BasePopupView {

    public PartShadowPopupView(Context context) {
        super(context);
    }

    @Override
    protected void placeContent(FrameLayout.LayoutParams lp, ViewGroup host) {
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.TOP;
        if (atView == null) return;
        int[] at = new int[2], origin = new int[2];
        atView.getLocationInWindow(at);
        host.getLocationInWindow(origin);
        lp.topMargin = at[1] - origin[1] + atView.getHeight();
    }
}
