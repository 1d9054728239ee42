/*
 * Stand-in for Unity's UnityPlayer (the Unity engine is not available here): UnitySendMessage
 * writes the message it would hand to the game's scripts to the log, tag "Unity".
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}
}
