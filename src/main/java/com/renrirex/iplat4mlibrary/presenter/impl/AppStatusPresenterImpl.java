/*
 * Connects an AppStatusView to an AppStatusModelImpl that it creates with itself as the listener.
 * Both getAppStatus overloads lead to the model's status check; the one-argument form makes a
 * non-anonymous call. downloadNumStatistics passes straight through to the model. A success result
 * goes to openOrDownloadAPP with the model's code: 0 for an app that may open and 1 for one under
 * maintenance. onFail makes no change to the view.
 */
package com.renrirex.iplat4mlibrary.presenter.impl;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.AppStatusModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.model.impl.AppStatusModelImpl;
import com.renrirex.iplat4mlibrary.presenter.AppStatusListener;
import com.renrirex.iplat4mlibrary.presenter.AppStatusPresenter;
import com.renrirex.iplat4mlibrary.view.AppStatusView;

/**
 * <p/>
 * <li>Description: 应用状态presenter</li>
 */

public class AppStatusPresenterImpl implements AppStatusPresenter,
        AppStatusListener {

    private AppStatusView mAppStatusView;
    private AppStatusModel mAppStatusModel;

    public AppStatusPresenterImpl(AppStatusView appStatusView) {
        this.mAppStatusView = appStatusView;
        this.mAppStatusModel = new AppStatusModelImpl(this);
    }

    @Override
    public void getAppStatus(final AppInfo appInfo) {
        getAppStatus(appInfo, false);
    }

    @Override
    public void getAppStatus(final AppInfo appInfo, boolean isAnonymous) {
        this.mAppStatusModel.getOrdinaryAppStatus(appInfo, isAnonymous);
    }

    @Override
    public void downloadNumStatistics(AppInfo appInfo) {
        this.mAppStatusModel.downloadNumStatistics(appInfo);
    }

    @Override
    public void onSuc(int callMethod, AppStatus appStatus) {
        // callMethod is passed on unchanged, and the AppStatus carries an AppInfo only when that
        // code is 0.
        this.mAppStatusView.openOrDownloadAPP(callMethod, appStatus);
    }

    @Override
    public void onFail(int callMethod, EiInfo eiInfo) {
    }
}
