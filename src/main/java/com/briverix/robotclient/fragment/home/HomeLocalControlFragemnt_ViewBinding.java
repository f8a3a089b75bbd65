/*
 * Binds the three views of the local control screen into the fragment's fields by id; each lookup
 * fails if the view is missing or has the wrong type. unbind nulls those fields and throws if it
 * is called a second time.
 */
package com.briverix.robotclient.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.robotclient.R;

public class HomeLocalControlFragemnt_ViewBinding<T extends HomeLocalControlFragemnt> implements Unbinder {
  protected T target;

  @UiThread
  public HomeLocalControlFragemnt_ViewBinding(T target, View source) {
    this.target = target;

    target.lfc_content = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_lfc_content, "field 'lfc_content'", LFragmentContainer.class);
    target.btn_sleep = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_ctv_btn_sleep, "field 'btn_sleep'", CheckBox.class);
    target.btn_manual_model = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_ctv_btn_manual_model, "field 'btn_manual_model'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after a first unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lfc_content = null;
    target.btn_sleep = null;
    target.btn_manual_model = null;

    this.target = null;
  }
}
