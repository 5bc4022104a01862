/*
 * Binds ChangePhoneNumberActivity's views to its fields and sends clicks to its onClick method.
 * The constructor finds each view by id in the given root, which is the window's decor view by
 * default. It stores the tv_yzm text view and both edit texts on the activity. It gives tv_yzm and
 * tv_confirm debouncing listeners that forward to onClick. unbind later clears those fields and
 * listeners, and a second call throws.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class ChangePhoneNumberActivity_ViewBinding implements Unbinder {
  private ChangePhoneNumberActivity target;

  /**
   * These two view fields exist so unbind can reach the clickable views and detach their listeners
   * after the activity's fields are gone.
   */
  private View viewTvYzm;

  private View viewTvConfirm;

  public ChangePhoneNumberActivity_ViewBinding(ChangePhoneNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ChangePhoneNumberActivity_ViewBinding(final ChangePhoneNumberActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tv_yzm, "field 'tv_yzm' and method 'onClick'");
    target.tv_yzm = Utils.castView(view, R.id.tv_yzm, "field 'tv_yzm'", TextView.class);
    viewTvYzm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.edit_phone = Utils.findRequiredViewAsType(source, R.id.edit_phone, "field 'edit_phone'", EditText.class);
    target.edit_yzm = Utils.findRequiredViewAsType(source, R.id.edit_yzm, "field 'edit_yzm'", EditText.class);
    // tv_confirm is looked up only for its click and gets no field on the activity.
    view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'onClick'");
    viewTvConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ChangePhoneNumberActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_yzm = null;
    target.edit_phone = null;
    target.edit_yzm = null;

    viewTvYzm.setOnClickListener(null);
    viewTvYzm = null;
    viewTvConfirm.setOnClickListener(null);
    viewTvConfirm = null;
  }
}
