/*
 * Robolectric tests for small shared helpers: the progress dialog, the sound pool player, device
 * info, the SMSCode wrapper, RobotRemoteMotionerBak and the Message entity. Each test drives one
 * helper directly and checks what results, such as a dialog, pool playbacks, strings, logged
 * listener events or the robot inbox. RemoteKit.reset runs around each test.
 */
package com.briverix.robotclient.remote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.SoundPool;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.briverix.lerist.utils.DeviceUtils;
import com.briverix.lerist.utils.LProgressDialog;
import com.briverix.lerist.utils.LSoundPoolPlayer;
import com.briverix.robotclient.R;
import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.entity.Message;
import com.briverix.robotclient.robot.RobotRemoteMotionerBak;
import com.briverix.robotclient.utils.SMSCode;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.adapter.message.EMAMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.briverix.robotclient.remote.RemoteKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * Static, so it outlives each test instance; setUp clears it besides calling reset.
     */
    private static final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        reset();
        events.clear();
    }

    @After
    public void tearDown() {
        reset();
    }

    /** LProgressDialog shows one dialog with the latest text, dismisses it, and a show posted before a dismiss shows nothing. */
    @Test
    public void progressDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second show reuses the same dialog and only swaps its text to B.
        LProgressDialog.show(activity, "A");
        Dialog dialog = ShadowDialog.getLatestDialog();
        LProgressDialog.show(activity, "B");
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("B", ((TextView) dialog.findViewById(R.id.l_progress_dialog_tv_text)).getText().toString());
        LProgressDialog.dismiss();
        assertFalse(dialog.isShowing());
        // A show from another thread is only posted; the dismiss that follows before idle leaves
        // no new dialog, so the latest is still the first one.
        Thread show = new Thread(() -> LProgressDialog.show(activity, "C"));
        show.start();
        show.join();
        LProgressDialog.dismiss();
        idle(0);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /** LSoundPoolPlayer plays the named registered sound, or all with no argument, whatever other players hold. */
    @Test
    public void soundPoolPlayer() {
        LSoundPoolPlayer player = new LSoundPoolPlayer(RuntimeEnvironment.getApplication(), R.raw.msg_hint);
        // A second player is built so that another instance holds sounds while this one plays.
        new LSoundPoolPlayer(RuntimeEnvironment.getApplication());
        // The private field sp holds the pool whose playbacks are counted: one from play(id) and
        // one from play().
        SoundPool pool = ReflectionHelpers.getField(player, "sp");
        player.play(R.raw.msg_hint);
        player.play();
        assertEquals(2, shadowOf(pool).getResourcePlaybacks(R.raw.msg_hint).size());
    }

    /** DeviceUtils gives the Wi-Fi MAC without colons and the model without spaces. */
    @Test
    public void deviceUtils() {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        // aa:bb:cc:dd:ee:ff must come back as aabbccddeeff, and " Robot Phone 2 " as RobotPhone2,
        // with inner and edge spaces both gone.
        shadowOf(info).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("aabbccddeeff", DeviceUtils.getMacAddress(context));
        ShadowBuild.setModel(" Robot Phone 2 ");
        assertEquals("RobotPhone2", DeviceUtils.getModel());
    }

    /** SMSCode reports a sent code and a right code, nothing for a wrong one, and nothing after onDestroy. */
    @Test
    public void smsCode() {
        SMSCode sms = new SMSCode(RuntimeEnvironment.getApplication(), record(SMSCode.OnVerifyListener.class, events, null));
        sms.requestCode(USER);
        // A wrong code logs nothing, the right one logs verifySuccess, and requestCode after
        // onDestroy logs nothing.
        sms.verificationCode(USER, "0000");
        sms.verificationCode(USER, RemoteKit.smsCode());
        sms.onDestroy();
        sms.requestCode(USER);
        assertEquals(Arrays.asList("requestCodeSuccess", "verifySuccess"), events);
    }

    /** RobotRemoteMotionerBak sends target/direction/state control actions, only during a call. */
    @Test
    public void remoteMotionerBak() {
        login();
        Ease.setTargetUserName(ROBOT);
        // Before any call, the control sends nothing to the robot.
        RobotRemoteMotionerBak.TurnLeft(RobotRemoteMotionerBak.TARGET_HEAD, true);
        assertTrue(robotInbox().isEmpty());
        Ease.callVideo(ROBOT);
        EMClient.getInstance().callManager().answerCall();
        RobotRemoteMotionerBak.TurnLeft(RobotRemoteMotionerBak.TARGET_HEAD, true);
        // The first control action carries target head, direction left and state on.
        List<Map<String, String>> sent = robotActions("control");
        assertEquals(Map.of("target", "head", "direction", "left", "state", "on"), sent.get(0));
        sentMessages().clear();
        RobotRemoteMotionerBak.Stand();
        // Stand sends exactly two control actions with direction up and state off.
        assertEquals(2, robotActions("control").stream().filter(a -> "up".equals(a.get("direction")) && "off".equals(a.get("state"))).count());
    }

    /** The Message entity is the message of the record it wraps. */
    @Test
    public void messageWrapsRecord() {
        // The record's fields are set directly; the wrapper must report its sender and return the
        // same body object.
        EMAMessage record = new EMAMessage();
        record.from = ROBOT;
        record.received = true;
        record.body = new EMTextMessageBody("hi");
        Message message = new Message(record);
        assertEquals(ROBOT, message.getUserName());
        assertSame(record.body, message.getBody());
    }
}
