package com.renrirex.iplat4mlibrary.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.renrirex.iplat4mandroid.login.UserSession;
import com.renrirex.iplat4mlibrary.MainLooper;
import com.renrirex.iplat4mlibrary.core.ei.eiinfo.EiInfo;
import com.renrirex.iplat4mlibrary.core.ei.service.EiService;
import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.core.uitls.StartUpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.MbsServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	private Activity activity;
	private MbsServer server;

	@Before
	public void setUp() {
		// Resetting here as well as in tearDown means the first test also starts with no bound
		// service or session, whatever ran earlier in the same JVM.
		reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This runs before any serve() call, which sets the host address on the helper and starts
		// it.
		Iplat4mHelper.install(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// server is still null when a test failed before calling serve().
		if (server != null) {
			server.stop();
		}
		reset();
	}

	private static void reset() {
		EiService.setBoundService(null);
		StartUpHelper.setServiceAgentNull();
		StartUpHelper.userSession = null;
		UserSession.setUserSessionNull();
	}

	private void serve(File data) throws Exception {
		// Port 0 lets the OS pick a free port; getHostAddress then reports the port actually
		// bound.
		server = MbsServer.start(0, data);
		Iplat4mHelper.setHostAddress(server.getHostAddress());
		Iplat4mHelper.getIplat4mHelper().start();
	}

	private AlertDialog nextDialog(AlertDialog previous) throws Exception {
		// The wait ends only when the latest dialog is a different object from previous. Passing
		// null waits for the first dialog, and passing the earlier prompt stops that
		// still-recorded prompt from satisfying the second wait.
		assertTrue(MainLooper.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != previous));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The message prefix confirms the dialog is the update prompt and not some other alert.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("发现新版本"));
		return dialog;
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() throws Exception {
		serve(new File("stubs/mbs-data.json"));
		new Iplat4mUpdateManager(activity, null).update(); // helper's agent
		AlertDialog dialog = nextDialog(null);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the click's posted work run and start the download view intent before the
		// test reads it.
		MainLooper.idleFor(100);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://download.example/iplat4mlibrary-2.0.apk", view.getDataString());

		Robolectric.buildService(EiService.class).create(); // the running EiService's agent
		new UpdateManager(activity).update();
		// The first prompt is passed in, so only a new prompt from this second manager counts.
		dialog = nextDialog(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MainLooper.idleFor(100);
		assertFalse(dialog.isShowing());
		// A dismissed prompt must start nothing, unlike the positive button above.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** receives the server's reply, so "no dialog" is checked after it came */
	public static class Replied extends UpdateManager {
		/**
		 * This is true only for a successful reply (status 1) that carries version 1.0.
		 */
		boolean ok;

		public Replied(Activity activity) {
			super(activity);
		}

		@Override
		public void getServerVersionCallback(EiInfo outInfo) {
			// super runs first, so by the time ok turns true the base class has already made its
			// dialog decision. That makes the later "no dialog" check meaningful.
			super.getServerVersionCallback(outInfo);
			ok = outInfo.getStatus() == 1 && "1.0".equals(outInfo.getString("versionExternalNo"));
		}
	}

	@Test
	public void sameServerVersionShowsNoDialog() throws Exception {
		File data = File.createTempFile("mbs-same", ".json");
		// The data has no users and one app entry at version 1.0 for the library's app code.
		Files.write(data.toPath(), ("{\"users\":[],\"apps\":[{\"appCode\":\"com.renrirex.iplat4mlibrary\","
				+ "\"version\":\"1.0\",\"appVersionPack\":\"https://download.example/same.apk\"}]}").getBytes("utf-8"));
		serve(data);
		// Any dialog from this helper-agent run would also fail the final assertNull.
		new Iplat4mUpdateManager(activity, null).update();
		Robolectric.buildService(EiService.class).create();
		Replied manager = new Replied(activity);
		manager.update();
		assertTrue(MainLooper.idleUntil(() -> manager.ok));
		// These extra 300 ms give a late dialog time to appear before the test asserts there is
		// none.
		MainLooper.idleFor(300);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		data.delete();
	}
}
