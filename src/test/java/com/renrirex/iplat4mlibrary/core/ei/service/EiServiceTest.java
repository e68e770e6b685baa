/*
 * Checks the EiService lifecycle under Robolectric. Create plus startCommand registers the
 * instance as the static bound service, broadcasts mbs.android.service_started, loads the
 * metadata, creates an agent and runs in the foreground with a notification. Destroy clears the
 * static reference and stops the foreground.
 */
package com.renrirex.iplat4mlibrary.core.ei.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class EiServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<EiService> running;

	/**
	 * Counts every started broadcast recorded so far, so a second start is expected to raise the
	 * count by exactly one.
	 */
	private long started() {
		return shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> "mbs.android.service_started".equals(i.getAction())).count();
	}

	@After
	public void clear() {
		// Destroys the service only if one is still registered, then clears the static field so
		// the next test starts without one.
		if (EiService.getBoundService() != null) running.destroy();
		EiService.setBoundService(null);
	}

	@Test
	public void startRegistersBroadcastsOnceAndDestroyClears() {
		running = Robolectric.buildService(EiService.class).create().startCommand(0, 1);
		EiService service = running.get();
		assertSame(service, EiService.getBoundService());
		assertEquals(1, started());
		assertEquals(10, service.getMetadataInfo().getBlock("person").getRowCount());
		assertNotNull(service.getAgent());
		assertFalse(shadowOf(service).isForegroundStopped());
		assertNotNull(shadowOf(service).getLastForegroundNotification().getSmallIcon());
		assertSame(service, ((EiService.LocalBinder) service.onBind(new Intent())).getService());

		running.destroy();
		assertNull(EiService.getBoundService());
		assertTrue(shadowOf(service).isForegroundStopped());

		// A new service created after destroy registers itself and broadcasts again, which makes
		// the count 2.
		running = Robolectric.buildService(EiService.class).create().startCommand(0, 2);
		assertSame(running.get(), EiService.getBoundService());
		assertEquals(2, started());
	}
}
