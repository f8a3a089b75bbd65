/*
 * Robolectric tests of the remote-call rules around Ease, EasePresenter, EaseHeart,
 * ConversationPresenter, RobotServer and SMSCodeUtils, run on the chat and SMS layers that
 * RemoteKit sets up. Each test logs in, then steers the call manager through answer, reject and
 * end calls. It lets posted work run with idle and checks either the robot inbox or the ordered
 * callback list in events. reset runs before and after every test, so no login, call or sent
 * message carries over. Recorded views and listeners add entries such as "onConnecting true" to
 * events: method name first, then argument.
 */
package com.briverix.robotclient.remote;

import android.app.Activity;

import com.briverix.robotclient.ease.Ease;
import com.briverix.robotclient.ease.EaseHeart;
import com.briverix.robotclient.presenter.ConversationPresenter;
import com.briverix.robotclient.presenter.EasePresenter;
import com.briverix.robotclient.robot.RobotServer;
import com.briverix.robotclient.utils.SMSCodeUtils;
import com.briverix.robotclient.view.IConversationView;
import com.briverix.robotclient.view.IEaseView;
import com.hyphenate.chat.EMCallManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.briverix.robotclient.remote.RemoteKit.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EaseRulesTest {
    /**
     * Shared log of callback calls in the order they happened; tests assert on the whole list at
     * once.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * answerCall, rejectCall and endCall on this manager play the robot's side of each call.
     */
    private final EMCallManager calls = EMClient.getInstance().callManager();

    @Before
    public void setUp() {
        reset();
    }

    @After
    public void tearDown() {
        reset();
    }

    /** Rule: Ease.sendCommand sends only from ACCEPTED until the call ends; robot commands mark the conversation. */
    @Test
    public void sendCommandOnlyDuringCall() {
        login();
        Ease.setTargetUserName(ROBOT);
        // Sending fails with null before any call and also while only dialing. Only after
        // answerCall does a message go out, from USER, and endCall closes that window again, so
        // the inbox holds only c.
        assertNull(Ease.sendCommand(ROBOT, "a"));
        Ease.callVideo(ROBOT);
        assertNull(Ease.sendCommand(ROBOT, "b"));
        calls.answerCall();
        EMMessage sent = Ease.sendCommand(ROBOT, "c");
        assertEquals(USER, sent.getFrom());
        calls.endCall();
        assertNull(Ease.sendCommand(ROBOT, "d"));
        assertEquals(Arrays.asList("c"), robotInbox());
        // session. and dissession. sent by the robot switch the conversation flag on and off.
        robotSends("session.");
        assertTrue(Ease.isInConversation());
        robotSends("dissession.");
        assertFalse(Ease.isInConversation());
    }

    /** Rule: EasePresenter tells first connections from mode switches, failures from disconnects, and pauses or resumes by mode; only the last switch dials, and none after destroy. */
    @Test
    public void easePresenterCallStatesAndModes() {
        login();
        Ease.setTargetUserName(ROBOT);
        EasePresenter presenter = new EasePresenter(record(IEaseView.class));
        presenter.onCreated();
        // The heartbeat is stopped right after onCreated, so the long idles below run with no
        // heartbeat ticking.
        EaseHeart.getInstance().stop();
        // Each mode change is followed by a 4 s idle before the call is answered or rejected;
        // Monitoring leaves voice paused, VideoCall leaves video running.
        presenter.callMode("Monitoring");
        idle(4000);
        calls.answerCall();
        idle(2000);
        assertTrue((Boolean) ReflectionHelpers.getField(calls, "voicePaused"));
        presenter.switchMode("VideoCall");
        idle(4000);
        calls.answerCall();
        idle(2000);
        assertFalse((Boolean) ReflectionHelpers.getField(calls, "videoPaused"));
        // A rejected QA switch reports onModeChanging QA then onModeChangeFailed QA, not a
        // connection failure.
        presenter.switchMode("QA");
        idle(4000);
        calls.rejectCall();
        presenter.switchMode("Monitoring");
        idle(4000);
        // A response_rejectcall from the user's own side adds nothing. Only the robot's reply,
        // with msg busy, gives onConnectionReject busy before onConnectionFailed.
        EMMessage own = EMMessage.createSendMessage(EMMessage.Type.CMD);
        own.addBody(new com.hyphenate.chat.EMCmdMessageBody(action("response_rejectcall", "msg", "own")));
        own.setTo(USER);
        EMClient.getInstance().chatManager().sendMessage(own);
        robotSends(action("response_rejectcall", "msg", "busy"));
        calls.rejectCall();
        presenter.callMode("Monitoring");
        idle(4000);
        calls.answerCall();
        calls.endCall();
        // Two switches with no idle between: only Monitoring dials, and ending that unanswered
        // call reports onConnecting then onConnectionFailed.
        presenter.switchMode("QA");
        presenter.switchMode("Monitoring");
        idle(4000);
        calls.endCall();
        // A switch followed at once by onDestroy dials nothing: no session exists after the idle,
        // and the closing callVideo adds no events.
        presenter.switchMode("VideoCall");
        presenter.onDestroy();
        idle(4000);
        assertNull(calls.getCurrentCallSession());
        Ease.callVideo(ROBOT);
        assertEquals(Arrays.asList("onConnecting true", "onConnected true", "onModeChanging VideoCall", "onModeChanged VideoCall",
                "onModeChanging QA", "onModeChangeFailed QA", "onConnecting true", "onConnectionReject busy", "onConnectionFailed true",
                "onConnecting true", "onConnected true", "onDisconnected true", "onConnecting true", "onConnectionFailed true"), events);
    }

    /** Rule: EaseHeart reports asystole on every tick once acks stop for the timeout, resumes once on the next ack, and is silent after stop. */
    @Test
    public void easeHeartAsystoleAndResume() throws Exception {
        login();
        Ease.setTargetUserName(ROBOT);
        Ease.callVideo(ROBOT);
        calls.answerCall();
        EaseHeart.OnAsystoleListener listener = record(EaseHeart.OnAsystoleListener.class);
        // Timeout 500 ms; with acks, one second of idling adds no event. Sleeping 550 ms without
        // acks then yields two onAsystole ticks, and the next ack a single onResumed.
        EaseHeart.getInstance().start(500, listener);
        idle(0);
        robotAcksHeartbeats();
        idle(1000);
        assertEquals(0, events.size());
        Thread.sleep(550);
        idle(2000);
        robotAcksHeartbeats();
        idle(2000);
        // After stop, clearing sent messages and waiting past the timeout again must add no event
        // and send nothing to the robot.
        EaseHeart.getInstance().stop();
        sentMessages().clear();
        Thread.sleep(550);
        idle(2000);
        assertEquals(Arrays.asList("onAsystole", "onAsystole", "onResumed"), events);
        assertTrue(robotInbox().isEmpty());
    }

    /** Rule: ConversationPresenter passes text, scene changes and crash notices to the view, skips other commands, and stops on destroy. */
    @Test
    public void conversationPresenterForwardsRobotMessages() {
        login();
        ConversationPresenter presenter = new ConversationPresenter(record(IConversationView.class));
        presenter.onCreated();
        // A text message from ROBOT reaches the view as onMessageReceived hi; the plain words
        // command and notify_mode_changed add no event.
        EMMessage text = EMMessage.createTxtSendMessage("hi", USER);
        text.setFrom(ROBOT);
        EMClient.getInstance().chatManager().sendMessage(text);
        robotSends("plain words");
        robotSends(action("notify_mode_changed"));
        robotSends(action("notify_scene_changed", "newScenes", "[\"free\"]"));
        robotSends(action("notify_crash", "derection", "back"));
        presenter.onDestroy();
        // Sent after onDestroy, so no onNotifyCrash forward appears.
        robotSends(action("notify_crash", "derection", "forward"));
        assertEquals(Arrays.asList("onMessageReceived hi", "onSceneChanged [\"free\"]", "onNotifyCrash back"), events);
    }

    /** Rule: a remote RobotServer request answers once with the response to its own request, and null outside a call. */
    @Test
    public void robotServerMatchesItsResponse() {
        login();
        Ease.setTargetUserName(ROBOT);
        // Outside a call the callback still fires, with null.
        RobotServer.request("csb", false, response -> events.add("outside " + response));
        idle(1000);
        Ease.callVideo(ROBOT);
        calls.answerCall();
        RobotServer.request("csb", false, response -> events.add("call " + response));
        idle(1000);
        // Inside the call, the request reaches the robot as a request action naming csb.
        assertEquals("csb", robotActions("request").get(0).get("request"));
        // The scenes response belongs to another request; of the two csb responses only the first
        // is delivered.
        robotSends(action("response", "request", "scenes", "response", "[]"));
        robotSends(action("response", "request", "csb", "response", "{\"left\":800}"));
        robotSends(action("response", "request", "csb", "response", "{\"left\":900}"));
        assertEquals(Arrays.asList("outside null", "call {\"left\":800}"), events);
    }

    /** Rule: SMSCodeUtils' handlers hear one event each, so a later SMS event reaches no earlier listener, also when asked again before the first event. */
    @Test
    public void smsCodeHandlersAreOneShot() {
        // First round: each handler hears its own result exactly once, in call order.
        SMSCodeUtils sms = SMSCodeUtils.getInstance(RuntimeEnvironment.getApplication());
        sms.requestCode(" " + USER + " ", new Heard("request"));
        sms.verificationCode(USER, "0000", new Heard("wrong"));
        sms.verificationCode(USER, smsCode(), new Heard("right"));
        assertEquals(Arrays.asList("request onSuccess", "wrong onFaild", "right onSuccess"), events);
        events.clear();
        // Second round: a handler registered ahead asks again as soon as the next event arrives,
        // and both again handlers get their results.
        beforeNextSmsEvent(() -> sms.requestCode(USER, new Heard("again")));
        sms.requestCode(USER, new Heard("first"));
        beforeNextSmsEvent(() -> sms.verificationCode(USER, "0000", new Heard("again")));
        sms.verificationCode(USER, "0000", new Heard("first"));
        assertTrue(events.containsAll(Arrays.asList("again onSuccess", "again onFaild")));
        events.clear();
        // No listener from earlier rounds remains, so the right code logs only right onSuccess.
        sms.verificationCode(USER, smsCode(), new Heard("right"));
        assertEquals(Arrays.asList("right onSuccess"), events);
    }

    /** Runs ask when the next SMS event comes, before the handlers registered after this one hear it. */
    private static void beforeNextSmsEvent(Runnable ask) {
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                // Unregistering before running ask keeps this handler one-shot, so ask runs for a
                // single event.
                SMSSDK.unregisterEventHandler(this);
                ask.run();
            }
        });
    }

    /**
     * One listener for both request and verify results; it logs its name plus the callback, so
     * events show which call each result belonged to.
     */
    private class Heard implements SMSCodeUtils.OnRequestListener, SMSCodeUtils.OnVerifyListener {
        private final String name;

        Heard(String name) {
            this.name = name;
        }

        public void onSuccess() {
            events.add(name + " onSuccess");
        }

        public void onFaild() {
            events.add(name + " onFaild");
        }
    }

    /**
     * Each recorded view gets a freshly set-up activity, and its calls land in events.
     */
    private <T> T record(Class<T> type) {
        return RemoteKit.record(type, events, Robolectric.buildActivity(Activity.class).setup().get());
    }
}
