/*
 * Checks the u3d2android plugin's device-info string and its use of the UnityPlayer's activity for
 * toasts and Unity messages. Build fields, the default locale and the default time zone are forced
 * so the output is predictable. They are restored in finally so later tests in the same JVM keep
 * their defaults.
 */
package com.ralvitix.u3d2android;

import static org.junit.Assert.*;

import android.app.Activity;
import com.unity3d.player.UnityPlayer;
import java.util.Locale;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class U3d2AndroidTest {
    @Test
    public void deviceInfoToastAndCallUnityGoThroughTheUnityActivity() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            ShadowBuild.setBrand("acme");
            ShadowBuild.setModel("Phone 9");
            ShadowBuild.setVersionRelease("15");
            Locale.setDefault(Locale.CANADA_FRENCH);
            TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
            u3d2android plugin = new u3d2android();
            // The string joins brand, language, model, OS release, time-zone ID, language tag and
            // country with "$"; Canada French gives "fr" as language, "fr-CA" as tag and "CA" as
            // country.
            assertEquals("acme$fr$Phone 9$15$America/Toronto$fr-CA$CA", plugin.getDeviceInfo());
            assertEquals("fr-CA", u3d2android.getLocale());
            assertEquals("CA", u3d2android.getCountryCode());
            assertEquals("America/Toronto", u3d2android.getTimeZoneId());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The constructed UnityPlayer is dropped, yet getActivity returns this activity
            // afterwards, so creating the player is what makes the activity reachable from the
            // plugin.
            new UnityPlayer(activity);
            assertTrue(plugin.showToast("saved"));
            assertEquals("saved", ShadowToast.getTextOfLatestToast());
            assertSame(activity, plugin.getActivity());
            assertTrue(plugin.callUnity("Menu", "OnReply", "ok"));
            // sentMessages keeps each message as {object, method, argument}, so the last entry is
            // the one callUnity just sent.
            assertArrayEquals(new String[]{"Menu", "OnReply", "ok"},
                    UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }
    }
}
