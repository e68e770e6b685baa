/*
 * Tests InterceptingWebViewClient, which takes over a WebView's loading. A form submit or ajax
 * body captured through the interception JavaScript interface is resent as a POST by the next
 * shouldInterceptRequest. The user's headers go only to the configured host. A plain GET returns
 * its response, with the script injected into an HTML head and other bodies passed through
 * unchanged. MockWebServer answers in queue order, so the six queued responses match the six
 * requests, and takeRequest after each call reads what was sent.
 */
package com.renrirex.iplat4mlibrary.core.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterceptingWebViewClientTest {

	/**
	 * Reads the whole response stream byte by byte and decodes it as UTF-8.
	 */
	private static String read(WebResourceResponse response) throws Exception {
		InputStream in = response.getData();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1; ) out.write(b);
		return out.toString("UTF-8");
	}

	@Test
	public void resendsCapturedPostInjectsScriptAndCloses() throws Exception {
		MockWebServer server = new MockWebServer();
		for (int i = 0; i < 3; i++) {
			server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":1}"));
		}
		server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
				.setBody("<html><head><title>t</title></head><body>x</body></html>"));
		// Contains bytes that are not valid UTF-8 and a zero byte, so any text decoding along the
		// way would change them.
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff, (byte) 0xd8, 0};
		server.enqueue(new MockResponse().setHeader("Content-Type", "image/png").setBody(new okio.Buffer().write(png)));
		server.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"status\":1}"));
		server.start();
		String host = "http://127.0.0.1:" + server.getPort() + "/";
		// Requests to this host get the user's headers, and the later request to localhost gets
		// none; the finally block resets the address to null.
		Iplat4mHelper.setHostAddress(host);
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			WebView webView = new WebView(activity);
			Map<String, String> headers = new HashMap<>();
			headers.put("parameter_usertokenid", "tok");
			headers.put("appcode", "app1");
			headers.put("parameter_userid", "u1");
			InterceptingWebViewClient client = new InterceptingWebViewClient(activity, webView, headers);

			// what the script does on submit of a POST form
			PostInterceptJavascriptInterface js =
					(PostInterceptJavascriptInterface) shadowOf(webView).getJavascriptInterface("interception");
			// Calls customSubmit as the page script would, with a JSON array of name/value pairs
			// and the form method. The next intercepted request to url then goes out as that form,
			// url-encoded, so x y becomes x+y.
			js.customSubmit("[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\",\"value\":\"x y\"}]",
					"post");

			String url = host + "iPlatMBS/AgentService";
			WebResourceResponse reply = client.shouldInterceptRequest(webView, url);
			RecordedRequest sent = server.takeRequest();
			assertEquals("POST", sent.getMethod());
			assertEquals("a=1&b=x+y", sent.getBody().readUtf8());
			assertEquals("tok", sent.getHeader("parameter_usertokenid"));
			assertEquals("app1", sent.getHeader("appcode"));
			assertEquals("u1", sent.getHeader("parameter_userid"));
			// These headers switch off encryption and compression, so the body reaches the server
			// as plain form text.
			assertEquals("false", sent.getHeader("parameter_encryptdata"));
			assertEquals("false", sent.getHeader("parameter_compressdata"));
			assertEquals("{\"status\":1}", read(reply));

			// values with + & % reach the server as the page encoded them, from a form and from an ajax body
			js.customSubmit("[{\"name\":\"q\",\"value\":\"1+1=2 & 50%\"},{\"name\":\"r\",\"value\":\"ok\"}]",
					"post");
			client.shouldInterceptRequest(webView, url);
			// Each value is encoded once: + becomes %2B, = becomes %3D, & becomes %26, % becomes
			// %25 and a space becomes +.
			assertEquals("q=1%2B1%3D2+%26+50%25&r=ok", server.takeRequest().getBody().readUtf8());
			String postdata = "parameter_postdata="
					+ URLEncoder.encode("{\"attr\":{\"parameter_appcode\":\"a+b\"}}", "UTF-8");
			js.customAjax("post", postdata);
			client.shouldInterceptRequest(webView, url);
			sent = server.takeRequest();
			// An ajax body is sent exactly as the page built it, already encoded, and is not
			// encoded a second time.
			assertEquals(postdata, sent.getBody().readUtf8());
			assertEquals("tok", sent.getHeader("parameter_usertokenid"));

			// the next request is a plain GET; its HTML comes back with the script in its head
			String page = read(client.shouldInterceptRequest(webView, server.url("/page.html").toString()));
			assertEquals("GET", server.takeRequest().getMethod());
			// The script tag is inserted right after the opening head tag, before the page's own
			// title.
			assertTrue(page, page.startsWith("<html><head><script"));
			assertTrue(page.contains("interception.customAjax") && page.contains("<title>t</title>"));

			// an image comes back byte for byte; a POST to another host takes none of the user's headers
			InputStream image = client.shouldInterceptRequest(webView, server.url("/a.png").toString()).getData();
			server.takeRequest();
			byte[] got = new byte[png.length + 1];
			// A read into a buffer one byte longer than the image returns exactly its seven bytes.
			assertEquals(png.length, image.read(got));
			assertArrayEquals(png, java.util.Arrays.copyOf(got, png.length));
			js.customAjax("post", "a=1");
			// localhost reaches the same server but is not the configured host address, so the
			// user's headers are left off.
			client.shouldInterceptRequest(webView, url.replace("127.0.0.1", "localhost"));
			sent = server.takeRequest();
			assertEquals("a=1", sent.getBody().readUtf8());
			assertNull(sent.getHeader("parameter_usertokenid"));

			assertFalse(activity.isFinishing());
			// A URL whose fragment is #4mfunc:closeApp finishes the activity instead of being
			// loaded.
			client.shouldOverrideUrlLoading(webView, "http://host/page#4mfunc:closeApp");
			assertTrue(activity.isFinishing());
		} finally {
			Iplat4mHelper.setHostAddress(null);
			server.shutdown();
		}
	}
}
