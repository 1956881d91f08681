// Stand-in for the Unity engine's activity, which the game's Unity build brings: a plain Activity, so that the app's own code runs without the engine.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty here; Unity's activity creates and shows its player view.
 */
public class UnityPlayerActivity extends Activity {
}
