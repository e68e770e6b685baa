/*
 * Names the type of the active network. It returns empty text when there is no connectivity
 * manager, no active network or no type name.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetWorkUtil {

	public static String getNetworkType(Context context) {
		return getNetworkType((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	/**
	 * @return 当前网络的类型名，无网络时为 ""
	 */
	public static String getNetworkType(ConnectivityManager connMgr) {
		// A null manager is accepted, since Iplat4mHelper.getConnMgr returns null before install.
		NetworkInfo info = connMgr == null ? null : connMgr.getActiveNetworkInfo();
		return info == null || info.getTypeName() == null ? "" : info.getTypeName();
	}
}
