/*
 * Java-side callback that receives the new transport list whenever the monitored connectivity
 * changes.
 */
package com.ralvitix.unity.monitor

interface ConnectivityEvent {
    fun OnNetConnectivityChanging(connectionTypes: Array<String>)
}
