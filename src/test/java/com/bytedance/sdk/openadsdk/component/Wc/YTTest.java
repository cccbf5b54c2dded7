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
public class YTTest {
    private final List<String> events = new ArrayList<>();
    private YT timer;

    @Before
    public void setUp() {
        timer = new YT(elapsed -> events.add("e" + elapsed));
        timer.vN(new vN() {
            @Override public void YT() { events.add("finish"); }
            @Override public void vN(int remaining, int elapsed, boolean jumpable) { events.add(remaining + "/" + elapsed + "/" + jumpable); }
        });
    }

    private void seconds(int s) {
        ShadowLooper.idleMainLooper(s, TimeUnit.SECONDS);
    }

    @Test
    public void countsDownOncePerSecondAndFinishes() {
        timer.vN(2.9f);
        timer.YT(1);
        timer.YT();
        seconds(0);
        assertEquals(Arrays.asList("e0", "2/0/false"), events);
        seconds(1);
        seconds(1);
        seconds(10);
        assertEquals(Arrays.asList("e0", "2/0/false", "e1", "1/1/true", "e2", "finish", "0/2/true"), events);
    }

    @Test
    public void durationBelowOneSecondDefaultsToFive() {
        timer.vN(0.5f);
        timer.YT();
        seconds(0);
        assertEquals(Arrays.asList("e0", "5/0/true"), events);
    }

    @Test
    public void pauseResumeFromLastValueAndFinishOnlyOnce() {
        timer.vN(2f);
        timer.YT();
        seconds(1);
        timer.CSx();
        seconds(5);
        assertEquals(Arrays.asList("e0", "2/0/true", "e1", "1/1/true"), events);
        events.clear();
        timer.bwm();
        seconds(0);
        seconds(1);
        timer.bwm();
        seconds(0);
        assertEquals(Arrays.asList("e1", "1/1/true", "e2", "finish", "0/2/true", "e2", "0/2/true"), events);
    }

    @Test
    public void stopEndsTheCountdownForGood() {
        timer.vN(3f);
        timer.YT();
        seconds(0);
        timer.fN();
        timer.bwm();
        timer.YT();
        seconds(10);
        assertEquals(Arrays.asList("e0", "3/0/true"), events);

        // stopped by its own listener during a tick with seconds left
        YT[] self = new YT[1];
        self[0] = new YT(elapsed -> { events.add("stop" + elapsed); self[0].fN(); });
        self[0].vN(3f);
        self[0].YT();
        seconds(10);
        assertEquals("stop0", events.get(events.size() - 1));
    }
}
