/*
 * Holds login-related settings in memory as getter and setter pairs, and builds a new service
 * agent from the agent and login addresses on each getDefaultAgent call. The two addresses start
 * from the Iplat4mHelper defaults, so a caller that sets nothing still gets an agent. The MBS
 * addresses, mode, agent type, app code, update URL, debug user id and user session are only
 * stored here for other code to read.
 */
package com.renrirex.iplat4mlibrary.login;

import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

public class HelperConfig {

    private UserSession mUserSession;
    /**
     * The default is read once, when the object is created, so a later change to the helper
     * default does not reach an existing instance.
     */
    private String mLoginService = Iplat4mHelper.getLoginServiceDef();
    private String mAgentService = Iplat4mHelper.getAgentServiceDef();
    private String mServiceMode = ""; //运行模式，分为OA和MBS两种
    private String mAgentServiceMBS  = "";
    private String mLoginServiceMBS  = "";
    private String mAgentType = "";
    private String mDebugModeUserId = "";
    private String mMbsAppCode = "";
    private String mMbsUpdateUrl = "";

    private static final String TAG = "HelperConfig" ;

    public String getMbsAppCode() {
        return mMbsAppCode;
    }

    public void setMbsAppCode(String mbsAppCode) {
        mMbsAppCode = mbsAppCode;
    }

    public String getMbsUpdateUrl() {
        return mMbsUpdateUrl;
    }

    public void setMbsUpdateUrl(String mbsUpdateUrl) {
        mMbsUpdateUrl = mbsUpdateUrl;
    }

    public String getDebugModeUserId() {
        return mDebugModeUserId;
    }

    public void setDebugModeUserId(String debugModeUserId) {
        mDebugModeUserId = debugModeUserId;
    }

    public String getAgentType() {
        return mAgentType;
    }

    public void setAgentType(String agentType) {
        mAgentType = agentType;
    }

    public String getLoginServiceMBS() {
        return mLoginServiceMBS;
    }

    public void setLoginServiceMBS(String loginServiceMBS) {
        mLoginServiceMBS = loginServiceMBS;
    }

    public String getAgentServiceMBS() {
        return mAgentServiceMBS;
    }

    public void setAgentServiceMBS(String agentServiceMBS) {
        mAgentServiceMBS = agentServiceMBS;
    }

    public String getServiceMode() {
        return mServiceMode;
    }

    public void setServiceMode(String serviceMode) {
        mServiceMode = serviceMode;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    public void setUserSession(UserSession userSession) {
        mUserSession = userSession;
    }

    public String getLoginService() {
        return mLoginService;
    }

    public String getAgentService() {
        return mAgentService;
    }

    public void setLoginService(String login) {
        mLoginService = login;
    }

    public void setAgentService(String agent) {
        mAgentService = agent;
    }

    /**
     * Reads mAgentService and mLoginService at call time, so setAgentService and setLoginService
     * must run before this to take effect; the MBS addresses set through setAgentServiceMBS and
     * setLoginServiceMBS are not used here.
     */
    public EiServiceAgent getDefaultAgent() {
        EiServiceAgent agent = new EiServiceAgent();
        agent.httpAgent.setEncryptKey("0123456789abcdef");
        agent.httpAgent.setEncryptVector("0123456789abcdef");
        Log.v(TAG,"mAgentService = " + mAgentService);
        agent.httpAgent.setAgentService(mAgentService);
        Log.v(TAG,"mLoginService = " + mLoginService);
        agent.httpAgent.setLoginService(mLoginService);
        return agent;
    }
}
