/*
 * Receives the status result. Iplat4mHelper implements it to launch the app, download it, or
 * report maintenance.
 */
package com.renrirex.iplat4mlibrary.view;

import com.renrirex.iplat4mlibrary.model.entity.AppStatus;

/**
 * 应用状态view，callMethod 0 可打开，1 检修中
 */
public interface AppStatusView {

    void openOrDownloadAPP(int callMethod, AppStatus appStatus);
}
