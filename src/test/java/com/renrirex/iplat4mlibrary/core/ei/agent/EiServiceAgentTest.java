/*
 * Drives EiServiceAgent against a local MBS server loaded from stubs/mbs-data.json on a free port,
 * with httpAgent pointed at its AgentService and LoginService paths. Asynchronous calls reply by
 * invoking a named method on a Receiver. await idles the paused main looper until that reply
 * appears, then checks it arrived on the main thread. Login fills both the static UserSession and
 * the httpAgent's token, key and vector. MockWebServer checks what a zone call sends and the
 * failure EiInfo that callSync returns for connection, HTTP and parsing errors.
 */
package com.renrirex.iplat4mlibrary.core.ei.agent;

import static com.renrirex.iplat4mlibrary.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.login.Iplat4mUserInfo;
import com.renrirex.iplat4mlibrary.login.LoginUtils;

import java.io.File;
import java.net.ServerSocket;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MbsServer;

@RunWith(RobolectricTestRunner.class)
public class EiServiceAgentTest {

	/**
	 * Receives replies through the method name passed to the agent: onEi, onJson or onString. The
	 * fields are volatile because the delivering thread writes them while the test thread polls
	 * them in await.
	 */
	public static class Receiver {
		public volatile Object reply;
		public volatile Thread thread;

		public void onEi(EiInfo info) { got(info); }
		public void onJson(JSONObject info) { got(info); }
		public void onString(String info) { got(info); }

		/**
		 * Records the calling thread as well as the reply, so await can check that delivery
		 * happened on the main looper thread.
		 */
		private void got(Object info) {
			thread = Thread.currentThread();
			reply = info;
		}
	}

	private MbsServer mbs;
	private String host;
	private EiServiceAgent agent;
	private final Receiver receiver = new Receiver();

	@Before
	public void setUp() throws Exception {
		UserSession.setUserSessionNull();
		Iplat4mHelper.install(RuntimeEnvironment.getApplication());
		// Port 0 lets the server take a free port; getHostAddress then gives the base URL for
		// every service path.
		mbs = MbsServer.start(0, new File("stubs/mbs-data.json"));
		host = mbs.getHostAddress();
		agent = new EiServiceAgent();
		agent.httpAgent.setAgentService(host + "/iPlatMBS/AgentService");
		agent.httpAgent.setLoginService(host + "/iPlatMBS/LoginService");
	}

	@After
	public void tearDown() {
		mbs.stop();
		UserSession.setUserSessionNull();
	}

	/**
	 * Builds a request whose attributes name the service and method plus one parameter, for
	 * example MA0000, getAppInfoByAppcode and parameter_appcode.
	 */
	private static EiInfo call(String service, String method, String key, String appCode) {
		EiInfo info = new EiInfo();
		info.set("serviceName", service);
		info.set("methodName", method);
		info.set(key, appCode);
		return info;
	}

	private Object await() throws Exception {
		// Replies from background threads are posted to the main looper, which Robolectric keeps
		// paused. The looper must therefore be idled until the reply lands, for up to ten seconds.
		assertTrue("no reply", idleUntil(() -> receiver.reply != null));
		assertSame(Looper.getMainLooper().getThread(), receiver.thread);
		return receiver.reply;
	}

	private EiInfo login(String password) {
		// Synchronous login with the EiInfo that LoginUtils builds for the user; the reply status
		// is 1 on success and -1 on failure.
		return agent.login(LoginUtils.getLoginInfo(new Iplat4mUserInfo("admin", password)));
	}

	@Test
	public void callServiceRepliesOnMainThreadForEachInfoType() throws Exception {
		agent.callService(call("MA0000", "getAppInfoByAppcode", "parameter_appcode", "com.example.granted"),
				receiver, "onEi");
		EiInfo ei = (EiInfo) await();
		assertEquals(1, ei.getStatus());
		assertEquals("com.example.granted", ei.getBlock("result").getRow(0).get("appCode"));
		assertEquals("platmbs", ei.getBlock("result").getRow(0).get("projCode"));

		// Reset before each further call; otherwise await would return the previous reply at once.
		receiver.reply = null;
		JSONObject json = new JSONObject("{\"attr\":{\"serviceName\":\"MA0000\","
				+ "\"methodName\":\"getAppInfoByAppcode\",\"parameter_appcode\":\"com.example.granted\"}}");
		// The same request sent as a JSONObject comes back as a JSONObject, with its rows under
		// data.result.rows.
		agent.callService(json, receiver, "onJson");
		JSONObject row = ((JSONObject) await()).getJSONObject("data").getJSONObject("result")
				.getJSONArray("rows").getJSONObject(0);
		assertEquals("https://download.example/granted-1.0.apk", row.getString("appVersionPack"));

		receiver.reply = null;
		// A request passed as a String comes back as a String of JSON.
		agent.callService("{\"attr\":{\"serviceName\":\"MPAM10\",\"methodName\":\"getAppStatus\","
				+ "\"appCode\":\"com.example.maintenance\"}}", receiver, "onString");
		JSONObject str = new JSONObject((String) await());
		assertEquals(1, str.getInt("status"));
		assertEquals("0", str.getJSONObject("attr").getString("appStatus"));
	}

	@Test
	public void loginAsFirstCallFillsSessionAndHttpAgent() {
		EiInfo reply = login("admin123");
		assertEquals(1, reply.getStatus());
		UserSession session = UserSession.getUserSession();
		assertEquals("管理员", session.getUserName());
		assertEquals("admin", session.getUserId());
		assertEquals("admin123", session.getPassWord());
		// A 32-character token and a 16-character key and vector are held in both the session and
		// httpAgent, so later calls can carry them.
		assertEquals(32, session.getUserTokenId().length());
		assertEquals(session.getUserTokenId(), agent.httpAgent.getUserTokenID());
		assertEquals(16, session.getEncryptKey().length());
		assertEquals(session.getEncryptKey(), agent.httpAgent.getEncryptKey());
		assertEquals(16, session.getEncryptVector().length());
		assertEquals(session.getEncryptVector(), agent.httpAgent.getEncryptVector());

		EiInfo plain = LoginUtils.getLoginInfo(new Iplat4mUserInfo("admin", "admin123"));
		// A login with compression switched off also succeeds.
		plain.set("parameter_compressdata", "false");
		assertEquals(1, agent.login(plain).getStatus());
	}

	@Test
	public void wrongPasswordGivesServerFailureThroughLoginAsyn() throws Exception {
		login("admin123");
		// A failed login made after a good one leaves httpAgent with no token id.
		agent.loginAsyn(LoginUtils.getLoginInfo(new Iplat4mUserInfo("admin", "nope")), receiver, "onEi");
		EiInfo reply = (EiInfo) await();
		assertEquals(-1, reply.getStatus());
		assertEquals("用户名或密码错误", reply.getMsg());
		assertNull(agent.httpAgent.getUserTokenID());
	}

	@Test
	public void zoneCallPostsJsonWithTokenAndRepliesToReceiver() throws Exception {
		login("admin123");
		EiInfo info = call("MA0000", "queryForLatestVersion", "appCode", "com.example.granted");
		agent.callZoneService(host + "/iPlatMBS/ZoneService", info, receiver, "onEi");
		EiInfo reply = (EiInfo) await();
		assertEquals(1, reply.getStatus());
		assertEquals("1.0", reply.getString("versionExternalNo"));
		assertEquals("首个版本", reply.getString("versionNote"));

		// the stand-in does not check the token: see what is sent
		MockWebServer server = new MockWebServer();
		// One canned reply is enough here; the test inspects the request itself through
		// takeRequest.
		server.enqueue(new MockResponse().setBody("{\"status\":1}"));
		server.start();
		try {
			receiver.reply = null;
			agent.callZoneService(server.url("/zone").toString(), info, receiver, "onEi");
			await();
			RecordedRequest sent = server.takeRequest();
			// The zone call sends the session's token as a header and the EiInfo as a JSON body.
			assertEquals(UserSession.getUserSession().getUserTokenId(), sent.getHeader("parameter_usertokenid"));
			assertTrue(sent.getHeader("Content-Type").startsWith("application/json"));
			assertEquals("queryForLatestVersion",
					new JSONObject(sent.getBody().readUtf8()).getJSONObject("attr").getString("methodName"));
		} finally {
			server.shutdown();
		}
	}

	@Test
	public void serverDownHttpErrorAndUnreadableReply() throws Exception {
		int port;
		// Binding port 0 and then closing the socket gives a port with nothing listening, so the
		// connect fails.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		EiInfo info = call("MA0000", "getAppInfoByAppcode", "parameter_appcode", "com.example.granted");
		agent.httpAgent.setAgentService("http://127.0.0.1:" + port + "/iPlatMBS/AgentService");
		assertFailure("网络操作失败！", agent.callSync(info));

		MockWebServer server = new MockWebServer();
		// Queue order sets the cases: first an HTTP 500, which fails even though its body says
		// status 1, then a 200 whose body is not JSON.
		server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"status\":1}"));
		server.enqueue(new MockResponse().setBody("<html>not an EiInfo</html>"));
		server.start();
		try {
			agent.httpAgent.setAgentService(server.url("/iPlatMBS/AgentService").toString());
			assertFailure("网络操作失败！", agent.callSync(info));
			assertFailure("编码或数据转换错误！", agent.callSync(info));
		} finally {
			server.shutdown();
		}
	}

	/** callSync writes its own failure text as the attribute "msg" (getMsg() stays empty) */
	private static void assertFailure(String msg, Object reply) {
		assertEquals(-1, ((EiInfo) reply).getStatus());
		assertEquals(msg, ((EiInfo) reply).get("msg"));
	}
}
