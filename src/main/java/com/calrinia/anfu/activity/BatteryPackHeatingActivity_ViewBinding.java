/*
 * Binds BatteryPackHeatingActivity's view fields and click handling to its layout, in the form
 * ButterKnife uses. The constructor looks up each required view under a root view, the window's
 * decor view by default, and stores it in the activity. Each clickable view gets a
 * DebouncingOnClickListener that forwards to target.onClick. Those views are kept in fields so
 * that unbind can remove their listeners; unbind then nulls every bound field and can run once per
 * binding.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class BatteryPackHeatingActivity_ViewBinding implements Unbinder {
  private BatteryPackHeatingActivity target;

  private View viewSjsz;
  private View viewYxsz;
  private View viewJrll;
  private View viewJr;
  private View viewQxjr;

  /**
   * Uses the activity's whole window as the root for every lookup.
   */
  public BatteryPackHeatingActivity_ViewBinding(BatteryPackHeatingActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public BatteryPackHeatingActivity_ViewBinding(final BatteryPackHeatingActivity target, View source) {
    this.target = target;

    View view;
    // The switch is bound as a field only; its checked listener comes from the activity after the
    // first load reply.
    target.switch_off = Utils.findRequiredViewAsType(source, R.id.switch_off, "field 'switch_off'", Switch.class);
    target.tv_danci = Utils.findRequiredViewAsType(source, R.id.tv_dc, "field 'tv_danci'", TextView.class);
    target.tv_xunhuan = Utils.findRequiredViewAsType(source, R.id.tv_xh, "field 'tv_xunhuan'", TextView.class);
    // tv_sjsz is both a bound field and a click target, so it is found once, cast, and given a
    // listener like the others.
    view = Utils.findRequiredView(source, R.id.tv_sjsz, "field 'tv_sjsz' and method 'onClick'");
    target.tv_sjsz = Utils.castView(view, R.id.tv_sjsz, "field 'tv_sjsz'", TextView.class);
    viewSjsz = view;
    // Debouncing ignores further clicks until the main thread has handled the first, so one tap
    // opens one popup or screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tv_wd = Utils.findRequiredViewAsType(source, R.id.tv_wd, "field 'tv_wd'", TextView.class);
    target.tv_tips = Utils.findRequiredViewAsType(source, R.id.tv_tips, "field 'tv_tips'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_yxsz, "method 'onClick'");
    viewYxsz = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_jrll, "method 'onClick'");
    viewJrll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_jr, "method 'onClick'");
    viewJr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qxjr, "method 'onClick'");
    viewQxjr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    BatteryPackHeatingActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switch_off = null;
    target.tv_danci = null;
    target.tv_xunhuan = null;
    target.tv_sjsz = null;
    target.tv_wd = null;
    target.tv_tips = null;

    // Removing the listeners stops these views from holding the activity through the callbacks.
    viewSjsz.setOnClickListener(null);
    viewSjsz = null;
    viewYxsz.setOnClickListener(null);
    viewYxsz = null;
    viewJrll.setOnClickListener(null);
    viewJrll = null;
    viewJr.setOnClickListener(null);
    viewJr = null;
    viewQxjr.setOnClickListener(null);
    viewQxjr = null;
  }
}
