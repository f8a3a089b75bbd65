/*
 * Robolectric tests for the remote tab: SMS login, adding robots by QR scan, the robot list rows,
 * rename, delete and logout. openRemoteTab builds MainActivity and taps the second tab. scan walks
 * the whole chain from the title-bar button through LResultActivity and CaptureActivity and feeds
 * the scan result back. rename and answer drive the row menu and the AlertDialog that follows it.
 * reset runs around each test, and tearDown also takes the activity down.
 */
package com.briverix.robotclient.remote;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.lerist.utils.LResultActivity;
import com.briverix.lerist.utils.StringUtils;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.LoginActivity;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.entity.RobotDevice;
import com.briverix.robotclient.fragment.home.HomeRemoteControlFragemnt;
import com.briverix.robotclient.fragment.home.remote.RobotListFragment;
import com.hyphenate.chat.EMClient;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.briverix.robotclient.remote.RemoteKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginAndRobotListTest {
    /**
     * Set only by openRemoteTab; stays null when a test never opens the tab, which is why tearDown
     * checks it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        reset();
    }

    /** The hint page opens login; empty phone and a wrong code are refused; the right code logs in. */
    @Test
    public void logInWithSmsCode() {
        // Logged out, the title bar right button is hidden and the hint page's login button starts
        // LoginActivity, built here from the captured intent.
        openRemoteTab();
        assertEquals(View.GONE, remote().getRightBtn().getVisibility());
        click(main.findViewById(R.id.f_fragment_not_login_hint_btn_login));
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        EditText phone = (EditText) login.findViewById(R.id.a_login_et_phone);
        EditText code = (EditText) login.findViewById(R.id.a_login_et_code);

        // An empty phone is refused before any code is requested; a wrong code leaves no user
        // stored.
        click(login.findViewById(R.id.a_login_tv_btn_getcode));
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText(USER);
        click(login.findViewById(R.id.a_login_tv_btn_getcode));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        code.setText("0000");
        click(login.findViewById(R.id.a_login_btn_login));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(LocalData.USER.getUserInfo());

        // waitFor polls until LoginActivity is finishing; then the toast, the client user and the
        // stored user are checked, with the stored password equal to USER.
        code.setText(smsCode());
        click(login.findViewById(R.id.a_login_btn_login));
        waitFor(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(USER, EMClient.getInstance().getCurrentUser());
        assertEquals(USER, LocalData.USER.getUserInfo().getPassword());
        // After a pause and resume, the remote tab shows the right button and no longer holds the
        // login hint.
        controller.pause().resume();
        idle(0);
        assertEquals(View.VISIBLE, remote().getRightBtn().getVisibility());
        assertNull(main.findViewById(R.id.f_fragment_not_login_hint_btn_login));
    }

    /** Scanned robots are listed with name, id tail, bind time and icon; other codes are refused; the head menu logs out. */
    @Test
    public void robotListFromScans() {
        // cacheUser stores a user, and opening the tab logs in with it; waitFor waits until the
        // client reports that user.
        cacheUser();
        openRemoteTab();
        waitFor(() -> USER.equals(EMClient.getInstance().getCurrentUser()));
        // Only the Robot: prefix adds a device: Hello gets the unknown-device toast and an empty
        // scan the parse-failure toast, so exactly one robot is stored and listed.
        scan("Robot:" + ROBOT);
        scan("Hello");
        assertEquals("未知的设备", ShadowToast.getTextOfLatestToast());
        scan("");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());

        List<RobotDevice> stored = LocalData.ROBOTDEVICE.getRobotDevices();
        assertEquals(1, stored.size());
        View row = rows().getChildAt(0);
        assertEquals(1, rows().getChildCount());
        // For ROBOT the id column shows (ABCD); the bind time uses the yyyy.MM.dd HH:mm pattern.
        assertEquals("(ABCD)", ((TextView) row.findViewById(R.id.i_robot_device_tv_id)).getText().toString());
        assertEquals(StringUtils.toTime(stored.get(0).getBindtime(), "yyyy.MM.dd HH:mm"),
                ((TextView) row.findViewById(R.id.i_robot_device_tv_bindtime)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.i_robot_device_iv_icon)).getDrawable());

        rename(0, "大厅");
        assertEquals("大厅", ((TextView) rows().getChildAt(0).findViewById(R.id.i_robot_device_tv_name)).getText().toString());

        // The head popup lists the ID line, 切换账号 and 退出登录. 退出登录 clears the client user, the stored
        // user and the robots, hides the right button and brings back the hint page.
        click(main.findViewById(R.id.f_home_remote_control_iv_head));
        assertEquals(Arrays.asList("ID: " + USER, "切换账号", "退出登录"), popupTitles());
        clickPopup("退出登录");
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(LocalData.USER.getUserInfo());
        assertNull(LocalData.ROBOTDEVICE.getRobotDevices());
        assertEquals(View.GONE, remote().getRightBtn().getVisibility());
        assertNotNull(main.findViewById(R.id.f_fragment_not_login_hint_btn_login));
    }

    /** An empty rename keeps the name, rename and delete touch only their robot, a cancelled delete keeps it. */
    @Test
    public void renameAndDeleteTouchOnlyTheirRobot() {
        cacheUser();
        openRemoteTab();
        scan("Robot:first0001");
        scan("Robot:second0002");
        // An empty name leaves the stored name null; renaming row 1 leaves row 0 unnamed.
        rename(1, "");
        assertNull(LocalData.ROBOTDEVICE.getRobotDevices().get(1).getName());
        rename(1, "门口");
        assertNull(LocalData.ROBOTDEVICE.getRobotDevices().get(0).getName());
        assertEquals("门口", LocalData.ROBOTDEVICE.getRobotDevices().get(1).getName());

        // A long click asks to delete, and the negative button keeps both rows; deleting through
        // row 0's menu removes first0001 only, so second0002 moves to row 0 with its name.
        rows().getChildAt(0).performLongClick();
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, rows().getChildCount());
        click(rows().getChildAt(0).findViewById(R.id.i_robot_device_btn_menu));
        clickPopup("删除");
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows().getChildCount());
        assertEquals("second0002", LocalData.ROBOTDEVICE.getRobotDevices().get(0).getId());
        assertEquals("门口", ((TextView) rows().getChildAt(0).findViewById(R.id.i_robot_device_tv_name)).getText().toString());
        // Deleting the last robot leaves an empty list rather than null.
        rows().getChildAt(0).performLongClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, rows().getChildCount());
        assertTrue(LocalData.ROBOTDEVICE.getRobotDevices().isEmpty());
    }

    private void openRemoteTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Child 1 of the tab bar is the remote tab.
        click(((android.view.ViewGroup) main.findViewById(R.id.a_main_lpi_tabbar)).getChildAt(1));
    }

    /**
     * Finds the remote fragment among the activity's fragments; fails the test if it has not been
     * added.
     */
    private HomeRemoteControlFragemnt remote() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeRemoteControlFragemnt) return (HomeRemoteControlFragemnt) fragment;
        }
        throw new AssertionError();
    }

    private RecyclerView rows() {
        // The list comes from the first child fragment of the remote fragment and is passed
        // through layout before rows are read by child index.
        return layout(((RobotListFragment) remote().getChildFragmentManager().getFragments().get(0)).getRecyclerView());
    }

    /**
     * The right button starts LResultActivity, which starts CaptureActivity for a result. The text
     * goes into the capture screen's first EditText and its first Button is pressed. The capture's
     * result code and intent are then handed back to the helper, and an idle lets the list update.
     */
    private void scan(String text) {
        click(remote().getRightBtn());
        Intent intent = shadowOf(main).getNextStartedActivity();
        LResultActivity helper = Robolectric.buildActivity(LResultActivity.class, intent).setup().get();
        Intent scanIntent = shadowOf(helper).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanIntent).setup().get();
        find(capture.getWindow().getDecorView(), EditText.class, null).setText(text);
        click(find(capture.getWindow().getDecorView(), Button.class, null));
        shadowOf(helper).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idle(0);
    }

    /**
     * Opens the row menu, picks 重命名, types name into the dialog's EditText and confirms.
     */
    private void rename(int position, String name) {
        click(rows().getChildAt(position).findViewById(R.id.i_robot_device_btn_menu));
        clickPopup("重命名");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, null).setText(name);
        answer(AlertDialog.BUTTON_POSITIVE);
    }

    /**
     * Clicks the given button on the latest AlertDialog and idles, so the list change it causes is
     * applied before the caller checks.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(0);
    }
}
