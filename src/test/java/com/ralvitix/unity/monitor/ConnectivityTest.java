/*
 * Tests the Connectivity singleton, which turns the active network's capabilities into transport
 * tags and reports them to a Java listener and to a Unity object. setUp keeps the shadow
 * ConnectivityManager and its active network, and the network helper replaces that network's
 * capabilities so each step sets what the monitor sees. The first test drives both the network
 * callback and the CONNECTIVITY_ACTION broadcast, then checks that shutdown stops both paths. The
 * second checks the tag order and the need for the internet capability.
 */
package com.ralvitix.unity.monitor;

import static android.net.NetworkCapabilities.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import com.unity3d.player.UnityPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    private Activity activity;
    private ShadowConnectivityManager manager;
    private Network network;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        manager = shadowOf(cm);
        network = cm.getActiveNetwork();
    }

    /**
     * Capabilities are replaced wholesale on the same Network, so each call overrides the
     * transports set before.
     */
    private void network(int[] capabilities, int... transports) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int c : capabilities) shadowOf(caps).addCapability(c);
        for (int t : transports) shadowOf(caps).addTransportType(t);
        manager.setNetworkCapabilities(network, caps);
    }

    @Test
    public void monitorReportsOnlyChangesToListenerAndUnity() {
        new UnityPlayer(activity);
        UnityPlayer.sentMessages.clear();
        List<String> seen = new ArrayList<>();
        Connectivity connectivity = Connectivity.getInstance();
        connectivity.initialize(activity);
        connectivity.registerBroadcastReceiver("NetWatcher", "OnNet");
        connectivity.registerListener(types -> seen.add(String.join(",", types)));
        connectivity.startupMonitor();
        // startupMonitor registers exactly one network callback, which the test then drives by
        // hand.
        assertEquals(1, manager.getNetworkCallbacks().size());
        ConnectivityManager.NetworkCallback callback = manager.getNetworkCallbacks().iterator().next();

        // Wi-Fi plus VPN gives "wifi,vpn"; onAvailable and onCapabilitiesChanged on that same
        // state add one entry between them, since only changes are reported.
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_WIFI, TRANSPORT_VPN);
        callback.onAvailable(network);
        callback.onCapabilitiesChanged(network, activity.getSystemService(ConnectivityManager.class).getNetworkCapabilities(network));
        // Switching to cellular and sending the broadcast yields "mobile"; Unity gets one message
        // per change, two in all, the second being {"NetWatcher", "OnNet", "mobile"}.
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_CELLULAR);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("wifi,vpn", "mobile"), seen);
        assertEquals(2, UnityPlayer.sentMessages.size());
        assertArrayEquals(new String[]{"NetWatcher", "OnNet", "mobile"}, UnityPlayer.sentMessages.get(1));

        callback.onLost(network); // its delayed check goes with the monitor
        connectivity.shutdownMonitor();
        connectivity.unInitialize();
        // shutdownMonitor and unInitialize together remove the network callback, so the ethernet
        // change below must go unreported.
        assertTrue(manager.getNetworkCallbacks().isEmpty());
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_ETHERNET);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // A second of looper time lets any delayed work run; seen still holds two entries.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, seen.size());
    }

    @Test
    public void tagsFollowTransportsInFixedOrderAndNeedInternet() {
        Connectivity connectivity = Connectivity.getInstance();
        connectivity.initialize(activity);
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_BLUETOOTH, TRANSPORT_CELLULAR, TRANSPORT_ETHERNET);
        // Tags come in a fixed order whatever order the transports were added in: Bluetooth,
        // cellular, ethernet in gives ethernet, mobile, bluetooth out.
        assertArrayEquals(new String[]{"ethernet", "mobile", "bluetooth"}, connectivity.checkNetConnectivity());
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_WIFI_AWARE);
        // Wi-Fi Aware is reported as wifi, and LoWPAN below as other.
        assertArrayEquals(new String[]{"wifi"}, connectivity.checkNetConnectivity());
        network(new int[]{NET_CAPABILITY_INTERNET}, TRANSPORT_LOWPAN);
        assertArrayEquals(new String[]{"other"}, connectivity.checkNetConnectivity());
        network(new int[]{}, TRANSPORT_WIFI);
        // Without NET_CAPABILITY_INTERNET the result is "none", even with a Wi-Fi transport.
        assertArrayEquals(new String[]{"none"}, connectivity.checkNetConnectivity());
    }
}
