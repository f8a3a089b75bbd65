package com.briverix.robotclient.local;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.briverix.lerist.utils.LResultActivity;
import com.briverix.lerist.utils.TimeUtils;
import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.data.LocalData;
import com.briverix.robotclient.fragment.home.HomeLocalControlFragemnt;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.regex.Pattern;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The robot of the local link, played on 127.0.0.1:20006 (it answers requests named in answers),
 * and the steps of the app the local tests share.
 */
public class FakeRobot {
    /**
     * Maps a request name to the text sent back as its response. It is concurrent because reader
     * threads read it while the test thread fills it.
     */
    final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Lines from all links in arrival order, guarded by its own monitor; take removes the lines it
     * matches.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Every socket ever accepted. Entries are never removed, so links() counts connections made,
     * closed ones included; a test that connects three times sees 3.
     */
    private final List<Socket> links = new ArrayList<>();
    private final ServerSocket server = new ServerSocket();
    /**
     * The stream of the most recently accepted socket. The acceptor thread writes it and the test
     * thread reads it through send, so it is volatile.
     */
    private volatile PrintStream out;
    private final Thread acceptor;

    FakeRobot() throws Exception {
        // Address reuse lets the next test bind port 20006 again right after this test's sockets
        // were closed.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 20006));
        // The loop only ends when close() shuts the server socket, which makes accept throw; that
        // exception is swallowed.
        acceptor = daemon(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    synchronized (links) {
                        links.add(socket);
                    }
                    // Each accept replaces the stream, so send only reaches the newest link, even
                    // while older links are still open.
                    out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
                    daemon(() -> read(socket));
                }
            } catch (Exception closed) {
            }
        });
    }

    /**
     * Daemon threads keep no leftover reader or acceptor alive at JVM exit.
     */
    private static Thread daemon(Runnable run) {
        Thread thread = new Thread(run);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private void read(Socket socket) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            // Ends when the peer hangs up (readLine returns null) or when the socket is closed,
            // which throws and lands in the empty catch.
            for (String line; (line = in.readLine()) != null; ) {
                // Strips control characters and U+FFFD, so a trailing carriage return or
                // undecodable bytes do not break the exact-match patterns tests use, such as
                // ^hello$.
                line = line.replaceAll("[\\uFFFD\\p{Cntrl}]", "");
                synchronized (lines) {
                    lines.add(line);
                }
                RobotAction action = RobotAction.toRobotAction(line);
                // A reply is sent only for a parsed action of type "request" whose request name is
                // a key in answers; any other line is only recorded.
                if (action != null && "request".equals(action.getType()) && answers.containsKey(action.getArgs().get("request"))) {
                    // The response repeats the request name and carries the stored answer, stamped
                    // with the current time.
                    RobotAction response = new RobotAction("response", System.currentTimeMillis());
                    response.putArg("request", action.getArgs().get("request"));
                    response.putArg("response", answers.get(action.getArgs().get("request")));
                    send(response.toString());
                }
                // The robot hangs up after "exit"; the app then sees the link drop, and the next
                // readLine ends this loop by throwing.
                if ("exit".equals(line)) socket.close();
            }
        } catch (Exception closed) {
        }
    }

    /**
     * Needs at least one accepted link, otherwise out is still null and this throws
     * NullPointerException.
     */
    void send(String line) {
        out.println(line);
    }

    int links() {
        synchronized (links) {
            return links.size();
        }
    }

    /**
     * Polls through until, so it fails after 5 seconds; it returns and removes the first line
     * matching regex.
     */
    String await(String regex) throws Exception {
        String[] found = new String[1];
        // The one-element array lets the lambda hand the matched line back out.
        until("robot line " + regex, () -> (found[0] = take(regex)) != null);
        return found[0];
    }

    /**
     * Keeps the main looper running for 300 ms so the app can act, then fails if any line matching
     * regex arrived; a match found here is also removed.
     */
    void none(String regex) throws Exception {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        String line = take(regex);
        if (line != null) fail("robot got " + line);
    }

    /**
     * Uses find(), so an unanchored regex matches anywhere in a line. Removing inside the loop is
     * allowed only because the method returns right after.
     */
    private String take(String regex) {
        synchronized (lines) {
            for (String line : lines) {
                if (Pattern.compile(regex).matcher(line).find()) {
                    lines.remove(line);
                    return line;
                }
            }
        }
        return null;
    }

    /** Returns once the port is free: a socket closed while its accept waits lets go of the port only when that accept ends. */
    void close() throws Exception {
        server.close();
        acceptor.join();
        synchronized (links) {
            // Closing each link ends its reader thread, and the app sees the connection break.
            for (Socket socket : links) socket.close();
        }
    }

    static ActivityController<MainActivity> start() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        field(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager").set(null, null);
        clocks();
        reset();
        LocalData.CHAT.setCommonLanguage(new ArrayList<String>());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Empties the static lastTimes map of TimeUtils, so entries from an earlier test do not carry
     * over.
     */
    static void clocks() throws Exception {
        ((Map<?, ?>) field(TimeUtils.class, "lastTimes").get(null)).clear();
    }

    /**
     * Destroys the activity first, then resets the controller singleton, which outlives the
     * activity.
     */
    static void stop(ActivityController<MainActivity> app) throws Exception {
        app.pause().stop().destroy();
        reset();
    }

    /**
     * Disconnects the singleton and drops listeners registered by earlier activities. It then
     * waits until isHeartStarting is false, so no heartbeat from this test runs into the next one.
     */
    private static void reset() throws Exception {
        RobotLocalControler controler = RobotLocalControler.getInstance();
        controler.disconnect();
        ((List<?>) field(RobotLocalControler.class, "onListeners").get(controler)).clear();
        Field heart = field(RobotLocalControler.class, "isHeartStarting");
        until("heartbeat end", () -> {
            try {
                return !heart.getBoolean(controler);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * setAccessible allows private fields to be read; callers pass null as the instance for static
     * fields.
     */
    static Field field(Class<?> c, String name) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Each round runs the main looper before checking, so UI work that socket threads posted has
     * landed. The loop fails after 5 seconds and sleeps 10 ms between rounds.
     */
    static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(10);
        }
    }

    /**
     * Returns the first added fragment of the given type, or null if there is none.
     */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> c) {
        for (Fragment fragment : manager.getFragments()) {
            if (c.isInstance(fragment)) return c.cast(fragment);
        }
        return null;
    }

    static View home(FragmentActivity main) {
        // Throws NullPointerException if the local home fragment is not added.
        return fragment(main.getSupportFragmentManager(), HomeLocalControlFragemnt.class).getView();
    }

    /**
     * Taps the scan button, which starts a helper activity. The helper then starts the scanner for
     * a result. The text goes into the scanner's input and is submitted, and the scanner's result
     * is passed back to the helper, as a real scan would do.
     */
    static void scan(FragmentActivity main, String text) {
        home(main).findViewById(R.id.l_title_bar_iv_right2).performClick();
        // getNextStartedActivity also removes that intent from the queue of started activities.
        Intent helper = shadowOf(main).getNextStartedActivity();
        LResultActivity result = Robolectric.buildActivity(LResultActivity.class, helper).setup().get();
        Intent scanner = shadowOf(result).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scanner).setup().get();
        // The scanner's form is the first child of its content view: child 0 is the input field
        // and child 1 the submit view.
        ViewGroup form = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText(text);
        form.getChildAt(1).performClick();
        shadowOf(result).receiveResult(scanner, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        // Clears any intents still queued, so the next scan's getNextStartedActivity sees only its
        // own helper.
        shadowOf(main).clearNextStartedActivities();
        ShadowLooper.idleMainLooper();
    }

    static String hint(Activity main) {
        return ((TextView) main.findViewById(R.id.f_local_control_tv_hint)).getText().toString();
    }

    /**
     * Waits for the 已连接 hint and removes the first heartbeat line, so later awaits only see newer
     * lines.
     */
    void connect(FragmentActivity main) throws Exception {
        scan(main, "RobotLocalControl:127.0.0.1");
        until("已连接", () -> "已连接".equals(hint(main)));
        await("\"HEART\"");
    }

    /**
     * Depth first, returning the first visible TextView whose whole text equals text exactly.
     * Hidden subtrees are skipped, so a hidden match returns null.
     */
    static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static Dialog dialog(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, since getShownDialogs also lists dialogs that were
            // dismissed.
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null) return dialog;
        }
        return null;
    }

    static View item(Activity activity, int recyclerId, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this throws unless the item is bound.
        return ((RecyclerView) activity.findViewById(recyclerId)).findViewHolderForAdapterPosition(position).itemView;
    }
}
