// Stand-in for the NCMB push plug-in's Unity activity of this name, which can't be had here: a plain Activity.
package com.nifty.cloud.mb.ncmbgcmplugin;

import android.app.Activity;

/**
 * A plain Activity with no body, started here as the game's activity.
 */
public class UnityPlayerNativeActivity extends Activity
{
}
