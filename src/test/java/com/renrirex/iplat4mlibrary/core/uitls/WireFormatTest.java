/*
 * Checks the formats the library sends over the wire. EiInfo goes to JSON and back through
 * EiInfo2Json and Json2EiInfo. EncryptUtility applies AES-CBC with a 16-character key and vector,
 * and CompressUtility applies gzip. Bad input is expected to yield null from these utilities
 * rather than an exception.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renrirex.iplat4mlibrary.common.Metadata;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WireFormatTest {

	/**
	 * Sixteen characters, the key length AES-128 needs; the same value serves as both key and
	 * vector.
	 */
	private static final String KEY = "0123456789abcdef";
	private static final byte[] DATA = "{\"msg\":\"登录成功\"}".getBytes(StandardCharsets.UTF_8);

	@Test
	public void metadataSurvivesJsonRoundTrip() {
		EiInfo sent = Metadata.Create();
		String json = EiInfo2Json.toJsonString(sent);
		EiInfo back = Json2EiInfo.parse(json);

		assertEquals("Metadata", back.getName());
		assertEquals(sent.getAttr(), back.getAttr());
		assertEquals(1, back.get("normal_sync_interval"));
		assertEquals("true", back.get("is_deffrent_sync_time_key"));
		assertEquals(sent.getBlocks().keySet(), back.getBlocks().keySet());
		for (EiBlock block : sent.getBlocks().values()) {
			EiBlock other = back.getBlock(block.getId());
			assertEquals(block.getRows(), other.getRows());
			assertEquals(block.getBlockMeta().getMetas().keySet(), other.getBlockMeta().getMetas().keySet());
		}
		assertEquals("测试人员癸  同志", back.getBlock("person").getRow(9).get("name"));
		// Serializing the parsed copy must give an identical string, so attribute and block order
		// survive the round trip.
		assertEquals(json, EiInfo2Json.toJsonString(back));
	}

	@Test
	public void parseOfNonJsonIsNull() {
		assertNull(Json2EiInfo.parse("<html>502 Bad Gateway</html>"));
	}

	@Test
	public void aesIsCbcWithKeyAndVectorAndNullOnFailure() {
		byte[] plain = "hello world".getBytes(StandardCharsets.UTF_8);
		byte[] sealed = EncryptUtility.encrypt(plain, KEY, KEY);
		// what any AES/CBC/PKCS5Padding peer (e.g. openssl enc -aes-128-cbc) gives for this key and vector
		assertEquals("wem0Upqsl5MBD0Z39jWO/g==", java.util.Base64.getEncoder().encodeToString(sealed));
		assertArrayEquals(plain, EncryptUtility.decrypt(sealed, KEY, KEY));
		// A key shorter than 16 characters makes encryption return null. Decrypting the 11 plain
		// bytes, which are not a multiple of the 16-byte block, also returns null.
		assertNull(EncryptUtility.encrypt(plain, "short", KEY));
		assertNull(EncryptUtility.decrypt(plain, KEY, KEY));
	}

	@Test
	public void gzipRoundTripAndNullOnBadData() {
		byte[] zipped = CompressUtility.deflateDataGZip(DATA);
		// 0x1f followed by 0x8b is the gzip magic header.
		assertEquals((byte) 0x1f, zipped[0]);
		assertEquals((byte) 0x8b, zipped[1]);
		assertArrayEquals(DATA, CompressUtility.inflateDataGZip(zipped));
		// Plain bytes without that header inflate to null.
		assertNull(CompressUtility.inflateDataGZip(DATA));
	}
}
