package com.moloco.sdk.internal

/** Why a fetch failed. */
data class FetchError(val description: String)
