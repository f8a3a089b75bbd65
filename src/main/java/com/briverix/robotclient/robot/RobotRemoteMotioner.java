/*
 * Uses the same command templates and speed filling as the local motioner, but sends each command
 * over the chat service. sendMsg wraps the text in a "control" RobotAction under the "action" key
 * and sends it as a command message to Ease's target user. It runs on the caller's thread and
 * returns whether Ease produced a message, not whether the robot acted on the command.
 */
package com.briverix.robotclient.robot;

import com.briverix.robotclient.ease.Ease;
import com.hyphenate.chat.EMMessage;
import com.socks.library.KLog;

public class RobotRemoteMotioner {

    //////////////////////////////////////////////////////////////////////////////////////////运动方向

    public static final String DIRECTION_LEFT = "left";
    public static final String DIRECTION_RIGHT = "right";
    public static final String DIRECTION_UP = "up";
    public static final String DIRECTION_DOWN = "down";

    //////////////////////////////////////////////////////////////////////////////////////////运动目标
    public static final String TARGET_BODY = "body";
    public static final String TARGET_HEAD = "head";

    //////////////////////////////////////////////////////////////////////////////////////////身体动作
    public static final String BODY_STAND = "wl@wr@stop_";

    /**
     * A "-" before "@" makes that wheel's speed negative after filling, so turning left runs the
     * left wheel backwards and the right wheel forwards.
     */
    public static final String BODY_LEFT_ON = "wl-@wr@start_";
    public static final String BODY_LEFT_OFF = "wl-@wr@stop_";

    public static final String BODY_RIGHT_ON = "wl@wr-@start_";
    public static final String BODY_RIGHT_OFF = "wl@wr-@stop_";

    public static final String BODY_UP_ON = "wl@wr@start_";
    public static final String BODY_UP_OFF = "wl@wr@stop_";

    public static final String BODY_DOWN_ON = "wl-@wr-@start_";
    public static final String BODY_DOWN_OFF = "wl-@wr-@stop_";

    //////////////////////////////////////////////////////////////////////////////////////////头部动作

    public static final String HEAD_STAND = "";

    public static final String HEAD_LEFT_ON = "leftHead_";
    public static final String HEAD_LEFT_OFF = "";

    public static final String HEAD_RIGHT_ON = "rightHead_";
    public static final String HEAD_RIGHT_OFF = "";

    public static final String HEAD_UP_ON = "raiseHead_";
    public static final String HEAD_UP_OFF = "";

    public static final String HEAD_DOWN_ON = "lowerHead_";
    public static final String HEAD_DOWN_OFF = "";

    ///////////////////////////////////////////////////////////////////////////////////////////舞蹈动作

    public static final String DANCE1_ON = "startDance1";
    public static final String DANCE1_OFF = "stopDance1";

    ///////////////////////////////////////////////////////////////////////////////////////////人性动作

    public static final String HI = "hand_";
    public static final String HUG = "hug_";

    /**
     * Cap that sendMsg applies to every filled-in speed.
     */
    public static final int MAX_VELOCITY = 40;

    public static void Stand() {
        StopBody();
        StopHead();
    }

    public static void StopBody() {
        sendMsg(BODY_STAND, 0);
    }

    public static void StopHead() {
        sendMsg(HEAD_STAND, 0);
    }

    /**
     * Traced example: BODY_UP_ON with ratio 0.25 gives v = 10 and the text "wl10wr10start_"
     * followed by the millisecond clock. A ratio of -3 gives 120, which is capped to 40.
     */
    public static boolean sendMsg(String msg, float ratio) {
        if (msg.endsWith("_")) {
            msg += System.currentTimeMillis();
        }
        int v = Math.abs((int) (MAX_VELOCITY * ratio));
        if (v > MAX_VELOCITY) {
            v = MAX_VELOCITY;
        }
        msg = msg.replaceAll("@", v + "");
        KLog.e(msg);

        //发送指令
        RobotAction robotAction = new RobotAction("control", System.currentTimeMillis());
        // The action's own timestamp comes from a separate clock read, so it can differ from the
        // suffix already added to the text.
        robotAction.putArg("action", msg);
        EMMessage message = Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
        // A null from sendCommand is the only failure signal. The message itself is not used
        // further.
        return message != null;
    }
}
