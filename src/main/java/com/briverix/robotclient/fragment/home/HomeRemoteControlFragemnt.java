/*
 * Remote control screen that switches between a robot list and a not-logged-in hint according to
 * the stored login state. initView puts RobotListFragment at index 0 and NotLoginHintFragment at
 * index 1, and wires a QR-scan button that adds scanned robots to LocalData. refreshFragemnt picks
 * the child and shows or hides the scan button and head icon. It runs on every onResume and after
 * logout. The head icon opens a menu that shows the user name and offers switch account and log
 * out.
 */
package com.briverix.robotclient.fragment.home;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carbon.widget.ImageView;

import com.briverix.lerist.fragment.LFragment;
import com.briverix.lerist.utils.LAskPermissions;
import com.briverix.lerist.utils.LResultActivity;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LToast;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.LoginActivity;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.RobotDevice;
import com.briverix.robotclient.fragment.home.remote.NotLoginHintFragment;
import com.briverix.robotclient.fragment.home.remote.RobotListFragment;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.ArrayList;
import java.util.Random;

/**
 * 远程遥控
 */
public class HomeRemoteControlFragemnt extends LFragment {


    @BindView(R.id.f_home_remote_control_lfc_content)
    LFragmentContainer lfc_content;
    @BindView(R.id.f_home_remote_control_iv_head)
    ImageView iv_head;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_remote_control, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        // Sets up the scanner library with this context before any scan starts.
        ZXingLibrary.initDisplayOpinion(context);
        setTitle("远程控制");
        // Final so that the scan callback can refresh the list after adding a device.
        final RobotListFragment robotListFragment;
        lfc_content.addFragment(robotListFragment = new RobotListFragment())
                .addFragment(new NotLoginHintFragment())
                .setReplaceMode(true);
        setRightBtn(R.mipmap.ic_qr_scan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                                    LToast.show(context, "解析结果:" + resultqr);
                                    // The prefix is 6 characters, so "Robot:R1" stores a
                                    // RobotDevice built from "R1", a random 0 to 3 from
                                    // nextInt(4), null and the current time.
                                    if (resultqr.startsWith("Robot:")) {

                                        LocalData.ROBOTDEVICE.addRobotDevice(new RobotDevice(resultqr.substring(6),new Random().nextInt(4), null, System.currentTimeMillis()));
                                        // The list shows the new device only after this refresh.
                                        robotListFragment.onRefreshFragment();
                                    } else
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

    }

    /**
     * Logs out of Ease, removes the stored user and clears the stored robots, then shows the hint
     * page.
     */
    private void logout() {
        Ease.logout();
        LocalData.USER.removeUserInfo();
        LocalData.ROBOTDEVICE.clearRobotDevice();
        refreshFragemnt();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so a login done in LoginActivity is picked up.
        refreshFragemnt();
    }

    private void refreshFragemnt() {
        // Logged in: the list at index 0 with the scan button and head icon shown; logged out: the
        // hint at index 1 with both hidden.
        if (LocalData.USER.isLogined()) {
            lfc_content.setVisibleFragmentIndex(0);
            getRightBtn().setVisibility(View.VISIBLE);
            iv_head.setVisibility(View.VISIBLE);
        } else {
            lfc_content.setVisibleFragmentIndex(1);
            getRightBtn().setVisibility(View.GONE);
            iv_head.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.f_home_remote_control_iv_head)
    public void onClick() {
        openMenu(iv_head);
    }

    /**
     * Item ids: 0 is the user name, added only when logged in; 1 is switch account; 2 is log out.
     */
    private void openMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(context, view);
        Menu menu = popupMenu.getMenu();
        if (LocalData.USER.isLogined()) {
            menu.add(Menu.NONE, 0, 0, "ID: " + LocalData.USER.getUserInfo().getName());
        }
        menu.add(Menu.NONE, 1, 1, "切换账号");
        menu.add(Menu.NONE, 2, 2, "退出登录");
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // Case 1 has no break and falls through to case 2, so switching account opens
                    // LoginActivity and also logs out.
                    case 1:
                        startActivity(LoginActivity.class);
                    case 2:
                        logout();
                        break;
                    // Item 0, the name entry, is not handled, so its click is reported as not
                    // consumed.
                    default:
                        return false;
                }
                return true;
            }
        });
        popupMenu.show();
    }
}
