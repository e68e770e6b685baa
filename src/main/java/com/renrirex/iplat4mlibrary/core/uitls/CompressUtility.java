/*
 * GZIP-compresses and decompresses whole byte arrays in memory. On an I/O error it prints the
 * stack trace and returns null instead of throwing.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Description: GZIP 压缩与解压，失败返回 null
 */
public class CompressUtility {

	public static byte[] deflateDataGZip(byte[] data) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(data);
			// Closing writes the GZIP trailer; reading the buffer before closing would give
			// incomplete data.
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] inflateDataGZip(byte[] data) {
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Copies in 4 KB chunks until read reports the end of the stream with -1; a corrupt
			// stream throws instead and yields null.
			for (int n; (n = gzip.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			gzip.close();
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
