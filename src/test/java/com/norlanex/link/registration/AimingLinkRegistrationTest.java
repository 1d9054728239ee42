/*
 * Drives email backup and passcode restore through the SDK's dialogs. TestSupport.nextDialog
 * returns each dialog's text, and TestSupport.press answers it with a button and text inputs.
 * register leaves the code dialog open and returns the passcode shown in it, so the caller must
 * close that dialog or keep using it. Registration state lives on the server under the token that
 * setUp stored, which is why restore can bring that token back on another device.
 */
package com.norlanex.link.registration;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.norlanex.link.R;
import com.norlanex.link.TestSupport;
import com.norlanex.link.auth.AimingLinkAuth;
import com.norlanex.link.registration.AimingLinkRegistrationErrors.RegistrationErrorType;
import com.norlanex.link.registration.api.RegistrationAPI;
import com.norlanex.link.registration.api.RegistrationApiFactory;
import com.norlanex.link.registration.model.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class AimingLinkRegistrationTest {
	private Activity activity;
	private final TestSupport.Calls calls = new TestSupport.Calls();

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TestSupport.initialize(activity);
		TestSupport.requestToken(activity);
	}

	/**
	 * The backup listener records onEndUi each time a backup flow closes.
	 */
	private void backup() {
		AimingLinkAuth.backupLinkAccount(activity, calls.as(AimingLinkAuth.BackupLinkAccountListener.class));
	}

	/** Registers email through the backup dialogs, leaves the code dialog open and answers the code. */
	private String register(String email) throws InterruptedException {
		backup();
		TestSupport.nextDialog();
		TestSupport.press(BUTTON_POSITIVE, email);
		String codeDialog = TestSupport.nextDialog();
		assertTrue(codeDialog.contains(email));
		// The passcode is taken as everything after the last space in the code dialog's text.
		return codeDialog.substring(codeDialog.lastIndexOf(' ') + 1);
	}

	private String isEmailRegistered() throws InterruptedException {
		TestSupport.Calls status = new TestSupport.Calls();
		AimingLinkAuth.isEmailRegistered(activity, status.as(AimingLinkAuth.IsEmailRegisteredListener.class));
		return status.call(0);
	}

	@Test
	public void isEmailRegisteredAfterARegistration() throws Exception {
		// Before any registration, the status arrives as onFailure not_registered.
		assertEquals("onFailure not_registered", isEmailRegistered());
		register("status@example.com");
		assertEquals("onSuccess registered", isEmailRegistered());
	}

	@Test
	public void backupRegistersShowsRegeneratesAndDeletes() throws Exception {
		backup();
		TestSupport.nextDialog();
		// Cancelling the first dialog ends the UI without registering anything.
		TestSupport.press(BUTTON_NEGATIVE);
		assertEquals("onEndUi", calls.call(0));

		backup();
		TestSupport.nextDialog();
		// An address without "@" leads to an error dialog, and acknowledging it ends the UI.
		TestSupport.press(BUTTON_POSITIVE, "no-at-sign");
		assertEquals(activity.getString(R.string.linklib_registration_invalid_email_format), TestSupport.nextDialog());
		TestSupport.press(BUTTON_POSITIVE);
		assertEquals("onEndUi", calls.call(1));

		String code = register("backup@example.com");
		// This closes the code dialog that register left open.
		TestSupport.press(BUTTON_POSITIVE);
		assertEquals("onEndUi", calls.call(2));

		// Once registered, backup opens straight onto the code dialog, which shows the email and
		// the current code.
		backup();
		assertEquals(activity.getString(R.string.linklib_registration_code, "backup@example.com", code), TestSupport.nextDialog());
		// The neutral button regenerates the code. The new dialog still starts with the email but
		// ends with a different code. The negative button there deletes the registration, as the
		// final status check shows.
		TestSupport.press(BUTTON_NEUTRAL);
		String regenerated = TestSupport.nextDialog();
		assertTrue(regenerated.startsWith("Email: backup@example.com"));
		assertFalse(regenerated.endsWith(code));
		TestSupport.press(BUTTON_NEGATIVE);
		assertEquals("onEndUi", calls.call(3));
		assertEquals("onFailure not_registered", isEmailRegistered());
	}

	@Test
	public void restoreWithPasscodeStoresTheRegisteredAccountsToken() throws Exception {
		String account = AimingLinkAuth.getLinkAuthToken(activity);
		String code = register("restore@example.com");
		// Replacing the stored token makes this device look like a different one.
		AimingLinkAuth.setLinkAuthToken(activity, "another-device");
		AimingLinkAuth.RestoreLinkAccountCallback callback = calls.as(AimingLinkAuth.RestoreLinkAccountCallback.class);

		AimingLinkAuth.restoreLinkAccountWithPasscode(activity, callback);
		TestSupport.nextDialog();
		// A wrong code brings up the authentication-failed dialog, and the callback then gets
		// NOT_FOUND.
		TestSupport.press(BUTTON_POSITIVE, "restore@example.com", "wrong");
		assertEquals(activity.getString(R.string.linklib_registration_restore_authentication_failed), TestSupport.nextDialog());
		TestSupport.press(BUTTON_POSITIVE);
		assertEquals("onFailure NOT_FOUND", calls.call(0));

		AimingLinkAuth.restoreLinkAccountWithPasscode(activity, callback);
		TestSupport.nextDialog();
		// The right code stores the token that was registered, which is the token this test
		// started with.
		TestSupport.press(BUTTON_POSITIVE, "restore@example.com", code);
		assertEquals("onSuccess " + account, calls.call(1));
		assertEquals(account, AimingLinkAuth.getLinkAuthToken(activity));

		AimingLinkAuth.restoreLinkAccountWithPasscode(activity, callback);
		TestSupport.nextDialog();
		// Cancelling reports CANCELED with a null second argument.
		TestSupport.press(BUTTON_NEGATIVE);
		assertEquals("onFailure CANCELED", calls.call(2));
		assertNull(calls.args.get(2)[1]);
	}

	private static <T> Response<T> error(int code, String body) {
		return Response.error(code, ResponseBody.create(MediaType.get("application/json"), body));
	}

	@Test
	public void errorTypeFollowsPathAndErrorContent() {
		// fromResponse takes a built Call, which is never executed, together with a response. A
		// null response gives NETWORK_ERROR. Otherwise the Call's endpoint decides the fallback:
		// UNKNOWN_ON_DELETE for delete, UNKNOWN_ON_REGISTER for registration, while a recognised
		// error_content gives its specific type.
		RegistrationAPI api = RegistrationApiFactory.create();
		assertEquals(RegistrationErrorType.NETWORK_ERROR, RegistrationErrorType.fromResponse(api.getRegistration("t"), null));
		assertEquals(RegistrationErrorType.AUTHENTICATION_FAILED,
				RegistrationErrorType.fromResponse(api.postRestore(new RegistrationRestoreRequestBody("t", "e", "c")),
						error(400, "{\"error_content\":\"auth/authentication_failed\"}")));
		assertEquals(RegistrationErrorType.UNKNOWN_ON_DELETE,
				RegistrationErrorType.fromResponse(api.postDelete(new RegistrationDeleteRequestBody("t")), error(500, "{}")));
		assertEquals(RegistrationErrorType.UNKNOWN_ON_REGISTER,
				RegistrationErrorType.fromResponse(api.postRegistration(new RegistrationRequestBody("t", "e")),
						error(400, "{\"error_content\":\"auth/something_else\"}")));
	}
}
