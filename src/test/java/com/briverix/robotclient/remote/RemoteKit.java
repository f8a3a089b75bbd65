/*
 * Helpers shared by the remote-control tests. They reset static app and client state, play the
 * robot's side through the Hyphenate client, read what the phone sent from the chat manager's
 * private sentMessages map, and find and click views. Time moves only through idle. idle advances
 * the main looper's clock and, while robotAlive is set, first acks every heartbeat sent so far;
 * waitFor and click build on it.
 */
package com.briverix.robotclient.remote;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.briverix.lerist.utils.LProgressDialog;
import com.briverix.lerist.utils.TimeUtils;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.ease.EaseHeart;
import com.briverix.robotclient.entity.UserInfo;
import com.briverix.robotclient.robot.RobotAction;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the remote tests: clean static state, the robot's side through the Hyphenate
 * stand-in's calls, and view look-ups.
 */
final class RemoteKit {
    /**
     * The phone's account. login also uses it as the password, and heartbeat acks are sent as this
     * user.
     */
    static final String USER = "13800000001";
    /**
     * The robot's account; robotInbox keeps only messages addressed here.
     */
    static final String ROBOT = "robot0000ABCD";

    private RemoteKit() {
    }

    /**
     * Clears static state a remote test can leave behind in singletons. robotAlive is dropped
     * first so no idle acks heartbeats during teardown. Both listener lists are emptied directly
     * by reflection. Camera and audio permissions are granted again. The progress dialog, Butter
     * Knife's debounce flag and the Snackbar manager singleton are reset so leftovers cannot block
     * dialogs or clicks in the next test.
     */
    static void reset() {
        robotAlive = false;
        EaseHeart.getInstance().stop();
        EMClient.getInstance().callManager().endCall();
        Ease.logout();
        ReflectionHelpers.<List<?>>getField(EMClient.getInstance().chatManager(), "listeners").clear();
        ReflectionHelpers.<List<?>>getField(EMClient.getInstance().callManager(), "listeners").clear();
        Ease.setCalling(false);
        LocalData.USER.removeUserInfo();
        LocalData.ROBOTDEVICE.clearRobotDevice();
        unthrottle();
        sentMessages().clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowLog.clear();
        ReflectionHelpers.setStaticField(LProgressDialog.class, "mAlertDialog", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(RemoteKit.class.getClassLoader(), "android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
    }

    /** Forgets TimeUtils' throttle clocks, which read the wall clock. */
    static void unthrottle() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(TimeUtils.class, "lastTimes").clear();
    }

    /**
     * Measures and lays out the view at exactly 1080 by 1920 pixels, so that children made during
     * layout, such as RecyclerView rows, exist for getChildAt. Returns the same view for chaining.
     */
    static <T extends View> T layout(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** Logs in through the app's own Ease.login and waits for its background thread to add Ease's listeners. */
    static void login() {
        Ease.login(USER, USER, null);
        // Returns only once the client reports USER as current and the chat manager holds at least
        // one listener; otherwise waitFor fails after five seconds.
        waitFor(() -> USER.equals(EMClient.getInstance().getCurrentUser())
                && !ReflectionHelpers.<List<?>>getField(EMClient.getInstance().chatManager(), "listeners").isEmpty());
    }

    static void cacheUser() {
        LocalData.USER.putUserInfo(new UserInfo(USER, USER));
    }

    static Map<String, EMMessage> sentMessages() {
        // Live map of every message sent through the chat manager, read by reflection; clearing it
        // resets what robotInbox and robotActions report.
        return ReflectionHelpers.getField(EMClient.getInstance().chatManager(), "sentMessages");
    }

    /** The texts and command actions that reached the robot's account, in no given order. */
    static List<String> robotInbox() {
        List<String> inbox = new ArrayList<>();
        for (EMMessage message : sentMessages().values()) {
            if (ROBOT.equals(message.getTo())) {
                // Command bodies give their action string and every other body is cast to a text
                // body, so only text and command messages may be addressed to ROBOT.
                inbox.add(message.getBody() instanceof EMCmdMessageBody ? ((EMCmdMessageBody) message.getBody()).action()
                        : ((EMTextMessageBody) message.getBody()).getMessage());
            }
        }
        return inbox;
    }

    /** The args of the robot's received actions of this type, one map per action. */
    static List<Map<String, String>> robotActions(String type) {
        List<Map<String, String>> found = new ArrayList<>();
        for (String text : robotInbox()) {
            // Texts that do not parse as an action give null and are skipped, so plain chat lines
            // never match a type.
            RobotAction action = RobotAction.toRobotAction(text);
            if (action != null && type.equals(action.getType())) found.add(action.getArgs());
        }
        return found;
    }

    /** The robot sends a command to the logged-in user. */
    static void robotSends(String action) {
        // From and to are the reverse of a phone send: ROBOT is the sender and whoever is logged
        // in receives it.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
        message.addBody(new EMCmdMessageBody(action));
        message.setFrom(ROBOT);
        message.setTo(EMClient.getInstance().getCurrentUser());
        EMClient.getInstance().chatManager().sendMessage(message);
    }

    /**
     * Builds an action string from key/value pairs; action("notify_crash", "derection", "forward")
     * adds the one arg derection=forward. Arguments must come in pairs, because an odd count
     * throws at args[i + 1].
     */
    static String action(String type, String... args) {
        RobotAction action = new RobotAction(type, 1);
        for (int i = 0; i < args.length; i += 2) action.putArg(args[i], args[i + 1]);
        return action.toString();
    }

    /** The robot acknowledges every heartbeat the phone sent it. */
    static void robotAcksHeartbeats() {
        // Loops over a copy of the sent messages, so changes the acks make to the live map cannot
        // break the loop. Any command whose action contains HEART is acked, whatever its
        // recipient, and a HyphenateException becomes an AssertionError that fails the test.
        for (EMMessage message : new ArrayList<>(sentMessages().values())) {
            if (message.getBody() instanceof EMCmdMessageBody && ((EMCmdMessageBody) message.getBody()).action().contains("HEART")) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(USER, message.getMsgId());
                } catch (HyphenateException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * Keeps the last four characters of the last SMSSDK log line; a line ending in 4821 gives
     * "4821". Returns null when there is no such line.
     */
    static String smsCode() {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            code = item.msg.substring(item.msg.length() - 4);
        }
        return code;
    }

    static void waitFor(BooleanSupplier condition) {
        // Five-second deadline (5,000,000,000 ns) on the monotonic clock; the condition is
        // rechecked after each zero-length idle.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(0);
        }
        // One more idle after success runs whatever the main thread posted as the condition became
        // true.
        idle(0);
    }

    /** While set, the robot acks the heartbeats before each idle, as a live robot does. */
    static boolean robotAlive;

    static void idle(long ms) {
        // Acks come before the clock moves, so a heartbeat check due within this idle already sees
        // them.
        if (robotAlive) robotAcksHeartbeats();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View root, Class<T> type, String text) {
        // When matching by text, a hidden view and its whole subtree are skipped. With null text,
        // hidden views are searched too. The search is depth-first and returns the first match.
        if (root.getVisibility() == View.VISIBLE || text == null) {
            if (type.isInstance(root) && (text == null || root instanceof TextView && text.contentEquals(((TextView) root).getText())))
                return (T) root;
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    T found = find(((ViewGroup) root).getChildAt(i), type, text);
                    if (found != null) return found;
                }
            }
        }
        return null;
    }

    static void click(View view) {
        view.performClick();
        idle(0);
    }

    static TextView text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), TextView.class, text);
    }

    /** Clicks the item with this title in the popup menu shown last. */
    static void clickPopup(String title) {
        // Fails with the title as its message when the popup has no such item; the position also
        // serves as the row id.
        int i = popupTitles().indexOf(title);
        assertTrue(title, i >= 0);
        popupList().performItemClick(null, i, i);
        idle(0);
    }

    /** The titles of the popup menu shown last. */
    static List<String> popupTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popupList().getAdapter().getCount(); i++) titles.add(String.valueOf(popupList().getAdapter().getItem(i)));
        return titles;
    }

    private static ListView popupList() {
        // WindowManagerGlobal keeps root views in attach order, so the last one is the most
        // recently shown window.
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        return find(roots.get(roots.size() - 1), ListView.class, null);
    }

    /** A view or listener that records each call as "method arg" (a message list as its first text). */
    @SuppressWarnings("unchecked")
    static <T> T record(Class<T> type, List<String> events, Activity activity) {
        // Every method returns null except getActivity, which returns the given activity. Only the
        // first argument is recorded. A List is read as EMMessages and its first message's text is
        // used, so m(list) whose first message reads hi records "m hi". A call with no arguments
        // records just the name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getActivity")) return activity;
            Object arg = args == null ? null : args[0] instanceof List ? ((EMTextMessageBody) ((EMMessage) ((List<?>) args[0]).get(0)).getBody()).getMessage() : args[0];
            events.add(method.getName() + (arg == null ? "" : " " + arg));
            return null;
        });
    }
}
