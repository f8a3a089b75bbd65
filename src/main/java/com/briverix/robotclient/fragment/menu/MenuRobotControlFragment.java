/*
 * Provides two on-screen joysticks, one for direction and one for the camera, and relays their
 * start, direction and finish events to listeners the host sets. Each forwarder reads its listener
 * field when an event happens and skips it when it is null, so the host may set or swap listeners
 * after the view is built. Two lock toggles disable and re-enable each joystick and show a toast
 * with the new state.
 */
package com.briverix.robotclient.fragment.menu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.briverix.lerist.widget.LToast;
import com.briverix.lerist.widget.RockerView;
import com.briverix.robotclient.R;

/**
 * 本地遥控控制台,操作机器移动
 */

public class MenuRobotControlFragment extends Fragment {
    @BindView(R.id.f_home_local_control_rv_direction)
    RockerView rv_direction;
    @BindView(R.id.f_home_local_control_rv_camera)
    RockerView rv_camera;

    /**
     * Targets for the relayed events, set by the host; either may stay null, and that joystick's
     * events are then dropped.
     */
    RockerView.OnShakeListener onDirectionShakeListener, onCameraShakeListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_robot_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Both joysticks use RockerView's move callback mode and its four-direction,
        // 45-degree-rotated direction mode, so the events the host receives depend on these two
        // settings.
        rv_direction.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rv_direction.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {
            @Override
            public void onStart() {
                if (onDirectionShakeListener != null)
                    onDirectionShakeListener.onStart();
            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                if (onDirectionShakeListener != null)
                    onDirectionShakeListener.direction(direction, distanceRatio);
            }

            @Override
            public void onFinish() {
                if (onDirectionShakeListener != null)
                    onDirectionShakeListener.onFinish();
            }
        });

        rv_camera.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_MOVE);
        rv_camera.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {
            @Override
            public void onStart() {
                if (onCameraShakeListener != null)
                    onCameraShakeListener.onStart();
            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                if (onCameraShakeListener != null)
                    onCameraShakeListener.direction(direction, distanceRatio);
            }

            @Override
            public void onFinish() {
                if (onCameraShakeListener != null)
                    onCameraShakeListener.onFinish();
            }
        });
    }

    public RockerView.OnShakeListener getOnDirectionShakeListener() {
        return onDirectionShakeListener;
    }

    public void setOnDirectionShakeListener(RockerView.OnShakeListener onDirectionShakeListener) {
        this.onDirectionShakeListener = onDirectionShakeListener;
    }

    public RockerView.OnShakeListener getOnCameraShakeListener() {
        return onCameraShakeListener;
    }

    public void setOnCameraShakeListener(RockerView.OnShakeListener onCameraShakeListener) {
        this.onCameraShakeListener = onCameraShakeListener;
    }

    /**
     * Both lock views must implement Checkable, because the handler casts them before it switches
     * on the id.
     */
    @OnClick({R.id.f_home_local_control_ctv_direction_lock, R.id.f_home_local_control_ctv_camera_lock})
    public void onViewClicked(View view) {
        Checkable checkable = (Checkable) view;
        switch (view.getId()) {
            case R.id.f_home_local_control_ctv_direction_lock:
                // Checked means locked: the direction joystick is disabled while its toggle is
                // checked and enabled again when it is unchecked, and the toast says direction
                // locked or unlocked.
                checkable.setChecked(!checkable.isChecked());
                rv_direction.setEnabled(checkable.isChecked() ? false : true);
                LToast.show(getContext(), checkable.isChecked() ? "方向已锁定" : "方向已解锁");
                break;
            case R.id.f_home_local_control_ctv_camera_lock:
                // The same toggle for the camera joystick; its toast says the head is locked or
                // unlocked.
                checkable.setChecked(!checkable.isChecked());
                rv_camera.setEnabled(checkable.isChecked() ? false : true);
                LToast.show(getContext(), checkable.isChecked() ? "头部已锁定" : "头部已解锁");
                break;
        }
    }

}
