/*
 * Tests StartUpHelper, which takes the user session from sign-in preferences, an Intent extra or a
 * debug user id. On start it either checks for an update through the MBS AgentService or launches
 * an activity in the Iplat4m package. The helper keeps static state (activity, service agent,
 * userSession, debug mode) as well as Constants fields, so reset() clears all of them before and
 * after each test. A local MBS server loaded from stubs/mbs-data.json answers the update check,
 * and its result shows as an alert dialog.
 */
package com.renrirex.iplat4mlibrary.core.uitls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.MainLooper;
import com.renrirex.iplat4mlibrary.common.constant.Constants;
import com.renrirex.iplat4mlibrary.core.ei.service.EiService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import stubs.Iplat4mApp;
import stubs.MbsServer;

@RunWith(RobolectricTestRunner.class)
public class StartUpHelperTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private MbsServer server;

	@Before
	public void setUp() throws Exception {
		reset();
		server = MbsServer.start(0, new File("stubs/mbs-data.json"));
		Iplat4mApp.install(app);
	}

	@After
	public void tearDown() throws Exception {
		server.stop();
		reset();
	}

	/** the helper's static state as in a fresh process */
	private static void reset() throws Exception {
		// The static activity field is cleared through reflection because the test has no setter
		// for it.
		Field activity = StartUpHelper.class.getDeclaredField("activity");
		activity.setAccessible(true);
		activity.set(null, null);
		StartUpHelper.setServiceAgentNull();
		StartUpHelper.userSession = null;
		StartUpHelper.setDebugMode(false);
		UserSession.setUserSessionNull();
		EiService.setBoundService(null);
		// Emptying these shows that building a helper fills in DEVICE_ID and WIDTH itself.
		Constants.DEVICE_ID = Constants.WIDTH = "";
	}

	private Activity activity(Intent intent) {
		return Robolectric.buildActivity(Activity.class, intent).setup().get();
	}

	@Test
	public void signedInStartReadsPrefsSessionAndChecksForUpdate() throws Exception {
		Map<String, String> session = new HashMap<>();
		for (String key : Iplat4mApp.SESSION_KEYS) {
			// Encrypt keys get a 16-character value and every other key gets its own name plus -1,
			// so the token reads back as userTokenId-1.
			session.put(key, key.startsWith("encrypt") ? "0123456789abcdef" : key + "-1");
		}
		Iplat4mApp.signIn(app, session);
		Activity activity = activity(new Intent(app, Activity.class)
				.putExtra("MbsHttpURLString", (CharSequence) (server.getHostAddress() + "/iPlatMBS/AgentService")));
		StartUpHelper helper = StartUpHelper.getStartUpHelper(activity);
		assertEquals("com.renrirex.iplat4mlibrary", Constants.AGENT_APP_CODE);
		assertFalse(Constants.DEVICE_ID.isEmpty() || Constants.WIDTH.isEmpty());
		assertEquals("userTokenId-1", helper.getUserSession().getUserTokenId());
		// With a session present, start does not return -1; the update check then ends in a dialog
		// and no activity is launched.
		assertNotEquals(-1, helper.start());
		assertTrue(MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void parcelSessionWithServiceModeUsesMbsAddress() throws Exception {
		UserSession parcel = new UserSession();
		parcel.setUserId("zhangsan");
		// The parcel session is used instead of preferences. In MBS mode the dialog appears even
		// though the plain address is not the server's, which shows that MbsHttpURLStringMBS is
		// the address used.
		Intent intent = new Intent(app, Activity.class).putExtra("UserSession", parcel)
				.putExtra("ServiceMode", (CharSequence) "MBS")
				.putExtra("MbsHttpURLString", (CharSequence) "http://127.0.0.1:1/down")
				.putExtra("MbsHttpURLStringMBS", (CharSequence) (server.getHostAddress() + "/iPlatMBS/AgentService"));
		StartUpHelper helper = StartUpHelper.getStartUpHelper(activity(intent));
		assertEquals("zhangsan", helper.getUserSession().getUserId());
		helper.start();
		assertTrue(MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
	}

	@Test
	public void signedOutLaunchesIplat4mAndReturnsMinusOne() throws Exception {
		Activity activity = activity(new Intent(app, Activity.class));
		StartUpHelper helper = StartUpHelper.getStartUpHelper(activity);
		// Without a session, start returns -1 and starts an activity in the Iplat4m package;
		// start_noCheckUpdate also returns -1, and after 300 ms of idling no dialog appears.
		assertEquals(-1, helper.start());
		assertEquals(Iplat4mApp.PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
		assertEquals(-1, helper.start_noCheckUpdate());
		MainLooper.idleFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void debugModeTakesUserIdAndSkipsUpdate() throws Exception {
		Activity activity = activity(new Intent(app, Activity.class).putExtra("debugModeUserId", (CharSequence) "admin"));
		// The true flag turns on debug mode: the user id comes from debugModeUserId, start returns
		// 0 and nothing is launched.
		StartUpHelper helper = StartUpHelper.getStartUpHelper(activity, true);
		assertEquals("admin", helper.getUserSession().getUserId());
		assertEquals(0, helper.start());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void debugFormWithoutDebugUserIdKeepsTheSession() {
		// Seeds the static session; a later debug-mode helper built without a debugModeUserId
		// extra must keep this user id.
		UserSession.getUserSession().setUserId("zhangsan");
		StartUpHelper.getStartUpHelper(activity(new Intent(app, Activity.class)), false);
		StartUpHelper.setServiceAgentNull();
		StartUpHelper.getStartUpHelper(activity(new Intent(app, Activity.class)), true);
		assertEquals("zhangsan", UserSession.getUserSession().getUserId());
	}

	@Test
	public void restartStartsMainActivityOnlyWhenRunning() { // with no helper made before
		Activity activity = activity(new Intent(app, Activity.class));
		// restartIPLAT4M returns false and starts nothing until Iplat4mApp marks its app as
		// running; after that it starts MainTabActivity in that package.
		assertFalse(StartUpHelper.restartIPLAT4M(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		Iplat4mApp.setRunning(app);
		assertTrue(StartUpHelper.restartIPLAT4M(activity));
		assertEquals(Iplat4mApp.PACKAGE + ".core.uitls.view.MainTabActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
