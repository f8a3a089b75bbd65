/*
 * Checks that an activity and a fragment built on the lerist MVP base classes pass each lifecycle
 * callback to every presenter from getPresenters, in array order. Both hosts return the same two
 * Recorder presenters. Each Recorder appends "name.callback" to the shared static log. assertLog
 * joins the log with spaces, compares it with the expected sequence and then clears it, so each
 * assertion covers only the calls made since the previous one.
 */
package com.briverix.robotclient.rules;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.briverix.lerist.activity.LMVPActivity;
import com.briverix.lerist.fragment.LMVPFragment;
import com.briverix.lerist.mvp.presenter.IPresenter;
import com.briverix.lerist.widget.LFragmentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PresenterOrderTest {
    /**
     * Static because the framework, not the test, creates Screen and Pane, and their presenters
     * must write to one list; each test clears it before its first step.
     */
    static final List<String> log = new ArrayList<>();
    /**
     * One array serves both hosts, so "a" precedes "b" in every step and each expected string
     * names each callback twice.
     */
    static final IPresenter[] presenters = {new Recorder("a"), new Recorder("b")};

    /** LMVPActivity passes each lifecycle step to its presenters in order, onCreated once before the first onStart. */
    @Test
    public void activityPresenterOrder() {
        log.clear();
        // setup() drives create, start and resume, so this sequence shows onCreated exactly once,
        // between onCreate and the first onStart.
        ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();
        assertLog("a.onCreate b.onCreate a.onCreated b.onCreated a.onStart b.onStart a.onResume b.onResume");
        controller.pause().stop();
        assertLog("a.onPause b.onPause a.onStop b.onStop");
        // A restart replays only onStart and onResume; onCreate and onCreated are not repeated.
        controller.restart().resume();
        assertLog("a.onStart b.onStart a.onResume b.onResume");
        Intent request = new Intent(Intent.ACTION_VIEW);
        // Recorder appends the request code to its entry, so the "7" in the expected text shows
        // the code reaches every presenter unchanged.
        controller.get().startActivityForResult(request, 7);
        shadowOf(controller.get()).receiveResult(request, Activity.RESULT_OK, null);
        assertLog("a.onActivityResult7 b.onActivityResult7");
        controller.pause().stop().destroy();
        assertLog("a.onPause b.onPause a.onStop b.onStop a.onDestroy b.onDestroy");
    }

    /** LMVPFragment does the same; replaced away it destroys its presenters, shown again it creates them once more without doubles. */
    @Test
    public void fragmentPresenterOrder() {
        // Host for the container: Pane sits at index 0, and a plain Fragment at index 1 gives the
        // container something to switch to.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LFragmentContainer container = new LFragmentContainer(activity);
        // The container needs a view id so fragment transactions can target it.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        container.addFragment(new Pane()).addFragment(new Fragment()).setReplaceMode(true);
        // Drops anything logged while the host was built, so the first assertion sees only Pane's
        // presenters.
        log.clear();
        String shown = "a.onCreate b.onCreate a.onCreated b.onCreated a.onStart b.onStart a.onResume b.onResume";
        container.setVisibleFragmentIndex(0);
        // Fragment transactions run on the main looper, so each switch is followed by idling it
        // before the log is checked.
        ShadowLooper.idleMainLooper();
        assertLog(shown);
        container.setVisibleFragmentIndex(1);
        ShadowLooper.idleMainLooper();
        // In replace mode, showing index 1 removes Pane, which takes its presenters through pause,
        // stop and destroy.
        assertLog("a.onPause b.onPause a.onStop b.onStop a.onDestroy b.onDestroy");
        container.setVisibleFragmentIndex(0);
        ShadowLooper.idleMainLooper();
        // When Pane is shown again, the log holds one full sequence, not two copies.
        assertLog(shown);
    }

    private static void assertLog(String expected) {
        assertEquals(expected, String.join(" ", log));
        log.clear();
    }

    /**
     * Public static nested types, so Robolectric and the fragment manager can instantiate them by
     * reflection.
     */
    public static class Screen extends LMVPActivity {
        @Override
        public IPresenter[] getPresenters() {
            return presenters;
        }
    }

    public static class Pane extends LMVPFragment {
        @Override
        public IPresenter[] getPresenters() {
            return presenters;
        }
    }

    /**
     * Logs each callback as its name plus the method; onActivityResult also adds the request code.
     */
    private static class Recorder implements IPresenter {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void init() {
            log.add(name + ".init");
        }

        @Override
        public void onCreate() {
            log.add(name + ".onCreate");
        }

        @Override
        public void onStart() {
            log.add(name + ".onStart");
        }

        @Override
        public void onResume() {
            log.add(name + ".onResume");
        }

        @Override
        public void onPause() {
            log.add(name + ".onPause");
        }

        @Override
        public void onStop() {
            log.add(name + ".onStop");
        }

        @Override
        public void onCreated() {
            log.add(name + ".onCreated");
        }

        @Override
        public void onDestroy() {
            log.add(name + ".onDestroy");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            log.add(name + ".onActivityResult" + requestCode);
        }
    }
}
