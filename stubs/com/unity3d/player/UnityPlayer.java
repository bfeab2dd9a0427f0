// Stand-in for Unity's player, the host engine, which no registry serves: only the members this
// app calls. UnitySendMessage logs what would reach the game, under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    /**
     * Accepts any name; Unity delivers only to existing game objects.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
