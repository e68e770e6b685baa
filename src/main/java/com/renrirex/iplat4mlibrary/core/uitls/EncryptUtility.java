/*
 * Encrypts or decrypts a whole byte array with AES in CBC mode and PKCS5 padding. The key and IV
 * are the UTF-8 bytes of the given strings. Any failure is printed and turned into null.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Description: AES/CBC/PKCS5Padding 加解密，密钥与向量各 16 个字符，失败返回 null
 */
public class EncryptUtility {

	public static byte[] encrypt(byte[] data, String key, String vector) {
		return doFinal(Cipher.ENCRYPT_MODE, data, key, vector);
	}

	public static byte[] decrypt(byte[] data, String key, String vector) {
		return doFinal(Cipher.DECRYPT_MODE, data, key, vector);
	}

	private static byte[] doFinal(int mode, byte[] data, String key, String vector) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The vector must encode to 16 bytes and the key to 16, 24 or 32 bytes. Otherwise init
			// throws and the result is null.
			cipher.init(mode, new SecretKeySpec(key.getBytes("utf-8"), "AES"),
					new IvParameterSpec(vector.getBytes("utf-8")));
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
