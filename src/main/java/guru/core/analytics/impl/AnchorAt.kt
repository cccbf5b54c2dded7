/*
 * Keeps named SystemClock.elapsedRealtime timestamps and measures the time since one of them or
 * between two. PREDICTED_LAUNCHED is seeded 2000 ms before the object loads.
 */
package guru.core.analytics.impl

import android.os.SystemClock

data object AnchorAt {
	const val SDK_INIT = "SDK_INIT"
	const val SESSION_START = "SESSION_START"
	const val SDK_INIT_COMPLETED = "SDK_INIT_COMPLETED"
	private const val PREDICTED_LAUNCHED = "PREDICTED_LAUNCHED"

	private val anchorAtMap = mutableMapOf<String, Long>(
		PREDICTED_LAUNCHED to SystemClock.elapsedRealtime() - 2000
	)

	fun recordAt(name: String) {
		anchorAtMap[name] = SystemClock.elapsedRealtime()
	}

	fun elapsedAt(name: String): Long {
		val nowAt = SystemClock.elapsedRealtime()
		// An unknown name counts as now, so the result is 0; a name recorded at 1200 with now at
		// 1500 gives 300.
		val fromAt = anchorAtMap.getOrElse(name) { nowAt }
		return nowAt - fromAt
	}

	fun diffAt(begin: String, end: String): Long {
		val nowAt = SystemClock.elapsedRealtime()
		// Missing anchors also count as now: begin recorded at 1000, end unrecorded and now at
		// 1500 gives 500.
		val endAt = anchorAtMap.getOrElse(end) { nowAt }
		val beginAt = anchorAtMap.getOrElse(begin) { nowAt }
		return endAt - beginAt
	}
}
