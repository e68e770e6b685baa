/*
 * Robolectric tests that start the module as the host engine would, against a stub MBS server fed
 * from stubs/mbs-data.json. They call its JS methods and check toasts, dialogs, started activities
 * and server call counts. setUp starts a new server, clears the shared user session before each
 * test and builds a fresh activity. startModule installs the stub iPlat4M app, optionally signs
 * in, and writes a widget config naming the base code and server host. It then runs the
 * application-create hook and makes the module. Server replies are awaited with idleUntil, and
 * idleFor then lets the looper run on, to show that nothing further arrives.
 */
package com.example.baowu;

import static com.renrirex.iplat4mlibrary.MainLooper.idleFor;
import static com.renrirex.iplat4mlibrary.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.uitls.ConfigUtil;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import stubs.Iplat4mApp;
import stubs.MbsServer;

/** The module started as the APICloud engine starts it, then its JS methods. */
@RunWith(RobolectricTestRunner.class)
public class UzBaoWuTest {
	private MbsServer server;
	private Application app;
	private Activity activity;
	private UZWebView webView;
	private UzBaoWu module;

	@Before
	public void setUp() throws Exception {
		server = MbsServer.start(0, new File("stubs/mbs-data.json"));
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The user session is static, so it is cleared here to keep the tests independent of each
		// other.
		UserSession.setUserSessionNull();
	}

	@After
	public void tearDown() {
		// Stops the server this test started, before the next setUp starts another.
		server.stop();
	}

	private void startModule(String iplat4mCode, boolean signedIn) throws Exception {
		// Installs the stub base package, so LaunchManager finds a launch intent until a test
		// deletes the package.
		Iplat4mApp.install(app);
		if (signedIn) {
			Map<String, String> session = new HashMap<String, String>();
			session.put("userId", "admin");
			session.put("password", "admin123");
			session.put("userName", "管理员");
			session.put("userTokenId", "token-admin");
			// Key and vector are 16 characters each, the length the AES in EncryptUtility needs.
			session.put("encryptKey", "0123456789abcdef");
			session.put("encryptVector", "0123456789abcdef");
			Iplat4mApp.signIn(app, session);
		}
		File config = File.createTempFile("config", ".xml");
		// The host is written with a trailing slash; getServiceDef keeps it without doubling, as
		// the first test checks.
		Files.write(config.toPath(), ("<widget><feature name=\"iPlat4M\"><param name=\"Iplat4mCode\" value=\"" + iplat4mCode
				+ "\"/><param name=\"HostAddress\" value=\"" + server.getHostAddress() + "/\"/></feature></widget>").getBytes("utf-8"));
		// Runs the app-create hook as the engine would; afterwards the helper is installed on the
		// application context.
		new EasDelegate().onApplicationCreate(activity, new AppInfo(config));
		webView = new UZWebView(activity);
		module = new UzBaoWu(webView);
	}

	private UZModuleContext js(String args) throws Exception {
		// Wraps JSON arguments in the context a JS call carries; replies collect on
		// webView.jsReplies.
		return new UZModuleContext(webView, new JSONObject(args));
	}

	@Test
	public void appStartInstallsTheHelperOnTheConfiguredHostAndListensForItsStatus() throws Exception {
		startModule("com.renrirex.iplat4mlibrary", true);
		assertEquals(server.getHostAddress() + "/iPlatMBS/AgentService", Iplat4mHelper.getAgentServiceDef());
		assertEquals(app, Iplat4mHelper.getContext());
		// A null AppInfo stands for a refused access right, which the module reports as a
		// not-authorized toast.
		Iplat4mHelper.getIplat4mHelper().openApp(null);
		assertEquals("第三方应用尚未授权", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void baseAuthOfAnOpenAppRecordsTheVisitAndOffersTheUpdate() throws Exception {
		startModule("com.renrirex.iplat4mlibrary", true);
		activity.getIntent().putExtra("isLaunchFromIplat4mAndroid", true);
		module.jsmethod_baseAuth(js("{}"));
		// Waits for both the visit record and the update dialog, since the update check runs
		// alongside the authorization.
		assertTrue(idleUntil(() -> server.getCount("insertVisitedApp", "com.renrirex.iplat4mlibrary") == 1
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		// Lets the looper run on, so that a second visit record or a toast would show up before
		// the checks below.
		idleFor(300);
		assertEquals(1, server.getCount("insertVisitedApp", "com.renrirex.iplat4mlibrary"));
		// The dialog text starts with the new-version wording, and no toast was shown.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("发现新版本"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void baseAuthOfARefusedAppSaysSo() throws Exception {
		startModule("com.example.unknown", true);
		module.jsmethod_baseAuth(js("{}"));
		// The stub data refuses this code, so the not-authorized toast must appear.
		assertTrue(idleUntil(() -> "第三方应用尚未授权".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void baseAuthOfAnAppUnderMaintenanceSaysSo() throws Exception {
		startModule("com.example.maintenance", true);
		module.jsmethod_baseAuth(js("{}"));
		assertTrue(idleUntil(() -> "应用正在检修中".equals(ShadowToast.getTextOfLatestToast())));
		// Maintenance ends the flow before any visit is recorded for the app.
		assertEquals(0, server.getCount("insertVisitedApp", "com.example.maintenance"));
	}

	@Test
	public void baseAuthAfterSignOutLaunchesTheIplat4mAppOrItsDownload() throws Exception {
		startModule("com.renrirex.iplat4mlibrary", true);
		module.jsmethod_getUserInfo(js("{}"));
		// An empty user id leaves no valid session, so baseAuth sends the user to the base app's
		// launcher.
		Iplat4mApp.signIn(app, java.util.Collections.singletonMap("userId", ""));
		module.jsmethod_baseAuth(js("{}"));
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(Iplat4mApp.PACKAGE, launch.getComponent().getPackageName());

		// With the base package removed, LaunchManager falls back to the download URL.
		shadowOf(app.getPackageManager()).deletePackage(Iplat4mApp.PACKAGE);
		module.jsmethod_baseAuth(js("{}"));
		assertEquals(Constants.IPLAT4M_APKURL, shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void getUserInfoRepliesWithTheSharedSession() throws Exception {
		startModule("com.renrirex.iplat4mlibrary", true);
		module.jsmethod_getUserInfo(js("{}"));
		// getUserInfo replies without waiting on the looper; the first reply carries the signed-in
		// session fields.
		JSONObject reply = webView.jsReplies.get(0);
		assertEquals("管理员", reply.getString("userName"));
		assertEquals("admin", reply.getString("userID"));
		assertEquals("token-admin", reply.getString("userTokenID"));
		assertEquals("admin123", reply.getString("passWord"));
		// deviceId must match the helper's: the telephony id or the UUID stored on the device.
		assertEquals(Iplat4mHelper.getIplat4mHelper().getDeviceId(), reply.getString("deviceId"));
	}

	@Test
	public void getUserInfoBeforeTheHelperIsInstalledSaysSo() throws Exception {
		// Clears the helper singleton by reflection, so the module runs as if the base was never
		// installed.
		java.lang.reflect.Field helper = Iplat4mHelper.class.getDeclaredField("sIplat4mHelper");
		helper.setAccessible(true);
		helper.set(null, null);
		webView = new UZWebView(activity);
		new UzBaoWu(webView).jsmethod_getUserInfo(js("{}"));
		assertEquals("基座授权接口未调用", ShadowToast.getTextOfLatestToast());
		// Only a toast is shown; nothing is replied to the page.
		assertTrue(webView.jsReplies.isEmpty());
	}

	@Test
	public void appOpenDownloadsAnAppThatIsNotInstalledAndLaunchesOneThatIs() throws Exception {
		startModule("com.renrirex.iplat4mlibrary", true);
		module.jsmethod_appOpen(js("{\"appCode\":\"com.example.granted\"}"));
		// First open: the app is not installed, so a download is counted and its package URL
		// opened.
		assertTrue(idleUntil(() -> server.getCount("downloadApp", "com.example.granted") == 1));
		assertEquals("https://download.example/granted-1.0.apk", shadowOf(app).getNextStartedActivity().getDataString());

		ComponentName main = new ComponentName("com.example.granted", "com.example.granted.Main");
		// Registers a launcher activity, so getLaunchIntentForPackage now finds the app.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		module.jsmethod_appOpen(js("{\"appCode\":\"com.example.granted\"}"));
		// The count reaches 2 because each of the two appOpen calls records a visit.
		assertTrue(idleUntil(() -> server.getCount("insertVisitedApp", "com.example.granted") == 2));
		idleFor(300);
		assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
		// The installed app is launched, and no further download is counted.
		assertEquals(1, server.getCount("downloadApp", "com.example.granted"));
	}

	@Test
	public void versionCompareTellsANewerServerVersion() {
		// Covers numeric comparison by segment, zero padding of a shorter version, an older server
		// version giving 0 and a null server version giving -1.
		assertEquals(1, ConfigUtil.versionCompare("1.10", "1.9"));
		assertEquals(0, ConfigUtil.versionCompare("1.0.0", "1.0"));
		assertEquals(0, ConfigUtil.versionCompare("0.9", "1.0"));
		assertEquals(-1, ConfigUtil.versionCompare(null, "1.0"));
	}
}
