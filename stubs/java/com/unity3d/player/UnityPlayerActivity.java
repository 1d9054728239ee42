/*
 * Stand-in for Unity's UnityPlayerActivity (the Unity engine is not available here): an empty
 * Activity, so that CustomUnityPlayerActivity builds and runs without the Unity player.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
