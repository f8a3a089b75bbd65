/*
 * Holds one function-bar entry behind getters only; value is the varargs array as given, and its
 * length tells a start/stop pair from a single command.
 */
package com.briverix.robotclient.entity;

/**
 * 功能栏项:图标,名称和命令。两个命令时为[开始, 停止],一个命令时为单次命令
 */
public class Function {
    private int icon;
    private String name;
    private String[] value;

    public Function(int icon, String name, String... value) {
        this.icon = icon;
        this.name = name;
        this.value = value;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String[] getValue() {
        return value;
    }
}
