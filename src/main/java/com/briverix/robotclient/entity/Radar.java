/*
 * A plain bean with a getter and setter for each distance, so JSON parsing can fill each field by
 * name; a field that is never set stays 0.
 */
package com.briverix.robotclient.entity;

/**
 * 超声波雷达数据,左中右三个距离,由机器人"csb"请求的JSON应答解析而来
 */
public class Radar {
    private long left;
    private long middle;
    private long right;

    public long getLeft() {
        return left;
    }

    public void setLeft(long left) {
        this.left = left;
    }

    public long getMiddle() {
        return middle;
    }

    public void setMiddle(long middle) {
        this.middle = middle;
    }

    public long getRight() {
        return right;
    }

    public void setRight(long right) {
        this.right = right;
    }
}
