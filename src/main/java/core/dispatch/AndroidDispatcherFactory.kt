/*
 * Builds the main dispatcher over a Handler on the main looper.
 */
package core.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * The Android main-looper dispatcher, registered in META-INF/services for [MainDispatcherLoader].
 */
class AndroidDispatcherFactory : DispatcherFactory {
    /**
     * allFactories is ignored, and each call wraps a new main-looper Handler.
     */
    override fun createDispatcher(allFactories: List<DispatcherFactory>): MainCoroutineDispatcher =
        Handler(Looper.getMainLooper()).asCoroutineDispatcher("Main")

    /**
     * Priority 0: any loaded factory with a higher value wins instead.
     */
    override fun loadPriority(): Int = 0
}
