/*
 * Watches the device's active network and reports which transports it uses, both to a Java
 * listener and to a Unity game object. Call initialize first to store the application context and
 * ConnectivityManager; startupMonitor then registers a default-network callback and a
 * CONNECTIVITY_ACTION receiver. Both of these feed startupMonitorCheckConnection, which rebuilds
 * the transport list and notifies only when it differs from lastConnectionTypes. shutdownMonitor
 * undoes the registrations and allows a later restart, while unInitialize also drops the context
 * and manager.
 */
package com.ralvitix.unity.monitor

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.unity3d.player.UnityPlayer
import java.lang.ref.WeakReference
import java.util.Arrays
import java.util.concurrent.atomic.AtomicBoolean

class Connectivity {

    companion object {
        const val TAG = "Connectivity"
        const val CONNECTIVITY_NONE = "none"
        const val CONNECTIVITY_WIFI = "wifi"
        const val CONNECTIVITY_MOBILE = "mobile"
        const val CONNECTIVITY_ETHERNET = "ethernet"
        const val CONNECTIVITY_VPN = "vpn"
        const val CONNECTIVITY_BLUETOOTH = "bluetooth"
        const val CONNECTIVITY_TETHER = "tether"
        const val CONNECTIVITY_OTHER = "other"

        @Volatile
        private var instance: Connectivity? = null

        @JvmStatic
        fun getInstance(): Connectivity {
            return instance ?: synchronized(this) {
                instance ?: Connectivity().also { instance = it }
            }
        }

        @Synchronized
        internal fun startupMonitorCheckConnection(connectivity: Connectivity) {
            val outConnectionTypes = connectivity.checkNetConnectivityInternal()
            Log.d(
                TAG,
                "currentConnectionTypes: ${outConnectionTypes.joinToString(",")}"
            )
            Log.d(
                TAG,
                "lastConnectionTypes: ${connectivity.lastConnectionTypes.joinToString(",")}"
            )

            // Arrays.equals compares element by element in order, so ["wifi"] against ["wifi"]
            // stops here, while ["wifi","vpn"] against ["wifi"] is reported. The order is stable
            // because checkNetConnection appends transports in a fixed sequence. This also filters
            // out the repeated triggers that the callback and the receiver raise for the same
            // change.
            if (Arrays.equals(outConnectionTypes, connectivity.lastConnectionTypes)) {
                Log.d(TAG, "Connectivity Not changed!")
                return
            }

            Log.d(TAG, "Connectivity Changed!")

            // Stored before notifying, so a check that reruns during the notifications compares
            // against the new state.
            connectivity.lastConnectionTypes = outConnectionTypes

            // Broadcast to Java Observable
            connectivity.listener?.OnNetConnectivityChanging(outConnectionTypes)

            // Broadcast to Unity Game Object
            if(null != connectivity.gameObjectReceiverName && null != connectivity.broadcastMethodName)
                // Sends only when both names were set through registerBroadcastReceiver; the
                // payload is the comma-joined list, for example "wifi,vpn".
                UnityPlayer.UnitySendMessage(connectivity.gameObjectReceiverName, connectivity.broadcastMethodName, outConnectionTypes.joinToString(","))

        }
    }

    /**
     * Created on first use and used only for the delayed onLost check. shutdownMonitor clears its
     * queue, which also creates it if it was never used.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Guards startupMonitor so that the callback and receiver are registered once per
     * start/shutdown cycle.
     */
    private val bound = AtomicBoolean(false)
    private var listener: ConnectivityEvent? = null
    /**
     * Holds the application context rather than the Activity, so this singleton does not keep the
     * Activity alive.
     */
    private var context: WeakReference<Context>? = null
    private var broadcastReceiver: BroadcastReceiver? = null
    private var connectivityManager: ConnectivityManager? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Starts empty, and checkNetConnection always adds at least one entry, so the first check
     * after startup is always reported.
     */
    private var lastConnectionTypes: Array<String> = arrayOf()   // CurrentConnectivity
    private var gameObjectReceiverName: String? = null
    private var broadcastMethodName: String? = null

    /**
     * Looks only at the current active network and returns at least one entry, "none" when there
     * is no usable connection.
     */
    private fun checkNetConnectivityInternal(): Array<String> {
        var outConnectivity: MutableList<String> = mutableListOf()

        var cm = context?.get()?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                as android.net.ConnectivityManager

        checkNetConnection(cm, outConnectivity, cm.activeNetwork)

        return outConnectivity.toTypedArray()
    }

    /**
     * Appends in the order wifi, ethernet, vpn, mobile, bluetooth, and can add several entries: a
     * VPN running over Wi-Fi gives ["wifi","vpn"]. A missing network, missing capabilities or a
     * network without the internet capability gives ["none"].
     */
    private fun checkNetConnection(cm: android.net.ConnectivityManager, outConnectivity: MutableList<String>, network: android.net.Network?) {
        var capabilities: NetworkCapabilities? = cm.getNetworkCapabilities(network)
        if (null != capabilities && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
            ) {
                outConnectivity.add(CONNECTIVITY_WIFI)
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                outConnectivity.add(CONNECTIVITY_ETHERNET)
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                outConnectivity.add(CONNECTIVITY_VPN)
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                outConnectivity.add(CONNECTIVITY_MOBILE)
            }

            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                outConnectivity.add(CONNECTIVITY_BLUETOOTH)
            }

            // An internet-capable network with none of the listed transports is reported as
            // "other".
            if (outConnectivity.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                outConnectivity.add(CONNECTIVITY_OTHER)

            if (outConnectivity.isEmpty()) {
                outConnectivity.add(CONNECTIVITY_NONE)
            }

        } else {
            outConnectivity.add(CONNECTIVITY_NONE)
        }
    }

    /**
     * Maps the deprecated activeNetworkInfo type to at most one entry. WiMAX counts as wifi, the
     * three mobile variants count as mobile, and unknown types count as other.
     */
    @Suppress("DEPRECATION")
    private fun checkNetConnectionLegacy(cm: android.net.ConnectivityManager, outConnectivity: MutableList<String>) {
        val netInfo = cm.activeNetworkInfo
        if (null != netInfo && netInfo.isConnected) {
            when (netInfo.type) {
                android.net.ConnectivityManager.TYPE_WIFI,
                android.net.ConnectivityManager.TYPE_WIMAX -> outConnectivity.add(CONNECTIVITY_WIFI)
                android.net.ConnectivityManager.TYPE_ETHERNET -> outConnectivity.add(CONNECTIVITY_ETHERNET)
                android.net.ConnectivityManager.TYPE_MOBILE,
                android.net.ConnectivityManager.TYPE_MOBILE_DUN,
                android.net.ConnectivityManager.TYPE_MOBILE_HIPRI -> outConnectivity.add(CONNECTIVITY_MOBILE)
                android.net.ConnectivityManager.TYPE_BLUETOOTH -> outConnectivity.add(
                    CONNECTIVITY_BLUETOOTH
                )
                android.net.ConnectivityManager.TYPE_VPN -> outConnectivity.add(CONNECTIVITY_VPN)
                else -> outConnectivity.add(CONNECTIVITY_OTHER)
            }
        } else {
            outConnectivity.add(CONNECTIVITY_NONE)
        }
    }

    /**
     * Returns the current list without updating lastConnectionTypes or notifying anyone.
     */
    fun checkNetConnectivity(): Array<String> {
        return checkNetConnectivityInternal()
    }

    /**
     * Must run before startupMonitor, because registration uses the connectivityManager and
     * context stored here.
     */
    fun initialize(activity: Activity): Boolean {
        context = WeakReference(activity.applicationContext)
        connectivityManager =
            context?.get()?.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)
                    as android.net.ConnectivityManager

        return true
    }

    /**
     * Both names are needed before startupMonitorCheckConnection sends Unity messages: the target
     * object name and its method name.
     */
    fun registerBroadcastReceiver(gameObjectReceiverName: String, broadcastMethodName: String){
        this.gameObjectReceiverName = gameObjectReceiverName
        this.broadcastMethodName = broadcastMethodName
    }

    fun registerListener(listener: ConnectivityEvent) {
        this.listener = listener
    }


    fun shutdownMonitor() {
        // The callback reference is dropped after unregistering, so calling this twice does not
        // unregister the same callback again; a pending delayed check is dropped with it.
        if (null != networkCallback) {
            connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            networkCallback = null
        }
        mainHandler.removeCallbacksAndMessages(null)

        // The receiver is unregistered only if the context is still reachable, but the reference
        // is cleared either way.
        broadcastReceiver?.let { context?.get()?.unregisterReceiver(it) }
        broadcastReceiver = null

        // Resetting the flag lets a later startupMonitor register again.
        bound.set(false)
    }

    fun startupMonitor() {
        // compareAndSet makes only one of any concurrent callers go on to register.
        if (bound.compareAndSet(false, true)) {
            startupMonitorNew()
        } else {
            Log.d(TAG, "Connectivity Already bind!")
        }
    }

    fun unInitialize() {
        // Runs before the context and manager are cleared, because unregistering needs both of
        // them.
        shutdownMonitor()
        context = null
        connectivityManager = null
    }

    fun unRegisterBroadcastReceiver() {
        gameObjectReceiverName = null
        broadcastMethodName = null
    }

    fun unRegisterListener() {
        listener = null
    }

    // private
    private fun startupMonitorNew() {
        // All three callbacks lead to the same deduplicated check; onAvailable and
        // onCapabilitiesChanged run it right away.
        networkCallback = object : android.net.ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: android.net.Network) {
                Log.d(TAG, "onAvailable")
                startupMonitorCheckConnection(this@Connectivity)
            }

            override fun onCapabilitiesChanged(
                network: android.net.Network,
                networkCapabilities: NetworkCapabilities
            ) {
                Log.d(TAG, "onCapabilitiesChanged")
                startupMonitorCheckConnection(this@Connectivity)
            }

            override fun onLost(network: android.net.Network) {
                Log.d(TAG, "onLost")
                // After a loss, the check runs 500 ms later on the main looper; shutdownMonitor
                // removes it if it is still pending.
                mainHandler.postDelayed({
                    startupMonitorCheckConnection(this@Connectivity)
                }, 500)
            }

        }

        // Tracks the system default network, which is the same network the check reads through
        // activeNetwork.
        connectivityManager?.registerDefaultNetworkCallback(networkCallback!!)
        // The legacy broadcast also triggers a check. Repeats of an unchanged state are dropped by
        // the equality test in startupMonitorCheckConnection.
        broadcastReceiver = StartupMonitorReceiver(this)
        @Suppress("DEPRECATION")
        context?.get()?.registerReceiver(broadcastReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
