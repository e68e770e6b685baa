/*
 * Application-level delegate for the host container that, when the app is created, installs
 * Iplat4mHelper with the application context. It then reads the iPlat4M code and host address from
 * the app's feature settings, passes both to the helper and registers itself as the status
 * listener. The two status callbacks show short toasts through the stored context. The activity
 * lifecycle hooks only forward to the superclass.
 */
package com.example.baowu;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.listener.AppCurStatusListener;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class EasDelegate extends ApplicationDelegate implements AppCurStatusListener{
	/**
	 * Set only in onApplicationCreate and null before that, so both callbacks check it before
	 * showing a toast.
	 */
	public Context mContext;

	@Override
	public void onActivityFinish(Activity activity, AppInfo appInfo) {
		super.onActivityFinish(activity, appInfo);
	}

	@Override
	public void onActivityPause(Activity activity, AppInfo appInfo) {
		super.onActivityPause(activity, appInfo);
	}

	@Override
	public void onActivityResume(Activity activity, AppInfo appInfo) {
		super.onActivityResume(activity, appInfo);
	}

	@Override
	public void onApplicationCreate(Context context, AppInfo appInfo) {
		mContext = context;
		// The helper is installed first, before the setters below configure it.
		Iplat4mHelper.install(context.getApplicationContext());
        // 获取应用在内置中心里的编码
        String Iplat4mCode = appInfo.getFeatureValue("iPlat4M", "Iplat4mCode");
        String HostAddress = appInfo.getFeatureValue("iPlat4M", "HostAddress");
        Iplat4mHelper.setIplat4mCode(Iplat4mCode);
        Iplat4mHelper.setHostAddress(HostAddress);
        Iplat4mHelper.setAppCurStatusListener(this);
		super.onApplicationCreate(context, appInfo);
	}
	/**
	 * 第三方应用未认证
	 */
	@Override
	public void notifyNotAuth() {
		if(mContext != null) {
			Toast.makeText(mContext, "第三方应用尚未授权", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 应用正在检修中
	 */
	@Override
	public void notifyOnServing(){
		if(mContext != null) {
			Toast.makeText(mContext, "应用正在检修中", Toast.LENGTH_SHORT).show();
		}
	}
}
