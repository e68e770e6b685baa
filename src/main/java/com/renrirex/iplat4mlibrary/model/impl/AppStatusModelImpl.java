/*
 * Checks whether an app may be opened or is under maintenance, and reports the answer to an
 * AppStatusListener. It also records visits and downloads with the server. getOrdinaryAppStatus
 * stores the AppInfo in mAppInfo and calls the status service through a new EiServiceAgent pointed
 * at the configured check service; it adds the session's token and user ID unless the call is
 * anonymous. CheckStatusCallback reads that stored AppInfo, so a second status request made before
 * the first reply arrives changes the app that reply is matched to. The visit and download calls
 * go through the inherited callService and only log their outcome.
 */
package com.renrirex.iplat4mlibrary.model.impl;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.model.AppStatusModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.model.impl.agetnservice.HttpAgentServiceModel;
import com.renrirex.iplat4mlibrary.presenter.AppStatusListener;

/**
 * <p/>
 * <li>Description: APP状态管理model</li>
 */

public class AppStatusModelImpl extends HttpAgentServiceModel implements
        AppStatusModel {
    private static final String TAG = "AppStatusModelImpl";

    /**
     * Set by getOrdinaryAppStatus and read by CheckStatusCallback and by the visit call it starts;
     * this field is what ties a reply to its request.
     */
    private AppInfo mAppInfo;
    private AppStatusListener mAppStatusListener;

    public AppStatusModelImpl(AppStatusListener appStatusListener) {
        this.mAppStatusListener = appStatusListener;
    }


    @Override
    public void getOrdinaryAppStatus(final AppInfo appInfo, boolean isAnonymous) {

        this.mAppInfo = appInfo;

        EiInfo eiInfo = new EiInfo();
        eiInfo.set("projectName", mAppInfo.getProjCode());
        eiInfo.set("appCode", mAppInfo.getAppCode());
        eiInfo.set("serviceName", "MPAM10");
        eiInfo.set("methodName", "getAppStatus");
        eiInfo.set("parameter_compressdata", "false");
        eiInfo.set("parameter_encryptdata", "false");
        setAppDeviceType(eiInfo);
        // The agent service address comes from ConfigUtil, which picks it using the helper's
        // context and its default check service. It is not the default agent service that the
        // inherited callService uses.
        String checkServiceDef = Iplat4mHelper.getCheckServiceDef();
        String agentService = ConfigUtil.getCurrentCheckService(Iplat4mHelper.getContext(), checkServiceDef);

        EiServiceAgent serviceAgent = new EiServiceAgent();
        serviceAgent.httpAgent.setAgentService(agentService);
        // When isAnonymous is true, no token or user ID is set on this agent.
        if (!isAnonymous) {
            serviceAgent.httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
            serviceAgent.httpAgent.setUserID(UserSession.getUserSession()
                    .getUserId());

        }
        serviceAgent.callService(eiInfo, this, "CheckStatusCallback");

    }

    public void CheckStatusCallback(EiInfo eiInfo) {

        AppStatus appStatus = new AppStatus();
        int appRetSta = eiInfo.getStatus();
        Log.i(TAG, appRetSta + "");
        if (appRetSta == EiConstant.STATUS_SUCCESS) {
            // The appStatus value is read as text and parsed. A non-numeric value throws
            // NumberFormatException, and nothing here catches it.
            int appStatusret = Integer.parseInt(eiInfo.get("appStatus").toString());
            // A value of 1 means the app may open: the visit is recorded first, then the listener
            // gets onSuc with code 0 and the AppInfo attached. Any other value gives onSuc with
            // code 1 and no AppInfo, so the receiver tells the two cases apart by that code.
            if (appStatusret == 1) {
                insertVisitedAppService(mAppInfo.getAppCode());
                appStatus.setStatus(1);
                appStatus.setMsg("未检修");
                appStatus.setAppInfo(mAppInfo);
                mAppStatusListener.onSuc(0, appStatus);
            } else {
                appStatus.setStatus(1);
                appStatus.setMsg("检修中");
                mAppStatusListener.onSuc(1, appStatus);
            }

        } else {
            appStatus.setStatus(1);
            appStatus.setMsg("检修服务调用失败");
            mAppStatusListener.onFail(0, eiInfo);
        }
    }

    private void insertVisitedAppService(String appCode) {
        EiInfo eiInfo = new EiInfo();
        eiInfo.set("projectName", "platmbs");
        eiInfo.set("serviceName", "MA0000");
        eiInfo.set("methodName", "insertVisitedApp");
        eiInfo.set("appcode", appCode);
        // The user ID always comes from the current UserSession.
        eiInfo.set("parameter_userid", UserSession.getUserSession()
                .getUserId());
        eiInfo.set("parameter_compressdata", "false");
        eiInfo.set("parameter_encryptdata", "false");
        setAppDeviceType(eiInfo);
        this.callService(eiInfo, this, "insertVisitedAppCallback");
    }

    public void insertVisitedAppCallback(EiInfo eiInfo) {

        int status = eiInfo.getStatus();
        if (status == EiConstant.STATUS_SUCCESS) {
            Log.v(TAG, "统计用户点击应用次数服务调用成功");
            Log.v(TAG, eiInfo.getMsg());
        } else {
            Log.v(TAG, "统计用户点击应用次数服务调用失败");
        }
    }

    @Override
    public void downloadNumStatistics(AppInfo appInfo) {
        EiInfo downLoadStatEI = new EiInfo();
        downLoadStatEI.set("projectName", "platmbs");
        downLoadStatEI.set("serviceName", "MA0000");
        downLoadStatEI.set("methodName", "downloadApp");
        downLoadStatEI.set("parameter_appcode", appInfo.getAppCode());
        downLoadStatEI.set("parameter_appversion",
                           appInfo.getVersionExternalNo());
        // Unlike the other requests in this class, this one asks for compressed data.
        downLoadStatEI.set("parameter_compressdata", "true");
        downLoadStatEI.set("parameter_encryptdata", "false");
        setAppDeviceType(downLoadStatEI);
        this.callService(downLoadStatEI, this, "downLoadStatCallback");
    }

    public void downLoadStatCallback(EiInfo eiInfo) {
        int status = eiInfo.getStatus();
        Log.i("STAT STATUS:", status + "");
        if (EiConstant.STATUS_SUCCESS == status) {
            Log.v(TAG, "应用安装成功");
        } else {
            Log.v(TAG, "应用安装失败，请检查网络连接是否正常并重试");
        }
    }
}
