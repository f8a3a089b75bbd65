/*
 * Attaches a debounced click listener to the login hint's button that calls the fragment's
 * no-argument onClick(), and removes it in unbind(). No view fields are set on the fragment, so
 * unbind() only removes the listener and drops the reference.
 */
package com.briverix.robotclient.fragment.home.remote;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briverix.robotclient.R;

public class NotLoginHintFragment_ViewBinding<T extends NotLoginHintFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind() can remove the listener; the fragment has no field for this button.
   */
  private View btnLoginView;

  @UiThread
  public NotLoginHintFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view = Utils.findRequiredView(source, R.id.f_fragment_not_login_hint_btn_login, "method 'onClick'");
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the no-argument onClick(), unlike the control screens, whose handler receives the
        // clicked view.
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind() is called a second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;

    this.target = null;
  }
}
