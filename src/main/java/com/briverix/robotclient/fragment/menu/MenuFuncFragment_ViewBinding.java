/*
 * Binds the lrv_func field of a MenuFuncFragment to its layout view and clears that field on
 * unbind, which MenuFuncFragment calls from onDestroyView.
 */
package com.briverix.robotclient.fragment.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.robotclient.R;

public class MenuFuncFragment_ViewBinding<T extends MenuFuncFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MenuFuncFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws with a message naming 'lrv_func' if f_menu_func_lrv_func is missing or is not an
    // LRecyclerView.
    target.lrv_func = Utils.findRequiredViewAsType(source, R.id.f_menu_func_lrv_func, "field 'lrv_func'", LRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lrv_func = null;

    this.target = null;
  }
}
