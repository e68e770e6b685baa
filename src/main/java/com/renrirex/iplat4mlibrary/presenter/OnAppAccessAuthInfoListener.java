/*
 * Success and failure callbacks for an access-right request. Success carries the AppInfo of the
 * app that was checked.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

/**
 * 应用访问授权结果
 */
public interface OnAppAccessAuthInfoListener {

    void onSuc(int callMethod, AppInfo appInfo);

    void onFail(int callMethod, EiInfo eiInfo);
}
