/*
 * Robolectric tests for screen widgets and presenters: scene ordering in ScenesDialog, obstacle
 * thresholds in RadarPresenter, the two modes of LFragmentContainer driven by LPageIndicator, and
 * the direction reports of RockerView. Tests that need the robot open a FakeRobot. They read each
 * request with next and answer it through respond with a "response" RobotAction. The handling
 * reaches the paused main looper from another thread, so the await helpers sleep and poll for up
 * to 5 s before asserting. Callbacks from the views under test are recorded in log as short
 * strings and compared joined by commas.
 */
package com.briverix.robotclient.rules;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.briverix.lerist.adapter.LRecyclerViewAdapter;
import com.briverix.lerist.widget.LFragmentContainer;
import com.briverix.lerist.widget.LPageIndicator;
import com.briverix.lerist.widget.LRecyclerView;
import com.briverix.lerist.widget.MaterialLoadingView;
import com.briverix.lerist.widget.RockerView;
import com.briverix.robotclient.R;
import com.briverix.robotclient.dialog.ScenesDialog;
import com.briverix.robotclient.entity.Radar;
import com.briverix.robotclient.entity.SceneEntity;
import com.briverix.robotclient.presenter.RadarPresenter;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.briverix.robotclient.view.IRadarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest {
    /**
     * The paused main looper: idle runs work already posted, and idleFor also advances its clock.
     */
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final List<String> log = new ArrayList<>();
    /**
     * A fully set-up AppCompatActivity that hosts the dialogs, views and containers of each test.
     */
    private AppCompatActivity activity;
    private FakeRobot robot;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        if (robot != null) robot.close();
    }

    /** Scenes show usable before unusable, free first among equals; an unusable tap sends nothing; a bad answer keeps loading. */
    @Test
    public void scenesDialogOrdersUsableThenFree() throws Exception {
        robot = new FakeRobot();
        // Free goes first among the usable scenes. The others keep their given order, with the
        // usable ones (video, manMachine) ahead of those flagged isNull (introduceSelf, meeting).
        LRecyclerViewAdapter<SceneEntity> grid = showScenes("[{\"id\":\"introduceSelf\",\"isNull\":true},{\"id\":\"video\"},"
                + "{\"id\":\"free\"},{\"id\":\"meeting\",\"isNull\":true},{\"id\":\"manMachine\"}]");
        awaitItems(grid);
        assertEquals("free,video,manMachine,introduceSelf,meeting", ids(grid));
        LRecyclerView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), LRecyclerView.class);
        // Position 3 holds introduceSelf, which is flagged isNull. The tap must send nothing, so
        // the marker "mark" has to be the very next line the robot receives.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        RobotLocalControler.getInstance().sendText("mark");
        assertEquals("mark", robot.next());

        // Here free is flagged isNull, so it sorts after the usable scenes: being free lifts a
        // scene only among equals.
        grid = showScenes("[{\"id\":\"video\"},{\"id\":\"free\",\"isNull\":true},{\"id\":\"meeting\"}]");
        awaitItems(grid);
        assertEquals("video,meeting,free", ids(grid));

        // An answer that is not JSON leaves the list empty and the loading view visible.
        grid = showScenes("no scenes");
        // Nothing fills the grid in this case, so the test waits for the posted handling instead
        // of for items.
        awaitPost();
        assertEquals(0, grid.getItemCount());
        assertEquals(View.VISIBLE, find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MaterialLoadingView.class).getVisibility());
    }

    /** Distances less 100 (middle 260) light red under 500 and yellow under 1300; 0 or less is no obstacle; an empty answer changes nothing. */
    @Test
    public void radarThresholds() throws Exception {
        robot = new FakeRobot();
        // The fake view logs every obstacle callback; idling after onCreated lets out the first
        // csb request, which answerRadar checks.
        RadarPresenter presenter = new RadarPresenter(new RadarView(), true);
        presenter.onCreated();
        main.idle();
        // The sides lose 100 and the middle 260. 599 and 759 both give 499, which is under 500, so
        // red and yellow. 1400 gives 1300, which is not under 1300, so neither. The obstacle
        // summary follows the worst side.
        answerRadar(599, 759, 1400);
        assertEquals("obstacle true true,left 499 true true,middle 499 true true,right 1300 false false", String.join(",", log));
        log.clear();
        // One second on the main clock lets the presenter send its next csb request.
        main.idleFor(Duration.ofSeconds(1));
        // 600 gives 500, which is no longer red; 1559 and 1399 both give 1299, so yellow only.
        answerRadar(600, 1559, 1399);
        assertEquals("obstacle false true,left 500 false true,middle 1299 false true,right 1299 false true", String.join(",", log));
        log.clear();
        main.idleFor(Duration.ofSeconds(1));
        // 50 gives -50 and 100 gives 0; both are reported as 0 with no alarm. 1560 gives 1300, so
        // no alarm either.
        answerRadar(50, 1560, 100);
        assertEquals("obstacle false false,left 0 false false,middle 1300 false false,right 0 false false", String.join(",", log));
        log.clear();
        main.idleFor(Duration.ofSeconds(1));
        // An empty answer produces no callbacks at all.
        respond(robot.next(), "csb", "");
        awaitPost();
        assertTrue(log.isEmpty());
        main.idleFor(Duration.ofSeconds(1));
        // The middle gives 250 - 260 = -10, shown as 0 with no alarm, while 150 on both sides is
        // red.
        answerRadar(250, 250, 250);
        assertEquals("obstacle true true,left 150 true true,middle 0 false false,right 150 true true", String.join(",", log));
        presenter.onDestroy();
        main.idle();
    }

    /** Tabs, login hint and robot list pages: hide mode keeps every fragment added and hides the others, replace mode keeps one; a nested container uses its fragment's child manager. */
    @Test
    public void containerHideAndReplaceModes() {
        LinearLayout root = new LinearLayout(activity);
        // Two containers in one root, each with its own generated id so transactions reach the
        // right one.
        LFragmentContainer hiding = container(root), replacing = container(root);
        LPageIndicator indicator = new LPageIndicator(activity);
        root.addView(indicator);
        activity.setContentView(root);
        Holder holder = new Holder();
        Fragment second = new Fragment(), third = new Fragment(), fourth = new Fragment(), inner = new Fragment();
        hiding.addFragment(holder).addFragment(second).setReplaceMode(false);
        // The indicator makes one tab per fragment and shows the normal icons until a tab is
        // focused.
        indicator.setNormalResourceIds(R.mipmap.ic_home_tab_local_nor, R.mipmap.ic_home_tab_remote_nor)
                .setFocusResourceIds(R.mipmap.ic_home_tab_local_fouc, R.mipmap.ic_home_tab_remote_fouc)
                .setFragmentContainer(hiding);
        // Nothing is shown before the first selection: the index is -1 and the fragment is null.
        assertEquals(-1, hiding.getCurrentVisibleFragmentIndex());
        assertNull(hiding.getCurrentVisibleFragment());
        assertEquals(R.mipmap.ic_home_tab_local_nor, icon(indicator, 0));
        assertEquals(R.mipmap.ic_home_tab_remote_nor, icon(indicator, 1));

        // Clicking tab 1 shows second and hides holder, and in hide mode both stay added; tab 1
        // switches to its focus icon.
        indicator.getChildAt(1).performClick();
        main.idle();
        assertEquals(1, hiding.getCurrentVisibleFragmentIndex());
        assertTrue(holder.isAdded() && holder.isHidden() && second.isAdded() && !second.isHidden());
        assertEquals(R.mipmap.ic_home_tab_remote_fouc, icon(indicator, 1));
        // Going back to tab 0 gives it the focus icon and returns tab 1 to its normal icon.
        indicator.getChildAt(0).performClick();
        main.idle();
        assertSame(holder, hiding.getCurrentVisibleFragment());
        assertTrue(!holder.isHidden() && second.isAdded() && second.isHidden());
        assertEquals(R.mipmap.ic_home_tab_local_fouc, icon(indicator, 0));
        assertEquals(R.mipmap.ic_home_tab_remote_nor, icon(indicator, 1));

        // In replace mode only the shown fragment is added, and the container's id resolves to it.
        replacing.addFragment(third).addFragment(fourth).setReplaceMode(true).setVisibleFragmentIndex(0);
        main.idle();
        replacing.setVisibleFragmentIndex(1);
        main.idle();
        assertTrue(fourth.isAdded() && !third.isAdded());
        assertSame(fourth, activity.getSupportFragmentManager().findFragmentById(replacing.getId()));
        replacing.setVisibleFragmentIndex(0);
        main.idle();
        assertTrue(third.isAdded() && !fourth.isAdded());

        ((LFragmentContainer) holder.getView()).addFragment(inner).setReplaceMode(true).setVisibleFragmentIndex(0);
        main.idle();
        // Holder's view is itself a container, so inner is committed through holder's child
        // manager and gets holder as its parent fragment.
        assertSame(holder, inner.getParentFragment());
    }

    /** The rocker reports start, centre below 0.1, four 90° sectors centred on the axes with a capped ratio, finish; locked it reports nothing. */
    @Test
    public void rockerDirections() {
        // Sized 200 x 200, so the centre is at (100, 100).
        RockerView rocker = new RockerView(activity);
        rocker.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rocker.layout(0, 0, 200, 200);
        // DIRECTION_4_ROTATE_45 splits the circle into four 90° sectors centred on the axes.
        rocker.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, new RockerView.OnShakeListener() {
            @Override
            public void onStart() {
                log.add("start");
            }

            @Override
            public void direction(RockerView.Direction direction, float distanceRatio) {
                // Drops the 10-character name prefix and logs the ratio as a whole percent.
                log.add(direction.name().substring(10) + Math.round(distanceRatio * 100));
            }

            @Override
            public void onFinish() {
                log.add("finish");
            }
        });
        // A press at the centre reports start and then CENTER0.
        touch(rocker, MotionEvent.ACTION_DOWN, 100, 100);
        // Moves of 6 and 8 px from the centre give ratios 0.09 and 0.12, on either side of the 0.1
        // centre limit. Pairs such as (150, 52) and (148, 50) lie just on either side of a 45°
        // border, giving RIGHT then UP, and each is far enough out to cap at 100. (100, 50) is 50
        // px straight up, giving UP75.
        float[][] moves = {{106, 100}, {108, 100}, {150, 52}, {148, 50}, {52, 50}, {50, 52}, {50, 148}, {52, 150},
                {148, 150}, {150, 148}, {100, 50}};
        for (float[] move : moves) touch(rocker, MotionEvent.ACTION_MOVE, move[0], move[1]);
        touch(rocker, MotionEvent.ACTION_UP, 100, 50);
        assertEquals("start,CENTER0,CENTER9,RIGHT12,RIGHT100,UP100,UP100,LEFT100,LEFT100,DOWN100,DOWN100,RIGHT100,UP75,finish",
                String.join(",", log));

        log.clear();
        // Disabled, the rocker declines the touch: dispatch returns false and nothing is logged.
        rocker.setEnabled(false);
        assertFalse(touch(rocker, MotionEvent.ACTION_DOWN, 100, 50));
        touch(rocker, MotionEvent.ACTION_UP, 100, 50);
        assertTrue(log.isEmpty());
    }

    /**
     * Public static so the fragment manager can recreate it; its view is a container with its own
     * generated id.
     */
    public static class Holder extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LFragmentContainer inner = new LFragmentContainer(getContext());
            inner.setId(View.generateViewId());
            return inner;
        }
    }

    /**
     * An inner class rather than static, because getActivity returns the test's activity;
     * onRadarChanged is left empty.
     */
    private class RadarView implements IRadarView {
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public void onRightObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
            log.add("right " + distance + " " + isAlarm + " " + isAlarmMild);
        }

        @Override
        public void onMiddleObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
            log.add("middle " + distance + " " + isAlarm + " " + isAlarmMild);
        }

        @Override
        public void onLeftObstacle(long distance, boolean isAlarm, boolean isAlarmMild) {
            log.add("left " + distance + " " + isAlarm + " " + isAlarmMild);
        }

        @Override
        public void onObstacle(boolean isAlarm, boolean isAlarmMild) {
            log.add("obstacle " + isAlarm + " " + isAlarmMild);
        }

        @Override
        public void onRadarChanged(Radar radar) {
        }
    }

    @SuppressWarnings("unchecked")
    private LRecyclerViewAdapter<SceneEntity> showScenes(String scenes) throws Exception {
        new ScenesDialog(activity, true).show();
        main.idle();
        respond(robot.next(), "scenes", scenes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (LRecyclerViewAdapter<SceneEntity>) find(dialog.getWindow().getDecorView(), LRecyclerView.class).getAdapter();
    }

    /**
     * Fails unless request is a "request" action naming name; the answer carries the name and the
     * response text in its args.
     */
    private void respond(String request, String name, String response) {
        RobotAction action = RobotAction.toRobotAction(request);
        assertEquals("request", action.getType());
        assertEquals(name, action.getArgs().get("request"));
        RobotAction answer = new RobotAction("response", 1);
        answer.putArg("request", name);
        answer.putArg("response", response);
        robot.send(answer.toString());
    }

    /**
     * Answers the next csb request, then polls up to 500 x 10 ms until a callback lands in log.
     */
    private void answerRadar(long left, long middle, long right) throws Exception {
        respond(robot.next(), "csb", "{\"left\":" + left + ",\"middle\":" + middle + ",\"right\":" + right + "}");
        for (int i = 0; i < 500 && log.isEmpty(); i++) {
            Thread.sleep(10);
            main.idle();
        }
    }

    /**
     * Polls until the grid has items or about 5 s pass; on timeout it returns quietly and leaves
     * the caller's assertion to fail.
     */
    private void awaitItems(LRecyclerViewAdapter<SceneEntity> grid) throws InterruptedException {
        for (int i = 0; i < 500 && grid.getItemCount() == 0; i++) {
            Thread.sleep(10);
            main.idle();
        }
    }

    /**
     * Sleeps while the looper has nothing queued, up to about 5 s, then runs whatever another
     * thread has posted.
     */
    private void awaitPost() throws InterruptedException {
        for (int i = 0; i < 500 && main.isIdle(); i++) Thread.sleep(10);
        main.idle();
    }

    /**
     * Scene ids in adapter order, separated by commas.
     */
    private static String ids(LRecyclerViewAdapter<SceneEntity> grid) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < grid.getItemCount(); i++) ids.append(i > 0 ? "," : "").append(grid.getItemData(i).getId());
        return ids.toString();
    }

    private LFragmentContainer container(LinearLayout root) {
        LFragmentContainer container = new LFragmentContainer(activity);
        container.setId(View.generateViewId());
        root.addView(container);
        return container;
    }

    /**
     * The resource id the tab's ImageView drawable was loaded from, read through Robolectric's
     * drawable shadow.
     */
    private static int icon(LPageIndicator indicator, int tab) {
        return shadowOf(((android.widget.ImageView) indicator.getChildAt(tab)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Down time and event time are both 0; the event is recycled after dispatch, and the result
     * says whether the view consumed it.
     */
    private static boolean touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * Depth-first search that returns the first view of the type, starting with the root itself,
     * or null if there is none.
     */
    private static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
