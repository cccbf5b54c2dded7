// Stand-in for Unity's engine log (com.unity3d.player.Log): writes to Android's log under "Unity".
package com.unity3d.player;

final class Log {
    static void Log(int priority, String message) {
        android.util.Log.println(priority, "Unity", message);
    }
}
