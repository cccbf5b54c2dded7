/*
 * Drives VibrationHandler with the JSON commands Unity sends, a style plus pattern and intensity
 * arrays, and reads back what the shadow Vibrator recorded. setUp binds the handler to a new
 * activity and turns on both vibrator and amplitude control; tests switch features off where
 * needed. Recorded exposes Robolectric's static list of effect segments, so waveform steps and
 * predefined effects can be compared as text.
 */
package com.ralvitix.unity.utility;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Vibrator;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibrationHandlerTest {
    private final VibrationHandler handler = VibrationHandler.getInstance();
    private ShadowVibrator vibrator;

    /** The effect segments of the last vibration, as Robolectric records them. */
    static class Recorded extends ShadowVibrator {
        static String segments() { return vibrationEffectSegments.toString(); }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        handler.initialize(activity);
        vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        vibrator.setHasVibrator(true);
        vibrator.setHasAmplitudeControl(true);
    }

    private static String json(String style, String pattern, String intensities) {
        return "{\"style\":\"" + style + "\",\"pattern\":[" + pattern + "],\"intensities\":[" + intensities + "]}";
    }

    @Test
    public void unityVibrateCommandsReachTheVibrator() {
        // Intensities on a 0–255 scale become amplitudes divided by 255: 255 gives 1.0 and 128
        // gives 128/255 ≈ 0.5019608; pattern values become step durations in ms, alternating off
        // and on.
        handler.vibrate("Vibrate", json("Custom", "0,40,20,60", "0,255,0,128"));
        assertEquals("[Step{amplitude=0.0, frequencyHz=0.0, duration=0}, Step{amplitude=1.0, frequencyHz=0.0, duration=40}, "
                + "Step{amplitude=0.0, frequencyHz=0.0, duration=20}, Step{amplitude=0.5019608, frequencyHz=0.0, duration=60}]",
                Recorded.segments());
        // With an empty intensities array the pattern reaches the vibrator as a plain timing
        // pattern, readable through getPattern.
        handler.vibrate("Vibrate", json("Custom", "0,50,30,80", ""));
        assertArrayEquals(new long[]{0, 50, 30, 80}, vibrator.getPattern());
        // Predefined styles map to platform effects: Heavy to HEAVY_CLICK, Selection to TICK.
        handler.vibrate("Vibrate", json("Heavy", "", ""));
        assertTrue(Recorded.segments().contains("effect=HEAVY_CLICK"));
        handler.vibrate("Vibrate", json("Selection", "", ""));
        assertTrue(Recorded.segments().contains("effect=TICK"));
        handler.vibrate("Cancel", "");
        assertTrue(vibrator.isCancelled());
        assertTrue(handler.hasVibrator());
        assertTrue(handler.hasAmplitudeControl());
        assertTrue(handler.hasCustomVibrationsSupport());
        ShadowBuild.setHardware("qcom");
        assertFalse(handler.hasVibrationEffect()); // effect support "unknown" counts as unsupported
    }

    @Test
    public void repeatedStylesVibrateTwiceAtTheirInterval() {
        // Error maps to DOUBLE_CLICK and plays twice: once right away, once 50 ms later through
        // the main looper.
        handler.vibrate("Vibrate", json("Error", "", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Recorded.segments().contains("effect=DOUBLE_CLICK"));
        // Resetting clears the recorded segments so the second pulse can be told apart: nothing at
        // 49 ms, the effect at 50.
        ShadowVibrator.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(49));
        assertEquals("[]", Recorded.segments());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(Recorded.segments().contains("effect=DOUBLE_CLICK"));
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle()); // no third pulse
    }

    @Test
    public void withoutAmplitudeControlIntensitiesAreDroppedAndWithoutVibratorAllIsIgnored() {
        vibrator.setHasAmplitudeControl(false);
        // Without amplitude control the 128 intensity is replaced by -1.0, the platform's default
        // amplitude, while durations stay as given.
        handler.vibrate("Vibrate", json("Custom", "0,40", "0,128"));
        assertEquals("[Step{amplitude=0.0, frequencyHz=0.0, duration=0}, Step{amplitude=-1.0, frequencyHz=0.0, duration=40}]",
                Recorded.segments());
        ShadowVibrator.reset();
        // With no vibrator both a custom pattern and a predefined style are ignored.
        vibrator.setHasVibrator(false);
        handler.vibrate("Vibrate", json("Custom", "0,50", ""));
        handler.vibrate("Vibrate", json("Medium", "", ""));
        assertFalse(vibrator.isVibrating());
        assertFalse(handler.hasVibrator());
    }
}
