/*
 * Holds the SDK settings in one process-wide static that stays null until initialize or
 * setInstance runs. initialize always builds a new config and replaces any earlier one, logging
 * only a warning. The constructor rejects null strings and, when device tracking is on, reads
 * ANDROID_ID through the activity's application context. Otherwise the device id is an empty
 * string, so readers always get a non-null value from getIdfv.
 */
package com.norlanex.link.common;

import android.app.Activity;
import android.provider.Settings;

import androidx.annotation.NonNull;

public class AimingLinkConfig {

  private static AimingLinkConfig instance;

  public static AimingLinkConfig getInstance() {
    return instance;
  }

  public static void setInstance(@NonNull AimingLinkConfig instance) {
    AimingLinkConfig.instance = instance;
  }

  public static void initialize(
      @NonNull Activity activity,
      @NonNull String linkAccessToken,
      @NonNull String linkBaseUrl,
      @NonNull String itemDisplayName,
      @NonNull String base64PublicKey,
      boolean enableDeviceTracking) {
    // Re-initialising does not stop here; the warning is logged and the new config below still
    // overwrites the old one.
    if (instance != null) {
      AimingLinkLogger.warn("LinkLib", "AimingLinkConfig is already initialized.");
    }
    AimingLinkLogger.logMethodName();

    AimingLinkConfig.instance =
        new AimingLinkConfig(
            activity,
            linkAccessToken,
            linkBaseUrl,
            itemDisplayName,
            base64PublicKey,
            enableDeviceTracking);
  }

  /**
   * Package-private, so other classes in this package can read or change these values directly
   * without going through the getters.
   */
  String linkAccessToken;
  String linkBaseUrl;
  String itemDisplayName;
  String base64PublicKey;
  boolean enableDeviceTracking;
  String idfv;

  public AimingLinkConfig(
      @NonNull Activity activity,
      @NonNull String linkAccessToken,
      @NonNull String linkBaseUrl,
      @NonNull String itemDisplayName,
      @NonNull String base64PublicKey,
      boolean enableDeviceTracking) {

    // The null checks run at runtime because @NonNull is not enforced when the code runs. Their
    // order decides which message a caller sees when several arguments are null.
    if (null == linkBaseUrl) {
      throw new IllegalArgumentException("linkBaseUrl is required.");
    }
    if (null == linkAccessToken) {
      throw new IllegalArgumentException("linkAccessToken is required.");
    }
    if (null == base64PublicKey) {
      throw new IllegalArgumentException("base64PublicKey is required.");
    }
    if (null == itemDisplayName) {
      throw new IllegalArgumentException("itemDisplayName is required.");
    }

    this.linkBaseUrl = linkBaseUrl;
    this.linkAccessToken = linkAccessToken;
    this.base64PublicKey = base64PublicKey;
    this.itemDisplayName = itemDisplayName;
    this.enableDeviceTracking = enableDeviceTracking;

    // The device id is read only when tracking is enabled, so disabling tracking means ANDROID_ID
    // is never queried.
    if (enableDeviceTracking) {
      this.idfv =
          Settings.Secure.getString(
              activity.getApplicationContext().getContentResolver(),
              android.provider.Settings.Secure.ANDROID_ID);
    } else {
      this.idfv = "";
    }
  }

  public String getLinkAccessToken() {
    return linkAccessToken;
  }

  public String getLinkBaseUrl() {
    return linkBaseUrl;
  }

  public String getItemDisplayName() {
    return itemDisplayName;
  }

  public String getBase64PublicKey() {
    return base64PublicKey;
  }

  public boolean isEnableDeviceTracking() {
    return enableDeviceTracking;
  }

  public String getIdfv() {
    return idfv;
  }
}
