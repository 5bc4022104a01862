/*
 * Wires the activity's annotated fields and click handler. The constructor finds the edit text and
 * list into the activity's fields and sends clicks on the search and confirm views to onClick
 * through debouncing listeners. unbind clears those fields and listeners, and calling it a second
 * time throws IllegalStateException.
 */
package com.calrinia.anfu.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrinia.anfu.R;

public class SetMapAddresActivity_ViewBinding implements Unbinder {
  private SetMapAddresActivity target;

  private View viewBtnSearch;

  private View viewTvQr;

  /**
   * Uses the window's decor view as the root, so the layout must already be set when this runs.
   */
  public SetMapAddresActivity_ViewBinding(SetMapAddresActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SetMapAddresActivity_ViewBinding(final SetMapAddresActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, naming the field or method given, if the id is missing or the
    // view has the wrong type.
    target.edit_content = Utils.findRequiredViewAsType(source, R.id.edit_content, "field 'edit_content'", EditText.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
    view = Utils.findRequiredView(source, R.id.btn_search, "method 'onClick'");
    viewBtnSearch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qr, "method 'onClick'");
    viewTvQr = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    SetMapAddresActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a second unbind fail instead of clearing views twice.
    this.target = null;

    target.edit_content = null;
    target.listview = null;

    viewBtnSearch.setOnClickListener(null);
    viewBtnSearch = null;
    viewTvQr.setOnClickListener(null);
    viewTvQr = null;
  }
}
