/*
 * Keeps one Link auth token per app install in a file and runs the Link server's account calls
 * around it. requestLinkAuthToken and restoreLinkAccountWithToken write the file, deleteAccount
 * removes it, and the other calls read it to authenticate. Every server call is an asynchronous
 * Retrofit call whose callback runs on the main thread, and each path through a callback ends in a
 * single listener method.
 */
package com.norlanex.link.auth.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norlanex.link.AimingLink;
import com.norlanex.link.auth.AimingLinkAuth.CreateLinkExportTokenCallback;
import com.norlanex.link.auth.AimingLinkAuth.DeleteAccountError;
import com.norlanex.link.auth.AimingLinkAuth.DeleteAccountListener;
import com.norlanex.link.auth.AimingLinkAuth.LinkAuthTokenError;
import com.norlanex.link.auth.AimingLinkAuth.LinkAuthTokenListener;
import com.norlanex.link.auth.AimingLinkAuth.RestoreLinkAccountCallback;
import com.norlanex.link.auth.api.AuthAPI;
import com.norlanex.link.auth.model.LinkAuthToken;
import com.norlanex.link.common.AimingLinkConfig;
import com.norlanex.link.common.api.ApiClient;
import com.norlanex.link.common.request.CommonRequestBody;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Link auth token and account calls. The token is kept in a file in the app's files dir.
 */
public class AuthCore {

	/**
	 * File name under getFilesDir, the app's internal storage; it holds the token as its only
	 * content.
	 */
	private static final String TOKEN_FILE = "link_auth_token";

	/**
	 * Injected; every server call of this class goes through it.
	 */
	private final AuthAPI api;

	public AuthCore(AuthAPI api) {
		this.api = api;
	}

	/**
	 * A new File is built on each call, so any Context of the same app finds the same token.
	 */
	private static File tokenFile(Context context) {
		return new File(context.getFilesDir(), TOKEN_FILE);
	}

	/**
	 * A stored token answers at once; otherwise the server makes an account and its token is stored.
	 */
	public void requestLinkAuthToken(final Activity activity, final LinkAuthTokenListener listener) {
		// A stored token answers without asking the server, so a token the server no longer
		// accepts is still returned here.
		String stored = getLinkAuthToken(activity);
		if (stored != null) {
			listener.onSuccess(stored);
			return;
		}
		AimingLinkConfig config = AimingLinkConfig.getInstance();
		// The access token and idfv come from AimingLinkConfig, and the device details come from
		// systemInfo.
		CommonRequestBody body =
				new CommonRequestBody(config.getLinkAccessToken(), config.getIdfv(), systemInfo(activity));
		api.getLinkAuthToken(body).enqueue(new Callback<LinkAuthToken>() {
			@Override
			public void onResponse(Call<LinkAuthToken> call, Response<LinkAuthToken> response) {
				// Non-2xx replies give API with the status as the message, for example "HTTP 500".
				if (!response.isSuccessful()) {
					listener.onFailure(LinkAuthTokenError.API, "HTTP " + response.code());
					return;
				}
				// A 2xx reply with no body, or a body without link_auth_token, gives
				// INVALID_RESPONSE.
				String token = response.body() == null ? null : response.body().getLinkAuthToken();
				if (token == null) {
					listener.onFailure(LinkAuthTokenError.INVALID_RESPONSE, null);
					return;
				}
				// The token is saved before onSuccess. When the write fails, the listener gets
				// DISK and never sees the token, so the next call asks the server again.
				try {
					setLinkAuthToken(activity, token);
				} catch (IOException e) {
					listener.onFailure(LinkAuthTokenError.DISK, e.getMessage());
					return;
				}
				listener.onSuccess(token);
			}

			@Override
			public void onFailure(Call<LinkAuthToken> call, Throwable t) {
				// Retrofit passes an IOException for transport problems, which become NETWORK;
				// anything else, such as a body that would not convert, becomes INVALID_RESPONSE.
				listener.onFailure(
						t instanceof IOException ? LinkAuthTokenError.NETWORK : LinkAuthTokenError.INVALID_RESPONSE,
						t.getMessage());
			}
		});
	}

	/**
	 * The stored token, or null when none is stored.
	 */
	public String getLinkAuthToken(Activity activity) {
		// Only the first line is read. A missing file throws FileNotFoundException, an
		// IOException, which gives null, and an empty file also gives null from readLine.
		try (BufferedReader reader = new BufferedReader(new FileReader(tokenFile(activity)))) {
			return reader.readLine();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * FileWriter without append replaces any earlier token. No line break is written, so
	 * getLinkAuthToken reads back the whole token as long as it has no line break of its own.
	 */
	public void setLinkAuthToken(Activity activity, String linkAuthToken) throws IOException {
		try (FileWriter writer = new FileWriter(tokenFile(activity))) {
			writer.write(linkAuthToken);
		}
	}

	/**
	 * With no stored token this throws at once, before any request is made, and the listener is
	 * never called.
	 */
	public void deleteAccount(final Activity activity, final DeleteAccountListener listener) throws IllegalStateException {
		String token = getLinkAuthToken(activity);
		if (token == null) {
			throw new IllegalStateException("No link auth token is stored.");
		}
		api.authAccountDelete(token).enqueue(new Callback<JSONObject>() {
			@Override
			public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
				// The server has already deleted the account when the file delete fails, so DISK
				// means the stale token is still on disk.
				if (!response.isSuccessful()) {
					listener.onFailure(DeleteAccountError.UNKNOWN, "HTTP " + response.code());
				} else if (!tokenFile(activity).delete()) {
					listener.onFailure(DeleteAccountError.DISK, null);
				} else {
					listener.onSuccess();
				}
			}

			@Override
			public void onFailure(Call<JSONObject> call, Throwable t) {
				listener.onFailure(
						t instanceof IOException ? DeleteAccountError.NETWORK : DeleteAccountError.UNKNOWN,
						t.getMessage());
			}
		});
	}

	/**
	 * LinkedHashMap keeps insertion order, so system_info goes out with its keys in the order they
	 * are put here.
	 */
	public LinkedHashMap<String, String> systemInfo(Context context) {
		LinkedHashMap<String, String> info = new LinkedHashMap<>();
		info.put("os", "Android");
		info.put("os_version", Build.VERSION.RELEASE);
		info.put("device_model", Build.MODEL);
		// Stays "" when the package manager cannot find this package.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed as a package: no version
		}
		info.put("app_version", appVersion);
		info.put("sdk_version", AimingLink.getLinkSDKVersion());
		return info;
	}

	public void createLinkExportToken(Activity activity, final CreateLinkExportTokenCallback callback) {
		// Whatever getLinkAuthToken returns is passed on unchanged.
		api.authCreateExportToken(getLinkAuthToken(activity)).enqueue(new Callback<AuthAPI.CreateExportTokenResponse>() {
			@Override
			public void onResponse(
					Call<AuthAPI.CreateExportTokenResponse> call,
					Response<AuthAPI.CreateExportTokenResponse> response) {
				// The status is not checked. A non-2xx reply has no body here, so it ends as
				// UNKNOWN with a null cause.
				String token = response.body() == null ? null : response.body().getLinkExportToken();
				if (token == null) {
					callback.onFailure(CreateLinkExportTokenCallback.ErrorCode.UNKNOWN, null);
				} else {
					callback.onSuccess(token);
				}
			}

			@Override
			public void onFailure(Call<AuthAPI.CreateExportTokenResponse> call, Throwable t) {
				callback.onFailure(
						t instanceof IOException
								? CreateLinkExportTokenCallback.ErrorCode.NETWORK
								: CreateLinkExportTokenCallback.ErrorCode.UNKNOWN,
						t);
			}
		});
	}

	/**
	 * On success the auth token in the reply replaces the stored one, so every later call acts as
	 * the restored account.
	 */
	public void restoreLinkAccountWithToken(final Activity activity, String linkRestoreToken, final RestoreLinkAccountCallback callback) {
		api.authConsumeRestoreToken(linkRestoreToken).enqueue(new Callback<AuthAPI.ConsumeRestoreTokenResponse>() {
			@Override
			public void onResponse(
					Call<AuthAPI.ConsumeRestoreTokenResponse> call,
					Response<AuthAPI.ConsumeRestoreTokenResponse> response) {
				String token = response.body() == null ? null : response.body().getLinkAuthToken();
				if (token == null) {
					// A missing token covers both a failed status and a 2xx reply without
					// link_auth_token; restoreError tells them apart.
					callback.onFailure(restoreError(response), null);
					return;
				}
				try {
					setLinkAuthToken(activity, token);
				} catch (IOException e) {
					callback.onFailure(RestoreLinkAccountCallback.ErrorCode.ERROR_DISK, e);
					return;
				}
				callback.onSuccess(token);
			}

			@Override
			public void onFailure(Call<AuthAPI.ConsumeRestoreTokenResponse> call, Throwable t) {
				callback.onFailure(
						t instanceof IOException
								? RestoreLinkAccountCallback.ErrorCode.NETWORK
								: RestoreLinkAccountCallback.ErrorCode.UNKNOWN,
						t);
			}
		});
	}

	/**
	 * 404 gives NOT_FOUND without reading the body. Otherwise error_content is matched, so a 400
	 * carrying "auth/auth_action_token_revoked" gives AUTH_ACTION_TOKEN_REVOKED. A 2xx reply, an
	 * unreadable body or a null error_content (switch on null throws NullPointerException, caught
	 * below) gives UNKNOWN.
	 */
	private static RestoreLinkAccountCallback.ErrorCode restoreError(Response<?> response) {
		if (response.code() == 404) {
			return RestoreLinkAccountCallback.ErrorCode.NOT_FOUND;
		}
		try {
			switch (ApiClient.parseError(response).getErrorContent()) {
				case "auth/auth_action_token_expired":
					return RestoreLinkAccountCallback.ErrorCode.AUTH_ACTION_TOKEN_EXPIRED;
				case "auth/auth_action_token_already_used":
					return RestoreLinkAccountCallback.ErrorCode.AUTH_ACTION_TOKEN_ALREADY_USED;
				case "auth/auth_action_token_revoked":
					return RestoreLinkAccountCallback.ErrorCode.AUTH_ACTION_TOKEN_REVOKED;
			}
		} catch (Exception e) {
			// no error content to read
		}
		return RestoreLinkAccountCallback.ErrorCode.UNKNOWN;
	}
}
