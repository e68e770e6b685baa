/*
 * Maps the fully qualified class name of a call's input to the service agent that handles it. Each
 * call builds a new map holding new agents.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 按输入信息的类名取得对应的 agent；每次调用给出新的 agent，
 * 以免并发的调用共用同一个 httpAgent
 */
public class AgentMap {

	public static Map<String, AbstractEiServiceAgent> getClazz() {
		// Each call returns a new map with new instances, so no two callers of this method share
		// an agent.
		Map<String, AbstractEiServiceAgent> clazz = new HashMap<String, AbstractEiServiceAgent>();
		clazz.put("com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo", new EiInfoEiServiceAgent());
		clazz.put("org.json.JSONObject", new JSONWebServiceAgent());
		clazz.put("java.lang.String", new StringWebServiceAgent());
		return clazz;
	}
}
