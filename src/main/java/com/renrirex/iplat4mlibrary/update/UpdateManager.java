/*
 * Checks a server for a newer build of the running app and, if one is found, shows a dialog whose
 * update button opens the download address. update calls getServerVersionByService, which fills an
 * EiInfo request and sends it through an EiServiceAgent. That agent comes from the bound EiService
 * when one exists, or else from the StartUpHelper for the Activity. The agent answers into
 * getServerVersionCallback, which stores strURL, compares versions and calls showUpdateDialog, so
 * the callback must run before the update button reads strURL.
 */
package com.renrirex.iplat4mlibrary.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.renrirex.iplat4mlibrary.R;
import com.renrirex.iplat4mlibrary.core.constant.EiConstant;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.ei.service.EiService;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.StartUpHelper;

/**
 *更新管理类
 *
 */
public class UpdateManager {

	private static final String TAG="UpdateManager";
	/**
	 * Serves as the context for package lookups, resources, the dialog window and starting the
	 * view intent.
	 */
	private Activity activity=null;
    /**
     * Holds the version last read by getCurrentVersion; empty until that runs.
     */
    private String versionName="";
	/**
	 * Download address from the last successful callback, read only when the update button is
	 * tapped.
	 */
	private String strURL ="";

	public UpdateManager(Activity activity){
		super();
		this.activity=activity;

	}
	
	/**
	 * 更新
     */
	public int update(){
        // The request is sent and 0 is returned without waiting for the reply, so any result
        // appears only through the callback.
        getServerVersionByService();
		return 0;
	}
	
	/**
	 * 获取当前版本
	 */
	private String getCurrentVersion(){
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = info.versionName;
			return versionName;
		} catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.e("Exception StackTrace:" , e.getMessage() );
			// On failure null becomes the local version passed to versionCompare.
			return null;
		}
		
	}
	
	/**
	 * 通过服务端获取最新apk版本
	 */
	private void getServerVersionByService(){
		EiInfo inInfo = new EiInfo();
		inInfo.set("appCode", activity.getApplicationInfo().packageName);
		inInfo.set("projectName", "platmbs");
		inInfo.set("serviceName", "MA0000");
		inInfo.set("methodName", "queryForLatestVersion");
		inInfo.set("parameter_compressdata", "true");
		// Both flags go as strings, asking for a compressed, unencrypted exchange.
		inInfo.set("parameter_encryptdata", "false");
		
		EiService boundService = EiService.getBoundService();
		if(boundService!=null){
			EiServiceAgent agent = EiService.getBoundService().getAgent();
			if(agent!=null){
				//重新赋值
				agent.httpAgent.setAgentService(ConfigUtil.getCurrentAgentService(activity,Iplat4mHelper.getAgentServiceDef()));
				agent.httpAgent.setLoginService(ConfigUtil.getCurrentLoginService(activity,Iplat4mHelper.getLoginServiceDef()));
				agent.httpAgent.setEncryptKey("0123456789abcdef");
				agent.httpAgent.setEncryptVector("0123456789abcdef");
				agent.httpAgent.setUsertokenid(null);
				// The callback is named by a string, so it must match the public method
				// getServerVersionCallback exactly.
				agent.callService(inInfo, this, "getServerVersionCallback");
			}else{
				Log.e(TAG, "agent为空");
			}
		}else {
            // With no bound service the StartUpHelper's agent is used as it is, without the
            // reassignment above.
            EiServiceAgent agent =StartUpHelper.getStartUpHelper(activity).getServiceAgent();
            if(agent!=null){
                agent.callService(inInfo, this, "getServerVersionCallback");
            }else{
                Log.e(TAG, "agent为空");
            }
        }
	}

    /**
     * 查询服务端版本服务回调
     * @param outInfo EiInfo
     */
	public void getServerVersionCallback(EiInfo outInfo) {
		// Fields are read only on a success status; any other status is just logged.
		if (outInfo.getStatus() == EiConstant.STATUS_SUCCESS) {
			Log.i(TAG,"成功调用查询服务端应用版本服务\t");
			// 获得IPLAT上的当前版本
			String serverVersionName = outInfo.getString("versionExternalNo");
			strURL = outInfo.getString("appVersionPack");
			Log.v(TAG, "serverVersionName: " + serverVersionName);
			Log.v(TAG, "strURL: " + strURL);
			Log.v(TAG, "CurrentVersion: " + getCurrentVersion());
			// Only code 1 opens the dialog; -1 is logged as a missing server version and any other
			// value is logged and ignored.
			int code = ConfigUtil.versionCompare(serverVersionName, getCurrentVersion());
			Log.v(TAG, "code: " + code);
			if (code == 1) {//服务端版本更新
				//获取服务端应用更新信息
				String whatNew=outInfo.getString("versionNote");
				showUpdateDialog(whatNew);
			} else if (code == -1) {
				Log.e(TAG,"Compare 服务器的版本为null\t");
				Log.v(TAG, "检测不到服务端版本信息!");
			} else {
				Log.v(TAG, "Compare 服务器与移动端版本结果：code:" + code);
			}
		} else {
			Log.e(TAG,"CallBack出错\t");
			Log.v(TAG, "检测不到服务端版本信息!");
		}
	}


	private void showUpdateDialog(String whatNew){
		// Title and icon come from the app's label and icon, with the bundled icon used when
		// loadIcon yields null.
		String appName=activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        Drawable drawable = activity.getApplicationInfo().loadIcon(activity.getPackageManager());
		String newFeature="新特性："+whatNew;
		// A null, empty or single-space note replaces the whole prefix with one space, so the
		// message never ends in "null".
		if(whatNew==null||whatNew.equals("")||whatNew.equals(" ")){
            newFeature=" ";
        }
        if(drawable==null) {
            drawable=activity.getResources().getDrawable(R.mipmap.baowu_icon);
        }
		new AlertDialog.Builder(activity)
		.setIcon(drawable)
		.setTitle(appName)
		.setIcon(drawable)
		.setMessage("发现新版本，请更新应用!         " + newFeature)
		.setPositiveButton("更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {		

				// The address is read at tap time, so it is the one saved by the latest callback.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strURL));
				activity.startActivity(i);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes the dialog; nothing is remembered, so the next update
				// call can show it again.
				dialog.cancel();
			}
		}).show();
	}
	
	
}
