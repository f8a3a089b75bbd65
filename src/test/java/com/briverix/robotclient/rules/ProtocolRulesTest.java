/*
 * Checks the robot client's text protocol and its timer. The tests cover RobotAction's JSON
 * parsing and printing, the command lines RobotLocalMotioner sends for motion inputs, and the
 * per-interval throttle of TimeUtils.isTimeout. The motioner test reads the sent lines back from a
 * FakeRobot, which tearDown closes. TimeUtils keeps its clocks in a static lastTimes map, so setUp
 * and tearDown empty it by reflection and every test starts with no interval seen.
 */
package com.briverix.robotclient.rules;

import com.briverix.lerist.utils.TimeUtils;
import com.briverix.robotclient.robot.RobotAction;
import com.briverix.robotclient.robot.RobotLocalMotioner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {
    /**
     * Set only by tests that talk to the robot and null otherwise, hence the null check in
     * tearDown.
     */
    private FakeRobot robot;

    @Before
    public void setUp() throws Exception {
        clearTimeUtils();
    }

    @After
    public void tearDown() throws Exception {
        if (robot != null) robot.close();
        clearTimeUtils();
    }

    /** Robot protocol: only action JSON with a type parses; actions print as type, time, args in put order. */
    @Test
    public void robotActionParsesOnlyActionLines() {
        // The "response" arg is itself JSON text; it comes back as the unescaped string, not as a
        // nested object.
        RobotAction response = RobotAction.toRobotAction(
                "{\"type\":\"response\",\"time\":5,\"args\":{\"request\":\"csb\",\"response\":\"{\\\"left\\\":1}\"}}");
        assertEquals("response", response.getType());
        assertEquals(5, response.getTime());
        assertEquals("csb", response.getArgs().get("request"));
        assertEquals("{\"left\":1}", response.getArgs().get("response"));
        assertEquals("HEART", RobotAction.toRobotAction("{\"type\":\"HEART\",\"msg\":\"\"}").getType());
        // Plain text, an object without "type" and an empty line each give null rather than an
        // exception.
        assertNull(RobotAction.toRobotAction("hello robot"));
        assertNull(RobotAction.toRobotAction("exit"));
        assertNull(RobotAction.toRobotAction("{\"msg\":\"no type\"}"));
        assertNull(RobotAction.toRobotAction(""));

        RobotAction action = new RobotAction("switch", 7);
        action.putArg("target", "scene");
        action.putArg("args", "free");
        // Printing keeps the order type, time, args, and the args keep the order in which putArg
        // was called.
        assertEquals("{\"type\":\"switch\",\"time\":7,\"args\":{\"target\":\"scene\",\"args\":\"free\"}}", action.toString());
        assertEquals("scene", RobotAction.toRobotAction(action.toString()).getArgs().get("target"));
    }

    /** Speed |40 x ratio| truncated and capped at 40 fills every "@"; a trailing "_" gets the send time; stand is speed 0. */
    @Test
    public void motionerFillsSpeedAndTime() throws Exception {
        robot = new FakeRobot();
        long before = System.currentTimeMillis();
        // 40 x 0.5 = 20; a left turn puts the negative speed on the left wheel, giving wl-20 and
        // wr20.
        RobotLocalMotioner.sendMsg(RobotLocalMotioner.BODY_LEFT_ON, 0.5f);
        assertTimed("wl-20wr20start_", robot.next(), before);
        // |40 x -0.99| = 39.6, truncated to 39, and the signs swap for a right turn: wl39, wr-39.
        RobotLocalMotioner.sendMsg(RobotLocalMotioner.BODY_RIGHT_ON, -0.99f);
        assertTimed("wl39wr-39start_", robot.next(), before);
        // 40 x 1.7 = 68, capped at 40.
        RobotLocalMotioner.sendMsg(RobotLocalMotioner.BODY_UP_ON, 1.7f);
        assertTimed("wl40wr40start_", robot.next(), before);
        // A head command carries no speed, only the time suffix.
        RobotLocalMotioner.sendMsg(RobotLocalMotioner.HEAD_LEFT_ON, 0.3f);
        assertTimed("leftHead_", robot.next(), before);
        // The dance command has no trailing "_", so the line is the bare command with no time.
        RobotLocalMotioner.sendMsg(RobotLocalMotioner.DANCE1_ON, 1);
        assertEquals("startDance1", robot.next());
        RobotLocalMotioner.Stand();
        assertTimed("wl0wr0stop_", robot.next(), before);
        // Fifty quick start/stop pairs must come back in send order, each stamped with its own
        // send time.
        for (int i = 0; i < 50; i++) {
            RobotLocalMotioner.sendMsg(RobotLocalMotioner.BODY_UP_ON, 1);
            RobotLocalMotioner.Stand();
        }
        for (int i = 0; i < 50; i++) {
            assertTimed("wl40wr40start_", robot.next().replace("\uFFFD", ""), before);
            assertTimed("wl0wr0stop_", robot.next().replace("\uFFFD", ""), before);
        }
    }

    /** Drive throttle and crash alerts: isTimeout is true first, then once per interval, one clock per interval. */
    @Test
    public void timeoutKeepsOneClockPerInterval() throws Exception {
        // The first call for an interval returns true and starts that interval's clock; the 3000
        // clock is kept apart from the 200 one.
        assertTrue(TimeUtils.isTimeout(200));
        assertTrue(TimeUtils.isTimeout(3000));
        assertFalse(TimeUtils.isTimeout(200));
        // After 250 ms the 200 ms interval has passed but the 3000 ms one has not; the true result
        // restarts the 200 clock, so the call right after it is false.
        Thread.sleep(250);
        assertTrue(TimeUtils.isTimeout(200));
        assertFalse(TimeUtils.isTimeout(3000));
        assertFalse(TimeUtils.isTimeout(200));
    }

    /**
     * Passes when the line starts with prefix and the rest parses as a millisecond time between
     * before and now, such as "wl40wr40start_" followed by the current epoch milliseconds.
     */
    private static void assertTimed(String prefix, String line, long before) {
        assertTrue(line, line.startsWith(prefix));
        long time = Long.parseLong(line.substring(prefix.length()));
        assertTrue(line, time >= before && time <= System.currentTimeMillis());
    }

    /**
     * Reads the private static map from TimeUtils; clearing it puts every interval back into its
     * first-call state.
     */
    private static void clearTimeUtils() throws Exception {
        Field lastTimes = TimeUtils.class.getDeclaredField("lastTimes");
        lastTimes.setAccessible(true);
        ((Map<?, ?>) lastTimes.get(null)).clear();
    }
}
