/*
 * Resolves service addresses from the app's default shared preferences, falling back to a default
 * given by the caller. It also compares dotted version strings segment by segment.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 配置工具：当前生效的服务地址，版本比较
 */
public class ConfigUtil {

	public static String getCurrentAgentService(Context context, String def) {
		return getSetting(context, "AgentService", def);
	}

	public static String getCurrentLoginService(Context context, String def) {
		return getSetting(context, "LoginService", def);
	}

	public static String getCurrentCheckService(Context context, String def) {
		return getSetting(context, "CheckService", def);
	}

	/**
	 * 应用设置里有值时用设置的地址，否则用默认地址
	 */
	private static String getSetting(Context context, String key, String def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def);
	}

	/**
	 * 按点分的数字逐段比较版本
	 *
	 * @return 1 服务端版本较新，-1 服务端版本为 null，0 其他
	 */
	public static int versionCompare(String serverVersion, String currentVersion) {
		if (serverVersion == null) {
			return -1;
		}
		String[] server = serverVersion.trim().split("\\.");
		String[] current = currentVersion == null ? new String[0] : currentVersion.trim().split("\\.");
		// A missing segment counts as 0, so "1.0.0" against "1.0" gives 0. For "1.10" against
		// "1.9", the second segments compare 10 with 9 and the result is 1.
		for (int i = 0; i < Math.max(server.length, current.length); i++) {
			long s = i < server.length ? toNumber(server[i]) : 0;
			long c = i < current.length ? toNumber(current[i]) : 0;
			if (s != c) {
				// An older server version, such as "0.9" against "1.0", also returns 0; only a
				// null server version gives -1.
				return s > c ? 1 : 0;
			}
		}
		return 0;
	}

	private static long toNumber(String part) {
		// Non-digits are stripped, so "2b" counts as 2 and "beta" as 0. A digit run too long for a
		// long throws NumberFormatException.
		String digits = part.replaceAll("\\D", "");
		return digits.isEmpty() ? 0 : Long.parseLong(digits);
	}
}
