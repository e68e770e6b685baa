/*
 * Process-wide entry point for joining the iPlat4M base. install stores the application context
 * and creates the single helper, and static setters hold the base code, host address and status
 * listener. start(Context) and appOpen both go through checkApp. It sends an invalid session to
 * the iPlat4M login; otherwise it prepares the service agent and asks AppAccessAuthPresenterImpl
 * for the app's access right. The answer arrives at openApp, which requests the app's status.
 * openOrDownloadAPP then reports maintenance, or launches the app, or counts a download and opens
 * its package URL.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.listener.AppCurStatusListener;
import com.renrirex.iplat4mlibrary.login.HelperConfig;
import com.renrirex.iplat4mlibrary.login.LaunchManager;
import com.renrirex.iplat4mlibrary.model.entity.AppInfo;
import com.renrirex.iplat4mlibrary.model.entity.AppStatus;
import com.renrirex.iplat4mlibrary.presenter.impl.AppAccessAuthPresenterImpl;
import com.renrirex.iplat4mlibrary.presenter.impl.AppStatusPresenterImpl;
import com.renrirex.iplat4mlibrary.update.Iplat4mUpdateManager;
import com.renrirex.iplat4mlibrary.view.AppAccessAuthView;
import com.renrirex.iplat4mlibrary.view.AppStatusView;

/**
 * 基座接入：实名接入（会话、授权检查、检修检查、更新检查）与打开应用
 */
public class Iplat4mHelper implements AppAccessAuthView, AppStatusView {

	/**
	 * Set only by install; getContext, getConnMgr and getDeviceId read it.
	 */
	private static Context sContext;
	private static Iplat4mHelper sIplat4mHelper;
	private static String sIplat4mCode;
	private static String sHostAddress;
	private static AppCurStatusListener sAppCurStatusListener;

	/**
	 * Null until getIplat4mHelper(HelperConfig) sets it or start() creates a default.
	 */
	private HelperConfig mHelperConfig;
	private EiServiceAgent mServiceAgent;
	/**
	 * The context from the most recent checkApp. openOrDownloadAPP later launches from it, and
	 * each new check overwrites it.
	 */
	private Context mActivityContext;
	/** appOpen 要打开的应用 */
	private String mOpenAppCode;

	public static void install(Context context) {
		sContext = context;
		// Each install replaces the helper, dropping any config and agent held by the previous
		// one.
		sIplat4mHelper = new Iplat4mHelper();
	}

	public static Iplat4mHelper getIplat4mHelper() {
		return sIplat4mHelper;
	}

	public static Iplat4mHelper getIplat4mHelper(HelperConfig helperConfig) {
		// A null config leaves the current one in place. Before install the result is null.
		if (sIplat4mHelper != null && helperConfig != null) {
			sIplat4mHelper.mHelperConfig = helperConfig;
		}
		return sIplat4mHelper;
	}

	public static void setIplat4mCode(String iplat4mCode) {
		sIplat4mCode = iplat4mCode;
	}

	public static void setHostAddress(String hostAddress) {
		sHostAddress = hostAddress;
	}

	public static void setAppCurStatusListener(AppCurStatusListener listener) {
		sAppCurStatusListener = listener;
	}

	public static Context getContext() {
		return sContext;
	}

	public static ConnectivityManager getConnMgr() {
		return sContext == null ? null
				: (ConnectivityManager) sContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static String getLoginServiceDef() {
		return getServiceDef("iPlatMBS/LoginService");
	}

	public static String getAgentServiceDef() {
		return getServiceDef("iPlatMBS/AgentService");
	}

	public static String getCheckServiceDef() {
		return getServiceDef("iPlatMBS/CheckService");
	}

	private static String getServiceDef(String path) {
		// Until setHostAddress is called, all three service defaults are null.
		if (sHostAddress == null) {
			return null;
		}
		// Adds the slash only when it is missing, so both "host" and "host/" give
		// "host/iPlatMBS/AgentService".
		return (sHostAddress.endsWith("/") ? sHostAddress : sHostAddress + "/") + path;
	}

	/**
	 * 准备服务 agent，带上当前会话的 token 与用户
	 */
	public void start() {
		if (mHelperConfig == null) {
			mHelperConfig = new HelperConfig();
		}
		if (mServiceAgent == null) {
			// The agent is created once and then reused; later calls only refresh its token and
			// user.
			mServiceAgent = mHelperConfig.getDefaultAgent();
		}
		// Overwritten on every start, so the agent always carries the current session's token and
		// user id.
		mServiceAgent.httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
		mServiceAgent.httpAgent.setUserID(UserSession.getUserSession().getUserId());
	}

	/**
	 * 实名接入：检查本应用的授权与检修状态，并检查更新
	 */
	public void start(Context context) {
		if (checkApp(context, sIplat4mCode, null)) {
			// The update check starts here, separately from the authorization result that later
			// reaches openApp.
			new Iplat4mUpdateManager(context, mHelperConfig).update();
		}
	}

	/**
	 * 打开应用：授权与检修检查通过后启动该应用，未安装时统计下载并打开下载地址
	 */
	public void appOpen(Context context, String appCode) {
		// The app code also serves as the code to open, so openOrDownloadAPP acts only on this
		// app's result.
		checkApp(context, appCode, appCode);
	}

	private boolean checkApp(Context context, String appCode, String openAppCode) {
		mActivityContext = context;
		// Null when called from start(Context), so no result for the base app ever launches
		// anything.
		mOpenAppCode = openAppCode;
		// An invalid session goes to the iPlat4M login. The cast requires the context to be an
		// Activity.
		if (!UserSession.getRealTimeUserSession().isValid()) {
			new LaunchManager((Activity) context).launch();
			return false;
		}
		start();
		new AppAccessAuthPresenterImpl(this).getAppAccessAuthInfo(appCode);
		return true;
	}

	@Override
	public void openApp(AppInfo appInfo) {
		// Null means no access right: the listener is told if one is set, and nothing opens.
		if (appInfo == null) {
			if (sAppCurStatusListener != null) {
				sAppCurStatusListener.notifyNotAuth();
			}
			return;
		}
		new AppStatusPresenterImpl(this).getAppStatus(appInfo);
	}

	@Override
	public void openOrDownloadAPP(int callMethod, AppStatus appStatus) {
		// Status 1 means under maintenance: the listener is told and nothing opens.
		if (callMethod == 1) {
			if (sAppCurStatusListener != null) {
				sAppCurStatusListener.notifyOnServing();
			}
			return;
		}
		AppInfo appInfo = appStatus.getAppInfo();
		// Ignores results for any other app, including every result after start(Context), where
		// mOpenAppCode is null.
		if (appInfo == null || !appInfo.getAppCode().equals(mOpenAppCode)) {
			return;
		}
		// The app code is used as the Android package name.
		Intent intent = mActivityContext.getPackageManager().getLaunchIntentForPackage(appInfo.getAppCode());
		if (intent == null) {
			// Not installed: the download is counted and the package URL is opened in a viewer.
			new AppStatusPresenterImpl(this).downloadNumStatistics(appInfo);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getAppVersionPack()));
		}
		mActivityContext.startActivity(intent);
	}

	public String getDeviceId() {
		return TelUtils.getDeviceIdOrUUID(sContext);
	}

	public EiServiceAgent getServiceAgent() {
		return mServiceAgent;
	}
}
