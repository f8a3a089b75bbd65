/*
 * A bean holding the login name and password, filled either through the two-argument constructor
 * or through its setters.
 */
package com.briverix.robotclient.entity;

/**
 * 用户信息,name为手机号,name和password用于环信登录
 */
public class UserInfo {
    private String name;
    private String password;

    /**
     * fastjson needs the no-arg constructor to read the cached UserInfo back.
     */
    public UserInfo() {
    }

    /**
     * LoginActivity passes the phone number as both the name and the password.
     */
    public UserInfo(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
