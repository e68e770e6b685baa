/*
 * Fetches an app's status, with a flag for anonymous calls, and counts its downloads.
 */
package com.renrirex.iplat4mlibrary.model;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

/**
 * APP状态管理model
 */
public interface AppStatusModel {

    void getOrdinaryAppStatus(AppInfo appInfo, boolean isAnonymous);

    void downloadNumStatistics(AppInfo appInfo);
}
