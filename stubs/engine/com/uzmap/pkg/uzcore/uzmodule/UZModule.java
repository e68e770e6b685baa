// Stand-in for the APICloud engine's module base class (the engine can't be had here).
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {
	/** the Activity that shows the module's web view */
	protected Activity mContext;

	public UZModule(UZWebView webView) {
		mContext = (Activity) webView.getContext();
	}

	protected void onClean() {
	}
}
