/*
 * Checks the login cycle from the home screen. A logged-out home offers only the locked entries,
 * and LoginActivity validates against the test server and fills the settings. When the server call
 * fails, login falls back to the last credentials that passed, and logout goes through a
 * confirmation dialog. Tests read the visible texts, the server's request list and the settings
 * object shared with the app.
 */
package com.evlelor.wml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evlelor.wml.interfaces.IAppSettings;
import com.evlelor.wml.uis.HomeActivity;
import com.evlelor.wml.uis.LoginActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The start, login, register and logout. */
@RunWith(RobolectricTestRunner.class)
public class HomeLoginTest extends WmlTestBase {

	/**
	 * Opens a fresh LoginActivity on each call, so each attempt checks its own dialogs and started
	 * intents.
	 */
	private LoginActivity loginWith(String user, String password) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.loginNameET)).setText(user);
		((EditText) login.findViewById(R.id.passwordET)).setText(password);
		click(login.findViewById(R.id.btnLogOn));
		return login;
	}

	@Test
	public void startShowsLoggedOutHome() {
		HomeActivity home = open(HomeActivity.class, new Intent());
		List<String> texts = texts(home.findViewById(android.R.id.content));
		assertTrue(texts.containsAll(Arrays.asList("Login", "Journal (locked)", "PV (locked)")));
		assertFalse(texts.contains("Logout") || texts.contains("Journal") || texts.contains("PV"));
		assertEquals(View.GONE, home.findViewById(R.id.txtWelcome).getVisibility());
	}

	@Test
	public void loginAgainstServerOpensHomeLoggedIn() throws Exception {
		LoginActivity login = loginWith("dina", "secret1");
		// A valid login makes exactly two calls in this order: the check, then the user detail
		// that fills the MD id, PSR NIK and email.
		assertEquals(Arrays.asList("user/isValid", "user/getDetail"), server.requests);
		assertEquals("MD001", settings.getIdMD());
		assertEquals("PSR100", settings.getPSRNIK());
		assertEquals("dina@wml.example", settings.getEmail());
		// The stored password does not contain the text as it was typed.
		assertFalse("the password is stored as typed", settings.getPassword().contains("secret1"));
		// Login finishes itself and starts HomeActivity, whose first text greets the display name.
		assertTrue(login.isFinishing());
		HomeActivity home = follow(login);
		List<String> texts = texts(home.findViewById(android.R.id.content));
		assertEquals("Hello Dina Pratama !", texts.get(0));
		assertTrue(texts.containsAll(Arrays.asList("Logout", "Journal", "PV")));
		assertFalse(texts.contains("Login"));
	}

	@Test
	public void wrongPasswordAndBlankFieldsGiveLoginFailDialog() {
		LoginActivity login = loginWith("dina", "wrong");
		// A rejected password stops after the validity check: there is no detail call, the status
		// stays LOGOUT and no activity starts.
		assertEquals(Arrays.asList("user/isValid"), server.requests);
		AlertDialog fail = dialog(login, login.getString(R.string.tag_login_fail));
		assertEquals(login.getString(R.string.dialog_login_fail), message(fail));
		assertEquals(IAppSettings.LOGOUT, settings.getLoginStatus());
		assertNull(next(login));

		server.requests.clear();
		// A whitespace-only name and an empty password are refused on the device, so the request
		// list stays empty.
		login = loginWith("   ", "secret1");
		assertNotNull(dialog(login, login.getString(R.string.tag_login_fail)));
		login = loginWith("dina", "");
		assertNotNull(dialog(login, login.getString(R.string.tag_login_fail)));
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void serverDownLogsInLocallyWithLastGoodCredentials() throws Exception {
		loginWith("dina", "secret1");
		// Only the status is reset here, so the credentials saved by the first login remain for
		// the fallback below.
		settings.setLoginStatus(IAppSettings.LOGOUT);
		serverAnswers(false);
		LoginActivity login = loginWith("dina", "secret1");
		assertEquals(IAppSettings.LOGIN, settings.getLoginStatus());
		assertEquals(HomeActivity.class.getName(), next(login).getComponent().getClassName());
		// The fallback accepts only the stored user, and other credentials still fail while the
		// server is down.
		login = loginWith("budi", "secret2");
		assertNotNull(dialog(login, login.getString(R.string.tag_login_fail)));

		// Once the server answers, its rejection stands even for the stored credentials.
		serverAnswers(true);
		// The stored password is replaced so that the typed one matches it; the server still
		// rejects it, and that rejection wins over the stored match.
		settings.setPassword("secret0"); // changed on the server since
		login = loginWith("dina", "secret0");
		assertNotNull(dialog(login, login.getString(R.string.tag_login_fail)));
		assertEquals(IAppSettings.LOGOUT, settings.getLoginStatus());
	}

	@Test
	public void registerShowsTheRegisterDialog() {
		LoginActivity login = open(LoginActivity.class, new Intent());
		click(login.findViewById(R.id.btnRegister));
		AlertDialog register = dialog(login, login.getString(R.string.tag_register));
		assertEquals(login.getString(R.string.dialog_register), message(register));
	}

	@Test
	public void loginEntriesOnHomeOpenLoginActivity() {
		HomeActivity home = open(HomeActivity.class, new Intent());
		for (int id : new int[] {R.id.loginBtn, R.id.btnJournalLocked, R.id.btnPvLocked}) {
			click(home.findViewById(id));
			assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
		}
		// The options menu item leads to LoginActivity just as the three buttons do.
		home.onOptionsItemSelected(new RoboMenuItem(R.id.login));
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}

	@Test
	public void logoutAsksFirstAndCancelKeepsTheUser() {
		loggedInAs("MD001", "Dina Pratama", "dina", "dina@wml.example", "PSR100");
		HomeActivity home = open(HomeActivity.class, new Intent());
		click(home.findViewById(R.id.logoutBtn));
		AlertDialog confirm = dialog(home, home.getString(R.string.tag_ty_logout));
		// Cancel only closes the dialog, because CustomDialogFragment acts on OK alone for the
		// logout tag.
		click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertEquals(IAppSettings.LOGIN, settings.getLoginStatus());
		assertNull(next(home));

		home.onOptionsItemSelected(new RoboMenuItem(R.id.logout));
		confirm = dialog(home, home.getString(R.string.tag_ty_logout));
		// OK reaches HomeActivity.logout through the dialog's tag, after which the status is
		// LOGOUT and LoginActivity is started.
		click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(IAppSettings.LOGOUT, settings.getLoginStatus());
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());
	}
}
