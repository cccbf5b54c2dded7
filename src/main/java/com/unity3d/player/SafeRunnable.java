/*
 * Runs the subclass's execute only while the player is not finishing; otherwise run does nothing.
 */
package com.unity3d.player;

abstract class SafeRunnable implements Runnable
{
    final UnityPlayer player;

    SafeRunnable(UnityPlayer unityplayer)
    {
        player = unityplayer;
    }

    public abstract void execute();

    public final void run()
    {
        if(!player.isFinishing())
            execute();
    }
}
