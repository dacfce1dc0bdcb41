// Stand-in for the Unity engine's player activity.
package com.unity3d.player

/**
 * The body is empty here, whereas Unity's UnityPlayerActivity creates a UnityPlayer and shows it
 * in onCreate.
 */
open class UnityPlayerActivity : android.app.Activity()
