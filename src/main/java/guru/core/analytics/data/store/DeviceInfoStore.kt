/*
 * Holds the latest map of app and device attributes in a BehaviorSubject, so the current value can
 * always be read synchronously. setDeviceInfo(context) builds the map from the context, Build, the
 * default locale and AndroidUtils. It then publishes the map and passes it to EventHandler as
 * INIT_DEVICE_INFO. GURU_SDK_VERSION must be assigned before that call, because its value is
 * copied into the map when the map is built.
 */
package guru.core.analytics.data.store

import android.content.Context
import android.os.Build
import io.reactivex.subjects.BehaviorSubject
import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import guru.core.analytics.utils.AndroidUtils
import java.util.Locale
import timber.log.Timber

object DeviceInfoStore {
    /**
     * Read only while setDeviceInfo(context) builds the map, so changing it later does not update
     * a map that was already published.
     */
    var GURU_SDK_VERSION = ""
    // device information
    private val deviceInfoSubject = BehaviorSubject.createDefault<Map<String, Any?>>(hashMapOf())
    /**
     * The subject is created with an empty default, so the fallback only covers a missing value.
     */
    fun getDeviceInfo() = deviceInfoSubject.value ?: hashMapOf()
    fun setDeviceInfo(value: Map<String, Any?>) {
        deviceInfoSubject.onNext(value)
    }

    fun setDeviceInfo(context: Context) {
        val deviceInfo = hashMapOf<String, Any?>()
        deviceInfo["appId"] = context.packageName
        deviceInfo["platform"] = "ANDROID"
        deviceInfo["country"] = Locale.getDefault().country.uppercase()
        deviceInfo["version"] = AndroidUtils.getAppVersion(context)
        //device
        deviceInfo["tzOffset"] = AndroidUtils.getZoneOffset()
        deviceInfo["deviceType"] = AndroidUtils.getDeviceType(context)
        deviceInfo["brand"] = Build.BRAND
        deviceInfo["model"] = Build.MODEL
        // A null window size from AndroidUtils is stored as 0, so both screen keys are always
        // numeric.
        deviceInfo["screenH"] = AndroidUtils.getWindowHeight(context) ?: 0
        deviceInfo["screenW"] = AndroidUtils.getWindowWidth(context) ?: 0
        deviceInfo["osVersion"] = Build.VERSION.RELEASE
        deviceInfo["language"] = Locale.getDefault().language
        deviceInfo["guruAnalyticsVersion"] = "v1.1.2"
        deviceInfo["guruAnalyticsBuildId"] = "20241120-173938"
        deviceInfo["gurusdkVersion"] = GURU_SDK_VERSION

        deviceInfoSubject.onNext(deviceInfo)
        // Listeners receive the same map instance that was just published to the subject.
        EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.INIT_DEVICE_INFO, deviceInfo)
        Timber.tag("DeviceInfoStore").i("DeviceInfo: $deviceInfo")


    }
}
