package com.briverix.robotclient.fragment.menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.RockerView;
import com.briverix.robotclient.R;

/**
 * Binds the two rockers and wires both lock buttons to onViewClicked. unbind() undoes this and may
 * run only once per instance.
 */
public class MenuRobotControlFragment_ViewBinding<T extends MenuRobotControlFragment> implements Unbinder {
  protected T target;

  /**
   * The lock buttons have no fields on the target, so these are their only references.
   */
  private View directionLockView;

  private View cameraLockView;

  @UiThread
  public MenuRobotControlFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rv_direction = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_rv_direction, "field 'rv_direction'", RockerView.class);
    target.rv_camera = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_rv_camera, "field 'rv_camera'", RockerView.class);
    view = Utils.findRequiredView(source, R.id.f_home_local_control_ctv_direction_lock, "method 'onViewClicked'");
    directionLockView = view;
    // Both lock buttons call the fragment's single onViewClicked, which tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.f_home_local_control_ctv_camera_lock, "method 'onViewClicked'");
    cameraLockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rv_direction = null;
    target.rv_camera = null;

    directionLockView.setOnClickListener(null);
    directionLockView = null;
    cameraLockView.setOnClickListener(null);
    cameraLockView = null;

    this.target = null;
  }
}
