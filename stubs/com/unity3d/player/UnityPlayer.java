/*
 * Stand-in for the Unity engine's UnityPlayer, which the game supplies: it logs each message, so a
 * run shows what reached the game.
 */
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("UnityPlayer", gameObject + " " + methodName + " " + message);
    }
}
