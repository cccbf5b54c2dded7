/*
 * Thread that owns the player's message loop: run creates a Looper and a Handler using
 * PlayerMessageCallback, which reads and writes the fields here. postMessage drops any message
 * sent before run has created the handler.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UnityMainThread extends Thread {

    Handler handler;
    final UnityPlayer player;
    boolean resumed;
    boolean surfaceReady;
    int focusState;
    int pendingMessages;
    int frameCountdown;
    int orientationAngle;
    int orientationFlag;

    UnityMainThread(UnityPlayer unityplayer) {
        handler = null;
        resumed = false;
        surfaceReady = false;
        // Focus starts in state 2, the same state FOCUS_LOST sets.
        focusState = 2;
        pendingMessages = 0;
        frameCountdown = 5;
        player = unityplayer;
    }

    private void postMessage(PlayerMessage playermessage) {
        if (handler != null) {
            Message.obtain(handler, 2269, playermessage).sendToTarget();
        }
    }

    static void sendPlayerMessage(UnityMainThread unitymainthread, PlayerMessage playermessage) {
        unitymainthread.postMessage(playermessage);
    }

    public final void run() {
        setName("UnityMain");
        Looper.prepare();
        handler = new Handler(new PlayerMessageCallback(this));
        Looper.loop();
    }
}
