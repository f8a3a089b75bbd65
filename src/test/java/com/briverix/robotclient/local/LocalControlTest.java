/*
 * Robolectric UI tests for the local-control screen of MainActivity. Each test drives rockers,
 * menu items, check boxes or the title-bar button through real clicks and touch events. It then
 * checks the command lines the FakeRobot receives, the toasts shown and which views are visible.
 * setUp builds a fresh FakeRobot and starts the activity through FakeRobot.start, so every test
 * begins unlinked and must call robot.connect(main) before it expects any traffic. The push,
 * release and touch helpers turn a rocker direction in reach units into one motion event and idle
 * the main looper, so handlers have run before the next assertion.
 */
package com.briverix.robotclient.local;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.robot.RobotAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.briverix.robotclient.local.FakeRobot.dialog;
import static com.briverix.robotclient.local.FakeRobot.item;
import static com.briverix.robotclient.local.FakeRobot.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed w411dp-h891dp screen gives every layout a known size, so the rocker sizes that push
 * scales its offsets by are the same on each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LocalControlTest {
    /**
     * A new robot for each test; tearDown closes it before the activity is stopped.
     */
    private FakeRobot robot;
    /**
     * Kept so tearDown can hand the controller to FakeRobot.stop; main is the activity it built.
     */
    private ActivityController<MainActivity> app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        robot = new FakeRobot();
        app = FakeRobot.start();
        main = app.get();
    }

    @After
    public void tearDown() throws Exception {
        robot.close();
        FakeRobot.stop(app);
    }

    /**
     * Presses a rocker with one ACTION_DOWN at the view centre, offset by (fx, fy) times reach,
     * where reach is a third of the shorter side, so (0, -1) presses straight up by one reach.
     * Example: a 300 by 300 view gives reach 100, and fx = -0.5625 with fy = 0 puts the touch at x
     * = 150 - 56.25 = 93.75, y = 150.
     */
    private void push(int rocker, float fx, float fy) throws Exception {
        View view = main.findViewById(rocker);
        // Dividing by 3f keeps the fraction; integer division of the int from Math.min would round
        // it away.
        float reach = Math.min(view.getWidth(), view.getHeight()) / 3f;
        FakeRobot.clocks();
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth() / 2f + fx * reach, view.getHeight() / 2f + fy * reach);
    }

    /**
     * The up event is sent at (0, 0), not where the press landed; the assertions after it rely
     * only on the lift stopping the drive.
     */
    private void release(int rocker) {
        touch(main.findViewById(rocker), MotionEvent.ACTION_UP, 0, 0);
    }

    /**
     * Down time and event time are both now, and meta state is 0; idling the main looper
     * afterwards runs whatever the touch handler posted before the caller asserts.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The rockers send wheel lines with speed 0–40 and head lines, release stops the body; a locked rocker and an unlinked drive send nothing. */
    @Test
    public void localDrive() throws Exception {
        // The chat list serves as the drive indicator: it is shown while idle and hidden while the
        // direction rocker drives.
        View chat = main.findViewById(R.id.f_home_local_control_lrv_chat);
        // Unlinked, a full forward press must leave chat shown, meaning no drive started.
        push(R.id.f_home_local_control_rv_direction, 0, -1);
        assertTrue(chat.isShown());
        release(R.id.f_home_local_control_rv_direction);

        robot.connect(main);
        push(R.id.f_home_local_control_rv_direction, 0, -1);
        // Full forward gives both wheels speed 40 in a start line; any number is accepted after
        // the underscore.
        robot.await("^wl40wr40start_\\d+$");
        assertFalse(chat.isShown());
        release(R.id.f_home_local_control_rv_direction);
        robot.await("^wl0wr0stop_\\d+$");
        assertTrue(chat.isShown());
        // A press left at 0.5625 of reach turns in place, left wheel -11 and right wheel 11, and
        // release again sends the zero-speed stop line.
        push(R.id.f_home_local_control_rv_direction, -0.5625f, 0);
        robot.await("^wl-11wr11start_\\d+$");
        release(R.id.f_home_local_control_rv_direction);
        robot.await("^wl0wr0stop_\\d+$");
        // The camera rocker pushed fully left sends a leftHead line instead of wheel speeds.
        push(R.id.f_home_local_control_rv_camera, -1, 0);
        robot.await("^leftHead_\\d+$");
        release(R.id.f_home_local_control_rv_camera);

        // After the lock toast, the direction rocker is pressed and then the camera rocker; the
        // camera still sends raiseHead, while robot.none checks that no wheel line was sent.
        main.findViewById(R.id.f_home_local_control_ctv_direction_lock).performClick();
        assertEquals("方向已锁定", ShadowToast.getTextOfLatestToast());
        push(R.id.f_home_local_control_rv_direction, 0, -1);
        push(R.id.f_home_local_control_rv_camera, 0, -1);
        robot.await("^raiseHead_\\d+$");
        robot.none("^wl");
    }

    /**
     * Clicks the menu list entry at position page and idles, so the panel toggle is applied before
     * the caller checks it.
     */
    private void openMenu(int page) {
        item(main, R.id.f_home_local_control_lrv_menu, page).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The function bar and the third menu page send their commands and toast 命令已发送; unlinked they toast 未连接. */
    @Test
    public void localActions() throws Exception {
        // Page 0 leaves the function panel hidden, page 2 opens it with focus, and focus on the
        // text input at the end hides it again.
        View panel = main.findViewById(R.id.f_home_local_control_lfc_menu_panel);
        openMenu(0);
        assertFalse(panel.isShown());
        openMenu(2);
        assertTrue(panel.hasFocus());
        // Unlinked, item 3 only toasts; until waits for that toast instead of asserting at once.
        item(main, R.id.f_menu_func_lrv_func, 3).performClick();
        until("未连接", () -> ShadowToast.showedToast("未连接"));

        robot.connect(main);
        item(main, R.id.f_menu_func_lrv_func, 3).performClick();
        robot.await("^welcome_\\d+$");
        until("命令已发送", () -> ShadowToast.showedToast("命令已发送"));
        // Item 2 toggles dance: the first click sends dancestart, the second dancestop, and the
        // welcome after it must not send another stop.
        item(main, R.id.f_menu_func_lrv_func, 2).performClick();
        robot.await("^dancestart_\\d+$");
        item(main, R.id.f_menu_func_lrv_func, 2).performClick();
        robot.await("^dancestop_\\d+$");
        item(main, R.id.f_menu_func_lrv_func, 3).performClick();
        robot.await("^welcome_\\d+$");
        robot.none("dancestop");
        // The same commands are checked on the bottom function bar: position 0 speaks the PPT
        // line, 2 toggles dance twice and 4 sends hand.
        item(main, R.id.l_control_func_lrv_func, 0).performClick();
        robot.await("^toLeftSpeakPPT_\\d+$");
        item(main, R.id.l_control_func_lrv_func, 2).performClick();
        robot.await("^dancestart_\\d+$");
        item(main, R.id.l_control_func_lrv_func, 2).performClick();
        robot.await("^dancestop_\\d+$");
        item(main, R.id.l_control_func_lrv_func, 4).performClick();
        robot.await("^hand_\\d+$");
        robot.none("dancestop");

        main.findViewById(R.id.f_home_local_control_et_input).requestFocus();
        assertFalse(panel.isShown());
    }

    /**
     * Parses a received line as a RobotAction and checks that it is a switch action whose target
     * arg and given key arg match. It is used for lines that carry structured args rather than
     * plain command words.
     */
    private static void assertAction(String line, String target, String key, String value) {
        RobotAction action = RobotAction.toRobotAction(line);
        assertEquals("switch", action.getType());
        assertEquals(target, action.getArgs().get("target"));
        assertEquals(value, action.getArgs().get(key));
    }

    /** The sleep and manual boxes send switch on/off; unlinked they fall back with a toast; a dropped link clears manual mode. */
    @Test
    public void sleepAndManualMode() throws Exception {
        // Unlinked, both clicks leave the boxes unchecked and each shows a toast, so exactly two
        // toasts exist and the latest says 设备未连接.
        CheckBox sleep = (CheckBox) main.findViewById(R.id.f_home_local_control_ctv_btn_sleep);
        CheckBox manual = (CheckBox) main.findViewById(R.id.f_home_local_control_ctv_btn_manual_model);
        sleep.performClick();
        manual.performClick();
        assertFalse(sleep.isChecked() || manual.isChecked());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());

        robot.connect(main);
        sleep.performClick();
        // robot.await returns the matched line, here the first one containing "sleep", so its args
        // can be parsed; the second click sends state off.
        assertAction(robot.await("\"sleep\""), "sleep", "state", "on");
        sleep.performClick();
        assertAction(robot.await("\"sleep\""), "sleep", "state", "off");
        manual.performClick();
        assertAction(robot.await("manual_model"), "manual_model", "state", "on");
        // The robot sending exit drops the link, and manual must uncheck itself; until waits for
        // that.
        robot.send("exit");
        until("manual off", () -> !manual.isChecked());
    }

    /**
     * Depth-first search for the first view that is an instance of type, checking root itself
     * before its children; returns null when none matches. The loop condition tests instanceof
     * before casting, so a leaf view ends the loop at once.
     */
    private static <T extends View> T view(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = view(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The scene grid lists usable scenes first with free first, a tap switches the scene, a scene's extra rows and player buttons reach the robot; unlinked: toast. */
    @Test
    public void scenes() throws Exception {
        View button = FakeRobot.home(main).findViewById(R.id.l_title_bar_iv_right);
        button.performClick();
        assertEquals("设备未连接", ShadowToast.getTextOfLatestToast());

        robot.connect(main);
        // Video is marked isNull, Free has state true and Custom carries two extra entries; the
        // expected grid order is Free, Meeting, Custom, Video, with free first and the isNull
        // scene last.
        robot.answers.put("scenes", "[{\"id\":\"video\",\"name\":\"Video\",\"isNull\":true},{\"id\":\"meeting\",\"name\":\"Meeting\"},"
                + "{\"id\":\"free\",\"name\":\"Free\",\"state\":\"true\"},{\"id\":\"introduceCustom\",\"name\":\"Custom\",\"extra\":\"a.mp4,b.mp4\"}]");
        button.performClick();
        robot.await("\"request\":\"scenes\"");
        until("scene grid", () -> dialog("Custom") != null);
        // The grid is found by type inside the dialog titled 切换场景.
        // findViewHolderForAdapterPosition returns a holder only for bound rows, so all four cells
        // must be laid out on the fixed screen.
        RecyclerView grid = view(dialog("切换场景").getWindow().getDecorView(), RecyclerView.class);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.i_secen_tv_name)).getText().toString());
        }
        assertEquals("[Free, Meeting, Custom, Video]", names.toString());
        // Position 2 is Custom, so its id introduceCustom is sent as the scene args.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertAction(robot.await("\"scene\""), "scene", "args", "introduceCustom");

        // Waits until the scene grid has closed and the Custom control dialog is up; clicking its
        // row 1 sends a player action with index 1.
        until("extra dialog", () -> dialog("Custom控制") != null && dialog("切换场景") == null);
        Dialog extra = dialog("Custom控制");
        view(extra.getWindow().getDecorView(), RecyclerView.class).findViewHolderForAdapterPosition(1).itemView.performClick();
        assertAction(robot.await("fromStartIndex"), "player", "index", "1");
        int[] buttons = {R.id.l_player_actionbar_btn_previous, R.id.l_player_actionbar_btn_play,
                R.id.l_player_actionbar_btn_pause, R.id.l_player_actionbar_btn_next};
        String[] args = {"previous", "start", "pause", "next"};
        // Each player button must send the player args at the same index in args, so the two
        // arrays stay aligned.
        for (int i = 0; i < buttons.length; i++) {
            extra.findViewById(buttons[i]).performClick();
            assertAction(robot.await("\"player\""), "player", "args", args[i]);
        }
    }

    /** The radar polls csb every second, lights the overlays, a middle alarm stands the robot and blocks forward until it clears; unlinked nothing lights. */
    @Test
    public void radar() throws Exception {
        View middleRed = main.findViewById(R.id.l_giv_radar_middle_red);
        // Before linking, a full second of looper time passes and the middle red overlay stays
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, middleRed.getVisibility());

        robot.connect(main);
        // Middle 550 must raise the middle alarm, while left 3000 and right 1000 do not.
        robot.answers.put("csb", "{\"left\":3000,\"middle\":550,\"right\":1000}");
        // One second of looper time brings the next csb poll, which the robot answers from
        // answers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        robot.await("\"request\":\"csb\"");
        until("middle alarm", () -> middleRed.getVisibility() == View.VISIBLE);
        // Expected lights for left 3000, middle 550, right 1000: nothing on the left, middle
        // yellow (beside the red already checked) and only yellow on the right.
        int[] shown = {View.GONE, View.GONE, View.VISIBLE, View.GONE, View.VISIBLE};
        int[] ids = {R.id.l_giv_radar_left_red, R.id.l_giv_radar_left_yellow, R.id.l_giv_radar_middle_yellow,
                R.id.l_giv_radar_right_red, R.id.l_giv_radar_right_yellow};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(shown[i], main.findViewById(ids[i]).getVisibility());
        }
        // The alarm itself sends a stop line; a forward push then sends no start, and the vibrator
        // ran for 50 ms.
        robot.await("^wl0wr0stop_\\d+$");
        push(R.id.f_home_local_control_rv_direction, 0, -1);
        robot.none("start_");
        release(R.id.f_home_local_control_rv_direction);
        assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // All three distances at 3000 clear the alarm, after which full forward drives at speed 40
        // again.
        robot.answers.put("csb", "{\"left\":3000,\"middle\":3000,\"right\":3000}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        robot.await("\"request\":\"csb\"");
        until("alarm cleared", () -> middleRed.getVisibility() == View.GONE);
        push(R.id.f_home_local_control_rv_direction, 0, -1);
        robot.await("^wl40wr40start_\\d+$");
    }
}
