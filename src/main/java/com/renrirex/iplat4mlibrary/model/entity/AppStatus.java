/*
 * Status result for one app: a code, a message and the AppInfo concerned. Of these, only appInfo
 * can be read back.
 */
package com.renrirex.iplat4mlibrary.model.entity;

/**
 * 应用状态
 */
public class AppStatus {

    private int status;
    private String msg;
    private AppInfo appInfo;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }
}
