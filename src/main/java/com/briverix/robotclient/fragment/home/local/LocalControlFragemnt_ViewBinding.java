/*
 * Finds the local control screen's views in an inflated layout, stores them in the fragment's
 * fields, and sends clicks on the function toggle and the send button to the fragment's
 * onClick(View). The constructor must run on the UI thread after the layout exists. It fails at
 * once if any listed id is missing or has the wrong widget class. unbind() reverses the work: it
 * clears every field it set, removes both listeners and drops the fragment reference, so a second
 * call throws.
 */
package com.briverix.robotclient.fragment.home.local;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import carbon.widget.TextView;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.robotclient.R;

import pl.droidsonroids.gif.GifImageView;

public class LocalControlFragemnt_ViewBinding<T extends LocalControlFragemnt> implements Unbinder {
  protected T target;

  /**
   * Raw view behind btn_func, kept so unbind() can still remove its listener after the fragment's
   * btn_func field has been cleared.
   */
  private View btnFuncView;

  /**
   * The send button has no field on the fragment, so this reference is the only handle for
   * removing its listener.
   */
  private View btnSendView;

  @UiThread
  public LocalControlFragemnt_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted text names the field in that error.
    target.lrv_chat = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_lrv_chat, "field 'lrv_chat'", LRecyclerView.class);
    target.et_input = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_et_input, "field 'et_input'", EditText.class);
    target.lrv_func = Utils.findRequiredViewAsType(source, R.id.l_control_func_lrv_func, "field 'lrv_func'", LRecyclerView.class);
    // Found as a plain View first because the same instance is both the btn_func field and a click
    // target.
    View view = Utils.findRequiredView(source, R.id.l_control_func_ctv_btn_func, "field 'btn_func' and method 'onClick'");
    target.btn_func = Utils.castView(view, R.id.l_control_func_ctv_btn_func, "field 'btn_func'", CheckedTextView.class);
    btnFuncView = view;
    // The debouncing listener drops further clicks on any debounced view until the main thread
    // runs its re-enable step, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.tv_hint = Utils.findRequiredViewAsType(source, R.id.f_local_control_tv_hint, "field 'tv_hint'", TextView.class);
    target.lGivRadarFloorStatic = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_floor_static, "field 'lGivRadarFloorStatic'", ImageView.class);
    target.lGivRadarFloor = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_floor, "field 'lGivRadarFloor'", GifImageView.class);
    target.lGivRadarLeftRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_left_red, "field 'lGivRadarLeftRed'", GifImageView.class);
    target.lGivRadarMiddleRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_middle_red, "field 'lGivRadarMiddleRed'", GifImageView.class);
    target.lGivRadarRightRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_right_red, "field 'lGivRadarRightRed'", GifImageView.class);
    target.lGivRadarLeftYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_left_yellow, "field 'lGivRadarLeftYellow'", GifImageView.class);
    target.lGivRadarMiddleYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_middle_yellow, "field 'lGivRadarMiddleYellow'", GifImageView.class);
    target.lGivRadarRightYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_right_yellow, "field 'lGivRadarRightYellow'", GifImageView.class);
    target.lrv_menu = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_lrv_menu, "field 'lrv_menu'", LRecyclerView.class);
    target.lfc_menu_panel = Utils.findRequiredViewAsType(source, R.id.f_home_local_control_lfc_menu_panel, "field 'lfc_menu_panel'", LFragmentContainer.class);
    // Shares the onClick handler with btn_func; the clicked view is passed in so the handler can
    // branch on its id.
    view = Utils.findRequiredView(source, R.id.f_home_local_control_btn_send, "method 'onClick'");
    btnSendView = view;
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
    // A null target means unbind() already ran, so a repeated call is an error rather than a
    // no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lrv_chat = null;
    target.et_input = null;
    target.lrv_func = null;
    target.btn_func = null;
    target.tv_hint = null;
    target.lGivRadarFloorStatic = null;
    target.lGivRadarFloor = null;
    target.lGivRadarLeftRed = null;
    target.lGivRadarMiddleRed = null;
    target.lGivRadarRightRed = null;
    target.lGivRadarLeftYellow = null;
    target.lGivRadarMiddleYellow = null;
    target.lGivRadarRightYellow = null;
    target.lrv_menu = null;
    target.lfc_menu_panel = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which capture
    // target.
    btnFuncView.setOnClickListener(null);
    btnFuncView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;

    // Cleared last so the guard above rejects any later call.
    this.target = null;
  }
}
