/*
 * Wraps an Activity so login settings can be read from the extras of the Intent that started it,
 * and builds a service agent whose agent and login addresses come from those extras.
 */
package com.renrirex.iplat4mlibrary.login;

import android.app.Activity;
import android.util.Log;

import com.renrirex.iplat4mlibrary.core.ei.agent.EiServiceAgent;

public class AppConfig {

    private Activity activity = null;
    private static final String TAG = "AppConfig" ;

    public AppConfig(Activity act) {
        activity = act;
    }

    public String getConfig(String key){
        // Returns an empty string, not null, when the extra is missing, so getDefaultAgent passes
        // empty addresses to the agent instead of failing.
        return activity.getIntent().getCharSequenceExtra(key)==null?"":activity.getIntent().getCharSequenceExtra(key).toString();
    }
    public EiServiceAgent getDefaultAgent() {
        EiServiceAgent agent = new EiServiceAgent();
        agent.httpAgent.setEncryptKey("0123456789abcdef");
        agent.httpAgent.setEncryptVector("0123456789abcdef");

        String mbsHttpURL = getConfig("MbsHttpURLString");
        Log.v(TAG,"SDK包中AppConfig的mbsHttpURL"+ mbsHttpURL);
        agent.httpAgent.setAgentService(mbsHttpURL);
        String mbsHttpsURL = getConfig("MbsHttpsURLString");
        Log.v(TAG,"SDK包中AppConfig的mbsHttpsURL" + mbsHttpsURL);
        agent.httpAgent.setLoginService(mbsHttpsURL);
        return agent;
    }
}
