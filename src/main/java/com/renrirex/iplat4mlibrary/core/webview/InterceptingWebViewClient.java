package com.renrirex.iplat4mlibrary.core.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.squareup.mimecraft.FormEncoding;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of WebViewClient that reloads the requests of the intercepted WebView through OkHttp,
 * sending the POST body captured by the JavaScript interface, and injects the intercept script into HTML pages.
 */
public class InterceptingWebViewClient extends WebViewClient {
	/**
	 * 日志前缀
	 */
	public static final String TAG = "IntWebViewClient";

	/** The WebView that this helper watches. */
	private  WebView mWebView = null;

	/** Context for JavaScript interface injection. */
	private  Context mContext = null;

	/** Instance of JavaScript callback handler. */
	private PostInterceptJavascriptInterface mJSSubmitIntercept = null;

	/** Holder of data from form and ajax requests; see nextMessageIsFormRequest() and nextMessageIsAjaxRequest(). */
	private PostInterceptJavascriptInterface.FormRequestContents mNextFormRequestContents  = null;
	private PostInterceptJavascriptInterface.AjaxRequestContents mNextAjaxRequestContents = null;

	private Map<String,String> mHeaders;

	private OkHttpClient mHttpClient;

	private static final long OKHTTP_TIME_OUT = 60l;  //60秒

	/**
	 * Construct a new helper for a specific WebView.
	 * 
	 * @param context Context of the Activity hosting the WebView.
	 * @param webView The WebView reference to assist.
	 */
	public InterceptingWebViewClient( Context context, WebView webView,Map<String,String> headers) {
		super();
		mContext = context;
		mWebView = webView;
		mHeaders=headers;
		// Create a new JavaScript interface which will provide callbacks during form submits.
		// 创建JavaScript接口对象，其回调将在表单提交期间提供。
		mJSSubmitIntercept = new PostInterceptJavascriptInterface(this);
		// Inject the JavaScript into the WebView to watch for get/post submits.
		mWebView.addJavascriptInterface(mJSSubmitIntercept, "interception");
		initOkHttpClient();
	}

	private void initOkHttpClient(){
		mHttpClient = new OkHttpClient.Builder()
				.connectTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
				.readTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
				.writeTimeout(OKHTTP_TIME_OUT, TimeUnit.SECONDS)
				.build();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Not using the POST data, so don't hold onto it.
		mNextAjaxRequestContents = null; // 当重新加载页的时候清除参数 
		mNextFormRequestContents = null;
		Log.v(TAG, "URL: " + url);
		// Most cases, just let the WebView carry out the request normally.
		// 页面点击关闭按钮时关闭当前Activity
		if(!TextUtils.isEmpty(url) && url.endsWith("4mfunc:closeApp")){
			((Activity)mContext).finish();
			mContext = null;
		}else {
			 view.loadUrl(url);
		}

		return true;
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String urlstr) {
		WebResourceResponse response = null;
		try {
			Request request;
			if (isPOST()) {
				String body = null;
				if(mNextAjaxRequestContents!=null){
					body = mNextAjaxRequestContents.body.toString();
				}

				if(!TextUtils.isEmpty(body)) {
					MediaType formType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");
					RequestBody formBody = RequestBody.create(formType, Uri.decode(body));//解码
					Request.Builder requestBuilder =
							new Request.Builder().post(formBody).url(urlstr);
					// the user's headers go only to the configured MBS agent service
					String agentService = ConfigUtil.getCurrentAgentService(mContext, Iplat4mHelper.getAgentServiceDef());
					if (urlstr.contains("iPlatMBS/AgentService") && agentService != null && urlstr.startsWith(agentService)) {
						requestBuilder.addHeader("parameter_encryptdata", "false")
								.addHeader("parameter_compressdata", "false")
								.addHeader("parameter_usertokenid", mHeaders.get("parameter_usertokenid"))
								.addHeader("appcode", mHeaders.get("appcode"))
								.addHeader("parameter_userid", mHeaders.get("parameter_userid"));
					}
					request = requestBuilder.build();
				} else {
					request =
							new Request.Builder().get().url(urlstr).build();
				}
			} else {
				request =
						new Request.Builder().get().url(urlstr).build();
			}

			Response  httpResponse = null;
			try {

				httpResponse = mHttpClient.newCall(request).execute();
				if (httpResponse.isSuccessful()) {
					// text with a charset is re-encoded as utf-8; other bodies, images included, pass as they came
					MediaType type = httpResponse.body().contentType();
					byte[] pageContents = type == null || type.charset() == null ? httpResponse.body().bytes()
							: httpResponse.body().string().getBytes();
					String mime = httpResponse.header("Content-Type");
					if (mime != null && mime.contains("text/html")) {
						pageContents = PostInterceptJavascriptInterface.enableIntercept(mContext, pageContents).getBytes("utf-8");
					}

					InputStream isContents = new ByteArrayInputStream(pageContents);
					response = new WebResourceResponse(mime, "utf-8", isContents);
					mNextAjaxRequestContents = null;
				} else {
					httpResponse.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return response;
	}

	/**
	 * Determine if the message being handled is a POST or not.
	 * 
	 * @return true if the JS interface indicated a POST request is being handled.
	 */
	private boolean isPOST() {
		return mNextAjaxRequestContents  != null && mNextAjaxRequestContents.method.equals("POST");
	}

	/**
	 * Write the body of the pending ajax request.
	 * 
	 * @param out
	 */
	private void writeBody(OutputStream out) {
		try {
			Log.d(TAG, mNextAjaxRequestContents.body);
			out.write(mNextAjaxRequestContents.body.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 构建表单数据提交
	 */
	protected void writeForm(OutputStream out) {
		try {
			JSONArray jsonPars = new JSONArray(mNextFormRequestContents.json);
			FormEncoding.Builder m = new FormEncoding.Builder();
			for (int i = 0; i < jsonPars.length(); i++) {
				JSONObject jsonPar = jsonPars.getJSONObject(i);
				m.add(jsonPar.getString("name"), jsonPar.getString("value"));
			}
			m.build().writeBodyTo(out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getType(Uri uri) {
		String mimeType = mContext.getContentResolver().getType(uri);
		if (mimeType == null)
			mimeType = "*/*";
		return mimeType;
	}

	public void nextMessageIsFormRequest(PostInterceptJavascriptInterface.FormRequestContents formRequestContents) {
		mNextFormRequestContents = formRequestContents;
	}

	public void nextMessageIsAjaxRequest(PostInterceptJavascriptInterface.AjaxRequestContents ajaxRequestContents) {
		mNextAjaxRequestContents = ajaxRequestContents;
	}

	/**
	 * 返回未修改的url
	 * 
	 * @param url
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String injectIsParams(String url) throws UnsupportedEncodingException {
		return url;
	}

	
}
