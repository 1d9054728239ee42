/*
 * Static entry point over one process-wide LinkCore, which is created lazily on the first call to
 * any method here. Every static method forwards to getInstance(), so the debug flag, the log
 * listeners and the SDK version all live in that single core. The atomic reference and the lock
 * let concurrent first callers share one instance.
 */
package com.norlanex.link;

import androidx.annotation.NonNull;

import com.norlanex.link.core.LinkCore;

import java.util.concurrent.atomic.AtomicReference;

public class AimingLink {

  public static final int RC_CONNECT_UI = 1234;
  public static final int RC_RESTORE_UI = 1235;
  public static final int RC_BIRTH_UI = 1236;
  public static final int RC_REGISTRATION_UI = 1237;
  public static final int RC_PASSCODE_UI = 1238;
  public static final int RC_REGENERATION_UI = 1239;

  // Holds either the instance or the reference itself as a "null" marker.
  private static final AtomicReference<Object> instance = new AtomicReference<>();

  public static LinkCore getInstance() {
    Object result = instance.get();
    if (null == result) {
      synchronized (instance) {
        // Re-read under the lock so that a thread that lost the race uses the core another thread
        // just stored instead of building a second one.
        result = instance.get();
        if (null == result) {
          result = new LinkCore();
          instance.set(null != result ? result : instance);
        }
      }
    }
    // The cast maps the self-reference marker back to null and otherwise returns the stored core.
    return (LinkCore) (result == instance ? null : result);
  }

  public static boolean isDebugEnable() {
    return getInstance().isDebugEnabled();
  }

  public static void setDebugLogEnable(boolean enable) {
    getInstance().setDebugEnabled(enable);
  }

  public static void registerLogListener(@NonNull LogListener listener) {
    getInstance().registerLogListener(listener);
  }

  public static void unregisterLogListener(@NonNull LogListener listener) {
    getInstance().unregisterLogListener(listener);
  }

  public static String getLinkSDKVersion() {
    return getInstance().getLinkSDKVersion();
  }




  /**
   * Redeclares onLog on top of the package-level LogListener, so listeners passed in through this
   * nested type satisfy both types.
   */
  public interface LogListener extends com.norlanex.link.LogListener {
    void onLog(String tag, String message);
  }

}
