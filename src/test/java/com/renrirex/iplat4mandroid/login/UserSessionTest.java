/*
 * Tests how a signed-in session reaches the library, under Robolectric. A session map written by
 * Iplat4mApp.signIn is read back through UserProviderUtils and UserSession.getRealTimeUserSession,
 * then carried through a Parcel. A login input filter is also checked on an EditText. Each test
 * clears the static session before and after it runs, so no user carries over between tests.
 */
package com.renrirex.iplat4mandroid.login;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Parcel;
import android.text.InputFilter;
import android.widget.EditText;

import com.renrirex.iplat4mlibrary.core.uitls.Iplat4mHelper;
import com.renrirex.iplat4mlibrary.login.iPlat4MLoginInputFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubs.Iplat4mApp;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Order matters: entry i pairs with SESSION_KEYS[i] in signIn() and with the i-th getter in
	 * fields(). So the order is user id, password, user name, token id, encrypt key, encrypt
	 * vector.
	 */
	private final String[] values = {"admin", "admin123", "管理员", "token-1", "0123456789abcdef", "fedcba9876543210"};

	@Before
	public void setUp() {
		// Clears the static session before install, so a session left by an earlier test cannot be
		// read.
		UserSession.setUserSessionNull();
		Iplat4mHelper.install(app);
	}

	@After
	public void tearDown() {
		UserSession.setUserSessionNull();
	}

	private void signIn() throws Exception {
		Map<String, String> session = new HashMap<>();
		for (int i = 0; i < values.length; i++) {
			session.put(Iplat4mApp.SESSION_KEYS[i], values[i]);
		}
		Iplat4mApp.signIn(app, session);
	}

	private static String[] fields(UserSession s) {
		return new String[]{s.getUserId(), s.getPassWord(), s.getUserName(), s.getUserTokenId(), s.getEncryptKey(), s.getEncryptVector()};
	}

	@Test
	public void providerServesSignedInSessionElseEmpty() throws Exception {
		// Before install and signIn the provider still returns an object, but its user id is null.
		assertNull(UserProviderUtils.getUserProvider().getUserId());
		Iplat4mApp.install(app);
		signIn();
		assertArrayEquals(values, fields(UserProviderUtils.getUserProvider()));
	}

	@Test
	public void realTimeSessionFromPrefsSurvivesParcel() throws Exception {
		Iplat4mApp.install(app);
		// Before signIn the real-time read is not valid; after it, the same call returns all six
		// values.
		assertFalse(UserSession.getRealTimeUserSession().isValid());
		signIn();
		UserSession session = UserSession.getRealTimeUserSession();
		assertTrue(UserSession.isUserSessionValid());
		assertArrayEquals(values, fields(session));
		Parcel parcel = Parcel.obtain();
		session.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// Clearing the static session before createFromParcel shows that the values come from the
		// parcel bytes, not from shared state.
		UserSession.setUserSessionNull();
		assertArrayEquals(values, fields(UserSession.CREATOR.createFromParcel(parcel)));
	}

	@Test
	public void loginFilterDropsTypedSpace() {
		EditText edit = new EditText(app);
		edit.setFilters(new InputFilter[]{new iPlat4MLoginInputFilter()});
		// Appends the text piece by piece, as typing would, so each space reaches the filter as
		// its own insertion; the expected text has both spaces dropped.
		for (String typed : new String[]{"ad", " ", "m", " ", "in"}) {
			edit.append(typed);
		}
		assertEquals("admin", edit.getText().toString());
	}
}
