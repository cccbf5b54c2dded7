package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayerInternalsTest {
    private ActivityController<Activity> controller;
    private UnityPlayer player;
    private UnityMainThread loop; // run on the test's main looper, one message at a time

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Activity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://level/3"))).create();
        player = new UnityPlayer(controller.get());
        loop = new UnityMainThread(player);
        // With the handler on the main looper each PlayerMessage becomes a main-looper task the
        // test can run singly; idle drains whatever setUp posted.
        loop.handler = new Handler(Looper.getMainLooper(), new PlayerMessageCallback(loop));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * send runs exactly one main-looper task per message; work a message posts in turn stays
     * queued for step.
     */
    private void send(PlayerMessage... messages) {
        for (PlayerMessage m : messages) {
            UnityMainThread.sendPlayerMessage(loop, m);
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    /**
     * Polls up to 500 times, 10 ms apart, about five seconds, then asserts so a timeout fails the
     * test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playerThreadRendersWhileResumedAndQuitsOnDestroy() throws Exception {
        List<String> firstFrame = new ArrayList<>();
        player.setOnFirstFrame(() -> firstFrame.add(Thread.currentThread().getName()));
        controller.get().setContentView(player);
        controller.start().resume().visible().windowFocusChanged(true);
        // Rendering happens on the real thread named UnityMain, where the first-frame callback
        // runs once.
        await(() -> player.renderedFrames > 6);
        assertEquals(List.of("UnityMain"), firstFrame);
        await(() -> player.events.contains("focus:true"));

        // After pause the frame count must stay the same across a 100 ms window, showing rendering
        // has stopped.
        controller.pause();
        Thread.sleep(100);
        int frames = player.renderedFrames;
        Thread.sleep(100);
        assertEquals(frames, player.renderedFrames);

        controller.stop().destroy();
        // Destroy ends the player thread; join waits up to five seconds for it.
        player.mainThread.join(5000);
        assertFalse(player.mainThread.isAlive());
    }

    @Test
    public void focusGainWaitsForSurfaceAndLossIsReportedOnlyAfterReportedGain() {
        // A focus gain without a surface is held back; the loss that follows cancels it, so
        // acquiring the surface reports nothing.
        send(PlayerMessage.FOCUS_GAINED, PlayerMessage.FOCUS_LOST, PlayerMessage.SURFACE_ACQUIRED);
        assertEquals(List.of(), player.events);
        // Losing the surface and then gaining focus again reports nothing; the held gain becomes
        // "focus:true" once the surface returns, after which loss and regain are each reported.
        send(PlayerMessage.SURFACE_LOST, PlayerMessage.FOCUS_GAINED);
        assertEquals(List.of(), player.events);
        send(PlayerMessage.SURFACE_ACQUIRED, PlayerMessage.FOCUS_LOST, PlayerMessage.FOCUS_GAINED);
        assertEquals(List.of("focus:true", "focus:false", "focus:true"), player.events);
    }

    @Test
    public void firstFrameCallbackRunsOnSixthRenderedFrameAndPauseStopsTheLoop() {
        AtomicInteger callbacks = new AtomicInteger();
        player.setOnFirstFrame(callbacks::incrementAndGet);
        AtomicInteger jobs = new AtomicInteger();
        player.queueGLThreadEvent(jobs::incrementAndGet);
        send(PlayerMessage.RESUME); // starts the loop; without a surface GL jobs run, nothing renders
        // This step is the loop's first pass, which runs the queued GL job.
        step();
        assertEquals(1, jobs.get());
        assertEquals(0, player.renderedFrames);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // and the loop waits for a surface
        send(PlayerMessage.SURFACE_ACQUIRED);
        // With a surface each step renders one frame; the callback stays at zero through frame
        // five and fires on the sixth.
        for (int frame = 1; frame <= 5; frame++) {
            step();
            assertEquals(frame, player.renderedFrames);
        }
        assertEquals(0, callbacks.get());
        step();
        assertEquals(1, callbacks.get());
        assertEquals(6, player.renderedFrames);
        // With frameRenderingBlocked set the loop steps without rendering, so the count holds at
        // 6.
        player.frameRenderingBlocked = true;
        step();
        assertEquals(6, player.renderedFrames);

        send(PlayerMessage.PAUSE);
        shadowOf(Looper.getMainLooper()).idle(); // the pending frame runs and does not re-post
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertEquals(1, callbacks.get());
        // A pendingMessages of 0 shows every posted message was consumed.
        assertEquals(0, loop.pendingMessages);
    }

    @Test
    public void launchUrlAndOrientationAreDispatched() {
        // The angle and flag are read from the loop when ORIENTATION_ANGLE_CHANGE is handled,
        // giving "orientation:90,1"; the URL comes from the launch intent's data.
        loop.orientationAngle = 90;
        loop.orientationFlag = 1;
        send(PlayerMessage.URL_ACTIVATED, PlayerMessage.ORIENTATION_ANGLE_CHANGE);
        assertEquals(List.of("url:game://level/3", "orientation:90,1"), player.events);
    }

    @Test
    public void safeRunnableSkipsWorkOncePlayerIsFinishing() {
        AtomicInteger runs = new AtomicInteger();
        SafeRunnable task = new SafeRunnable(player) {
            public void execute() { runs.incrementAndGet(); }
        };
        // execute runs while the activity is not finishing; after finish() the second run skips
        // it.
        task.run();
        controller.get().finish();
        task.run();
        assertEquals(1, runs.get());
    }

    /**
     * Greeter mixes one method the script has, one abstract method it lacks, and one default
     * method.
     */
    interface Greeter {
        String greet(String name);
        String missing();
        default String farewell(String name) { return "bye " + name; }
    }

    public static class GreeterScript {
        public String greet(String name) { return "hi " + name; }
    }

    @Test
    public void proxyForwardsToScriptFallsBackToDefaultAndStopsAfterUnload() throws Throwable {
        // register hands back a handle for the script object, which the proxy handler uses to
        // reach it.
        long handle = ReflectionHelper.register(new GreeterScript());
        ScriptingProxyHandler handler = new ScriptingProxyHandler(player, handle);
        Greeter greeter = (Greeter) Proxy.newProxyInstance(Greeter.class.getClassLoader(),
                new Class<?>[]{Greeter.class}, handler);
        // greet is forwarded to GreeterScript by name; farewell, absent from the script, falls
        // back to the interface default.
        assertEquals("hi ann", greeter.greet("ann"));
        assertEquals("bye ann", greeter.farewell("ann"));
        assertTrue(ReflectionHelper.reportedExceptions.isEmpty());
        assertNull(greeter.missing()); // abstract: nothing to fall back to, reported
        assertEquals(1, ReflectionHelper.reportedExceptions.size());
        // Each call's bookkeeping is undone on return, the failing one included.
        assertTrue(ReflectionHelper.liveReferences.isEmpty());
        assertEquals(0, ReflectionHelper.activeCalls.get());

        handler.finalize(); // the release waits for the GL thread
        assertTrue(ReflectionHelper.scriptObjects.containsKey(handle));
        player.executeGLThreadJobs();
        // Running the GL jobs performs the queued release, which drops the handle from
        // scriptObjects.
        assertFalse(ReflectionHelper.scriptObjects.containsKey(handle));

        // After unloadPlayer a proxied call returns null, even for a method the script has.
        ReflectionHelper.unloadPlayer();
        assertNull(greeter.greet("ann"));
    }

    @Test
    public void reflectMemberKeyEqualsByClassNameAndSignature() {
        // Keys are equal only when class, name and signature all match; changing any one of them
        // misses the cache.
        Map<ReflectMemberKey, String> cache = new HashMap<>();
        cache.put(new ReflectMemberKey(String.class, "charAt", "(I)C"), "m");
        assertEquals("m", cache.get(new ReflectMemberKey(String.class, "charAt", "(I)C")));
        assertNull(cache.get(new ReflectMemberKey(String.class, "charAt", "(J)C")));
        assertNull(cache.get(new ReflectMemberKey(String.class, "codePointAt", "(I)C")));
        assertNull(cache.get(new ReflectMemberKey(Object.class, "charAt", "(I)C")));
    }
}
