// Stand-in for Unity's engine player (com.unity3d.player.UnityPlayer), written from its callers in
// this tree: the plug-ins read currentActivity and call UnitySendMessage; the player internals
// (UnityMainThread, PlayerMessageCallback, SafeRunnable, ScriptingProxyHandler) call the package
// hooks below. It is a view (its window attachment is the "surface"), starts a UnityMainThread and
// posts the player messages for its activity's resume, pause, focus and surface. The engine's
// rendering is a frame counter paced at about 60 frames a second.
package com.unity3d.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    public static Activity currentActivity;

    /** Every UnitySendMessage call, as {object, method, message}, in order. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    /** What the player internals asked the engine to do (focus, url, orientation, first frame). */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    public volatile int renderedFrames;
    public volatile boolean frameRenderingBlocked;
    public volatile boolean reportFullyDrawn = true;

    private final Activity hostActivity;
    final UnityMainThread mainThread;
    private final ConcurrentLinkedQueue<Runnable> glThreadJobs = new ConcurrentLinkedQueue<>();
    private volatile Runnable firstFrameCallback;
    private volatile boolean quit;

    /**
     * Unity's UnitySendMessage passes the message to the named GameObject's method in the engine.
     * This stub only records it in sentMessages and logs it, so no script ever receives it.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        Log.i(TAG, "UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        hostActivity = activity;
        mainThread = new UnityMainThread(this);
        mainThread.setDaemon(true);
        mainThread.start();
        // messages posted before the thread's handler exists are dropped, so wait for it
        while (mainThread.handler == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { if (a == hostActivity) post(PlayerMessage.RESUME); }
            public void onActivityPaused(Activity a) { if (a == hostActivity) post(PlayerMessage.PAUSE); }
            public void onActivityDestroyed(Activity a) {
                if (a == hostActivity) {
                    quit = true;
                    post(PlayerMessage.QUIT);
                    a.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
        });
    }

    /** Runs once, on the first frame the main thread renders (see PlayerMessageCallback). */
    public void setOnFirstFrame(Runnable callback) {
        firstFrameCallback = callback;
    }

    private void post(PlayerMessage message) {
        UnityMainThread.sendPlayerMessage(mainThread, message);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(PlayerMessage.SURFACE_ACQUIRED);
    }

    @Override
    protected void onDetachedFromWindow() {
        post(PlayerMessage.SURFACE_LOST);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        post(hasWindowFocus ? PlayerMessage.FOCUS_GAINED : PlayerMessage.FOCUS_LOST);
    }

    // ---- hooks the player internals call ----

    void executeGLThreadJobs() {
        Runnable job;
        while ((job = glThreadJobs.poll()) != null)
            job.run();
    }

    void queueGLThreadEvent(Runnable job) {
        glThreadJobs.add(job);
    }

    boolean isFinishing() {
        return quit || hostActivity.isFinishing();
    }

    String getLaunchURL() {
        Intent intent = hostActivity.getIntent();
        return intent == null || intent.getData() == null ? null : intent.getData().toString();
    }

    static boolean isFirstFrameCallbackPending(UnityPlayer player) {
        return player.firstFrameCallback != null;
    }

    static void runFirstFrameCallback(UnityPlayer player) {
        Runnable callback = player.firstFrameCallback;
        player.firstFrameCallback = null;
        player.events.add("firstFrame");
        callback.run();
    }

    static Activity getHostActivity(UnityPlayer player) {
        return player.hostActivity;
    }

    static boolean shouldReportFullyDrawn(UnityPlayer player) {
        return player.reportFullyDrawn;
    }

    static boolean isFrameRenderingBlocked(UnityPlayer player) {
        return player.frameRenderingBlocked;
    }

    static void renderNextFrame(UnityPlayer player) {
        player.renderedFrames++;
        try {
            Thread.sleep(16); // the display's pace
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void dispatchFocusChanged(UnityPlayer player, boolean focused) {
        player.events.add("focus:" + focused);
    }

    static void dispatchLaunchUrl(UnityPlayer player, String url) {
        player.events.add("url:" + url);
    }

    static void dispatchOrientationAngle(UnityPlayer player, int angle, int flag) {
        player.events.add("orientation:" + angle + "," + flag);
    }
}
