/*
 * Finds the remote control screen's views and stores them in the fragment's fields: the video
 * surfaces, chat and function lists, input, mode group, radar layers and menu. Seven views get
 * debounced click listeners. Five of them call onClick(View), and the voice and video buttons call
 * onClick2(View). The constructor fails if any listed id is missing or has the wrong class, so the
 * inflated layout must contain all of them. unbind() nulls the twenty fields, removes all seven
 * listeners and drops the fragment reference, and a second call throws.
 */
package com.briverix.robotclient.fragment.home.remote;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.robotclient.R;
import com.hyphenate.media.EMLocalSurfaceView;
import com.hyphenate.media.EMOppositeSurfaceView;

import pl.droidsonroids.gif.GifImageView;

public class RemoteControlFragemnt_ViewBinding<T extends RemoteControlFragemnt> implements Unbinder {
  protected T target;

  /**
   * These seven references exist so unbind() can remove each listener. Five of the views have no
   * field on the fragment. The other two fields are nulled before the listeners come off, so these
   * references are still needed for them.
   */
  private View btnFuncView;

  private View btnSwitchCameraView;

  private View ctvSwitchCameraView;

  private View ctvSwitchMicView;

  private View btnSendView;

  private View btnVoiceView;

  private View btnVideoView;

  @UiThread
  public RemoteControlFragemnt_ViewBinding(final T target, View source) {
    this.target = target;

    // The surface view classes come from com.hyphenate.media; like every lookup here, this throws
    // if the id is absent or the class does not match, and the quoted text names the field in the
    // message.
    target.sv_opposite = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_sv_opposite, "field 'sv_opposite'", EMOppositeSurfaceView.class);
    target.sv_local = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_sv_local, "field 'sv_local'", EMLocalSurfaceView.class);
    target.lrv_chat = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_lrv_chat, "field 'lrv_chat'", LRecyclerView.class);
    target.et_input = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_et_input, "field 'et_input'", EditText.class);
    target.tv_video_hint = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_tv_video_hint, "field 'tv_video_hint'", TextView.class);
    target.lrv_func = Utils.findRequiredViewAsType(source, R.id.l_control_func_lrv_func, "field 'lrv_func'", LRecyclerView.class);
    // btn_func is both a field and a click target, so the view is found once, cast to
    // CheckedTextView for the field, and reused for the listener.
    View view = Utils.findRequiredView(source, R.id.l_control_func_ctv_btn_func, "field 'btn_func' and method 'onClick'");
    target.btn_func = Utils.castView(view, R.id.l_control_func_ctv_btn_func, "field 'btn_func'", CheckedTextView.class);
    btnFuncView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The function and radar ids here are the same ones LocalControlFragemnt_ViewBinding requires,
    // so both screens' layouts must define all of them.
    target.rg_mode = Utils.findRequiredViewAsType(source, R.id.f_remote_control_rg_mode, "field 'rg_mode'", RadioGroup.class);
    target.lGivRadarFloorStatic = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_floor_static, "field 'lGivRadarFloorStatic'", ImageView.class);
    target.lGivRadarFloor = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_floor, "field 'lGivRadarFloor'", GifImageView.class);
    target.lGivRadarLeftRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_left_red, "field 'lGivRadarLeftRed'", GifImageView.class);
    target.lGivRadarMiddleRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_middle_red, "field 'lGivRadarMiddleRed'", GifImageView.class);
    target.lGivRadarRightRed = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_right_red, "field 'lGivRadarRightRed'", GifImageView.class);
    target.lGivRadarLeftYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_left_yellow, "field 'lGivRadarLeftYellow'", GifImageView.class);
    target.lGivRadarMiddleYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_middle_yellow, "field 'lGivRadarMiddleYellow'", GifImageView.class);
    target.lGivRadarRightYellow = Utils.findRequiredViewAsType(source, R.id.l_giv_radar_right_yellow, "field 'lGivRadarRightYellow'", GifImageView.class);
    target.fl_sv_opposite = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_fl_sv_opposite, "field 'fl_sv_opposite'", FrameLayout.class);
    // Like btn_func, this view is both a field and a click target; if the view with this id is not
    // an ImageView, castView throws.
    view = Utils.findRequiredView(source, R.id.f_remote_control_btn_switch_camera, "field 'btn_switch_camera' and method 'onClick'");
    target.btn_switch_camera = Utils.castView(view, R.id.f_remote_control_btn_switch_camera, "field 'btn_switch_camera'", ImageView.class);
    btnSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    target.lrv_menu = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_lrv_menu, "field 'lrv_menu'", LRecyclerView.class);
    target.lfc_menu_panel = Utils.findRequiredViewAsType(source, R.id.f_home_remote_control_lfc_menu_panel, "field 'lfc_menu_panel'", LFragmentContainer.class);
    // This switch-camera id is a different view from btn_switch_camera above. Both go to the same
    // onClick, which receives the view and can branch on its id.
    view = Utils.findRequiredView(source, R.id.f_home_remote_control_ctv_switch_camera, "method 'onClick'");
    ctvSwitchCameraView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.f_home_remote_control_ctv_switch_mic, "method 'onClick'");
    ctvSwitchMicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.f_home_remote_control_btn_send, "method 'onClick'");
    btnSendView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });

    // The voice and video buttons go to onClick2(View) instead of onClick, so they are handled
    // apart from the other five clickable views.
    view = Utils.findRequiredView(source, R.id.btn_voice, "method 'onClick2'");
    btnVoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2(p0);
      }
    });

    view = Utils.findRequiredView(source, R.id.btn_video, "method 'onClick2'");
    btnVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick2(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind(); target is null only after an earlier call has completed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.sv_opposite = null;
    target.sv_local = null;
    target.lrv_chat = null;
    target.et_input = null;
    target.tv_video_hint = null;
    target.lrv_func = null;
    target.btn_func = null;
    target.rg_mode = null;
    target.lGivRadarFloorStatic = null;
    target.lGivRadarFloor = null;
    target.lGivRadarLeftRed = null;
    target.lGivRadarMiddleRed = null;
    target.lGivRadarRightRed = null;
    target.lGivRadarLeftYellow = null;
    target.lGivRadarMiddleYellow = null;
    target.lGivRadarRightYellow = null;
    target.fl_sv_opposite = null;
    target.btn_switch_camera = null;
    target.lrv_menu = null;
    target.lfc_menu_panel = null;

    // The private references still hold the views after the fragment fields are cleared, so the
    // listeners can be removed in this order.
    btnFuncView.setOnClickListener(null);
    btnFuncView = null;
    btnSwitchCameraView.setOnClickListener(null);
    btnSwitchCameraView = null;
    ctvSwitchCameraView.setOnClickListener(null);
    ctvSwitchCameraView = null;
    ctvSwitchMicView.setOnClickListener(null);
    ctvSwitchMicView = null;
    btnSendView.setOnClickListener(null);
    btnSendView = null;
    btnVoiceView.setOnClickListener(null);
    btnVoiceView = null;
    btnVideoView.setOnClickListener(null);
    btnVideoView = null;

    // Set last so the guard above rejects any further call.
    this.target = null;
  }
}
