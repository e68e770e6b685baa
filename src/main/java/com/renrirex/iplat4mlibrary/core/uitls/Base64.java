/*
 * Base64-encodes bytes with Android's encoder, leaving out line breaks.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

/**
 * Description: Base64 编码（登录数据提交用）
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}
}
