/*
 * Binds the remote control screen's container and head icon into the fragment by id, and routes
 * clicks on the icon to its onClick. The icon view is also kept in ivHeadView so that unbind can
 * remove the click listener after clearing the fields. A second unbind throws.
 */
package com.briverix.robotclient.fragment.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import carbon.widget.ImageView;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.robotclient.R;

public class HomeRemoteControlFragemnt_ViewBinding<T extends HomeRemoteControlFragemnt> implements Unbinder {
  protected T target;

  private View ivHeadView;

  @UiThread
  public HomeRemoteControlFragemnt_ViewBinding(T target, View source) {
    this.target = target;

    target.lfc_content = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_lfc_content, "field 'lfc_content'", LFragmentContainer.class);
    View view;
    view = Utils.findRequiredView(source, R.id.f_home_remote_control_iv_head, "field 'iv_head' and method 'onClick'");
    target.iv_head = Utils.castView(view, R.id.f_home_remote_control_iv_head, "field 'iv_head'", ImageView.class);
    ivHeadView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks and passes a click on to
    // target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lfc_content = null;
    target.iv_head = null;

    ivHeadView.setOnClickListener(null);
    ivHeadView = null;

    this.target = null;
  }
}
