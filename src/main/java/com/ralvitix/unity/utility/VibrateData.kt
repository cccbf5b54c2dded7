/*
 * Mutable holder for a vibration pattern, per-step intensities and a style string.
 */
package com.ralvitix.unity.utility

data class VibrateData(
    var pattern: List<Int> = emptyList(),
    var intensities: List<Int> = emptyList(),
    var style: String = ""
)
