/*
 * Screen for controlling a robot over the local connection held by the RobotLocalControler
 * singleton. onActivityCreated builds the view: a LocalControlFragemnt child in the container, a
 * scenes button, and a QR-scan button that hands a scanned connect string to that child. It also
 * sets up two check boxes that send on/off switch commands as RobotAction text. The fragment
 * registers a connection listener in initView and removes it in onDestroy, and on disconnect it
 * unticks the manual mode box. Neither box can be ticked while no device is connected.
 */
package com.briverix.robotclient.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.utils.LAskPermissions;
import com.briverix.lerist.utils.LResultActivity;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.R;
import com.briverix.robotclient.fragment.home.local.LocalControlFragemnt;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.util.ArrayList;

/**
 * 本地设备列表
 */
public class HomeLocalControlFragemnt extends LMVPFragment {

    /**
     * No presenters are attached to this screen.
     */
    @Override
    public IPresenter[] getPresenters() {
        return new IPresenter[0];
    }

    @BindView(R.id.f_home_local_control_lfc_content)
    LFragmentContainer lfc_content;
    @BindView(R.id.f_home_local_control_ctv_btn_sleep)
    CheckBox btn_sleep;
    @BindView(R.id.f_home_local_control_ctv_btn_manual_model)
    CheckBox btn_manual_model;

    /**
     * Created once in initView; both the scenes button and a successful scan call into it.
     */
    private LocalControlFragemnt localControlFragemnt;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound here so that initView, run later from onActivityCreated, can use them.
        View view = inflater.inflate(R.layout.fragment_home_local_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initLocalControler();
    }

    private void initView() {
        setTitle("本地控制");
        localControlFragemnt = new LocalControlFragemnt();
        // Replace mode with index 0 shows the only child.
        lfc_content.addFragment(localControlFragemnt)
                .setReplaceMode(true)
                .setVisibleFragmentIndex(0);
        setRightBtn(R.mipmap.ic_rc_scene, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localControlFragemnt.openScenes();
            }
        });
        setRightBtn2(R.mipmap.ic_qr_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner opens only after the camera permission is granted; a refusal just
                // shows a toast.
                LAskPermissions.requestPermissions(context, Manifest.permission.CAMERA, new LAskPermissions.RequestPermissionCallback() {
                    @Override
                    public void granted() {
                        LResultActivity.startActivityForResult(context, CaptureActivity.class, new LResultActivity.Callback() {
                            @Override
                            public void onSuccess(Intent data) {
                                if (data == null) return;
                                Bundle bundle = data.getExtras();
                                if (bundle == null) return;
                                // result_type: 1 = decoded, 2 = decoding failed
                                if (bundle.getInt("result_type") == 1) {
                                    String resultqr = bundle.getString("result_string");
                                    // The prefix is 18 characters, so "RobotLocalControl:abc"
                                    // connects with "abc".
                                    if (resultqr.startsWith("RobotLocalControl:"))
                                        localControlFragemnt.connectLocalControl(resultqr.substring(18));
                                    else
                                        LToast.show(context, "未知的设备");
                                } else if (bundle.getInt("result_type") == 2)
                                    LToast.show(context, "解析二维码失败");
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
                    }

                    @Override
                    public void denied(ArrayList<String> deniedPermissions) {
                        LToast.show(context, "无[相机]权限");
                    }
                });
            }
        });
        // While disconnected, a change is undone and a toast shown; while connected, each change
        // sends a sleep switch command.
        btn_sleep.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!RobotLocalControler.getInstance().isConnected()) {
                    compoundButton.setChecked(false);
                    LToast.show(context, "设备未连接");
                    return;
                }
                // Built as action switch with the current time, then given target and state args
                // and sent as its toString text; ticking, for example, sends target sleep and
                // state on.
                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                robotAction.putArg("target", "sleep");
                robotAction.putArg("state", isChecked ? "on" : "off");
                RobotLocalControler.getInstance().sendText(robotAction.toString());
            }
        });
        btn_manual_model.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!RobotLocalControler.getInstance().isConnected()) {
                    // Only a tick is undone while disconnected. The untick caused by that
                    // setChecked call, or by onDisconnected, comes back here with isChecked false
                    // and returns without sending.
                    if (isChecked) {
                        compoundButton.setChecked(false);
                        LToast.show(context, "设备未连接");
                    }
                    return;
                }
                RobotAction robotAction = new RobotAction("switch", System.currentTimeMillis());
                robotAction.putArg("target", "manual_model");
                robotAction.putArg("state", isChecked ? "on" : "off");
                RobotLocalControler.getInstance().sendText(robotAction.toString());
            }
        });
        // Registered here and removed in onDestroy, so the singleton holds this fragment until
        // then.
        RobotLocalControler.getInstance().addOnListener(onListener);
    }

    private void initLocalControler() {
    }


    /**
     * Only disconnection is acted on.
     */
    RobotLocalControler.OnListener onListener = new RobotLocalControler.OnListener() {
        @Override
        public void onConnected() {
        }

        @Override
        public void onReceivedMsg(String msg) {
        }

        @Override
        public void onDisconnected() {
            // The box is changed on the UI thread. The uncheck re-enters the manual mode listener,
            // which sees no connection and sends nothing. Exceptions from the change are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        btn_manual_model.setChecked(false);
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    };

    @Override
    public void onDestroy() {
        // Unregisters the listener so the singleton stops holding this fragment.
        RobotLocalControler.getInstance().removeOnListener(onListener);
        super.onDestroy();
    }
}
