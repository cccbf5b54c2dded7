/*
 * Wraps a Vibrator and offers overloads for a predefined effect, a one-shot pulse and a timed
 * waveform. Each overload does nothing when the device reports no vibrator. On newer SDKs it
 * builds a VibrationEffect, played as an alarm-usage sonification where attributes are passed.
 * Older SDKs fall back to the legacy vibrate calls, which drop amplitude and effect information.
 */
package com.ralvitix.unity.utility

import android.media.AudioAttributes
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class Vibration (private var _vibrator: Vibrator) {
    /**
     * Read-only view of the wrapped Vibrator.
     */
    val vibrator : Vibrator
        get() = _vibrator;

    /**
     * On Q and above, the id is passed to createPredefined. Below Q, any effect becomes a plain
     * 100 ms vibration.
     */
    fun vibrate(effect: Int) {
        if (_vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                _vibrator.vibrate(VibrationEffect.createPredefined(effect))
            } else {
                _vibrator.vibrate(100L)
            }
        }
    }

    /**
     * The amplitude is honored only on O and above with amplitude control. Otherwise
     * DEFAULT_AMPLITUDE is used, and below O only the duration matters.
     */
    fun vibrate(millisecond: Long, amplitude: Int) {
        if (_vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (_vibrator.hasAmplitudeControl()) {
                    _vibrator.vibrate(VibrationEffect.createOneShot(millisecond, amplitude),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build())
                }
                else{
                    _vibrator.vibrate(VibrationEffect.createOneShot(millisecond, VibrationEffect.DEFAULT_AMPLITUDE),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build())
                }
            } else {
                _vibrator.vibrate(millisecond)
            }
        }
    }

    /**
     * Timings alternate off and on, starting with off: [0,200,100,200] with repeat -1 vibrates 200
     * ms, pauses 100 ms, then vibrates 200 ms. repeat is the timings index to loop from, and -1
     * means no loop.
     */
    fun vibrate(pattern: List<Int>, repeat: Int) {
        val timings = LongArray(pattern.size)
        for (i in pattern.indices) {
            timings[i] = pattern[i].toLong()
        }

        if (_vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                _vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat),
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .build())
            } else {
                _vibrator.vibrate(timings, repeat)
            }
        }
    }

    /**
     * Intensities pair with timings by index; createWaveform with amplitudes expects both arrays
     * to be the same length. Without amplitude control, or below O, the intensities are ignored
     * and only the timings play.
     */
    fun vibrate(pattern: List<Int>, repeat: Int, intensities: List<Int>) {
        val timings = LongArray(pattern.size)
        val amplitudes = IntArray(intensities.size)
        for (i in pattern.indices) {
            timings[i] = pattern[i].toLong()
        }
        for (i in intensities.indices) {
            amplitudes[i] = intensities[i]
        }

        if (_vibrator.hasVibrator()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (_vibrator.hasAmplitudeControl()) {
                    _vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build())
                }
                else{
                    _vibrator.vibrate(VibrationEffect.createWaveform(timings, repeat),
                        AudioAttributes.Builder()
                            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_ALARM)
                            .build())
                }
            } else {
                _vibrator.vibrate(timings, repeat)
            }
        }
    }
}
