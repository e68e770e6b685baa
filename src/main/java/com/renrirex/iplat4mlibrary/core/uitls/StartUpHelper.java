/*
 * Prepares an activity to talk to the iPlat4M back end by recording device facts in Constants,
 * finding a user session and building a shared EiServiceAgent, and then either launching the login
 * or running an update check. State lives in static fields, so every helper instance sees the same
 * activity, config, session and agent, and the most recent getStartUpHelper call decides which
 * activity they refer to. Callers first obtain a helper through one of the getStartUpHelper
 * factories and then call start() or start_noCheckUpdate(). restartIPLAT4M stands apart and only
 * brings the running iPlat4M app's main tab to the front.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.login.AppConfig;
import com.renrirex.iplat4mlibrary.login.LaunchManager;
import com.renrirex.iplat4mlibrary.update.UpdateManager;

import java.util.List;

public class StartUpHelper {
	private static String TAG = StartUpHelper.class.getName();
	// Main tab activity of the iPlat4M application
	private static final String IPLAT4M_MAINTABACTIVITY = "com.renrirex.iplat4mandroid.core.uitls.view.MainTabActivity";
	/**
	 * Shared by all instances and replaced on each construction; start() uses it both for the
	 * login launch and to read intent extras.
	 */
	private static Activity activity;
	private static AppConfig appConfig;
	/**
	 * Built at most once until setServiceAgentNull() clears it, because both factories only call
	 * initServiceAgent() while it is null.
	 */
	private static EiServiceAgent agent;
	/**
	 * The only per-instance state; it stays null unless start() ran its update branch.
	 */
	private UpdateManager updateManager;
	/**
	 * Public and static, so any class can replace the session that initServiceAgent() and start()
	 * test for null.
	 */
	public static UserSession userSession;
	private static boolean isDebugMode = false;
	
	public UpdateManager getUpdateManager() {
		return updateManager;
	}
	
	/**
	 * Sets the debug mode flag (false by default).
	 */
	public static void setDebugMode(boolean _isDebugMode){
		isDebugMode = _isDebugMode;
	}
	
	/**
	 * Returns the debug mode flag.
	 */
	public static boolean getDebugMode(){
		return isDebugMode;
	}
	
	/**
	 * Overwrites the static activity and AppConfig, so creating a new helper redirects every
	 * existing one to this activity.
	 */
	private StartUpHelper(Activity _activity) {
		activity = _activity;
		appConfig = new AppConfig(activity);

	}

	/**
	 * Debug variant of the factory: unlike the one-argument version it never calls
	 * initUserSession(), and it may build a session from a "debugModeUserId" intent extra instead.
	 */
	static public StartUpHelper getStartUpHelper(Activity _activity, boolean debugMode) {
		
		
		Log.v("StartUpHelper\u7684debug\u6a21\u5f0f","\u8fdb\u5165debug\u6a21\u5f0f");
		StartUpHelper starter = new StartUpHelper(_activity);
		
		// Both factories refresh these globals on every call, so the values always describe the
		// most recently passed activity; the pixel counts are stored as strings, e.g. a 1080-pixel
		// width becomes "1080".
		Constants.DEVICE_ID = TelUtils.getDeviceIdOrUUID(_activity);
		
		Constants.AGENT_APP_CODE = activity.getApplicationInfo().packageName;
		
		Constants.NETWORK_TYPE = NetWorkUtil
				.getNetworkType(_activity);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		Constants.WIDTH = displaymetrics.widthPixels +"";
		Constants.HEIGHT = displaymetrics.heightPixels +"";
		
		setDebugMode(debugMode);
		// Dropping the session in debug mode makes the agent built just below take the
		// session-less branch of initServiceAgent().
		if (getDebugMode()) {
			Log.v("StartUpHelper\u7684debug\u6a21\u5f0f","\u5224\u65addebugMode\u6807\u5fd7\u4f4d");
			userSession = null;
		}
		if (agent == null) {
			Log.v("StartUpHelper\u7684debug\u6a21\u5f0f","\u521d\u59cb\u5316serviceAgent");
			initServiceAgent();
			// Read only on the call that builds the agent; the debug session is created after
			// initServiceAgent(), so that agent carries none of its token, key or vector.
			CharSequence debugModeUserId = _activity.getIntent().getCharSequenceExtra("debugModeUserId");
			if (getDebugMode() && debugModeUserId != null) {
				userSession = UserSession.getUserSession();
				userSession.setUserId(debugModeUserId.toString());
				userSession.setEncryptKey("0123456789abcdef");
				userSession.setEncryptVector("0123456789abcdef");
			}
		}
		return starter;
	}

	/**
	 * Creates the helper, fills the device constants, loads the user session
	 * if none is set yet and initializes the service agent if needed.
	 * 
	 * @param _activity
	 * @return the helper
	 */
	static public StartUpHelper getStartUpHelper(Activity _activity) {
		Log.v(TAG, "getIplat4mHelper()");
		StartUpHelper starter = new StartUpHelper(_activity);
		setActivity(_activity);

		Constants.DEVICE_ID = TelUtils.getDeviceIdOrUUID(_activity);

		Constants.AGENT_APP_CODE = activity.getApplicationInfo().packageName;

		Constants.NETWORK_TYPE = NetWorkUtil.getNetworkType(_activity);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		_activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		Constants.WIDTH = displaymetrics.widthPixels + "";
		Constants.HEIGHT = displaymetrics.heightPixels + "";

		// A session already held, for example from an earlier call, is kept; only a null one
		// triggers a lookup.
		if (userSession == null) {
			Log.v(TAG, "getIplat4mHelper() : mUserSession == null --> initUserSession()");
			initUserSession();
		}

		if (agent == null) {
			Log.v(TAG, "getIplat4mHelper() : agent==null --> initServiceAgent()");
			initServiceAgent();
		}

		return starter;
	}

	private static void setActivity(Activity a) {
		activity = a;
	}

	private static Activity getActivity() {
		return activity;
	}

	// Takes the session from the intent extras, otherwise from the iPlat4M app's shared preferences
	private static void initUserSession() {
		Log.v(TAG, "getIplat4mHelper() : initUserSession()");
		// Starts from null so that each failed or empty lookup below leaves no session behind.
		userSession = null;
		Bundle b = activity.getIntent().getExtras();
		// A session passed in the launching intent takes priority over the stored one.
		if (b != null && b.getParcelable("UserSession") != null) {
			Log.v(TAG, "initUserSession() : bundle != null && bundle.getParcelable(KeyConstant.USERSESSION) != null");
			userSession = b.getParcelable("UserSession");
		} else {
			try {
				Context gc = activity.createPackageContext(
						Constants.IPLAT4M,
						Context.CONTEXT_IGNORE_SECURITY);

				SharedPreferences sharedPreferences = gc.getSharedPreferences(
						"iplat4mandroid_userSession", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS);

				String userId = sharedPreferences.getString("userId", "");
				// An empty or missing userId means nobody is logged in, so no session is created
				// and the fields stay null.
				if (!TextUtils.isEmpty(userId)) {

					String password = sharedPreferences
							.getString("password", "");
					String userName = sharedPreferences
							.getString("userName", "");
					String userTokenId = sharedPreferences.getString(
							"userTokenId", "");
					String encryptKey = sharedPreferences.getString(
							"encryptKey", "");
					String encryptVector = sharedPreferences.getString(
							"encryptVector", "");

					userSession = UserSession.getUserSession();
					userSession.setUserId(userId);
					userSession.setPassWord(password);
					userSession.setUserName(userName);
					userSession.setUserTokenId(userTokenId);
					userSession.setEncryptKey(encryptKey);
					userSession.setEncryptVector(encryptVector);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				Log.v(TAG, e.toString());
			} catch (NullPointerException e) {
				e.printStackTrace();
				Log.v(TAG, e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, e.toString());
			}
		}
	}

	public UserSession getUserSession() {
		return userSession;
	}

	
	private static void initServiceAgent() {
		Log.v(TAG, "initServiceAgent()");
		agent = null;
		String mbsHttpURL;
		String mbsHttpsURL;

		// With a session, the agent is given the session's token, key and vector; a non-blank
		// "ServiceMode" setting switches both URLs to the keys ending in "MBS".
		if (userSession != null) {
			agent = new EiServiceAgent();
			agent.httpAgent.setUsertokenid(userSession.getUserTokenId());
			agent.httpAgent.setEncryptKey(userSession.getEncryptKey());
			agent.httpAgent.setEncryptVector(userSession.getEncryptVector());
			if(appConfig.getConfig("ServiceMode").trim().length()>0){
				mbsHttpURL = appConfig.getConfig("MbsHttpURLStringMBS");
				agent.httpAgent.setAgentService(mbsHttpURL);
				mbsHttpsURL = appConfig.getConfig("MbsHttpsURLStringMBS");
				agent.httpAgent.setLoginService(mbsHttpsURL);
			}
			else{
			mbsHttpURL = appConfig.getConfig("MbsHttpURLString");
			agent.httpAgent.setAgentService(mbsHttpURL);
			mbsHttpsURL = appConfig.getConfig("MbsHttpsURLString");
			agent.httpAgent.setLoginService(mbsHttpsURL);
			}
		} else {
			// Without a session, a default agent is used only when "AgentType" is configured;
			// otherwise agent stays null and the next factory call tries again.
			if(appConfig.getConfig("AgentType").trim().length()>0){
				
				Log.v("StartUpHelper\u7684debug\u6a21\u5f0f","appConfig.getDefaultAgent");
			agent = appConfig.getDefaultAgent();
			}
		}
	}

	/**
	 * Clearing the agent makes the next getStartUpHelper call rebuild it from the current session.
	 */
	public static void setServiceAgentNull() {
		agent = null;
	}
	public EiServiceAgent getServiceAgent() {
		return agent;
	}

	/**
	 * <p>
	 * Launches the login when there is no session, otherwise checks for updates.
	 * </p>
	 * 
	 * @return -1 not logged in, 0 ready, -2 update required
	 */
	public int start() {
		Log.v(TAG, "start()");
		int returnCode = 0;

		// The login is skipped when the intent carries an "AgentType" extra, so such callers
		// proceed without a session.
		if (userSession == null
				&& activity.getIntent()
				.getCharSequenceExtra("AgentType") == null) {
			Log.v(TAG, "start() : mUserSession == null --> LaunchManager.launch()");
			LaunchManager lm = new LaunchManager(activity);
			lm.launch();
			returnCode = -1;
		} else {
			Log.v(TAG, "start() : mUserSession != null");

			// Debug mode skips the update check; an update() result of 0 is reported as -2, and
			// any other result leaves 0.
			if (!isDebugMode) {
				updateManager = new UpdateManager(activity);
				if (updateManager.update() == 0) {
					returnCode = -2;
				}
			}
		}
		return returnCode;

	}
	/**
	 * <p>
	 * Like start(), but without the update check.
	 * </p>
	 * 
	 * @return -1 not logged in, 0 ready
	 */
	public int start_noCheckUpdate() {
		Log.v(TAG, "start_noCheckUpdate()");
		int returnCode = 0;

		// Same session test as start(), so the return is -1 when the login was launched and 0
		// otherwise.
		if (userSession == null
				&& activity.getIntent()
						.getCharSequenceExtra("AgentType") == null) {
			Log.v(TAG, "start() : mUserSession == null --> LaunchManager.launch()");
			LaunchManager lm = new LaunchManager(activity);
			lm.launch();
			returnCode = -1;
		} 
		return returnCode;

	}	
	public void setUserSession() {
		// Only fills a missing session and never replaces one already set; the agent is not
		// rebuilt here.
		if (userSession == null)
			userSession = UserSession.getUserSession();
	}

	/**
	 * <p>
	 * Checks whether iPlat4M is running and, if so, restarts its main activity.
	 * </p>
	 * 
	 * @return true is running and had been restarted, false not running
	 * @param _context
	 */
	static public boolean restartIPLAT4M(Context _context) {
		ActivityManager actManager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppsInfo = actManager.getRunningAppProcesses();
		boolean isRunning = false;
		// Process names are compared without regard to case, and the loop stops at the first
		// match, so the activity is started at most once.
		for (ActivityManager.RunningAppProcessInfo app : runningAppsInfo) {
			if (app.processName.equalsIgnoreCase(Constants.IPLAT4M)) {
				isRunning = true;
				Log.v(TAG, "iPlat4M is running");
				PackageManager pkm = _context.getPackageManager();
				Intent intent = pkm
						.getLaunchIntentForPackage(Constants.IPLAT4M);
				// The package's launch intent is redirected to the main tab activity, and
				// FLAG_ACTIVITY_CLEAR_TOP closes activities stacked above it if it is already in
				// the task.
				intent.setClassName(Constants.IPLAT4M,IPLAT4M_MAINTABACTIVITY);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				_context.startActivity(intent);
				break;
			}

		}

		return isRunning;

	}
}
