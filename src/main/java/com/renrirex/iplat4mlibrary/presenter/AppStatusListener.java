/*
 * Success and failure callbacks for an app status request. Each passes a callMethod code, and a
 * failure passes the returned EiInfo.
 */
package com.renrirex.iplat4mlibrary.presenter;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;

/**
 * 应用状态结果
 */
public interface AppStatusListener {

    void onSuc(int callMethod, AppStatus appStatus);

    void onFail(int callMethod, EiInfo eiInfo);
}
