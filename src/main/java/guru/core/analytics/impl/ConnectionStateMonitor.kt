/*
 * Counts network changes for cellular and Wi-Fi networks and publishes the count as a stream. bind
 * registers this object as a network callback and bumps the count, and each onAvailable or onLost
 * bumps it again. Because a BehaviorSubject backs the stream, a subscriber gets the latest value
 * at once. The number only signals that something changed and carries no connection state.
 */
package guru.core.analytics.impl

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest

import io.reactivex.subjects.BehaviorSubject

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class ConnectionStateMonitor(private val context: Context) : ConnectivityManager.NetworkCallback() {
	private val TAG: String = "ConnectionStateMonitor"

	private val connectivityManager by lazy {
		context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	}

	/**
	 * Starts at 0. After bind it is 1, and a later loss and regain make it 2 and then 3.
	 */
	private val networkChangedSubject = BehaviorSubject.createDefault<Int>(0)
	private var networkRequest: NetworkRequest? = null

	private fun networkChanged() {
		val seqNo = networkChangedSubject.value
		networkChangedSubject.onNext((seqNo ?: 0) + 1)
	}

	fun bind() {
		if (networkRequest == null) {
			// Built once and reused; a request with two transports matches networks that have
			// either one.
			networkRequest = NetworkRequest.Builder()
				.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
				.addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
				.build()
		}
		connectivityManager.registerNetworkCallback(networkRequest!!, this)
		networkChanged()
	}

	fun getNetworkChanged(): Flowable<Int> {
		// Slow subscribers skip intermediate counts but always get the latest one, which is the
		// change that matters.
		return networkChangedSubject.toFlowable(BackpressureStrategy.LATEST)
	}

	override fun onAvailable(network: Network) {
		super.onAvailable(network)
		networkChanged()
	}

	override fun onLost(network: Network) {
		super.onLost(network)
		networkChanged()
	}

	/**
	 * Uses the context passed in, not the stored one, and a null context skips unregistering.
	 */
	fun unbind(context: Context?) {
		(context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.unregisterNetworkCallback(
			this
		)
	}
}
