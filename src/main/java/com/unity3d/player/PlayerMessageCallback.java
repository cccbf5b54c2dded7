/*
 * Runs on the player's looper thread and handles only messages with code 2269, whose object is a
 * PlayerMessage. NEXT_FRAME runs queued GL jobs and, when resumed with a ready surface, renders a
 * frame. The other messages update the resumed, surface and focus state kept on the
 * UnityMainThread passed in. After any handled message, a new NEXT_FRAME is posted while resumed
 * and none is pending, so frames keep coming back here until a pause, a lost surface or QUIT stops
 * them.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class PlayerMessageCallback implements Handler.Callback {
    public final boolean handleMessage(Message message) {
        boolean flag;
        // Other codes return false so the Handler treats them as not handled.
        if(message.what != 2269)
        {
            flag = false;
        } else
        {
            PlayerMessage playermessage = (PlayerMessage)message.obj;
            if(playermessage == PlayerMessage.NEXT_FRAME)
            {
                outer.pendingMessages--;
                // Queued GL jobs run before the resumed check, so they still drain while paused.
                outer.player.executeGLThreadJobs();
                if(!outer.resumed) {
                    // Returning here skips the repost at the end, so the frame loop stops until
                    // another message, such as RESUME or SURFACE_ACQUIRED, reaches that repost.
                    return true;
                }
                if(!outer.surfaceReady)
                    return true;
                // counts down the first frames; at zero the first-frame work is done once
                if(outer.frameCountdown >= 0)
                {
                    // Only frames that pass the resumed and surface checks count: starting from 5,
                    // frames at 5, 4, 3, 2 and 1 just decrement, the sixth runs the first-frame
                    // work and drops it to -1, and the block is skipped from then on.
                    if(outer.frameCountdown == 0)
                    {
                        if(UnityPlayer.isFirstFrameCallbackPending(outer.player))
                            UnityPlayer.runFirstFrameCallback(outer.player);
                        if(UnityPlayer.getHostActivity(outer.player) != null)
                        {
                            if(UnityPlayer.shouldReportFullyDrawn(outer.player))
                                UnityPlayer.getHostActivity(outer.player).reportFullyDrawn();
                        }
                    }
                    outer.frameCountdown--;
                }
                if(!outer.player.isFinishing() && !UnityPlayer.isFrameRenderingBlocked(outer.player))
                    UnityPlayer.renderNextFrame(outer.player);
            } else
            if(playermessage == PlayerMessage.QUIT)
            {
                // Quitting the looper ends Looper.loop in UnityMainThread.run, so the thread
                // exits.
                Looper.myLooper().quit();
            } else
            {
                if(playermessage == PlayerMessage.RESUME)
                {
                    outer.resumed = true;
                } else
                {
                    if(playermessage == PlayerMessage.PAUSE)
                    {
                        outer.resumed = false;
                    } else
                    {
                        if(playermessage == PlayerMessage.SURFACE_LOST)
                        {
                            outer.surfaceReady = false;
                        } else
                        {
                            if(playermessage == PlayerMessage.SURFACE_ACQUIRED)
                            {
                                outer.surfaceReady = true;
                                // State 3 means focus was gained while no surface was ready; that
                                // gain is delivered now.
                                if(outer.focusState == 3)
                                {
                                    UnityPlayer.dispatchFocusChanged(outer.player, true);
                                    outer.focusState = 1;
                                }
                            } else
                            {
                                if(playermessage == PlayerMessage.FOCUS_LOST)
                                {
                                    // Loss is reported only if a gain was delivered (state 1), so
                                    // a gain still waiting for a surface is simply dropped.
                                    if(outer.focusState == 1)
                                        UnityPlayer.dispatchFocusChanged(outer.player, false);
                                    outer.focusState = 2;
                                } else
                                {
                                    if(playermessage == PlayerMessage.FOCUS_GAINED)
                                    {
                                        outer.focusState = 3;
                                        if(outer.surfaceReady)
                                        {
                                            UnityPlayer.dispatchFocusChanged(outer.player, true);
                                            outer.focusState = 1;
                                        }
                                    } else
                                    {
                                        if(playermessage == PlayerMessage.URL_ACTIVATED)
                                        {
                                            UnityPlayer.dispatchLaunchUrl(outer.player, outer.player.getLaunchURL());
                                        } else
                                        if(playermessage == PlayerMessage.ORIENTATION_ANGLE_CHANGE)
                                            UnityPlayer.dispatchOrientationAngle(outer.player, outer.orientationAngle, outer.orientationFlag);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // pendingMessages keeps at most one NEXT_FRAME queued from here; the NEXT_FRAME branch
            // decrements it first.
            if(outer.resumed && outer.pendingMessages <= 0)
            {
                Message.obtain(outer.handler, 2269, PlayerMessage.NEXT_FRAME).sendToTarget();
                outer.pendingMessages++;
            }
            flag = true;
        }
        return flag;
    }

    final UnityMainThread outer;

    PlayerMessageCallback(UnityMainThread unityMainThread)
    {
        outer = unityMainThread;
    }
}
