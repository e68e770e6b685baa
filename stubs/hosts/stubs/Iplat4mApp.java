// Stand-in for the iPlat4M app, another app on the device (it can't be had here): under Robolectric
// it makes the package com.renrirex.iplat4mandroid exist, with its main activity, and shares one
// signed-in user, given to it, through its world-readable preferences and its USER_SESSION provider.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

public class Iplat4mApp {
	public static final String PACKAGE = "com.renrirex.iplat4mandroid";
	public static final String[] SESSION_KEYS = {"userId", "password", "userName", "userTokenId", "encryptKey", "encryptVector"};
	private static Map<String, String> session = Collections.emptyMap();

	/** installs the app, signed out */
	public static void install(Context context) {
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.targetSdkVersion = 23;
		info.applicationInfo.dataDir = RuntimeEnvironment.getTempDirectory().create(PACKAGE).toString();
		shadowOf(context.getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(PACKAGE, PACKAGE + ".core.uitls.view.MainTabActivity");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, filter);
		Robolectric.setupContentProvider(SessionProvider.class, PACKAGE + ".provider");
	}

	/** the user signs in to the app: its session goes into its preferences and its provider */
	public static void signIn(Context context, Map<String, String> userSession) throws Exception {
		session = userSession;
		SharedPreferences.Editor editor = context.createPackageContext(PACKAGE, Context.CONTEXT_IGNORE_SECURITY)
				.getSharedPreferences("iplat4mandroid_userSession", Context.MODE_WORLD_READABLE | Context.MODE_MULTI_PROCESS).edit();
		for (String key : SESSION_KEYS) {
			editor.putString(key, userSession.get(key));
		}
		editor.commit();
	}

	/** the app's process runs */
	public static void setRunning(Context context) {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = PACKAGE;
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	public static class SessionProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"id", "encryptKey", "encryptVector", "userTokenId", "userId", "userName", "password"});
			if (!session.isEmpty()) {
				cursor.addRow(new Object[]{1, session.get("encryptKey"), session.get("encryptVector"), session.get("userTokenId"),
						session.get("userId"), session.get("userName"), session.get("password")});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
