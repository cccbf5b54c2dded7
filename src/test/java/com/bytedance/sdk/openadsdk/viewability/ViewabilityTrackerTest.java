/*
 * Robolectric tests of ViewabilityTracker on a 1000x1000 dp activity. Each tracker watches one
 * view, takes event codes through dispatchEvent, and reports width, height and alpha to a
 * callback. The tests expect at most one report per tracker. Reports are written as "id WxH alpha"
 * into a CopyOnWriteArrayList, which the test thread reads while the csj_MRC looper may be adding
 * to it. instrumentedPackages makes Robolectric instrument the viewability package's classes.
 */
package com.bytedance.sdk.openadsdk.viewability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.core.model.AdPlayState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1000dp", instrumentedPackages = "com.bytedance.sdk.openadsdk.viewability")
public class ViewabilityTrackerTest {
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private final AdPlayState model = new AdPlayState(new JSONObject());
    private FrameLayout root;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private View view(int width, int height) {
        View view = new View(root.getContext());
        root.addView(view, new FrameLayout.LayoutParams(width, height));
        // Idling the main looper lets the new view be laid out before a tracker measures it.
        ShadowLooper.idleMainLooper();
        return view;
    }

    private ViewabilityTracker track(boolean video, int id, View view) {
        // Every tracker shares the same empty AdPlayState.
        return ViewabilityTracker.create(video, id, view, model, m -> reports.add(id + " " + m.width + "x" + m.height + " " + m.alpha));
    }

    /** Advances the clock in 100 ms steps, letting the scheduler's thread poll. */
    private void run(int ms) {
        for (int t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Only the looper of the thread named csj_MRC is idled, so the tracker's polling
                // keeps pace with the 100 ms clock steps.
                if (looper.getThread().getName().equals("csj_MRC")) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    @Test
    public void nativeViewReportedOnceAfterOneViewableSecond() {
        View view = view(500, 500);
        view.setAlpha(0.75f);
        ViewabilityTracker tracker = track(false, 1, view);
        // Creating a tracker tags its view with the tracker id under this key.
        assertEquals(1, view.getTag(33554433));
        tracker.dispatchEvent(4);
        // After 1000 ms nothing has been reported yet. The report arrives within the next 200 ms,
        // and a further 2000 ms adds none. Once the tracker has reported, the registry no longer
        // holds id 1.
        run(1000);
        assertEquals(List.of(), reports);
        run(200);
        run(2000);
        assertEquals(List.of("1 500x500 0.75"), reports);
        assertNull(ViewabilityRegistry.get(1));
    }

    @Test
    public void nativeViewBelowMinimumAreaNeverReported() {
        // The view is 500x484, only 16 px shorter than the ones that do get reported, and it gets
        // no report even after 3 s.
        track(false, 2, view(500, 484)).dispatchEvent(4);
        run(3000);
        assertEquals(List.of(), reports);
    }

    @Test
    public void videoCountsOnlyWhilePlaying() {
        // None of the runs before the final dispatchEvent(4) add up to a report. The report comes
        // between 1900 and 2300 ms after that event.
        ViewabilityTracker tracker = track(true, 3, view(100, 100));
        tracker.dispatchEvent(4);
        run(3000);
        tracker.dispatchEvent(0);
        run(1500);
        tracker.dispatchEvent(3);
        run(300);
        tracker.dispatchEvent(0);
        run(1500);
        tracker.dispatchEvent(8);
        run(300);
        tracker.dispatchEvent(4);
        run(1900);
        assertEquals(List.of(), reports);
        run(400);
        assertEquals(List.of("3 100x100 1.0"), reports);
    }

    @Test
    public void event9ReportsAtOnceAndOnlyOnce() {
        ViewabilityTracker tracker = track(false, 4, view(500, 500));
        // dispatchEvent(9) reports at once. The second 9, and the later 4 followed by 2 s of
        // clock, add no second report.
        tracker.dispatchEvent(9);
        tracker.dispatchEvent(9);
        tracker.dispatchEvent(4);
        run(2000);
        assertEquals(List.of("4 500x500 1.0"), reports);
    }

    @Test
    public void releasedOrReboundTrackersStopReporting() {
        ViewabilityTracker released = track(false, 5, view(500, 500));
        released.dispatchEvent(4);
        run(500);
        // Releasing tracker 5 after 500 ms keeps it from ever reporting. Tracker 7 then binds the
        // view that tracker 6 watches, which drops 6 from the registry, so only 7 reports.
        released.release();
        View shared = view(500, 500);
        track(false, 6, shared).dispatchEvent(4);
        run(500);
        track(false, 7, shared).dispatchEvent(4);
        run(3000);
        assertEquals(List.of("7 500x500 1.0"), reports);
        assertNull(ViewabilityRegistry.get(6));
    }
}
