/*
 * Robolectric tests that take RemoteControlActivity through whole sessions: opening it, dialing,
 * answering or rejecting calls, switching modes, chatting, driving and handling radar answers.
 * Each test plays the robot with RemoteKit, answering on the shared call manager and sending
 * commands. It then checks the robot's inbox and the screen. start keeps controllers newest first,
 * so tearDown destroys activities in reverse start order before reset clears static state. Time
 * mostly advances on the looper clock; Thread.sleep is used where real time must pass.
 */
package com.briverix.robotclient.remote;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.briverix.lerist.utils.LProgressDialog;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.LoginActivity;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.activity.RemoteControlActivity;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.RobotDevice;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.briverix.robotclient.remote.RemoteKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemoteSessionTest {
    /**
     * Controllers of started activities, newest at index 0, each destroyed in tearDown; a test
     * that destroys one itself must remove it from here first.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private RemoteControlActivity session;
    /**
     * Read from the client singleton when the test instance is built; every test answers, rejects
     * and inspects calls through it.
     */
    private final EMCallManager calls = EMClient.getInstance().callManager();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        // Dismisses any progress dialog a test left open, before the activities go.
        LProgressDialog.dismiss();
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        reset();
    }

    /** A tapped robot is called in Monitoring mode; an acked heartbeat keeps the call, a dead one drops it. */
    @Test
    public void sessionFromRobotList() throws Exception {
        cacheUser();
        LocalData.ROBOTDEVICE.addRobotDevice(new RobotDevice(ROBOT, 1, "前台", 1000L));
        MainActivity main = start(Robolectric.buildActivity(MainActivity.class));
        // MainActivity logs in with the cached user; the wait ends once the client reports that
        // user.
        waitFor(() -> USER.equals(EMClient.getInstance().getCurrentUser()));
        click(((ViewGroup) main.findViewById(R.id.a_main_lpi_tabbar)).getChildAt(1));
        RecyclerView list = find(main.findViewById(R.id.f_home_remote_control_lfc_content), RecyclerView.class, null);
        // The list has no rows until laid out, so layout comes before taking child 0.
        click(layout(list).getChildAt(0));
        // The intent MainActivity started is replayed into a fresh RemoteControlActivity.
        session = start(Robolectric.buildActivity(RemoteControlActivity.class, shadowOf(main).getNextStartedActivity()));
        assertEquals("正在连接...", progressText());
        assertEquals(ROBOT, Ease.getTargetUserName());

        // Three rounds move the looper clock 4.5 s in all while 2.1 s of real time pass, because
        // TimeUtils reads the wall clock; by the end the call has been dialed.
        for (int i = 0; i < 3; i++) {
            idle(1500);
            Thread.sleep(700);
        }
        // The call's ext names the mode; a robot tapped in the list is dialed in Monitoring.
        assertEquals("Monitoring", calls.getCurrentCallSession().getExt());
        calls.answerCall();
        idle(0);
        assertEquals("已连接.", hint().getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Four one-second rounds, each followed by acks, keep the heartbeat satisfied and the call
        // up.
        for (int i = 0; i < 4; i++) {
            idle(1000);
            robotAcksHeartbeats();
        }
        assertTrue(Ease.isCalling());
        // Monitoring keeps both voice and video paused.
        assertTrue((Boolean) ReflectionHelpers.getField(calls, "voicePaused"));
        assertTrue((Boolean) ReflectionHelpers.getField(calls, "videoPaused"));

        // From here heartbeats go unacked. After 2.1 s of real time and one more second on the
        // looper, the call is gone and the robot has received dissession.
        Thread.sleep(2100);
        idle(1000);
        assertNull(calls.getCurrentCallSession());
        assertEquals("连接已断开", hint().getText().toString());
        assertTrue(robotInbox().contains("dissession."));
    }

    /** The mode buttons redial in the new mode; a rejected or failed call is shown and dials no more; not logged in opens login; a closed screen dials no more. */
    @Test
    public void modesRejectionAndNoLogin() throws Exception {
        session = start(Robolectric.buildActivity(RemoteControlActivity.class, sessionIntent()));
        Intent next = shadowOf(session).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Destroyed here and removed from the list so tearDown does not destroy it a second time.
        controllers.remove(0).pause().stop().destroy();

        login();
        // Five seconds with no session open: nothing dials.
        idle(5000);
        assertNull(calls.getCurrentCallSession());
        openSession();
        idle(4500);
        // The robot sends its reason before rejecting; the msg arg becomes both the hint and the
        // dialog message.
        robotSends(action("response_rejectcall", "msg", "机器人忙"));
        calls.rejectCall();
        idle(0);
        assertEquals("机器人忙", hint().getText().toString());
        assertEquals("机器人忙", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Each mode click redials in that mode. A rejection with no robot message before it shows
        // the generic failure hint.
        mode(R.id.f_remote_control_rb_mode_videocall);
        assertEquals("VideoCall", calls.getCurrentCallSession().getExt());
        calls.rejectCall();
        idle(0);
        assertEquals("连接失败, 请稍后再试", hint().getText().toString());
        mode(R.id.f_remote_control_rb_mode_monitoring);
        calls.answerCall();
        idle(0);
        assertEquals("已连接.", hint().getText().toString());

        // Cleared so the check below sees only what a mode switch from a live call sends: the
        // endCall text.
        sentMessages().clear();
        mode(R.id.f_remote_control_rb_mode_videocall);
        assertTrue(robotInbox().contains("endCall"));
        assertEquals("VideoCall", calls.getCurrentCallSession().getExt());
        calls.answerCall();
        idle(0);
        assertEquals(View.VISIBLE, session.findViewById(R.id.f_remote_control_btn_switch_camera).getVisibility());
        mode(R.id.f_remote_control_rb_mode_listen);
        // Listen dials with ext QA. Its rejection shows the mode-switch failure hint and leaves no
        // radio button checked (-1).
        assertEquals("QA", calls.getCurrentCallSession().getExt());
        calls.rejectCall();
        idle(0);
        assertEquals("模式切换失败, 请稍后再试.", hint().getText().toString());
        assertEquals(-1, ((RadioGroup) session.findViewById(R.id.f_remote_control_rg_mode)).getCheckedRadioButtonId());
        // Five more seconds bring no new call, and the progress dialog is closed.
        idle(5000);
        assertNull(calls.getCurrentCallSession());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Typed text goes to the robot and shows as sent, robot text shows as received, notify_crash alerts; outside a call nothing is sent. */
    @Test
    public void remoteChat() {
        login();
        openSession();
        EditText input = (EditText) session.findViewById(R.id.f_home_remote_control_et_input);
        input.setText("你好");
        // Before any call, send only toasts and keeps the typed text.
        click(session.findViewById(R.id.f_home_remote_control_btn_send));
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());
        assertEquals("你好", input.getText().toString());
        connect();
        // Whitespace-only input sends nothing, even during a call.
        input.setText("  ");
        click(session.findViewById(R.id.f_home_remote_control_btn_send));
        assertTrue(robotInbox().isEmpty());

        input.setText("你好");
        click(session.findViewById(R.id.f_home_remote_control_btn_send));
        assertTrue(robotInbox().contains("你好"));
        assertEquals("", input.getText().toString());
        // A text from ROBOT to USER, sent through the chat manager the screen listens on.
        EMMessage text = EMMessage.createTxtSendMessage("欢迎光临", USER);
        text.setFrom(ROBOT);
        EMClient.getInstance().chatManager().sendMessage(text);
        RecyclerView chat = layout((RecyclerView) session.findViewById(R.id.f_home_remote_control_lrv_chat));
        assertEquals(2, chat.getAdapter().getItemCount());
        // Sent and received lines use different row view types.
        assertNotEquals(chat.getAdapter().getItemViewType(0), chat.getAdapter().getItemViewType(1));
        assertNotNull(text(session, "你好"));
        assertNotNull(text(session, "欢迎光临"));

        // A forward notify_crash shows an obstacle warning and vibrates for 100 ms.
        robotSends(action("notify_crash", "derection", "forward"));
        idle(0);
        assertNotNull(text(session, "前方有障碍!"));
        assertEquals(100, shadowOf((Vibrator) session.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** Rockers, function bar and the remote action page send control actions during a call, and are refused outside one; a second dance tap stops it once; a reopened menu panel closes when the input takes the focus. */
    @Test
    public void remoteDriveAndActions() {
        login();
        openSession();
        View panel = session.findViewById(R.id.f_home_remote_control_lfc_menu_panel);
        // Page 0 hides the menu panel; page 2 shows it with focus.
        openMenuPage(0);
        assertFalse(panel.isShown());
        openMenuPage(2);
        assertTrue(panel.hasFocus());
        click(clickable(R.id.f_home_remote_control_lfc_menu_panel, "握手"));
        // Outside a call an action tap only toasts, and no control action reaches the robot.
        assertEquals("未连接", ShadowToast.getTextOfLatestToast());
        assertTrue(robotActions("control").isEmpty());

        connect();
        click(clickable(R.id.f_home_remote_control_lfc_menu_panel, "握手"));
        assertEquals("命令已发送", ShadowToast.getTextOfLatestToast());
        assertTrue(sentControl("hand_"));
        click(clickable(R.id.l_control_func_lrv_func, "欢迎"));
        assertTrue(sentControl("welcome_"));
        RecyclerView bar = (RecyclerView) session.findViewById(R.id.l_control_func_lrv_func);
        // Two taps on the first function-bar item, then an action tap, must yield exactly one
        // dancestop_ control.
        click(bar.findViewHolderForAdapterPosition(0).itemView);
        click(bar.findViewHolderForAdapterPosition(0).itemView);
        click(clickable(R.id.l_control_func_lrv_func, "握手"));
        assertEquals(1, robotActions("control").stream().filter(args -> args.get("action").startsWith("dancestop_")).count());
        openMenuPage(0);
        // Cleared so only the drive commands below are counted.
        sentMessages().clear();
        View body = session.findViewById(R.id.f_home_local_control_rv_direction);
        // Pressing the top centre of the direction rocker drives both wheels at 40 and hides the
        // chat list. Releasing sends the zero-speed stop.
        touch(body, MotionEvent.ACTION_DOWN, body.getWidth() / 2f, 0);
        assertEquals(View.GONE, session.findViewById(R.id.f_home_remote_control_lrv_chat).getVisibility());
        touch(body, MotionEvent.ACTION_UP, body.getWidth() / 2f, 0);
        assertTrue(sentControl("wl40wr40start_") && sentControl("wl0wr0stop_"));
        // Clears the throttle clocks so the head command right after the drive is not suppressed.
        unthrottle();
        View head = session.findViewById(R.id.f_home_local_control_rv_camera);
        // Pressing the left middle of the camera rocker turns the head left.
        touch(head, MotionEvent.ACTION_DOWN, 0, head.getHeight() / 2f);
        assertTrue(sentControl("leftHead_"));
        // Focusing the input closes the menu panel that page 2 opened.
        session.findViewById(R.id.f_home_remote_control_et_input).requestFocus();
        assertFalse(panel.isShown());
    }

    /** Camera and mic boxes send switch actions during a call only; voice/video buttons pause and resume; the camera switches. */
    @Test
    public void remoteSwitches() {
        login();
        openSession();
        CheckedTextView camera = (CheckedTextView) session.findViewById(R.id.f_home_remote_control_ctv_switch_camera);
        // Outside a call the camera box stays unchecked and sends no switch action.
        click(camera);
        assertFalse(camera.isChecked());
        assertTrue(robotActions("switch").isEmpty());

        connect();
        click(camera);
        click(session.findViewById(R.id.f_home_remote_control_ctv_switch_mic));
        assertTrue(camera.isChecked());
        // Each box sends target and switch args; the order of the two is not checked.
        assertTrue(robotActions("switch").containsAll(List.of(Map.of("target", "camera", "switch", "on"), Map.of("target", "mic", "switch", "on"))));
        sentMessages().clear();
        click(camera);
        assertEquals(List.of(Map.of("target", "camera", "switch", "off")), robotActions("switch"));

        // Voice is paused after connect, so the first click resumes it and the second pauses it
        // again with a toast.
        click(session.findViewById(R.id.btn_voice));
        assertFalse((Boolean) ReflectionHelpers.getField(calls, "voicePaused"));
        click(session.findViewById(R.id.btn_voice));
        assertTrue((Boolean) ReflectionHelpers.getField(calls, "voicePaused"));
        assertEquals("语音关", ShadowToast.getTextOfLatestToast());
        click(session.findViewById(R.id.btn_video));
        assertFalse((Boolean) ReflectionHelpers.getField(calls, "videoPaused"));
        // The switch-camera button flips the call manager's frontCamera flag.
        boolean front = ReflectionHelpers.getField(calls, "frontCamera");
        session.findViewById(R.id.f_remote_control_btn_switch_camera).performClick();
        assertNotEquals(front, ReflectionHelpers.getField(calls, "frontCamera"));
    }

    /** On the remote screen, a csb answer lights the overlay, a middle alarm stands the robot and blocks forward drive. */
    @Test
    public void remoteRadar() {
        login();
        openSession();
        connect();
        // One second after connecting, the screen has asked the robot for csb.
        idle(1000);
        assertEquals("csb", robotActions("request").get(0).get("request"));
        sentMessages().clear();
        // A middle reading of 500 against 3000 on both sides raises the middle alarm: the red
        // middle overlay shows and a stop is sent.
        robotSends(action("response", "request", "csb", "response", "{\"left\":3000,\"middle\":500,\"right\":3000}"));
        assertEquals(View.VISIBLE, session.findViewById(R.id.l_giv_radar_middle_red).getVisibility());
        assertTrue(sentControl("wl0wr0stop_"));
        View body = session.findViewById(R.id.f_home_local_control_rv_direction);
        touch(body, MotionEvent.ACTION_DOWN, body.getWidth() / 2f, 0);
        // Forward drive sends nothing while the middle alarm stands.
        assertFalse(sentControl("wl40wr40start_"));
    }

    private <T extends android.app.Activity> T start(ActivityController<T> controller) {
        // Index 0 keeps the newest controller first for tearDown. setup creates, starts, resumes
        // and shows the activity, and idle runs the work it posted.
        controllers.add(0, controller);
        T activity = controller.setup().get();
        idle(0);
        return activity;
    }

    private static Intent sessionIntent() {
        return new Intent().putExtra("RobotDevice", new RobotDevice(ROBOT, 0, "前台", 1000L));
    }

    private void openSession() {
        session = start(Robolectric.buildActivity(RemoteControlActivity.class, sessionIntent()));
    }

    /**
     * Brings a fresh session to a live call. The 4.5 s let it dial, and robotAlive makes every
     * later idle ack heartbeats. The sent messages are cleared after answering, so assertions see
     * only what follows.
     */
    private void connect() {
        idle(4500);
        robotAlive = true;
        calls.answerCall();
        idle(0);
        sentMessages().clear();
    }

    private void mode(int button) {
        // Requires the mode-switch progress dialog right after the click, then lets 4 s pass for
        // the redial.
        session.findViewById(button).performClick();
        assertEquals("模式切换中...", progressText());
        idle(4000);
    }

    private TextView hint() {
        return (TextView) session.findViewById(R.id.f_home_remote_control_tv_video_hint);
    }

    private static String progressText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.l_progress_dialog_tv_text)).getText().toString();
    }

    private void openMenuPage(int page) {
        RecyclerView menu = (RecyclerView) session.findViewById(R.id.f_home_remote_control_lrv_menu);
        // Menu pages are the menu list's rows, so page is a child index among rows already laid
        // out.
        click(menu.getChildAt(page));
    }

    private View clickable(int container, String label) {
        View view = find(session.findViewById(container), TextView.class, label);
        while (!view.isClickable()) view = (View) view.getParent();
        return view;
    }

    private static boolean sentControl(String prefix) {
        return robotActions("control").stream().anyMatch(args -> args.get("action").startsWith(prefix));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with meta state 0; idle then runs what the touch
        // posted.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        idle(0);
    }
}
