/*
 * Turns process-wide lifecycle events into analytics signals. ON_START sends LIFECYCLE_START to
 * EventHandler, ON_RESUME starts the FgHelper, and ON_PAUSE stops it before sending
 * LIFECYCLE_PAUSE. Nothing happens until initialize registers the observer.
 */
package guru.core.analytics.impl

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ProcessLifecycleOwner

import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler

import timber.log.Timber

class AppLifecycleMonitor(context: Context) {
	private val fgHelper by lazy { FgHelper(context) }
	private val eventObserver = LifecycleEventObserver { _, event ->
		when (event) {
			Lifecycle.Event.ON_START -> {
				Timber.d("AppLifecycleMonitor_ON_START")
				EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.LIFECYCLE_START)
			}
			Lifecycle.Event.ON_RESUME -> {
				Timber.d("AppLifecycleMonitor_ON_RESUME")
				// 前台检测
				fgHelper.start()
			}
			Lifecycle.Event.ON_PAUSE -> {
				Timber.d("AppLifecycleMonitor_ON_PAUSE")
				fgHelper.stop()
				EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.LIFECYCLE_PAUSE)
			}
			Lifecycle.Event.ON_STOP -> {
				Timber.d("AppLifecycleMonitor_ON_STOP")
			}
			else -> {}
		}
	}

	fun initialize() {
		// LifecycleRegistry requires this call on the main thread. An observer added late still
		// receives the events up to the current state, such as ON_START and ON_RESUME.
		ProcessLifecycleOwner.get().lifecycle.addObserver(eventObserver)
		// Forces the lazy helper to be created now rather than on the first resume.
		fgHelper.ensureInitialized()
	}
	companion object {
		private const val TAG = "AppLifecycleMonitor"
	}
}
