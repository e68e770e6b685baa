/*
 * Holds a user name and password, both fixed at construction and readable only through getters.
 */
package com.renrirex.iplat4mlibrary.login;

/**
 * 登录用户信息
 */
public class Iplat4mUserInfo {

    private String userName;
    private String userPwd;

    public Iplat4mUserInfo(String userName, String userPwd) {
        this.userName = userName;
        this.userPwd = userPwd;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPwd() {
        return userPwd;
    }
}
