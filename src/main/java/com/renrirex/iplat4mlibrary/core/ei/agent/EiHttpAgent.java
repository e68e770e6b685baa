/*
 * Sends requests to remote services over HTTP with one OkHttp client shared by all instances, and
 * returns the decoded response bytes or null on any failure. Each entry point finds the service
 * agent registered in AgentMap under the request's class name and uses it to serialize the
 * request. doPost may encrypt, then compress, then Base64-encode the payload into a form post.
 * doZonePost sends plain JSON to a caller-given URL, and doLoginPost posts the request's
 * attributes to the login URL. Responses are inflated and then decrypted according to their
 * headers, using key and vector fields that doPost may overwrite from UserSession.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import android.text.TextUtils;
import android.util.Log;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Base64;
import com.renrirex.iplat4mlibrary.core.uitls.CompressUtility;
import com.renrirex.iplat4mlibrary.core.uitls.EncryptUtility;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 
 * OkHttpClient get&&post.
 * 
 * 
 */
public class EiHttpAgent {

	private static final String TAG = EiHttpAgent.class.getSimpleName();
	/**
	 * Target of doLoginPost; while empty, doLoginPost fills it from
	 * Iplat4mHelper.getLoginServiceDef() and keeps that value for later calls.
	 */
	private String loginService = "";
	/**
	 * Target URL of doPost; doZonePost takes its URL as a parameter instead.
	 */
	private String agentService = "";

	/**
	 * Both header names are written on requests and read back from responses to decide how to
	 * decode the body.
	 */
	private static final String ACCEPT_ENCODING = "Accept-Encoding";
	private static final String ENCRYPTION_ENCODING = "Encryption-Encoding";

	/**
	 * doPost sends these two as form fields unless they are null, so an empty string is still
	 * sent; doZonePost treats an empty token as absent and falls back to the session token.
	 */
	private String userTokenID = "";
	private String userID = "";

	/**
	 * Defaults used to decrypt responses until doPost replaces both with the session's key and
	 * vector, after which later calls of any method on this instance decrypt with the session
	 * values.
	 */
	private String encryptKey = "0123456789abcdef";
	private String encryptVector = "0123456789abcdef";

	/**
	 * Makes sure the shared static client exists before the first request.
	 */
	public EiHttpAgent() {
		initOkHttp();
	}

	public void setLoginService(String login) {
		loginService = login;
	}

	public void setAgentService(String agent) {
		agentService = agent;
	}

	public String getUserTokenID() {
		return userTokenID;
	}

	public void setUsertokenid(String usertokenid) {
		this.userTokenID = usertokenid;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getEncryptKey() {
		return encryptKey;
	}

	public void setEncryptKey(String encryptKey) {
		this.encryptKey = encryptKey;
	}

	public String getEncryptVector() {
		return encryptVector;
	}

	public void setEncryptVector(String encryptVector) {
		this.encryptVector = encryptVector;
	}

	public static OkHttpClient getOkHttpClient() {
		return mOkHttpClient;
	}

	/**
	 * Replaces the client for every instance, since the field is static.
	 */
	public static void setOkHttpClient(OkHttpClient okHttpClient) {
		mOkHttpClient = okHttpClient;
	}

	/**
	 * Shared by all instances; null until initOkHttp or setOkHttpClient runs, and again after
	 * releaseOkHttp.
	 */
	private static OkHttpClient mOkHttpClient;

	/**
	 * 初始化OkHttpClient
	 */
	public void initOkHttp() {
		// 获取OkHttpClient对象
		if (mOkHttpClient == null) {
			// Timeouts come from Constants and are read as seconds.
			OkHttpClient.Builder builder = new OkHttpClient.Builder()
					// 设置连接超时
					.connectTimeout(Constants.CONNECTION_TIMEOUT, TimeUnit.SECONDS)
					// 设置读取超时
					.readTimeout(Constants.SOCKET_TIMEOUT, TimeUnit.SECONDS);

			mOkHttpClient = builder.build();
		}
	}

	/**
	 * 释放OkHttpClient资源
	 */
	public void releaseOkHttp() {
		// Only drops the reference; the next request calls initOkHttp, which builds a fresh
		// client.
		mOkHttpClient = null;
	}

	/**
	 * Http 同步访问方法
	 */
	public byte[] doPost(Object info) {
		Response response = null;
		byte[] decryptbytes = null;
		// If no agent is registered for the class, this is null and the first use inside the try
		// throws, which the generic catch turns into a null result.
		AbstractEiServiceAgent serviceAgent = AgentMap
				.getClazz().get(info.getClass().getName());
		try {
			String input = serviceAgent.info2String(info);
			Log.v(TAG, "服务调用日志::input /n" + input);
			Log.v(TAG, "服务调用日志:: " + serviceAgent.info2LogString(info));
			Log.v(TAG, "Agent 地址" + agentService);

			FormBody.Builder postBuilder = new FormBody.Builder();

			byte[] inbytes, inflatebytes;
			byte[] inputbytes, encryptbytes, deflatbytes;
			String postDataString = null;

			inputbytes = input.getBytes("utf-8");
			// A null flag means the agent opts out of that step; only the exact string "true"
			// turns the step on, and any other non-null value is rewritten to "false" so the
			// header below reports what was done.
			String parameter_encryptdata = serviceAgent.isEncryptdata(info);
			String parameter_compressdata = serviceAgent.isCompressdata(info);

			if (parameter_encryptdata != null
					|| parameter_compressdata != null) {
				if (parameter_encryptdata != null
						&& "true".equals(parameter_encryptdata)) {
					// Encryption needs a logged-in session; without a token the payload goes out
					// in plain text and the header says "false".
					String userTokenId = UserSession.getUserSession()
							.getUserTokenId();
					if (null == userTokenId || userTokenId.isEmpty()) {
						encryptbytes = inputbytes;
						parameter_encryptdata = "false";
					} else {
						// These fields stay set after the call and are also used to decrypt this
						// and later responses.
						encryptKey = UserSession.getUserSession()
								.getEncryptKey();
						encryptVector = UserSession.getUserSession()
								.getEncryptVector();
						encryptbytes = EncryptUtility.encrypt(inputbytes,
								encryptKey, encryptVector);
						// A failed encryption aborts the whole request with null and sends
						// nothing.
						if (null == encryptbytes) {
							Log.e(this.getClass().getName(), "加密错误！");
							return null;
						}
					}
				} else {
					encryptbytes = inputbytes;
					if (parameter_encryptdata != null)
						parameter_encryptdata = "false";
				}

				if (parameter_compressdata != null
						&& "true".equals(parameter_compressdata)) {
					// Compression runs on the already encrypted bytes, so the receiver must
					// inflate first and then decrypt.
					deflatbytes = CompressUtility.deflateDataGZip(encryptbytes);
					if (null == deflatbytes) {
						Log.e(this.getClass().getName(), "压缩错误！");
						return null;
					}
				} else {
					deflatbytes = encryptbytes;

					if (parameter_compressdata != null)
						parameter_compressdata = "false";
				}
				// Base64 is used only when at least one step ran, because the bytes are then not
				// plain text. For example, encrypt "true" and compress null sends Base64 of the
				// encrypted bytes, with Accept-Encoding "false".
				if ((parameter_encryptdata != null && "true"
						.equals(parameter_encryptdata))
						|| (parameter_compressdata != null && "true".equals(parameter_compressdata))) {
					postDataString = new String(Base64.encode(deflatbytes));
				} else
					postDataString = input;
			} else {
				postDataString = input;
			}

			// The token, user id, device id and app code travel as form fields beside the payload.
			if (userTokenID != null)
				postBuilder.add("parameter_usertokenid", userTokenID); 
			postBuilder.add("parameter_postdata", postDataString);
			postBuilder.add("parameter_deviceid", Constants.DEVICE_ID);

			if (userID != null)
				postBuilder.add("parameter_userid", userID);

			postBuilder.add("appcode", Constants.AGENT_APP_CODE);

			String dataType = serviceAgent.isSetDataType(info);
			if (dataType != null) {
				postBuilder.add("datatype", dataType);
			}
			Log.i(TAG, "doPost connection timeout setting: 30");
			
			RequestBody requestBodyPost = postBuilder.build();
			Request.Builder requestBuilder = new Request.Builder()
					.url(agentService) 
					.post(requestBodyPost);

			// Missing flags are reported as "false", so the server always receives both headers.
			if (parameter_encryptdata != null) {
				requestBuilder.addHeader(ENCRYPTION_ENCODING,
						parameter_encryptdata);
			} else {
				requestBuilder.addHeader(ENCRYPTION_ENCODING, "false");
			}

			if (parameter_compressdata != null) {
				requestBuilder.addHeader(ACCEPT_ENCODING,
						parameter_compressdata);
			} else {
				requestBuilder.addHeader(ACCEPT_ENCODING, "false");
			}

			Request requestPost = requestBuilder.build();

			// Rebuilds the client if releaseOkHttp cleared it.
			initOkHttp();

			// execute() is synchronous and blocks the calling thread until the response arrives or
			// a timeout fires.
			response = mOkHttpClient.newCall(requestPost).execute();
			if (response.isSuccessful()) {
				inbytes = response.body().bytes();
				Log.v(TAG, "返回数据的长度：" + inbytes.length);

				// The response is decoded in the reverse order of the request: it is gunzipped
				// when the header says "gzip" (ignoring case), then decrypted when the other
				// header says "encryption".
				String Accept_Encoding = response.header(ACCEPT_ENCODING);

				if (!TextUtils.isEmpty(Accept_Encoding)
						&& Accept_Encoding.equalsIgnoreCase("gzip")) {
					inflatebytes = CompressUtility.inflateDataGZip(inbytes);
				} else
					inflatebytes = inbytes;

				String Encryption_Encoding = response
						.header(ENCRYPTION_ENCODING);

				if (!TextUtils.isEmpty(Encryption_Encoding)
						&& Encryption_Encoding.equalsIgnoreCase("encryption")) {
					decryptbytes = EncryptUtility.decrypt(inflatebytes,
							encryptKey, encryptVector);
				} else
					decryptbytes = inflatebytes;

				Log.d(TAG, Thread.currentThread().getName()
						+ ":doPost success!");

				// The decoded text is used only for logging; the raw bytes are returned.
				String ss = new String(decryptbytes, "utf-8");

				Log.i(TAG, ss);
			} else {
				Log.d(TAG, Thread.currentThread().getName()
						+ ":doPost error! ErrorCode = " + response.code());

				// A non-2xx status yields null; the finally block still closes the response.
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing releases the connection on every path, including the early returns above.
			if (response != null) {
				response.close();
			}
		}
		return decryptbytes;
	}

	/**
	 * Http 同步访问方法
	 */
	public byte[] doZonePost(String url, Object info) {
		// Unlike doPost, the request JSON is sent unencoded as the body, with no encoding headers
		// and only the token as a header.
		Response response = null;
		AbstractEiServiceAgent serviceAgent = AgentMap
				.getClazz().get(info.getClass().getName());
		try {
			String input = serviceAgent.info2String(info);
			Log.v(TAG, "服务调用日志::input /n" + input);
			Log.v(TAG, "服务调用日志:: " + serviceAgent.info2LogString(info));
			Log.v(TAG, "Agent 地址" + agentService);
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody requestBodyPost = RequestBody
					.create(JSON, input);

			Request.Builder requestBuilder = new Request.Builder()
					.url(url)
					.post(requestBodyPost);

			// The instance token wins when non-empty; otherwise the token currently held by
			// UserSession is used.
			if (!TextUtils.isEmpty(userTokenID)) { 
				requestBuilder.addHeader("parameter_usertokenid", userTokenID);
			} else {
				requestBuilder.addHeader("parameter_usertokenid", UserSession.getUserSession()
						.getUserTokenId());
			}

			Request requestPost = requestBuilder.build();

			initOkHttp();

			response = mOkHttpClient.newCall(requestPost).execute();
			if (response.isSuccessful()) {
				byte[] inbytes = response.body().bytes();
				Log.v(TAG, "返回数据的长度：" + inbytes.length);

				 byte[] inflatebytes;
				// Same inflate-then-decrypt decoding as doPost, using whatever key and vector this
				// instance currently holds.
				String Accept_Encoding = response.header(ACCEPT_ENCODING);
				if (!TextUtils.isEmpty(Accept_Encoding)
						&& Accept_Encoding.equalsIgnoreCase("gzip")) {
					inflatebytes = CompressUtility.inflateDataGZip(inbytes);
				} else
					inflatebytes = inbytes;

				 byte[] decryptbytes;
				String Encryption_Encoding = response
						.header(ENCRYPTION_ENCODING);
				if (!TextUtils.isEmpty(Encryption_Encoding)
						&& Encryption_Encoding.equalsIgnoreCase("encryption")) {
					decryptbytes = EncryptUtility.decrypt(inflatebytes,
							encryptKey, encryptVector);
				} else
					decryptbytes = inflatebytes;

				Log.d(TAG, Thread.currentThread().getName()
						+ ":doPost success!");

				String ss = new String(decryptbytes, "utf-8");

				Log.i(TAG, ss);

				// Returning inside try still runs the finally block, which closes the response.
				return decryptbytes;

			} else {
				// Failure statuses and caught exceptions fall through to the null at the end.
				Log.d(TAG, Thread.currentThread().getName()
						+ ":doPost error! ErrorCode = " + response.code());
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return null;
	}

	/**
	 * 登录
	 */
	public byte[] doLoginPost(EiInfo eiinfo) {
		Response response = null;
		byte[] inflatebytes = null;
		try {
			AbstractEiServiceAgent serviceAgent = AgentMap
					.getClazz().get(eiinfo.getClass().getName());

			byte[] inbytes=null, deflatbytes=null;
			byte[] inputbytes;
			String postDataString = null;

			// Here compression is switched on only by the exact, case-sensitive value "gzip", not
			// by "true" as in doPost.
			String parameter_compressdata = serviceAgent
					.isCompressdata(eiinfo);

			// Serializes directly to JSON; the agent is consulted only for the compression flag.
			String input = EiInfo2Json.toJsonString(eiinfo);

			inputbytes = input.getBytes("utf-8");
			deflatbytes = inputbytes;
			if (parameter_compressdata != null
					&& parameter_compressdata.equals("gzip")) {
				deflatbytes = CompressUtility.deflateDataGZip(inputbytes);
				if (null == deflatbytes) {
					Log.e(TAG, "压缩错误！");
					return null;
				}
			}
			// The payload is always Base64-encoded here, even when it is not compressed.
			postDataString = new String(Base64.encode(deflatbytes));

			// Every attribute becomes its own form field via toString(); a null value throws and
			// the call returns null.
			Map attr = eiinfo.getAttr();
			Iterator itor = attr.keySet().iterator();
			String key = null;
			FormBody.Builder postBuilder = new FormBody.Builder();
			while (itor.hasNext()) {
				key = itor.next().toString();
				postBuilder.add(key, attr.get(key).toString());

			}
			postBuilder.add("parameter_postdata", postDataString);

			RequestBody requestBodyPost = postBuilder.build();
			// The default login URL is only a fallback; a value set through setLoginService takes
			// precedence.
			if (loginService == null || TextUtils.isEmpty(loginService)) {
				if (Iplat4mHelper.getLoginServiceDef() != null
						&& !TextUtils
								.isEmpty(Iplat4mHelper.getLoginServiceDef())) {
					loginService = Iplat4mHelper.getLoginServiceDef();
				}
			}
			Request.Builder requestBuilder = new Request.Builder()
					.url(loginService)
					.post(requestBodyPost);

			// Accept-Encoding is sent only when the flag is non-null, carrying the flag's value
			// as-is.
			if (parameter_compressdata != null)
				requestBuilder.addHeader(ACCEPT_ENCODING,
						parameter_compressdata);

			Request requestPost = requestBuilder.build();

			initOkHttp();

			response = mOkHttpClient.newCall(requestPost).execute();
			// Login responses are only inflated, never decrypted, because the session key is not
			// yet known.
			if (response.isSuccessful()) {
				inbytes = response.body().bytes();

				String Accept_Encoding = response.header(ACCEPT_ENCODING);
				if (!TextUtils.isEmpty(Accept_Encoding)
						&& Accept_Encoding.equalsIgnoreCase("gzip")) {
					inflatebytes = CompressUtility.inflateDataGZip(inbytes);
				} else
					inflatebytes = inbytes;

				Log.d(TAG, Thread.currentThread().getName()
						+ "doLoginPost success!");

				String ss = new String(inflatebytes, "utf-8");

				Log.i(TAG, ss);

			} else {
				return null;
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return inflatebytes;
	}

}
