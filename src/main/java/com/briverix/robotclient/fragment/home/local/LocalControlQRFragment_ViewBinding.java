/*
 * Binds the QR screen's image and hint views into its fields and clears them again in unbind(); no
 * click handlers are attached.
 */
package com.briverix.robotclient.fragment.home.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.robotclient.R;

public class LocalControlQRFragment_ViewBinding<T extends LocalControlQRFragment> implements Unbinder {
  protected T target;

  @UiThread
  public LocalControlQRFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws at bind time if either id is missing from source or has the wrong widget class.
    target.iv_qr = Utils.findRequiredViewAsType(source, R.id.f_local_control_iv_qr, "field 'iv_qr'", ImageView.class);
    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.f_local_control_tv_hint, "field 'tv_hint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind() fails here because target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.iv_qr = null;
    target.tv_hint = null;

    this.target = null;
  }
}
