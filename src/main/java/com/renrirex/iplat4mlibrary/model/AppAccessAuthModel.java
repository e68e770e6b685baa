/*
 * Requests the access right of the app with the given code.
 */
package com.renrirex.iplat4mlibrary.model;

/**
 * 应用访问授权model
 */
public interface AppAccessAuthModel {

    void getAppAccessAuthInfo(String appCode);
}
