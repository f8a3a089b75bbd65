package com.briverix.robotclient.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LPageIndicator;
import com.briverix.robotclient.R;

/**
 * Binds the home screen's fragment container and tab bar. unbind() clears both fields and throws
 * if it is called a second time.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainActivity_ViewBinding(T target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at bind time if the layout lacks either id or a view has another type.
    target.lfc_content = Utils.findRequiredViewAsType(source, R.id.a_main_lfc_content, "field 'lfc_content'", LFragmentContainer.class);
    target.lpi_tabbar = Utils.findRequiredViewAsType(source, R.id.a_main_lpi_tabbar, "field 'lpi_tabbar'", LPageIndicator.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lfc_content = null;
    target.lpi_tabbar = null;

    this.target = null;
  }
}
