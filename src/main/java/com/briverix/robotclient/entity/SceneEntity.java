/*
 * A bean for one scene entry, filled through its setters. state is kept as a string, so callers
 * compare it as text rather than as a boolean.
 */
package com.briverix.robotclient.entity;

/**
 * 机器人场景。state为"true"表示当前场景,isNull为true表示场景不可用,extra不为空时有子项
 */
public class SceneEntity {
    private String id;
    private String name;
    private String state;
    private boolean isNull;
    private String extra;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Named getIsNull/setIsNull so the bean property is called isNull, the same as the field,
     * rather than null.
     */
    public boolean getIsNull() {
        return isNull;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
