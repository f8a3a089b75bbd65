/*
 * A bean for one bound robot. It implements Serializable, so it can go through Java serialization.
 * The empty constructor and getter/setter pairs let JSON parsing rebuild it field by field.
 */
package com.briverix.robotclient.entity;

import java.io.Serializable;

/**
 * 绑定的机器人设备。id为机器人的环信账号,iconId为图标序号(0到3),bindtime为绑定时间(毫秒)
 */
public class RobotDevice implements Serializable {
    private String id;
    private int iconId;
    private String name;
    private long bindtime;

    /**
     * fastjson needs the no-arg constructor to read the stored list back.
     */
    public RobotDevice() {
    }

    /**
     * Sets all four fields at once; iconId is taken as given, with no check against the 0 to 3
     * range.
     */
    public RobotDevice(String id, int iconId, String name, long bindtime) {
        this.id = id;
        this.iconId = iconId;
        this.name = name;
        this.bindtime = bindtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBindtime() {
        return bindtime;
    }

    public void setBindtime(long bindtime) {
        this.bindtime = bindtime;
    }
}
