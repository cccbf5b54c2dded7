package com.moloco.sdk.publisher

/** The mediation platform the SDK is initialized from. */
data class MediationInfo(val name: String)
