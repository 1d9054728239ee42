/*
 * Static debug logger that writes to Android's log and mirrors each message to registered
 * listeners, but only while debug output is switched on through setDebugEnabled. Every level
 * method drops the message entirely when disabled, so listeners see nothing either.
 */
package com.norlanex.link.common;

import android.util.Log;

import com.norlanex.link.LogListener;

import java.util.HashSet;

public class AimingLinkLogger {

	// [0] is this method, [1] its caller, [2] the caller's caller
	private static StackTraceElement getCaller() {
		// Index 2 is fixed for the path through logMethodName, so it names the method that called
		// logMethodName; calling getCaller from elsewhere would shift which frame it returns.
		StackTraceElement[] trace = new Throwable().getStackTrace();
		return trace[2];
	}

	/**
	 * A set, so registering the same listener twice still delivers each message to it once.
	 */
	private static final HashSet<LogListener> listeners = new HashSet<LogListener>();

	private static void notifyListeners(String tag, String message) {
		for (LogListener listener : listeners) {
			listener.onLog(tag, message);
		}
	}

	private static boolean debugEnabled = false;
	private static final String TAG = "LinkLib";

	public static void debug(String tag, String message) {
		if (debugEnabled) {
			Log.d(tag, message);
			notifyListeners(tag, message);
		}
	}

	public static void error(String tag, String message) {
		if (debugEnabled) {
			Log.e(tag, message);
			notifyListeners(tag, message);
		}
	}

	public static void error(String tag, String message, Throwable thr) {
		if (debugEnabled) {
			Log.e(tag, message, thr);
			// Listeners receive only the message; the throwable goes to the Android log alone.
			notifyListeners(tag, message);
		}
	}

	public static void info(String tag, String message) {
		if (debugEnabled) {
			Log.i(tag, message);
			notifyListeners(tag, message);
		}
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void logMethodName() {
		StackTraceElement self = getCaller();
		info(TAG, "===> " + self.getClassName() + "::" + self.getMethodName());
	}

	public static void registerLogListener(LogListener listener) {
		listeners.add(listener);
	}

	public static void setDebugEnabled(boolean debugEnabled) {
		AimingLinkLogger.debugEnabled = debugEnabled;
	}

	public static void unregisterLogListener(LogListener listener) {
		listeners.remove(listener);
	}

	public static void warn(String tag, String message) {
		if (debugEnabled) {
			Log.w(tag, message);
			notifyListeners(tag, message);
		}
	}
}
