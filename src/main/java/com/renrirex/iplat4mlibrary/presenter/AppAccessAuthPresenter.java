/*
 * Starts the access-right check for the app with the given code.
 */
package com.renrirex.iplat4mlibrary.presenter;

/**
 * 应用访问授权presenter
 */
public interface AppAccessAuthPresenter {

    void getAppAccessAuthInfo(String appCode);
}
