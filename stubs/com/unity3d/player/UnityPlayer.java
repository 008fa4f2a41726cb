// Stand-in for the Unity engine's UnityPlayer, which can't be had here: only the member the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

/**
 * Keeps only the static currentActivity field, which callers here set themselves.
 */
public class UnityPlayer
{
    // Unity sets this to the game's running activity.
    public static Activity currentActivity;
}
