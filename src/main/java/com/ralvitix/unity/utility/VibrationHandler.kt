package com.ralvitix.unity.utility

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import com.google.gson.Gson
import java.lang.ref.WeakReference

class VibrationHandler {
    private var context: WeakReference<Context>? = null
    /**
     * Set only by initialize; any vibrate, hasVibrator or hasVibrationEffect call made before it
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var _vibration: Vibration
    private lateinit var _activityManager: ActivityManager
    private val repeatHandler = Handler(Looper.getMainLooper())

    companion object {
        const val TAG = "Vibration"

        @Volatile private var instance: VibrationHandler? = null

        @JvmStatic
        fun getInstance(): VibrationHandler =
            instance ?: synchronized(this) {
                instance ?: VibrationHandler().also { instance = it }
            }
    }

    fun vibrate(command: String, jsonData: String) {
        if (command == "Vibrate") {
            Log.d(TAG, "jsonData : $jsonData")
            // Decoding a fresh Gson on every call; pattern and intensities are read without null
            // checks, so the JSON is expected to contain both fields.
            val data = Gson().fromJson(jsonData, VibrateData::class.java) // Decode JSON into VibrateData

            val pattern = data.pattern
            val intensities = data.intensities
            val style = data.style // style selects a predefined vibration effect

            // Log the decoded values
            Log.d(TAG, "Decoded VibrateData: \npattern: $pattern\nintensities: $intensities\nstyle: $style")

            /**
             * Start a timer that runs a specified action (like vibrate) right away, and repeats it a set
             * number of times.
             * - param intervalMillis: Time between repeats in milliseconds.
             * - param repeatCount: The number of times to run the action.
             * - param onRepeat: The action to perform (vibrate).
             * - param onFinish: Called after the last run.
             */
            fun startRepeatTimer(
                intervalMillis: Long,
                repeatCount: Int,
                onRepeat: () -> Unit = {},
                onFinish: () -> Unit = {}
            ): Pair<Handler, Runnable> {
                // Callbacks run on the main looper, so onRepeat and onFinish never run on the
                // caller's thread when that thread is not the main thread.
                val handler = repeatHandler
                var currentCount = 0

                val runnable = object : Runnable {
                    override fun run() {
                        currentCount++
                        onRepeat() // Any logic per iteration

                        // A repeatCount of 0 or less still runs onRepeat once, because the count
                        // is checked only after the first run.
                        if (currentCount < repeatCount) {
                            handler.postDelayed(this, intervalMillis) // reuse self
                        } else {
                            onFinish() // Called after last repeat
                        }
                    }
                }

                // The first run is posted with no delay, so repeatCount 2 with interval 80 fires
                // at about 0 ms and 80 ms; onFinish runs right after the last onRepeat, not one
                // interval later.
                handler.post(runnable)

                return handler to runnable
            }

            // A style that matches no branch is ignored without any log.
            when (style) {
                "Custom" -> {
                    // An empty pattern does nothing, even when intensities are supplied.
                    if (pattern.isNotEmpty() && intensities.isNotEmpty()) {
                        Log.d(TAG, "Vibrating with pattern and intensities")
                        _vibration.vibrate(pattern, -1, intensities)  // Pass intensities array if available
                    } else if (pattern.isNotEmpty()) {
                        Log.d(TAG, "Vibrating with pattern")
                        _vibration.vibrate(pattern, -1)  // Pass -1 to avoid repeating
                    }
                }
                "Heavy" -> {
                    // Heavy vibration - represents a strong vibration
                    _vibration.vibrate(VibrationEffect.EFFECT_HEAVY_CLICK)
                }
                "Medium" -> {
                    // Medium vibration - represents a moderate vibration
                    _vibration.vibrate(VibrationEffect.EFFECT_CLICK)
                }
                "Light" -> {
                    // Light vibration - represents a short, light vibration
                    _vibration.vibrate(VibrationEffect.EFFECT_TICK)
                }
                "Success" -> {
                    // Success vibration - short pulse to indicate success (2 times)
                    startRepeatTimer(80, 2, onRepeat = {
                        _vibration.vibrate(VibrationEffect.EFFECT_CLICK)
                    })
                }
                "Warning" -> {
                    // Warning vibration - indicates caution (2 times)
                    startRepeatTimer(intervalMillis = 100, repeatCount = 2, onRepeat = {
                        _vibration.vibrate(VibrationEffect.EFFECT_TICK)
                    })
                }
                "Error" -> {
                    // Error vibration - short, sharp pulse to indicate an error (2 times)
                    startRepeatTimer(intervalMillis = 50, repeatCount = 2, onRepeat = {
                        _vibration.vibrate(VibrationEffect.EFFECT_DOUBLE_CLICK)
                    })
                }
                "Selection" -> {
                    // Selection vibration - short vibration to indicate a selection
                    _vibration.vibrate(VibrationEffect.EFFECT_TICK)
                }
                "Double" -> {
                    // Double vibration - represents two quick vibrations (2 times)
                    startRepeatTimer(intervalMillis = 150, repeatCount = 2, onRepeat = {
                        _vibration.vibrate(VibrationEffect.EFFECT_HEAVY_CLICK)
                    })
                }
            }
        } else if (command == "Cancel") {
            // Cancel also removes the repeats startRepeatTimer has posted, so none vibrates
            // afterwards.
            repeatHandler.removeCallbacksAndMessages(null)
            _vibration.vibrator.cancel()
        }
    }

    fun hasVibrator() : Boolean {
        Log.d(TAG, "hasVibrator : " + "${_vibration.vibrator.hasVibrator()}")
        return _vibration.vibrator.hasVibrator()
    }

    fun hasCustomVibrationsSupport(): Boolean {
        return true
    }

    fun hasVibrationEffect() : Boolean {
        // areEffectsSupported is called only on S and later; older releases always return false
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val isQcom = Build.HARDWARE.lowercase().contains("qcom").also { flag ->
                Log.d(TAG, "isQcom : $flag    [${Build.HARDWARE.lowercase()}]")
            }
            val isVivo = Build.MANUFACTURER.lowercase().contains("vivo").also { flag ->
                Log.d(TAG, "isVivo : $flag    [${Build.MANUFACTURER.lowercase()}]")
            }
            val isLowRamDevice = _activityManager.isLowRamDevice.also { flag ->
                Log.d(TAG, "isLowRamDevice : $flag    [${_activityManager.isLowRamDevice}]")
            }
            val effectsSupported = _vibration.vibrator.areEffectsSupported(
                VibrationEffect.EFFECT_TICK, VibrationEffect.EFFECT_CLICK, VibrationEffect.EFFECT_HEAVY_CLICK
            )
            // Only VIBRATION_EFFECT_SUPPORT_YES counts, so a device answering "unknown" for any of
            // the three effects is treated as unsupported.
            val isSupportEffect = effectsSupported.all { it == android.os.Vibrator.VIBRATION_EFFECT_SUPPORT_YES }.also { flag ->
                Log.d(TAG, "isSupportEffect : $flag    [${effectsSupported.joinToString()}]")
            }
            // All four conditions must hold; a device that reports every effect as supported is
            // still rejected unless its hardware string contains "qcom", its manufacturer is not
            // "vivo" and it is not flagged low-RAM.
            return isSupportEffect && !isLowRamDevice && isQcom && !isVivo
        }
        return false
    }

    fun hasAmplitudeControl() : Boolean {
        // Amplitude control is queried only on O and later; earlier releases always report false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(TAG, "hasAmplitudeControl : " + "${_vibration.vibrator.hasAmplitudeControl()}")
            return _vibration.vibrator.hasAmplitudeControl()
        }
        return false
    }

    fun initialize(activity: Activity){
        // The application context is kept instead of the activity, so holding this singleton does
        // not retain the activity.
        context = WeakReference(activity.applicationContext)
        val vibrator = context?.get()?.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        _vibration = Vibration(vibrator)
        _activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    }
}
