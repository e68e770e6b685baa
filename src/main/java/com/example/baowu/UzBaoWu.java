/*
 * Script-callable module that exposes Iplat4mHelper to the web layer, where each jsmethod_ method
 * receives a module context from script. baseAuth starts the helper's real-name access flow.
 * getUserInfo reads the current UserSession and returns its fields as one JSON object. appOpen
 * opens another app by its appCode. The helper is fetched again on each call, and the status
 * callbacks show toasts.
 */
package com.example.baowu;

import android.widget.Toast;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.listener.AppCurStatusListener;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UzBaoWu extends UZModule implements AppCurStatusListener {
	/**
	 * Reassigned from Iplat4mHelper.getIplat4mHelper() at the start of each method that uses it.
	 */
	private Iplat4mHelper mIplat4mStarter;
	private EiServiceAgent mEiServiceAgent = null;

	/**
	 * 必须添加此方法带参数重载，这是uz模块一个必要机制。
	 * @param webView
	 */
	public UzBaoWu(UZWebView webView) {
		super(webView);
		L.isDebug = true;
	}

	/************************************************************************/
	
	//基础授权，业务授权需要在此步骤之后进行
	public void jsmethod_baseAuth(UZModuleContext moduleContext) {
		// Reads a launch flag from the host activity's intent and defaults to false when the extra
		// is absent.
		Boolean isLaunchFromIplat4mAndroid = mContext.getIntent().getBooleanExtra("isLaunchFromIplat4mAndroid", false);
		if(isLaunchFromIplat4mAndroid){
			realNameAccessNew();
			return;
		}
		realNameAccessNew();
	}

	/************************************************************************/
	
	/**
	 * 实名接入
	 */
	private void realNameAccessNew(){
		mIplat4mStarter = Iplat4mHelper.getIplat4mHelper();
		mIplat4mStarter.start(mContext);
	}
	
	
	/**
	 * 获取用户信息
	 * @param moduleContext
	 */
	public void jsmethod_getUserInfo(final UZModuleContext moduleContext) {
		mIplat4mStarter = Iplat4mHelper.getIplat4mHelper();
		// A null helper gives no callback to script; instead a toast reports that base
		// authorization was not called.
		if(mIplat4mStarter!=null){
			JSONObject ret = new JSONObject();
			UserSession usersession = UserSession.getRealTimeUserSession();
			// With no session, no success callback is sent, so the script side gets no reply.
			if(usersession != null) {
				String userName = usersession.getUserName();
				String userID = usersession.getUserId();
				String userTokenID = usersession.getUserTokenId();
				String encryptKey = usersession.getEncryptKey();
				String encryptVector = usersession.getEncryptVector();
								
				String passWord = usersession.getPassWord();
				String deviceId = mIplat4mStarter.getDeviceId();
				
                try {
                	// Appending "" turns a null field into the text "null" and keeps the key,
                	// because org.json's put with a null value removes the key.
                	ret.put("userName", userName + "");
                	ret.put("userID", userID + "");
                	ret.put("userTokenID", userTokenID + "");
                	ret.put("encryptKey", encryptKey + "");
                	ret.put("encryptVector", encryptVector + "");
                	ret.put("passWord", passWord + "");
                	ret.put("deviceId", deviceId + "");
                	moduleContext.success(ret,false);
                } catch (JSONException e){
                	e.printStackTrace();
                }				
			}
			mEiServiceAgent = mIplat4mStarter.getServiceAgent();
		}else{
			Toast.makeText(mContext, "基座授权接口未调用", Toast.LENGTH_SHORT).show();	
		}
		
	}
	
	public void jsmethod_appOpen(final UZModuleContext moduleContext) {
		// Passes the appCode script parameter directly to the helper's appOpen, together with the
		// activity context.
		Iplat4mHelper.getIplat4mHelper().appOpen(mContext, moduleContext.optString("appCode"));
	}
	
	/************************************************************************/
	@Override
	public void notifyNotAuth() {
		Toast.makeText(mContext, "第三方应用尚未授权", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void notifyOnServing() {
		Toast.makeText(mContext, "应用正在检修中", Toast.LENGTH_SHORT).show();
	}
	
	/************************************************************************/	
	/**
	  * 插件销毁方法
	 */
	@Override
	protected void onClean() {
		super.onClean();
	}

	
}
