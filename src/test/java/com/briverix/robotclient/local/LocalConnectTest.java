/*
 * Robolectric tests of the main screen's two tabs and both local link modes, with a new FakeRobot
 * and MainActivity for each test. localConnect drives the phone as client: QR texts go through
 * FakeRobot.scan, and the robot's link count and lines show what reached it. phoneAsServer closes
 * the robot to free port 20006, runs RobotLocalControlServer there and talks to it over plain
 * sockets. It then opens the QR page, first without and then with Wi-Fi.
 */
package com.briverix.robotclient.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briverix.robotclient.R;
import com.briverix.robotclient.activity.MainActivity;
import com.briverix.robotclient.fragment.home.HomeLocalControlFragemnt;
import com.briverix.robotclient.fragment.home.HomeRemoteControlFragemnt;
import com.briverix.robotclient.fragment.home.local.LocalControlQRFragment;
import com.briverix.robotclient.robot.RobotLocalControlServer;
import com.briverix.robotclient.robot.RobotLocalControler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static com.briverix.robotclient.local.FakeRobot.dialog;
import static com.briverix.robotclient.local.FakeRobot.field;
import static com.briverix.robotclient.local.FakeRobot.fragment;
import static com.briverix.robotclient.local.FakeRobot.hint;
import static com.briverix.robotclient.local.FakeRobot.scan;
import static com.briverix.robotclient.local.FakeRobot.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LocalConnectTest {
    private FakeRobot robot;
    private ActivityController<MainActivity> app;

    @Before
    public void setUp() throws Exception {
        robot = new FakeRobot();
        app = FakeRobot.start();
    }

    @After
    public void tearDown() throws Exception {
        robot.close();
        FakeRobot.stop(app);
    }

    /** Two icon tabs over one container; a tap switches page and icons; a recreated screen starts again on the local tab. */
    @Test
    public void openTheApp() throws Exception {
        ViewGroup tabs = (ViewGroup) app.get().findViewById(R.id.a_main_lpi_tabbar);
        assertEquals(2, tabs.getChildCount());
        // The arguments give which page should be visible and the icon resource each tab should
        // show.
        assertTabs(tabs, true, R.mipmap.ic_home_tab_local_fouc, R.mipmap.ic_home_tab_remote_nor);

        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertTabs(tabs, false, R.mipmap.ic_home_tab_local_nor, R.mipmap.ic_home_tab_remote_fouc);

        // After a recreate, exactly two fragments means the restored ones were reused rather than
        // added again, and the local tab is shown again.
        app.recreate();
        tabs = (ViewGroup) app.get().findViewById(R.id.a_main_lpi_tabbar);
        assertEquals(2, app.get().getSupportFragmentManager().getFragments().size());
        assertTabs(tabs, true, R.mipmap.ic_home_tab_local_fouc, R.mipmap.ic_home_tab_remote_nor);
    }

    private void assertTabs(ViewGroup tabs, boolean localShown, int localIcon, int remoteIcon) {
        FragmentManager manager = app.get().getSupportFragmentManager();
        assertEquals(localShown, fragment(manager, HomeLocalControlFragemnt.class).isVisible());
        assertEquals(!localShown, fragment(manager, HomeRemoteControlFragemnt.class).isVisible());
        // getCreatedFromResId reports the drawable's resource, so the icon is checked by id rather
        // than by pixels.
        assertEquals(localIcon, shadowOf(((ImageView) tabs.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(remoteIcon, shadowOf(((ImageView) tabs.getChildAt(1)).getDrawable()).getCreatedFromResId());
    }

    /** Scanning the robot's code links to it with hint, snackbar and heartbeat, a re-scan too; other texts, failed scans and other segments are refused; exit shows a dialog whose 重连 reconnects; a closed screen leaves the link; a closed link ends the reader. */
    @Test
    public void localConnect() throws Exception {
        MainActivity main = app.get();
        // A known prefix is needed, an empty result counts as a failed scan, and an address with
        // no robot ends in the 连接错误 dialog without reaching the robot.
        scan(main, "Robot:abc");
        assertEquals("未知的设备", ShadowToast.getTextOfLatestToast());
        scan(main, "");
        assertEquals("解析二维码失败", ShadowToast.getTextOfLatestToast());
        scan(main, "RobotLocalControl:10.0.0.1");
        until("连接错误", () -> dialog("连接错误") != null);
        dialog("连接错误").dismiss();
        assertEquals(0, robot.links());

        scan(main, "RobotLocalControl:127.0.0.1");
        until("已连接", () -> "已连接".equals(hint(main)));
        assertNotNull(FakeRobot.find(main.getWindow().getDecorView(), "机器人已连接"));
        // The first heartbeat is this exact JSON with an empty msg.
        assertEquals("{\"type\":\"HEART\",\"msg\":\"\"}", robot.await("HEART"));
        assertEquals(1, robot.links());
        // The count is cumulative, so 2 means the re-scan opened a new link.
        scan(main, "RobotLocalControl:127.0.0.1");
        until("re-scan", () -> robot.links() == 2 && "已连接".equals(hint(main)));
        robot.await("HEART");

        // The robot hangs up; the app shows both the dialog and the hint, and 重连 opens link number
        // 3.
        robot.send("exit");
        until("连接已断开", () -> dialog("连接已断开") != null && "连接已断开".equals(hint(main)));
        FakeRobot.find(dialog("连接已断开").getWindow().getDecorView(), "重连").performClick();
        until("reconnect", () -> robot.links() == 3 && "已连接".equals(hint(main)));

        // Holds the singleton's own listener list, so the count after recreating can be compared
        // with the count before.
        List<?> listeners = (List<?>) field(RobotLocalControler.class, "onListeners").get(RobotLocalControler.getInstance());
        int linked = listeners.size();
        app.recreate();
        MainActivity again = app.get();
        scan(again, "RobotLocalControl:127.0.0.1");
        until("linked again", () -> robot.links() == 4 && "已连接".equals(hint(again)));
        // An unchanged count means the recreated screen replaced its listener rather than adding
        // another one.
        assertEquals(linked, listeners.size());
        robot.close();
        // Closing the robot drops the link; the test then waits until no thread is running inside
        // RobotLocalControler.connect, which shows the reader loop has ended.
        until("reader end", () -> "连接已断开".equals(hint(again)) && Thread.getAllStackTraces().values().stream().noneMatch(
                stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().equals(RobotLocalControler.class.getName())
                        && frame.getMethodName().equals("connect"))));
    }

    /** The phone as server passes the robot's lines on, answers and ends on bye, reports sends with no robot, closes when asked or when the link breaks; the QR page shows the Wi-Fi IP as text and code, nothing without Wi-Fi. */
    @Test
    public void phoneAsServer() throws Exception {
        // Frees port 20006; the phone server listens there, since the test connects to that port.
        robot.close();
        // Synchronized, because the server's threads call the listener while the test thread reads
        // the list.
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        RobotLocalControlServer server = RobotLocalControlServer.getInstance();
        server.setOnListener(new RobotLocalControlServer.OnListener() {
            @Override
            public void onConnected() {
                got.add("connected");
            }

            @Override
            public void onReceiveMsg(String msg) {
                got.add(msg);
            }

            @Override
            public void onDisconnected() {
                got.add("disconnected");
            }
        });
        // Sent before any robot is linked; together with closeServer this makes exactly two
        // disconnected callbacks.
        server.sendMsg("nobody");
        Field listening = field(RobotLocalControlServer.class, "mServer");
        // The server counts as open while mServer holds a socket that is not closed.
        BooleanSupplier open = () -> {
            try {
                return listening.get(server) != null && !((ServerSocket) listening.get(server)).isClosed();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        };
        server.startServer();
        until("phone server", open);
        server.closeServer();
        until("closed", () -> got.size() == 2 && !open.getAsBoolean());
        assertEquals(Arrays.asList("disconnected", "disconnected"), got);
        server.startServer();
        until("phone server again", open);
        Socket broken = new Socket("127.0.0.1", 20006);
        until("connected", () -> got.contains("connected"));
        // With SO_LINGER set to 0, close sends a reset instead of a normal shutdown, so the server
        // sees a broken link, reports it and stops listening.
        broken.setSoLinger(true, 0);
        broken.close();
        until("released", () -> got.size() == 4 && !open.getAsBoolean());
        got.clear();
        server.startServer();
        until("phone server once more", open);
        Socket socket = new Socket("127.0.0.1", 20006);
        // A 5 second read timeout makes a missing reply fail the test instead of hanging it.
        socket.setSoTimeout(5000);
        PrintStream out = new PrintStream(socket.getOutputStream(), true, "UTF-8");
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        out.println("hello");
        until("hello", () -> got.contains("hello"));
        server.sendMsg("hi robot");
        assertEquals("hi robot", in.readLine());
        // After "bye" the server closes the link, so readLine returns null, and "bye" itself is
        // passed to the listener.
        out.println("bye");
        assertNull(in.readLine());
        assertEquals(Arrays.asList("connected", "hello", "bye"), got);
        socket.close();

        LocalControlQRFragment qr = new LocalControlQRFragment();
        // commitNow creates the fragment's view at once, so its children can be looked up on the
        // next line.
        app.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, qr).commitNow();
        TextView text = (TextView) qr.getView().findViewById(R.id.f_local_control_tv_hint);
        ImageView code = (ImageView) qr.getView().findViewById(R.id.f_local_control_iv_qr);
        // With no active network the page asks for Wi-Fi and shows no code.
        assertEquals("请连接 Wi-Fi", text.getText().toString());
        assertNull(code.getDrawable());

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The fragment picks up the new network only when it resumes; the IP shown is the one
        // start() set for Wi-Fi.
        app.pause().resume();
        assertEquals("本机IP地址: 127.0.0.5", text.getText().toString());
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rendered code is decoded with ZXing's QR reader, to prove it holds the IP itself.
        assertEquals("127.0.0.5", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText());
    }
}
