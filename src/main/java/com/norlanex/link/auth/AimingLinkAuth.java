/*
 * Static facade for account tokens, deletion, export and restore, plus the listener and error
 * types that callers implement. Token, delete, export and restore calls forward to one lazily
 * created AuthCore. Email checks, backup and passcode restore go to the AimingLinkRegistration
 * singleton instead. The deprecated lifecycle hooks are kept as empty methods, so existing callers
 * still compile but nothing happens. AuthCore reports results asynchronously through the listener
 * or callback supplied with each call.
 */
package com.norlanex.link.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norlanex.link.auth.api.AuthApiFactory;
import com.norlanex.link.auth.core.AuthCore;
import com.norlanex.link.common.AimingLinkLogger;
import com.norlanex.link.registration.AimingLinkRegistration;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class AimingLinkAuth {

  // Holds either the instance or the reference itself as a "null" marker.
  private static final AtomicReference<Object> instance = new AtomicReference<>();

  /**
   * One AuthCore per process, built on first use from AuthApiFactory.create(). AimingLinkPurchase
   * passes this same instance into its PurchaseCore, so both share one auth state.
   */
  public static AuthCore getInstance() {
    Object result = instance.get();
    if (null == result) {
      synchronized (instance) {
        // Second check inside the lock so that only one AuthCore, and one API client from
        // AuthApiFactory, is ever built even when threads race on first use.
        result = instance.get();
        if (null == result) {
          result = new AuthCore(AuthApiFactory.create());
          // new never yields null, so the core itself is stored here and later calls take the fast
          // path without locking.
          instance.set(null != result ? result : instance);
        }
      }
    }
    return (AuthCore) (result == instance ? null : result);
  }



  public static void requestLinkAuthToken(
      @NonNull Activity activity,
      @NonNull LinkAuthTokenListener listener) {
    // Only the token and delete entry points log the method name; systemInfo and the registration
    // and restore entry points pass straight through without logging.
    AimingLinkLogger.logMethodName();
    getInstance().requestLinkAuthToken(activity, listener);
  }

  public static String getLinkAuthToken(@NonNull Activity activity) {
    AimingLinkLogger.logMethodName();
    return getInstance().getLinkAuthToken(activity);
  }

  public static void setLinkAuthToken(
      @NonNull Activity activity,
      @NonNull String linkAuthToken) throws IOException {
    AimingLinkLogger.logMethodName();
    // IOException propagates from AuthCore unchanged, so callers must handle a failed token write
    // themselves.
    getInstance().setLinkAuthToken(activity, linkAuthToken);
  }

  public static void deleteAccount(@NonNull Activity activity, @NonNull DeleteAccountListener listener) throws IllegalStateException {
    AimingLinkLogger.logMethodName();
    getInstance().deleteAccount(activity, listener);
  }



  public static LinkedHashMap<String, String> systemInfo(@NonNull Context context) {
    return getInstance().systemInfo(context);
  }

  public static void isEmailRegistered(
      @NonNull Activity activity,
      @NonNull IsEmailRegisteredListener listener) {
    // Handled by the registration singleton rather than AuthCore, so this check does not touch the
    // auth state held by getInstance().
    AimingLinkRegistration.getInstance().isEmailRegistered(activity, listener);
  }

  public static void backupLinkAccount(
      @NonNull Activity activity,
      @NonNull BackupLinkAccountListener listener) {
    AimingLinkRegistration.getInstance().backupLinkAccount(activity, listener);
  }

  public static void createLinkExportToken(
      @NonNull Activity activity,
      @NonNull CreateLinkExportTokenCallback callback) {
    // The export token comes back through the callback as a
    // CreateLinkExportTokenCallback.ErrorCode value, which is either NETWORK or UNKNOWN on
    // failure.
    getInstance().createLinkExportToken(activity, callback);
  }

  public static void restoreLinkAccountWithToken(
      @NonNull Activity activity,
      @NonNull String linkRestoreToken,
      @NonNull RestoreLinkAccountCallback callback) {
    // The restore token is handed to AuthCore, and the resulting auth token or a
    // RestoreLinkAccountCallback.ErrorCode comes back through the callback.
    getInstance().restoreLinkAccountWithToken(activity, linkRestoreToken, callback);
  }

  @Deprecated
  public static void restoreLinkAccountWithPasscode(
      @NonNull Activity activity,
      @NonNull RestoreLinkAccountCallback callback) {
    AimingLinkRegistration.getInstance().restoreLinkAccountWithPasscode(activity, callback);
  }

  /**
   * This and the three hooks below do nothing at all, so forwarding activity results or lifecycle
   * events here has no effect.
   */
  @Deprecated
  public static void onActivityResult(
      @NonNull Activity activity, int requestCode, int resultCode, @Nullable Intent data) {
    // not supported.
  }

  @Deprecated
  public static void onResume(@NonNull Activity context) {
    // not supported
  }

  @Deprecated
  public static void onPause(@NonNull Activity context) {
    // not supported
  }

  @Deprecated
  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    // not supported
  }

  public interface BackupLinkAccountListener {
    void onEndUi();
  }

  public interface IsEmailRegisteredListener {
    void onSuccess(String status);
    void onFailure(String status);
  }

  public interface RestoreLinkAccountCallback {
    void onSuccess(@NonNull String linkAuthToken);

    /**
     * Failure reasons for restore, covering cancel, network, disk and not-found cases, plus three
     * expired, used or revoked token states.
     */
    enum ErrorCode {
      CANCELED,
      NETWORK,
      ERROR_DISK,
      NOT_FOUND,
      AUTH_ACTION_TOKEN_EXPIRED,
      AUTH_ACTION_TOKEN_ALREADY_USED,
      AUTH_ACTION_TOKEN_REVOKED,
      UNKNOWN,
    }

    void onFailure(@NonNull ErrorCode errorCode, @Nullable Throwable t);
  }

  public interface CreateLinkExportTokenCallback {
    void onSuccess(@NonNull String linkExportToken);

    enum ErrorCode {
      NETWORK,
      UNKNOWN,
    }

    void onFailure(@NonNull ErrorCode errorCode, @Nullable Throwable t);
  }

  public interface LinkAuthTokenListener {
    void onSuccess(@NonNull String linkAuthToken);

    void onFailure(@NonNull LinkAuthTokenError linkAuthTokenError, @Nullable String detailErrorMessage);
  }

  public enum LinkAuthTokenError {
    NOERROR,
    NETWORK,
    API,
    DISK,
    UNKNOWN,
    INVALID_RESPONSE,
    NO_WRITE_EXTERNAL_STORAGE_PERMISSION;

    /**
     * Maps each constant to a fixed English string; NOERROR maps to an empty string, which callers
     * can treat as no message.
     */
    public String toEnglishMessage() {
      switch (this) {
        case NETWORK:
          return "Network error";

        case API:
          return "Api error";

        case DISK:
          return "Disk error";

        case UNKNOWN:
          return "Unknown error";

        case INVALID_RESPONSE:
          return "Invalid response";

        case NO_WRITE_EXTERNAL_STORAGE_PERMISSION:
          return "No WRITE_EXTERNAL_STORAGE permission";

        case NOERROR:
          return "";
      }
      // Every constant is handled above, so this return is reached only because Java requires one
      // after a switch on an enum.
      return "Really unknown error";
    }
  }

  public interface DeleteAccountListener {
    void onSuccess();

    void onFailure(@NonNull DeleteAccountError deleteAccountError, @Nullable String detailErrorMessage);
  }

  public enum DeleteAccountError {
    NETWORK,
    DISK,
    UNKNOWN;

    public String toEnglishMessage() {
      switch (this) {
        case NETWORK:
          return "Network error";

        case DISK:
          return "Disk error";

        case UNKNOWN:
          return "Unknown error";
      }
      // As above, this return is reached only if a constant were added to the enum without a
      // matching case.
      return "Really unknown error";
    }
  }



}
