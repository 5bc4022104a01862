/*
 * Binds ElectronicFenceSetupActivity's views to its fields and sends clicks on four views to its
 * single onClick method. The constructor finds each view by id in the given root, which is the
 * window's decor view by default. It assigns the time labels, address label, switch, radius field
 * and time-range row to the activity. It gives the two time labels, ll_xzzx and btn_create
 * debouncing listeners. The four view fields keep those clickable views so that unbind can detach
 * their listeners after nulling the activity's fields.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class ElectronicFenceSetupActivity_ViewBinding implements Unbinder {
  private ElectronicFenceSetupActivity target;

  private View viewTvStartTime;

  private View viewTvEndTime;

  private View viewLlXzzx;

  private View viewBtnCreate;

  public ElectronicFenceSetupActivity_ViewBinding(ElectronicFenceSetupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ElectronicFenceSetupActivity_ViewBinding(final ElectronicFenceSetupActivity target,
      View source) {
    this.target = target;

    View view;
    // A missing id, or a view of another type, fails here with the quoted text naming the field
    // and method, so the layout and the activity must agree.
    view = Utils.findRequiredView(source, R.id.tv_startTime, "field 'tv_startTime' and method 'onClick'");
    target.tv_startTime = Utils.castView(view, R.id.tv_startTime, "field 'tv_startTime'", TextView.class);
    viewTvStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_endTime, "field 'tv_endTime' and method 'onClick'");
    target.tv_endTime = Utils.castView(view, R.id.tv_endTime, "field 'tv_endTime'", TextView.class);
    viewTvEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_addres = Utils.findRequiredViewAsType(source, R.id.tv_addres, "field 'tv_addres'", TextView.class);
    target.switch1 = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switch1'", Switch.class);
    target.edit_fw = Utils.findRequiredViewAsType(source, R.id.edit_fw, "field 'edit_fw'", EditText.class);
    target.ll_sjd = Utils.findRequiredViewAsType(source, R.id.ll_sjd, "field 'll_sjd'", LinearLayout.class);
    // ll_xzzx and btn_create are found only for their clicks and get no activity field.
    view = Utils.findRequiredView(source, R.id.ll_xzzx, "method 'onClick'");
    viewLlXzzx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_create, "method 'onClick'");
    viewBtnCreate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    ElectronicFenceSetupActivity target = this.target;
    // target is cleared before anything else, so a second unbind throws instead of running on
    // fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_startTime = null;
    target.tv_endTime = null;
    target.tv_addres = null;
    target.switch1 = null;
    target.edit_fw = null;
    target.ll_sjd = null;

    viewTvStartTime.setOnClickListener(null);
    viewTvStartTime = null;
    viewTvEndTime.setOnClickListener(null);
    viewTvEndTime = null;
    viewLlXzzx.setOnClickListener(null);
    viewLlXzzx = null;
    viewBtnCreate.setOnClickListener(null);
    viewBtnCreate = null;
  }
}
