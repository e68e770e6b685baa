package com.example.baowu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.example.baowu.EasDelegate;
import com.example.baowu.UzBaoWu;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONObject;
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

/**
 * The APICloud engine's part, and no more: the app delegate at start, the module on a web view,
 * then the JS calls; prints each JS reply, toast, dialog and started intent.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {
	/**
	 * call() builds each call context on this web view, and report() drains the replies it
	 * collects.
	 */
	private UZWebView webView;
	/**
	 * Counts the toasts already printed, so each pass reports only when the count has grown.
	 */
	private int toasts;
	/**
	 * Holds the last dialog printed; it is compared by identity.
	 */
	private AlertDialog dialog;

	@Test
	public void run() throws Exception {
		File data = new File("stubs/mbs-data.json");
		MbsServer server = MbsServer.start(0, data);
		Application app = RuntimeEnvironment.getApplication();
		Iplat4mApp.install(app);
		String user = System.getProperty("start.user");
		if (!"-".equals(user)) {
			JSONObject users = new JSONObject(new String(Files.readAllBytes(data.toPath()), "utf-8"));
			// There is no break, so every entry with this id signs in, and a later entry replaces
			// the earlier session.
			for (int i = 0; i < users.getJSONArray("users").length(); i++) {
				JSONObject u = users.getJSONArray("users").getJSONObject(i);
				if (u.getString("id").equals(user)) {
					Map<String, String> session = new HashMap<String, String>();
					session.put("userId", user);
					session.put("password", u.getString("password"));
					session.put("userName", u.getString("name"));
					// The token, key and vector are fixed strings built here, not values issued by
					// the server's login.
					session.put("userTokenId", "token-" + user);
					session.put("encryptKey", "0123456789abcdef");
					session.put("encryptVector", "0123456789abcdef");
					Iplat4mApp.signIn(app, session);
				}
			}
		}
		System.out.println("iPlat4M app: " + ("-".equals(user) ? "signed out" : "signed in as " + user));
		File config = File.createTempFile("config", ".xml");
		// The code and address are pasted into the XML unescaped, so they must contain no quotes
		// or angle brackets.
		Files.write(config.toPath(), ("<widget><feature name=\"iPlat4M\">"
				+ "<param name=\"Iplat4mCode\" value=\"" + System.getProperty("start.iplat4mCode") + "\"/>"
				+ "<param name=\"HostAddress\" value=\"" + server.getHostAddress() + "/\"/>"
				+ "</feature></widget>").getBytes("utf-8"));
		System.out.println("config.xml HostAddress: " + server.getHostAddress() + "/");

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppInfo appInfo = new AppInfo(config);
		EasDelegate delegate = new EasDelegate();
		// Create comes before resume, mirroring an app start; pause and finish come at the end.
		delegate.onApplicationCreate(activity, appInfo);
		delegate.onActivityResume(activity, appInfo);
		webView = new UZWebView(activity);
		UzBaoWu module = new UzBaoWu(webView);

		call(module, "baseAuth", new JSONObject());
		call(module, "getUserInfo", new JSONObject());
		call(module, "appOpen", new JSONObject().put("appCode", System.getProperty("start.appCode")));
		String appCode = System.getProperty("start.appCode");
		// getCount gives 0 for any method and app pair the server never recorded.
		System.out.println("MBS: visits of " + System.getProperty("start.iplat4mCode") + ": "
				+ server.getCount("insertVisitedApp", System.getProperty("start.iplat4mCode")) + ", visits of " + appCode + ": "
				+ server.getCount("insertVisitedApp", appCode) + ", downloads of " + appCode + ": " + server.getCount("downloadApp", appCode));
		delegate.onActivityPause(activity, appInfo);
		delegate.onActivityFinish(activity, appInfo);
		server.stop();
	}

	private void call(UzBaoWu module, String name, JSONObject args) throws Exception {
		System.out.println("JS -> " + name + "(" + args + ")");
		// The JS name maps to a public jsmethod_<name> method taking one UZModuleContext. An
		// unknown name throws NoSuchMethodException, and a failure inside the method arrives
		// wrapped in InvocationTargetException.
		UzBaoWu.class.getMethod("jsmethod_" + name, UZModuleContext.class).invoke(module, new UZModuleContext(webView, args));
		// Each pass that reports something restarts the 1500 ms quiet window. For example, a reply
		// printed at 400 ms keeps the loop running until about 1900 ms, while a call that produces
		// nothing ends after about 1.5 s.
		long quietUntil = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < quietUntil) {
			shadowOf(Looper.getMainLooper()).idle();
			if (report()) {
				quietUntil = System.currentTimeMillis() + 1500;
			}
			// The short sleep gives background threads, such as server requests, time to post
			// their results to the main looper.
			Thread.sleep(10);
		}
	}

	private boolean report() {
		boolean any = false;
		for (JSONObject reply : webView.jsReplies) {
			System.out.println("  JS reply: " + reply);
			any = true;
		}
		// Clearing the list makes each reply print exactly once.
		webView.jsReplies.clear();
		// Comparing the count, rather than the text, still catches a repeat of the same message.
		// When several toasts arrive in one pass, only the latest text is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			any = true;
		}
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		if (latest != null && latest != dialog) {
			dialog = latest;
			System.out.println("  dialog: " + shadowOf(latest).getTitle() + " | " + shadowOf(latest).getMessage()
					+ " | [" + latest.getButton(AlertDialog.BUTTON_POSITIVE).getText() + "] [" + latest.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
			any = true;
		}
		// Drains the started-activity queue so every intent started since the last pass is printed
		// once.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			System.out.println("  started: " + intent);
			any = true;
		}
		return any;
	}
}
