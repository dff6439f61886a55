package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine, which hosts the plug-in and can't be had here: only the field the
 * plug-ins read. The host (a test or the example) sets it to the running activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
