/*
 * Requests an app's status, with or without the anonymous flag, and counts downloads.
 * Iplat4mHelper uses the one-argument form.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

/**
 * 应用状态presenter
 */
public interface AppStatusPresenter {

    void getAppStatus(AppInfo appInfo);

    void getAppStatus(AppInfo appInfo, boolean isAnonymous);

    void downloadNumStatistics(AppInfo appInfo);
}
