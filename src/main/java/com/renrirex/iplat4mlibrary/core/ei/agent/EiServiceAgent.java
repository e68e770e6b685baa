/*
 * Routes each call to the service agent that AgentMap registers under the request's class name,
 * hands that agent this instance's EiHttpAgent, and delegates synchronous, asynchronous, zone and
 * login calls to it. The chosen agent is stored in a field that every call overwrites.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;

/**
 * Description:服务执行executor发布接口
 */
public class EiServiceAgent {
	/**
	 * One EiHttpAgent per instance, passed to every agent it routes to, so token, user id, key and
	 * vector persist across calls made through this instance.
	 */
	public EiHttpAgent httpAgent = null;

	public EiServiceAgent() {
		httpAgent = new EiHttpAgent();
	}

 

	private AbstractEiServiceAgent callAgent;

	public void callService(Object info, Object object, String methodName) {
		callAgent = AgentMap.getClazz().get(info.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
		callAgent.callService(info, object, methodName);
	}
	public void callZoneService(String url, Object info, Object object, String methodName) {
		callAgent = AgentMap.getClazz().get(info.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
		callAgent.callZoneService(url,info, object, methodName);
	}

	public Object callSync(Object info) {
		initAgent(info);
		return callAgent.callSync(info);
	}

	/**
	 * An unregistered class gives a null agent, and the next line then throws
	 * NullPointerException.
	 */
	private void initAgent(Object info) {
		callAgent = AgentMap.getClazz().get(info.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
	}

	public EiInfo login(EiInfo eiinfo) {
		initAgent(eiinfo);
		return callAgent.login(eiinfo);
	}

	public void loginAsyn(Object eiinfo, Object object, String methodName) {
		callAgent = AgentMap.getClazz().get(eiinfo.getClass().getName());
		callAgent.setHttpAgent(httpAgent);
		// The cast throws ClassCastException if the request is not an EiInfo.
		callAgent.loginAsyn((EiInfo) eiinfo, object, methodName);
	}
}
