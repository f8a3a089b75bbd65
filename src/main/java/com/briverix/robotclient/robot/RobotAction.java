/*
 * Builds and parses robot commands as JSON. A sender creates one with a type and time, adds args
 * with putArg and sends toString(). A receiver passes text to toRobotAction and gets null for
 * anything that is not a command.
 */
package com.briverix.robotclient.robot;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 机器人指令,本地连接和环信透传命令都使用它的JSON字符串:
 * {"type":…,"time":…,"args":{…}}
 */
@JSONType(orders = {"type", "time", "args"})
public class RobotAction {
    private String type;
    private long time;
    /**
     * Kept in insertion order, so args appear in the JSON in the order they were put.
     */
    private Map<String, String> args = new LinkedHashMap<>();

    /**
     * fastjson needs the no-arg constructor for toRobotAction.
     */
    public RobotAction() {
    }

    public RobotAction(String type, long time) {
        this.type = type;
        this.time = time;
    }

    /**
     * 解析指令,不是指令JSON(无法解析或没有type)时返回null
     */
    public static RobotAction toRobotAction(String text) {
        try {
            // Any exception from malformed or non-JSON text is caught below, so this method never
            // throws and such text also ends in null.
            RobotAction robotAction = JSON.parseObject(text, RobotAction.class);
            // A JSON object without a type also gives null, so callers can treat every non-null
            // result as a command.
            if (robotAction != null && robotAction.getType() != null) {
                return robotAction;
            }
        } catch (Exception e) {
            // Plain text lines are not actions.
        }
        return null;
    }

    public void putArg(String key, String value) {
        args.put(key, value);
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Map<String, String> getArgs() {
        return args;
    }

    public void setArgs(Map<String, String> args) {
        // Replaces the map outright, so later putArg calls write into the map passed here, in
        // whatever order that map keeps.
        this.args = args;
    }

    /**
     * 指令的JSON字符串
     */
    @Override
    public String toString() {
        // Keys are written in the @JSONType order: type, time, then args in the order the map
        // keeps them.
        return JSON.toJSONString(this);
    }
}
