/*
 * Connects an AppAccessAuthView to an AppAccessAuthModelImpl that it creates, passing itself as
 * the model's listener. Each request goes straight to the model. The view's openApp then receives
 * the AppInfo on success or null on any failure, so the view must handle a null argument.
 */
package com.renrirex.iplat4mlibrary.presenter.impl;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.model.AppAccessAuthModel;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.impl.AppAccessAuthModelImpl;
import com.renrirex.iplat4mlibrary.presenter.AppAccessAuthPresenter;
import com.renrirex.iplat4mlibrary.presenter.OnAppAccessAuthInfoListener;
import com.renrirex.iplat4mlibrary.view.AppAccessAuthView;

public class AppAccessAuthPresenterImpl implements AppAccessAuthPresenter,
        OnAppAccessAuthInfoListener {


    private AppAccessAuthView mAppAccessAuthView;
    private AppAccessAuthModel mAppAccessAuthModel;

    public AppAccessAuthPresenterImpl(AppAccessAuthView appAccessAuthView) {

        this.mAppAccessAuthView = appAccessAuthView;
        this.mAppAccessAuthModel = new AppAccessAuthModelImpl(this);
    }


    @Override
    public void getAppAccessAuthInfo(String appCode) {
        this.mAppAccessAuthModel.getAppAccessAuthInfo(appCode);
    }

    @Override
    public void onSuc(int callMethod, AppInfo appInfo) {
        this.mAppAccessAuthView.openApp(appInfo);
    }

    @Override
    public void onFail(int callMethod, EiInfo eiInfo) {
        // The callMethod code and the reply are dropped, so every failure looks the same to the
        // view.
        this.mAppAccessAuthView.openApp(null);
    }
}
