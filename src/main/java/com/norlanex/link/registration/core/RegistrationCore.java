/*
 * Drives the email registration flows of a link account over RegistrationAPI, with AuthCore for
 * the stored link auth token and Dialogs for every screen. Replies arrive as Retrofit callbacks.
 * Errors become RegistrationErrorType values: backup shows them as messages, and restore maps them
 * to RestoreLinkAccountCallback codes. Backup chains a lookup, optional email entry, and a code
 * dialog whose Regenerate and Delete call the server again, and every backup path ends with the
 * listener's onEndUi. Restore asks for email and code, stores the returned token through AuthCore,
 * then reports it.
 */
package com.norlanex.link.registration.core;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.norlanex.link.R;
import com.norlanex.link.auth.AimingLinkAuth.BackupLinkAccountListener;
import com.norlanex.link.auth.AimingLinkAuth.IsEmailRegisteredListener;
import com.norlanex.link.auth.AimingLinkAuth.RestoreLinkAccountCallback;
import com.norlanex.link.auth.core.AuthCore;
import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.registration.AimingLinkRegistrationErrors.RegistrationErrorType;
import com.norlanex.link.registration.api.RegistrationAPI;
import com.norlanex.link.registration.ui.Dialogs;
import com.norlanex.link.registration.model.RegenerateRequestBody;
import com.norlanex.link.registration.model.Registration;
import com.norlanex.link.registration.model.RegistrationDeleteRequestBody;
import com.norlanex.link.registration.model.RegistrationRequestBody;
import com.norlanex.link.registration.model.RegistrationRestoreRequestBody;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email registration of a link account: status, backup (register, show, regenerate, delete) and
 * restore with the code.
 */
public class RegistrationCore {
	private final AuthCore authCore;
	private final RegistrationAPI api;
	private final Dialogs dialogs;

	public RegistrationCore(AuthCore authCore, RegistrationAPI api, Dialogs dialogs) {
		this.authCore = authCore;
		this.api = api;
		this.dialogs = dialogs;
	}

	public void isEmailRegistered(Activity activity, final IsEmailRegisteredListener listener) {
		api.getRegistration(authCore.getLinkAuthToken(activity)).enqueue(new Callback<Registration>() {
			@Override
			public void onResponse(Call<Registration> call, Response<Registration> response) {
				// A 2xx reply means an email is registered. A 404 is read as not registered rather
				// than as an error, and other codes report the name fromResponse picks.
				if (response.isSuccessful()) {
					listener.onSuccess("registered");
				} else if (response.code() == 404) {
					listener.onFailure("not_registered");
				} else {
					listener.onFailure(RegistrationErrorType.fromResponse(call, response).name());
				}
			}

			@Override
			public void onFailure(Call<Registration> call, Throwable t) {
				// Retrofit calls onFailure when no HTTP reply was read, and that always reports
				// NETWORK_ERROR.
				listener.onFailure(RegistrationErrorType.NETWORK_ERROR.name());
			}
		});
	}

	/**
	 * A registered account gets the code dialog, an account without one the email dialog first.
	 */
	public void backupLinkAccount(final Activity activity, final BackupLinkAccountListener listener) {
		final String token = authCore.getLinkAuthToken(activity);
		// One callback serves both the lookup of an existing registration and the reply to a new
		// one, so both end in the same code dialog or error message.
		final Callback<Registration> showCode = codeDialog(activity, token, listener);
		api.getRegistration(token).enqueue(new Callback<Registration>() {
			@Override
			public void onResponse(Call<Registration> call, Response<Registration> response) {
				// Anything but 404, errors included, goes to the code dialog callback, which shows
				// the error message itself for non-2xx replies.
				if (response.code() != 404) {
					showCode.onResponse(call, response);
					return;
				}
				dialogs.showInput(activity, R.string.linklib_registration_title, values -> {
					// Cancelled input ends the flow with no message. Otherwise the single field
					// holds the email, posted as typed, and the reply reaches the code dialog.
					if (values == null) {
						listener.onEndUi();
					} else {
						api.postRegistration(new RegistrationRequestBody(token, values[0])).enqueue(showCode);
					}
				}, R.string.linklib_email);
			}

			@Override
			public void onFailure(Call<Registration> call, Throwable t) {
				showCode.onFailure(call, t);
			}
		});
	}

	/**
	 * Shows a registration reply in the code dialog, or its error.
	 */
	private Callback<Registration> codeDialog(
			final Activity activity, final String token, final BackupLinkAccountListener listener) {
		// Regenerate enqueues this same callback, so a new code reopens the code dialog and a
		// failure shows a message. This can repeat until the user closes or deletes.
		return new Callback<Registration>() {
			@Override
			public void onResponse(Call<Registration> call, Response<Registration> response) {
				// For non-2xx replies the message is shown, and onEndUi runs when that message
				// closes.
				if (!response.isSuccessful()) {
					showError(activity, RegistrationErrorType.fromResponse(call, response), listener);
					return;
				}
				// Clicking any button closes this dialog before its action runs. Regenerate posts
				// again and reuses this callback, Delete posts a deletion, and Close ends the UI.
				dialogs.showCode(activity, response.body(),
						() -> api.postRegenerate(new RegenerateRequestBody(token)).enqueue(this),
						() -> api.postDelete(new RegistrationDeleteRequestBody(token)).enqueue(new Callback<JsonObject>() {
							@Override
							public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
								// A successful delete ends the UI with no confirmation dialog.
								if (response.isSuccessful()) {
									listener.onEndUi();
								} else {
									showError(activity, RegistrationErrorType.fromResponse(call, response), listener);
								}
							}

							@Override
							public void onFailure(Call<JsonObject> call, Throwable t) {
								showError(activity, RegistrationErrorType.NETWORK_ERROR, listener);
							}
						}),
						listener::onEndUi);
			}

			@Override
			public void onFailure(Call<Registration> call, Throwable t) {
				showError(activity, RegistrationErrorType.NETWORK_ERROR, listener);
			}
		};
	}

	/**
	 * Every backup error ends in this message. showMessage runs onEndUi however the message is
	 * closed, so the listener hears onEndUi once per flow.
	 */
	private void showError(Activity activity, RegistrationErrorType type, BackupLinkAccountListener listener) {
		dialogs.showMessage(activity, type.getMessage(activity), listener::onEndUi);
	}

	/**
	 * Restores the account of a registered email with its code; its token becomes the stored one.
	 */
	public void restoreLinkAccountWithPasscode(final Activity activity, final RestoreLinkAccountCallback callback) {
		// values[0] is the email and values[1] the code, in the order of the hint ids passed last.
		dialogs.showInput(activity, R.string.linklib_restore_title, values -> {
			if (values == null) {
				// Cancelling reports CANCELED straight away, with no message dialog and no
				// exception.
				callback.onFailure(RestoreLinkAccountCallback.ErrorCode.CANCELED, null);
				return;
			}
			RegistrationRestoreRequestBody body =
					new RegistrationRestoreRequestBody(authCore.getLinkAuthToken(activity), values[0], values[1]);
			api.postRestore(body).enqueue(new Callback<LinkAuthToken>() {
				@Override
				public void onResponse(Call<LinkAuthToken> call, Response<LinkAuthToken> response) {
					// A missing body, or a body without a token, fails even under a 2xx code, and
					// the error type then comes from fromResponse.
					String token = response.body() == null ? null : response.body().getLinkAuthToken();
					if (token == null) {
						restoreFailed(activity, RegistrationErrorType.fromResponse(call, response), callback);
						return;
					}
					try {
						// The token is stored before onSuccess, so the restored account is already
						// the current one when the callback runs. A write failure reports
						// ERROR_DISK with no dialog.
						authCore.setLinkAuthToken(activity, token);
					} catch (IOException e) {
						callback.onFailure(RestoreLinkAccountCallback.ErrorCode.ERROR_DISK, e);
						return;
					}
					callback.onSuccess(token);
				}

				@Override
				public void onFailure(Call<LinkAuthToken> call, Throwable t) {
					restoreFailed(activity, RegistrationErrorType.NETWORK_ERROR, callback);
				}
			});
		}, R.string.linklib_email, R.string.linklib_code);
	}

	private void restoreFailed(Activity activity, RegistrationErrorType type, RestoreLinkAccountCallback callback) {
		// NETWORK_ERROR maps to NETWORK, AUTHENTICATION_FAILED to NOT_FOUND, and every other type
		// to UNKNOWN.
		RestoreLinkAccountCallback.ErrorCode code =
				type == RegistrationErrorType.NETWORK_ERROR ? RestoreLinkAccountCallback.ErrorCode.NETWORK
				: type == RegistrationErrorType.AUTHENTICATION_FAILED ? RestoreLinkAccountCallback.ErrorCode.NOT_FOUND
				: RestoreLinkAccountCallback.ErrorCode.UNKNOWN;
		// The message is shown first, and the callback runs only once it has closed.
		dialogs.showMessage(activity, type.getMessage(activity), () -> callback.onFailure(code, null));
	}
}
