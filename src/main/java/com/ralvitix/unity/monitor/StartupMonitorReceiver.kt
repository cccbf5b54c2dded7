/*
 * Broadcast receiver that ignores the intent's contents and runs the shared, deduplicated
 * connectivity check for its Connectivity instance.
 */
package com.ralvitix.unity.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class StartupMonitorReceiver(private val connectivity: Connectivity) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        Connectivity.startupMonitorCheckConnection(connectivity)
    }

}
