// Stand-in for the APICloud engine's web view (the engine can't be had here): a plain WebView that
// holds the replies its JavaScript side has been handed.
package com.uzmap.pkg.uzcore;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UZWebView extends WebView {
	public final List<JSONObject> jsReplies = new ArrayList<JSONObject>();

	public UZWebView(Activity activity) {
		super(activity);
	}
}
