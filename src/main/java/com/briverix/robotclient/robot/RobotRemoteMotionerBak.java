/*
 * Sends motion requests to the remote robot as "control" RobotActions that carry target, direction
 * and on/off state arguments instead of command text. Every public method goes through sendMotion,
 * which sends the action through Ease to the target user. None of these methods reports whether
 * the send worked.
 */
package com.briverix.robotclient.robot;

import com.briverix.robotclient.ease.Ease;

public class RobotRemoteMotionerBak {
    //////////////////////////////////////////////////////////////////////////////////////////运动方向

    public static String DIRECTION_LEFT = "left";
    /**
     * These fields are not final, so any code can reassign them and change what later commands
     * contain.
     */
    public static String DIRECTION_RIGHT = "right";
    public static String DIRECTION_UP = "up";
    public static String DIRECTION_DOWN = "down";

    //////////////////////////////////////////////////////////////////////////////////////////运动目标
    public static String TARGET_BODY = "body";
    public static String TARGET_HEAD = "head";

    /**
     * 头部向左转动
     *
     * @param isOn
     */
    public static void ToHeadDegree(boolean isOn) {
        // Always sends a head-left motion; isOn only chooses between "on" and "off".
        sendMotion(TARGET_HEAD, DIRECTION_LEFT, isOn);
    }

    /**
     * Stopping is sent as an up motion with state "off", once for the body and once for the head.
     */
    public static void Stand() {
        sendMotion(TARGET_BODY, DIRECTION_UP, false);
        sendMotion(TARGET_HEAD, DIRECTION_UP, false);
    }

    public static void StopBody() {
        sendMotion(TARGET_BODY, DIRECTION_UP, false);
    }

    public static void StopHead() {
        sendMotion(TARGET_HEAD, DIRECTION_UP, false);
    }

    public static void TurnUp(String target, boolean isOn) {
        sendMotion(target, DIRECTION_UP, isOn);
    }

    public static void TurnDown(String target, boolean isOn) {
        sendMotion(target, DIRECTION_DOWN, isOn);
    }

    public static void TurnLeft(String target, boolean isOn) {
        sendMotion(target, DIRECTION_LEFT, isOn);
    }

    public static void TurnRight(String target, boolean isOn) {
        sendMotion(target, DIRECTION_RIGHT, isOn);
    }

    public static void sendMotion(String target, String direction, boolean isOn) {
        RobotAction robotAction = new RobotAction("control", System.currentTimeMillis());
        robotAction.putArg("target", target);
        robotAction.putArg("direction", direction);
        // The boolean becomes the text "on" or "off" in the state argument.
        robotAction.putArg("state", isOn ? "on" : "off");
        // The message returned by sendCommand is ignored.
        Ease.sendCommand(Ease.getTargetUserName(), robotAction.toString());
    }
}
