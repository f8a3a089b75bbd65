/*
 * Connects a LoginActivity to its inflated views. The constructor looks up the phone field, the
 * code field, the get-code button and the login button by id, and stores each one in the target's
 * fields. It sends clicks on both buttons to the target's single onClick, so that method tells
 * them apart by the view passed in. unbind undoes all of this, and it works only once per binding.
 */
package com.briverix.robotclient.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briverix.robotclient.R;

public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * This is kept apart from the target's field so unbind can still remove the listener after that
   * field has been cleared.
   */
  private View tvGetcodeView;

  private View btnLoginView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is of another type. The
    // quoted text names the field in that error.
    target.et_phone = Utils.findRequiredViewAsType(source, R.id.a_login_et_phone, "field 'et_phone'", TextInputEditText.class);
    target.et_code = Utils.findRequiredViewAsType(source, R.id.a_login_et_code, "field 'et_code'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.a_login_tv_btn_getcode, "field 'tv_getcode' and method 'onClick'");
    target.tv_getcode = Utils.castView(view, R.id.a_login_tv_btn_getcode, "field 'tv_getcode'", TextView.class);
    tvGetcodeView = view;
    // The debouncing listener drops rapid repeated clicks before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.a_login_btn_login, "field 'btn_login' and method 'onClick'");
    // The login button must be a carbon TextView, not an android TextView. castView throws if the
    // view is of another type.
    target.btn_login = Utils.castView(view, R.id.a_login_btn_login, "field 'btn_login'", carbon.widget.TextView.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first call sets target to null at its end, so a second call always fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.et_phone = null;
    target.et_code = null;
    target.tv_getcode = null;
    target.btn_login = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity reachable.
    tvGetcodeView.setOnClickListener(null);
    tvGetcodeView = null;
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;

    this.target = null;
  }
}
