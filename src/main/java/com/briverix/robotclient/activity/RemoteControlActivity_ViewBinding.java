/*
 * Binds the content container of a RemoteControlActivity by id when constructed, and clears it
 * again on unbind. A second unbind throws IllegalStateException, because target is set to null at
 * the end of the first.
 */
package com.briverix.robotclient.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.robotclient.R;

public class RemoteControlActivity_ViewBinding<T extends RemoteControlActivity> implements Unbinder {
  protected T target;

  @UiThread
  public RemoteControlActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the id is absent or the view is not an LFragmentContainer.
    target.lfc_content = Utils.findRequiredViewAsType(source, R.id.a_remote_control_lfc_content, "field 'lfc_content'", LFragmentContainer.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lfc_content = null;

    this.target = null;
  }
}
