/*
 * A plain Activity in this stub, while Unity's player activity creates its player view in
 * onCreate.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity, which the Unity engine provides and which is not rebuilt
 * here. It is a plain Activity; adjustValue hands its argument back unchanged, so hidden strings
 * stay hidden.
 */
public class UnityPlayerActivity extends Activity {

    public static String adjustValue(String value) {
        return value;
    }
}
