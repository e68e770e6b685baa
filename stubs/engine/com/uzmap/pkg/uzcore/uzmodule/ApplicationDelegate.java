// Stand-in for the APICloud engine's app delegate base class (the engine can't be had here): the
// engine calls these at app start and on each Activity change.
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;

public class ApplicationDelegate {

	public void onApplicationCreate(Context context, AppInfo appInfo) {
	}

	public void onActivityResume(Activity activity, AppInfo appInfo) {
	}

	public void onActivityPause(Activity activity, AppInfo appInfo) {
	}

	public void onActivityFinish(Activity activity, AppInfo appInfo) {
	}
}
