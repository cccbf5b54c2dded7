/*
 * Tracks the device's default network and publishes its transport types as lists of strings. One
 * shared instance comes from of(). bind() registers a default-network callback and sends an
 * immediate snapshot, and each callback event pushes a new list into a BehaviorSubject. unbind()
 * removes the callback so bind() can run again. Callers either read the current state
 * synchronously or subscribe to networkAvailableFlowable, which turns each list into a boolean and
 * emits only the last value in each five-second window.
 */
package guru.core.analytics.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.subjects.BehaviorSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal class Connectivity private constructor(private val context: Context) : BroadcastReceiver() {

    companion object {
        /**
         * These strings are the entries of every published list, and one list can hold several of
         * them, e.g. wifi plus vpn.
         */
        const val CONNECTIVITY_NONE: String      = "none"
        const val CONNECTIVITY_WIFI: String      = "wifi"
        const val CONNECTIVITY_MOBILE: String    = "mobile"
        const val CONNECTIVITY_BLUETOOTH: String = "bluetooth"
        const val CONNECTIVITY_ETHERNET: String  = "ethernet"
        const val CONNECTIVITY_VPN: String       = "vpn"
        const val CONNECTIVITY_OTHER: String     = "other"
        const val CONNECTIVITY_ACTION: String    = "android.net.conn.CONNECTIVITY_CHANGE"

        @Volatile private var instance: Connectivity? = null
        /**
         * Double-checked locking under the volatile field yields one instance, built from the
         * application context so the singleton does not keep a shorter-lived context alive.
         */
        fun of(context: Context) = instance ?: synchronized(this) {
            instance ?: Connectivity(context.applicationContext).also { instance = it }
        }
    }

    // lazily created ConnectivityManager + main handler
    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    // hot subject with last value
    private val networkTypesSubject = BehaviorSubject.createDefault<List<String>>(emptyList())

    private var networkCallback: NetworkCallback? = null
    /**
     * Guards against registering the callback twice; unbind() resets it.
     */
    private val bound = AtomicBoolean(false)

    // -------------------------
    // Public API
    // -------------------------

    fun getNetworkTypes(): List<String> =
        getCapabilitiesFromNetwork(connectivityManager.activeNetwork)

    /**
     * Only wifi, mobile or ethernet count, so a list of just vpn, bluetooth, other or none gives
     * false.
     */
    val isNetworkAvailable: Boolean get() =
        isNetworkAvailableByTypes(getNetworkTypes())

    fun isActiveNetworkMetered(): Boolean =
        connectivityManager.isActiveNetworkMetered

    /**
     * Each read builds a new Flowable; DROP discards values the subscriber has not requested, and
     * e.g. true, false, true inside one five-second window emits only true.
     */
    val networkAvailableFlowable: Flowable<Boolean> get() {
        // 버스트 완화(throttleLast)
        return networkTypesSubject
            .toFlowable(BackpressureStrategy.DROP)
            .map { types -> isNetworkAvailableByTypes(types) }
            .throttleLast(5, TimeUnit.SECONDS) // 5초 내 여러 이벤트 → 마지막 값만
    }

    /**
     * Ignores the intent and rereads the active network, so any broadcast just triggers a fresh
     * snapshot.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // 리시버 사용 시에도 현재 상태를 스냅샷으로 갱신
        sendNetworkTypes(getNetworkTypes())
    }

    // -------------------------
    // Bind / Unbind (콜백 방식)
    // -------------------------

    fun bind() {
        // compareAndSet lets exactly one caller through even when bind() runs concurrently.
        if (!bound.compareAndSet(false, true)) {
            Timber.d("Connectivity Already bind!")
            return
        }

        // 능력 변경도 대응 (메트리드 등)
        val callback = object : NetworkCallback() {
            override fun onAvailable(network: Network) {
                val types = getCapabilitiesFromNetwork(network)
                sendNetworkTypes(types)
                Timber.tag("Connectivity").d("onAvailable:$types")
            }

            // Builds the list from the supplied capabilities without querying the manager again.
            override fun onCapabilitiesChanged(network: Network, nc: NetworkCapabilities) {
                val types = getCapabilitiesList(nc)
                sendNetworkTypes(types)
                Timber.tag("Connectivity").d("onCapabilitiesChanged:$types")
            }

            // Sends nothing immediately, because the default network may be switching; the delayed
            // snapshot reports whatever replaced it, or none.
            override fun onLost(network: Network) {
                // 기본 네트워크 전환 시 지연 후 재측정
                sendCurrentNetworkTypesDelay()
                Timber.tag("Connectivity").d("onLost")
            }
        }


        connectivityManager.registerDefaultNetworkCallback(callback)
        networkCallback = callback
        // Sent after registration so subscribers get a current value even if no callback fires.
        sendNetworkTypes(getNetworkTypes()) // 초기값 반영
    }

    fun unbind() {
        networkCallback
            ?.let { connectivityManager.unregisterNetworkCallback(it) }

        networkCallback = null
        // Cleared after unregistering so a later bind() registers a new callback.
        bound.set(false)
    }


    // -------------------------
    // Internals
    // -------------------------

    private fun getCapabilitiesFromNetwork(network: Network?): List<String> =
        getCapabilitiesList(connectivityManager.getNetworkCapabilities(network))

    /**
     * Null capabilities or no internet capability give ["none"]; otherwise transports are appended
     * in a fixed order, so a VPN over cellular gives ["vpn", "mobile"].
     */
    private fun getCapabilitiesList(nc: NetworkCapabilities?): List<String> {
        val list = ArrayList<String>()
        if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            list += CONNECTIVITY_NONE
            return list
        }
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) list += CONNECTIVITY_WIFI
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) list += CONNECTIVITY_ETHERNET
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN))      list += CONNECTIVITY_VPN
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) list += CONNECTIVITY_MOBILE
        if (nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) list += CONNECTIVITY_BLUETOOTH

        // An internet-capable network with none of the listed transports is reported as other.
        if (list.isEmpty() && nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            list += CONNECTIVITY_OTHER
        }
        if (list.isEmpty()) list += CONNECTIVITY_NONE
        return list
    }

    @Suppress("DEPRECATION")
    private fun getNetworkTypesLegacy(): List<String> {
        val info = connectivityManager.activeNetworkInfo
        val list = ArrayList<String>()
        if (info == null || !info.isConnected) {
            list += CONNECTIVITY_NONE
            return list
        }
        when (info.type) {
            ConnectivityManager.TYPE_WIFI,
            ConnectivityManager.TYPE_WIMAX        -> list += CONNECTIVITY_WIFI
            ConnectivityManager.TYPE_ETHERNET     -> list += CONNECTIVITY_ETHERNET
            ConnectivityManager.TYPE_VPN          -> list += CONNECTIVITY_VPN
            ConnectivityManager.TYPE_MOBILE,
            ConnectivityManager.TYPE_MOBILE_DUN,
            ConnectivityManager.TYPE_MOBILE_HIPRI -> list += CONNECTIVITY_MOBILE
            ConnectivityManager.TYPE_BLUETOOTH    -> list += CONNECTIVITY_BLUETOOTH
            else -> list += CONNECTIVITY_OTHER
        }
        return list
    }

    private fun isNetworkAvailableByTypes(types: List<String>): Boolean =
        types.contains(CONNECTIVITY_WIFI) ||
                types.contains(CONNECTIVITY_MOBILE) ||
                types.contains(CONNECTIVITY_ETHERNET)

    private fun sendCurrentNetworkTypesDelay() {
        // 네트워크 전환 시 과도기 회피: 짧은 지연 후 스냅샷
        mainHandler.postDelayed({ sendNetworkTypes(getNetworkTypes()) }, 500)
    }

    private fun sendNetworkTypes(types: List<String>) {
        // The subject keeps this as its latest value for new subscribers.
        networkTypesSubject.onNext(types)
    }
}
