/*
 * Bridges page JavaScript to InterceptingWebViewClient. enableIntercept inlines the interception
 * script into each page's HTML. The script then calls customAjax and customSubmit, which record
 * the coming request on the client. A form POST is recorded twice: as its fields, and as a
 * URL-encoded body, so the client can treat it like an ajax POST.
 */
package com.renrirex.iplat4mlibrary.core.webview;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JavaScript interface "interception": the injected script calls it before each ajax send and form submit,
 * so that InterceptingWebViewClient knows the method and body of the request it is about to load.
 * The body is handed on encoded once more, as InterceptingWebViewClient Uri.decode()s it before it posts it.
 */
public class PostInterceptJavascriptInterface {
	public static final String TAG = "PostInterceptJSI";

	/** 注入页面的脚本（assets） */
	public static final String INTERCEPT_ASSET = "interceptheader.html";

	/**
	 * Matches the first opening head tag in any case, with or without attributes; the script goes
	 * right after it.
	 */
	private static final Pattern HEAD = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
	/**
	 * Anchored at the start: it skips leading space, an optional doctype and an optional html tag.
	 * Since every part is optional, it matches at least the empty string and lookingAt always
	 * succeeds.
	 */
	private static final Pattern START = Pattern.compile("^\\s*(<!doctype[^>]*>)?\\s*(<html(\\s[^>]*)?>)?", Pattern.CASE_INSENSITIVE);

	private final InterceptingWebViewClient mClient;

	public PostInterceptJavascriptInterface(InterceptingWebViewClient client) {
		mClient = client;
	}

	/** 表单字段：JSON数组 [{name, value}] */
	public static class FormRequestContents {
		public String json;

		public FormRequestContents(String json) {
			this.json = json;
		}
	}

	public static class AjaxRequestContents {
		public String method;
		public String body;

		public AjaxRequestContents(String method, String body) {
			this.method = method;
			this.body = body;
		}
	}

	@JavascriptInterface
	public void customAjax(String method, String body) {
		Log.d(TAG, "ajax " + method);
		// A null method becomes GET; the body gets one extra round of percent-encoding.
		mClient.nextMessageIsAjaxRequest(new AjaxRequestContents(upper(method), Uri.encode(body)));
	}

	@JavascriptInterface
	public void customSubmit(String json, String method) {
		Log.d(TAG, "submit " + method);
		method = upper(method);
		// The fields are recorded for every submit; only a POST also records an ajax body.
		mClient.nextMessageIsFormRequest(new FormRequestContents(json));
		if ("POST".equals(method)) {
			// 客户端只重发ajax形式的POST，表单字段编码为 a=1&b=2 作为请求体（再编码一次，客户端发送前解码）
			mClient.nextMessageIsAjaxRequest(new AjaxRequestContents(method, Uri.encode(formEncode(json))));
		}
	}

	private static String upper(String method) {
		// Locale.US keeps upper-casing independent of the device language, so "post" always
		// becomes "POST".
		return method == null ? "GET" : method.toUpperCase(java.util.Locale.US);
	}

	static String formEncode(String json) {
		StringBuilder sb = new StringBuilder();
		try {
			JSONArray fields = new JSONArray(json);
			// For [{name:"a",value:"1 2"},{name:"b"}] this gives a=1+2&b=, since a missing value
			// is empty text and URLEncoder turns spaces into plus signs.
			for (int i = 0; i < fields.length(); i++) {
				JSONObject field = fields.getJSONObject(i);
				if (sb.length() > 0) sb.append('&');
				sb.append(URLEncoder.encode(field.getString("name"), "UTF-8")).append('=')
						.append(URLEncoder.encode(field.optString("value"), "UTF-8"));
			}
		} catch (Exception e) {
			// On bad JSON, the pairs built so far are kept, so the body may be partial or empty.
			Log.e(TAG, "form fields", e);
		}
		return sb.toString();
	}

	/**
	 * 把拦截脚本放进页面的 head（没有 head 时放在页面内容之前）。
	 */
	public static String enableIntercept(Context context, byte[] page) throws IOException {
		// The page bytes are read as UTF-8 whatever charset the page declares.
		String html = new String(page, StandardCharsets.UTF_8);
		Matcher m = HEAD.matcher(html);
		if (!m.find()) {
			m = START.matcher(html); // 无head：doctype/html 之后，或页面开头
			m.lookingAt();
		}
		// For "<html><body>" without a head, START ends after "<html>", so the script lands
		// between the two tags. With neither tag present, the script goes first.
		return html.substring(0, m.end()) + readScript(context) + html.substring(m.end());
	}

	private static String readScript(Context context) throws IOException {
		InputStream in = context.getAssets().open(INTERCEPT_ASSET);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads the whole asset until end of stream, 4 KB at a time.
			for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			// The asset stream is closed even when reading fails.
			in.close();
		}
	}
}
