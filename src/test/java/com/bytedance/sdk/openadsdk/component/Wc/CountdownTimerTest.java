/*
 * Robolectric tests of CountdownTimer driven on the main looper. The constructor callback records
 * the elapsed seconds as "e" plus a number. The TimerListener records ticks as
 * remaining/elapsed/jumpable and also records finish, so each assertion reads the exact order of
 * the callbacks. seconds(s) advances the idle main looper by s seconds, and seconds(0) only runs
 * work that is already due.
 */
package com.bytedance.sdk.openadsdk.component.Wc;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    private final List<String> events = new ArrayList<>();
    private CountdownTimer timer;

    @Before
    public void setUp() {
        timer = new CountdownTimer(elapsed -> events.add("e" + elapsed));
        timer.setTimerListener(new TimerListener() {
            @Override public void onFinish() { events.add("finish"); }
            @Override public void onTick(int remaining, int elapsed, boolean jumpable) { events.add(remaining + "/" + elapsed + "/" + jumpable); }
        });
    }

    private void seconds(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void countsDownOncePerSecondAndFinishes() {
        // 2.9 s counts as 2 whole seconds, so the first tick reports 2 remaining. With a jump
        // threshold of 1, jumpable turns true once 1 second has elapsed.
        timer.setDuration(2.9f);
        timer.setJumpThreshold(1);
        timer.start();
        seconds(0);
        assertEquals(Arrays.asList("e0", "2/0/false"), events);
        seconds(1);
        seconds(1);
        // The extra 10 seconds add no callbacks, so nothing ticks after the end. finish comes
        // before the final tick with 0 remaining.
        seconds(10);
        assertEquals(Arrays.asList("e0", "2/0/false", "e1", "1/1/true", "e2", "finish", "0/2/true"), events);
    }

    @Test
    public void durationBelowOneSecondDefaultsToFive() {
        // 0.5 s is under one second, so the timer counts from 5. With no threshold set, jumpable
        // is already true at elapsed 0.
        timer.setDuration(0.5f);
        timer.start();
        seconds(0);
        assertEquals(Arrays.asList("e0", "5/0/true"), events);
    }

    @Test
    public void pauseResumeFromLastValueAndFinishOnlyOnce() {
        timer.setDuration(2f);
        timer.start();
        seconds(1);
        timer.pause();
        seconds(5);
        assertEquals(Arrays.asList("e0", "2/0/true", "e1", "1/1/true"), events);
        events.clear();
        // Resume first replays the tick for the last elapsed value, 1, and then carries on to
        // finish at 2.
        timer.resume();
        seconds(0);
        seconds(1);
        // A resume after finishing replays the elapsed-2 tick but does not fire finish a second
        // time.
        timer.resume();
        seconds(0);
        assertEquals(Arrays.asList("e1", "1/1/true", "e2", "finish", "0/2/true", "e2", "0/2/true"), events);
    }

    @Test
    public void stopEndsTheCountdownForGood() {
        timer.setDuration(3f);
        timer.start();
        seconds(0);
        // After stop, neither resume nor start brings back any callback, even across 10 seconds.
        timer.stop();
        timer.resume();
        timer.start();
        seconds(10);
        assertEquals(Arrays.asList("e0", "3/0/true"), events);

        // stopped by its own listener during a tick with seconds left
        CountdownTimer[] self = new CountdownTimer[1];
        // The callback stops its own timer at elapsed 0 while seconds are still left. The last
        // event must stay stop0, so no later tick or finish may follow.
        self[0] = new CountdownTimer(elapsed -> { events.add("stop" + elapsed); self[0].stop(); });
        self[0].setDuration(3f);
        self[0].start();
        seconds(10);
        assertEquals("stop0", events.get(events.size() - 1));
    }
}
