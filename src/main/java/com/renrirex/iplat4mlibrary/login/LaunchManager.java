/*
 * Sends the user to the iPlat4M app. It launches the installed package, or opens its download URL
 * when no launch intent exists.
 */
package com.renrirex.iplat4mlibrary.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renrirex.iplat4mlibrary.common.constant.Constants;

/**
 * 启动 iPlat4M 登录；未安装时打开其下载地址
 */
public class LaunchManager {

    private Activity activity;

    public LaunchManager(Activity activity) {
        this.activity = activity;
    }

    public void launch() {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(Constants.IPLAT4M);
        if (intent == null) {
            // No launch intent means the package is not installed or has no launcher entry.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.IPLAT4M_APKURL));
        }
        activity.startActivity(intent);
    }
}
