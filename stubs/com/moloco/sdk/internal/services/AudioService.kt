// Stand-in for the SDK's audio service: whether the device sound is muted.
package com.moloco.sdk.internal.services

interface AudioService {
    fun isMuted(): Boolean
}
