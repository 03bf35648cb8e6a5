// Stands in for the Unity engine's UnityPlayer: the engine is not here, so a message meant for a C# script is
// only logged, as GameObject.method(text).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String text) {
        Log.i("Unity", gameObject + "." + method + "(" + text + ")");
    }
}
