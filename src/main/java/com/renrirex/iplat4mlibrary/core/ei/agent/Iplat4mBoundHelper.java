/*
 * Routes service calls through one shared helper. getAgent prefers the agent of a bound EiService
 * and points it at the agent service address currently configured. Otherwise it falls back to the
 * agent Iplat4mHelper prepared. callService puts the session's token and user id on that agent
 * before calling, and callServiceAnonymous clears both first.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.service.EiService;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

/**
 * 服务调用：有运行中的 EiService 时用其 agent，否则用 Iplat4mHelper 的 agent
 */
public class Iplat4mBoundHelper {

	private static Iplat4mBoundHelper instance;

	public static Iplat4mBoundHelper getInstance() {
		if (instance == null) {
			instance = new Iplat4mBoundHelper();
		}
		return instance;
	}

	public void callService(Object info, Object receiver, String callback) {
		EiServiceAgent agent = getAgent();
		agent.httpAgent.setUsertokenid(UserSession.getUserSession().getUserTokenId());
		agent.httpAgent.setUserID(UserSession.getUserSession().getUserId());
		agent.callService(info, receiver, callback);
	}

	public void callServiceAnonymous(Object info, Object receiver, String callback) {
		EiServiceAgent agent = getAgent();
		// The same agent object is reused across calls, so a token left by an earlier signed-in
		// call must be cleared here.
		agent.httpAgent.setUsertokenid(null);
		agent.httpAgent.setUserID(null);
		agent.callService(info, receiver, callback);
	}

	private EiServiceAgent getAgent() {
		EiService boundService = EiService.getBoundService();
		if (boundService != null && boundService.getAgent() != null) {
			EiServiceAgent agent = boundService.getAgent();
			agent.httpAgent.setAgentService(ConfigUtil.getCurrentAgentService(Iplat4mHelper.getContext(),
					Iplat4mHelper.getAgentServiceDef()));
			return agent;
		}
		// Yields null if Iplat4mHelper was never installed or started, and the httpAgent access in
		// the callers then fails.
		return Iplat4mHelper.getIplat4mHelper().getServiceAgent();
	}
}
