package com.renrirex.iplat4mlibrary.view;

import com.renrirex.iplat4mlibrary.model.entity.AppInfo;

/**
 * 应用访问授权view，appInfo 为 null 表示无权访问
 */
public interface AppAccessAuthView {

    void openApp(AppInfo appInfo);
}
