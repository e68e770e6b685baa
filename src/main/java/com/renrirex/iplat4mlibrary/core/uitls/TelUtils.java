/*
 * Returns a device identifier: the telephony device id when it can be read, else a random UUID
 * saved once in the private preferences file iplat4m_device and reused afterwards.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备工具
 */
public class TelUtils {

	/**
	 * 手机的设备号；取不到时用保存在应用设置中的 UUID，保持不变
	 */
	public static String getDeviceIdOrUUID(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		SharedPreferences sp = context.getSharedPreferences("iplat4m_device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, so the next call finds the same UUID.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
