// 替身：iPlat4M 平台的 MBS 服务器（登录、代理、检修、区域服务），真服务器这里拿不到。
// Stand-in for the iPlat4M platform's MBS server, which can't be had here.
package stubs;

import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlock;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiBlockMeta;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiColumn;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.CompressUtility;
import com.renrirex.iplat4mlibrary.core.uitls.json.EiInfo2Json;
import com.renrirex.iplat4mlibrary.core.uitls.json.Json2EiInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在 127.0.0.1 上回答 EiInfo 调用；用户与应用来自数据文件（见 stubs/mbs-data.json）。
 */
public class MbsServer {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> apps = new HashMap<String, JSONObject>();
	private final Map<String, Integer> counts = new ConcurrentHashMap<String, Integer>();
	private HttpServer server;
	private ExecutorService executor;

	public static MbsServer start(int port, File dataFile) throws IOException {
		MbsServer mbs = new MbsServer();
		mbs.load(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		mbs.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mbs.server.createContext("/iPlatMBS/LoginService", ex -> mbs.handle(ex, "login"));
		mbs.server.createContext("/iPlatMBS/AgentService", ex -> mbs.handle(ex, "agent"));
		mbs.server.createContext("/iPlatMBS/CheckService", ex -> mbs.handle(ex, "agent"));
		mbs.server.createContext("/iPlatMBS/ZoneService", ex -> mbs.handle(ex, "zone"));
		mbs.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "mbs-stub");
			t.setDaemon(true);
			return t;
		});
		mbs.server.setExecutor(mbs.executor);
		mbs.server.start();
		return mbs;
	}

	public String getHostAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** insertVisitedApp / downloadApp 对该应用记录的次数 */
	public int getCount(String methodName, String appCode) {
		Integer n = counts.get(methodName + "/" + appCode);
		return n == null ? 0 : n;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void load(String text) throws IOException {
		try {
			JSONObject data = new JSONObject(text);
			JSONArray list = data.getJSONArray("users");
			for (int i = 0; i < list.length(); i++) {
				users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
			}
			list = data.getJSONArray("apps");
			for (int i = 0; i < list.length(); i++) {
				apps.put(list.getJSONObject(i).getString("appCode"), list.getJSONObject(i));
			}
		} catch (JSONException e) {
			throw new IOException("bad MBS data file: " + e.getMessage(), e);
		}
	}

	private void handle(HttpExchange ex, String kind) throws IOException {
		boolean gzip = false;
		EiInfo reply;
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
			String encryption = ex.getRequestHeaders().getFirst("Encryption-Encoding");
			if ("zone".equals(kind)) {
				// 区域服务：请求体就是 info 的 JSON，令牌在请求头 parameter_usertokenid
				reply = dispatch(Json2EiInfo.parse(body));
			} else if ("encryption".equalsIgnoreCase(encryption) || "true".equalsIgnoreCase(encryption)) {
				// Requests marked as encrypted get a status -1 reply here and are never decrypted,
				// so this stub handles only plain bodies, or gzip bodies in Base64 when
				// compression is requested.
				reply = fail("替身服务器不支持加密数据");
			} else {
				// 请求头 parameter_compressdata（WebView 转发的请求带它）优先于 Accept-Encoding；
				// 登录时表单字段 parameter_compressdata 为 false 表示不压缩，数据仍是 Base64
				String compress = ex.getRequestHeaders().getFirst("parameter_compressdata");
				Map<String, String> fields = form(body);
				boolean plainLogin = "login".equals(kind) && "false".equalsIgnoreCase(fields.get("parameter_compressdata"));
				gzip = compress != null ? "true".equalsIgnoreCase(compress)
						: !plainLogin && ("gzip".equalsIgnoreCase(accept) || "true".equalsIgnoreCase(accept));
				String postdata = fields.get("parameter_postdata");
				if (postdata == null) {
					reply = fail("缺少 parameter_postdata");
				} else {
					EiInfo in = Json2EiInfo.parse(gzip ? gunzipBase64(postdata)
							: plainLogin ? new String(Base64.getMimeDecoder().decode(postdata), StandardCharsets.UTF_8) : postdata);
					reply = "login".equals(kind) ? login(in) : dispatch(in);
				}
			}
		} catch (Exception e) {
			reply = fail("请求格式错误：" + e);
		}
		byte[] out = EiInfo2Json.toJsonString(reply).getBytes(StandardCharsets.UTF_8);
		if (gzip) {
			out = CompressUtility.deflateDataGZip(out);
			// 客户端读的是响应头 Accept-Encoding，不是 Content-Encoding
			ex.getResponseHeaders().set("Accept-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private EiInfo login(EiInfo in) {
		if (in == null) {
			return fail("请求格式错误");
		}
		JSONObject user = users.get(in.getString("parameter_userid"));
		if (user == null || !user.optString("password").equals(in.getString("parameter_password"))) {
			return fail("用户名或密码错误");
		}
		EiInfo out = new EiInfo();
		out.setStatus(1);
		out.setMsg("登录成功");
		out.set("parameter_usertokenid", random(32));
		out.set("parameter_encyptkey", random(16));
		out.set("parameter_encyptvector", random(16));
		out.set("parameter_username", user.optString("name"));
		return out;
	}

	/** 按 serviceName / methodName 分派代理、检修与区域服务 */
	private EiInfo dispatch(EiInfo in) {
		if (in == null) {
			return fail("请求格式错误");
		}
		String call = in.getString("serviceName") + "." + in.getString("methodName");
		EiInfo out = new EiInfo();
		out.setStatus(1);
		if ("MA0000.getAppInfoByAppcode".equals(call)) {
			JSONObject app = apps.get(in.getString("parameter_appcode"));
			EiBlock block = out.addBlock("result");
			EiBlockMeta meta = new EiBlockMeta();
			String[] columns = {"appCode", "projCode", "versionExternalNo", "appVersionPack", "appStatus"};
			for (String c : columns) {
				meta.addMeta(new EiColumn(c));
			}
			block.addBlockMeta(meta);
			if (app != null) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("appCode", app.optString("appCode"));
				row.put("projCode", app.optString("projCode"));
				row.put("versionExternalNo", app.optString("version"));
				row.put("appVersionPack", app.optString("appVersionPack"));
				row.put("appStatus", app.optString("appStatus"));
				block.addRow(row);
			}
		} else if ("MPAM10.getAppStatus".equals(call)) {
			JSONObject app = apps.get(in.getString("appCode"));
			if (app == null) {
				return fail("应用不存在：" + in.getString("appCode"));
			}
			out.set("appStatus", app.optString("appStatus"));
		} else if ("MA0000.insertVisitedApp".equals(call) || "MA0000.downloadApp".equals(call)) {
			String method = in.getString("methodName");
			String appCode = in.getString("insertVisitedApp".equals(method) ? "appcode" : "parameter_appcode");
			if (appCode == null) {
				return fail("缺少应用代码");
			}
			counts.merge(method + "/" + appCode, 1, Integer::sum);
			out.setMsg(method + " 已记录：" + appCode);
		} else if ("MA0000.queryForLatestVersion".equals(call)) {
			JSONObject app = apps.get(in.getString("appCode"));
			if (app != null) {
				out.set("versionExternalNo", app.optString("version"));
				out.set("appVersionPack", app.optString("appVersionPack"));
				out.set("versionNote", app.optString("versionNote"));
			}
		} else {
			return fail("未知服务：" + call);
		}
		return out;
	}

	private static EiInfo fail(String msg) {
		EiInfo info = new EiInfo();
		info.setStatus(-1);
		info.setMsg(msg);
		return info;
	}

	private static String random(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static String gunzipBase64(String data) {
		return new String(CompressUtility.inflateDataGZip(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}
}
