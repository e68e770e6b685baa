// Stand-in for the APICloud engine's JS call context (the engine can't be had here): the JS
// arguments of one call, and the way back to the JS side.
package com.uzmap.pkg.uzcore.uzmodule;

import com.uzmap.pkg.uzcore.UZWebView;

import org.json.JSONObject;

public class UZModuleContext {
	private final UZWebView mWebView;
	private final JSONObject mArgs;

	public UZModuleContext(UZWebView webView, JSONObject args) {
		mWebView = webView;
		mArgs = args;
	}

	public String optString(String name) {
		return mArgs.optString(name);
	}

	/** hands the reply to the JS side */
	public void success(JSONObject ret, boolean delete) {
		mWebView.jsReplies.add(ret);
	}
}
