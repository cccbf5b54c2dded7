/*
 * Defines the public analytics API for setting and removing user properties and ids, logging
 * events, forcing uploads, managing event handlers, auditing and zipping logs. A single
 * implementation, GuruAnalyticsImpl, is created lazily behind the companion's INSTANCE. Builder
 * collects settings into an AnalyticsInfo, and build() hands every field to the protected
 * initialize on that shared instance, then returns it. Callers should configure the Builder and
 * call build() before using the instance, because build() is the only path here that calls
 * initialize.
 */
package guru.core.analytics

import android.content.Context
import guru.core.analytics.data.api.dns.DnsMode
import guru.core.analytics.data.db.model.EventStatistic
import guru.core.analytics.data.model.AnalyticsInfo
import guru.core.analytics.data.model.AnalyticsOptions
import guru.core.analytics.impl.GuruAnalyticsImpl
import java.io.File

/***
 * [set~] , [remove~]  -> 사용자 속성(data)을 설정 및 삭제합니다.
 *
 * [logEvent] -> 특정 이벤트를 서버에 전송 합니다.
 *
 */

abstract class GuruAnalytics {
  /**
   * Each setter writes one field of analyticsInfo and returns this so calls can be chained.
   * Nothing is applied until build(). guruSdkVersion goes to initialize unchanged.
   */
  class Builder(val context: Context, private val guruSdkVersion: String) {
    /**
     * Each Builder starts with its own AnalyticsInfo. build() passes every argument by name, so
     * the defaults declared on initialize (startUploadDelayInSecond 0, eventExpiredInDays 7,
     * persistableLog true) never apply on this path. A field that is not set keeps whatever
     * default AnalyticsInfo gives it.
     */
    private val analyticsInfo = AnalyticsInfo()
    /**
     * Nullable setters accept null, and build() forwards that null as is.
     */
    fun setBatchLimit(batchLimit: Int?): Builder { this.analyticsInfo.batchLimit = batchLimit; return this }
    fun setUploadPeriodInSeconds(uploadPeriodInSeconds: Long?): Builder { this.analyticsInfo.uploadPeriodInSeconds = uploadPeriodInSeconds; return this }
    fun setStartUploadDelayInSecond(startUploadDelayInSecond: Long?): Builder { this.analyticsInfo.startUploadDelayInSecond = startUploadDelayInSecond; return this }
    fun setEventExpiredInDays(eventExpiredInDays: Int?): Builder { this.analyticsInfo.eventExpiredInDays = eventExpiredInDays; return this }
    /**
     * This setter requires a non-null callback, while initialize accepts null. The callback has
     * the same (Int, String) shape as the handlers passed to addEventHandler.
     */
    fun setEventHandlerCallback(eventHandlerCallback: ((Int, String) -> Unit)): Builder { this.analyticsInfo.eventHandlerCallback = eventHandlerCallback; return this }
    fun isDebug(isDebug: Boolean): Builder { this.analyticsInfo.debug = isDebug; return this }

    fun isInitPeriodicWork(isInitPeriodicWork: Boolean): Builder { this.analyticsInfo.isInitPeriodicWork = isInitPeriodicWork; return this }
    fun isPersistableLog(isPersistableLog: Boolean): Builder { this.analyticsInfo.persistableLog = isPersistableLog; return this }

    fun setUploadEventBaseUrl(uploadEventBaseUrl: String?): Builder { this.analyticsInfo.uploadEventBaseUrl = uploadEventBaseUrl; return this }
    fun setFgEventPeriodInSeconds(fgEventPeriodInSeconds: Long?): Builder { this.analyticsInfo.fgEventPeriodInSeconds = fgEventPeriodInSeconds; return this }
    fun setXAppId(xAppId: String): Builder { this.analyticsInfo.xAppId = xAppId; return this }
    fun setXDeviceInfo(xDeviceInfo: String): Builder { this.analyticsInfo.xDeviceInfo = xDeviceInfo; return this }
    fun setMainProcess(process: String): Builder { this.analyticsInfo.mainProcess = process; return this }
    fun isEnableCronet(isEnable: Boolean): Builder { this.analyticsInfo.isEnableCronet = isEnable; return this }
    fun setUploadIpAddress(uploadIpAddress: List<String>): Builder { this.analyticsInfo.uploadIpAddress = uploadIpAddress; return this }
    fun setDnsMode(@DnsMode mode: Int): Builder { this.analyticsInfo.dnsMode = mode; return this }

    /**
     * Every call to build() calls initialize again on the same INSTANCE. What a repeated call does
     * depends on the implementation.
     */
    fun build(): GuruAnalytics {
      INSTANCE.initialize(
        context = context,
        batchLimit = analyticsInfo.batchLimit,
        uploadPeriodInSeconds = analyticsInfo.uploadPeriodInSeconds,
        startUploadDelayInSecond = analyticsInfo.startUploadDelayInSecond,
        eventExpiredInDays = analyticsInfo.eventExpiredInDays,
        debug = analyticsInfo.debug,
        persistableLog = analyticsInfo.persistableLog,
        eventHandlerCallback = analyticsInfo.eventHandlerCallback,
        isInitPeriodicWork = analyticsInfo.isInitPeriodicWork,
        uploadEventBaseUrl = analyticsInfo.uploadEventBaseUrl,
        fgEventPeriodInSeconds = analyticsInfo.fgEventPeriodInSeconds,
        xAppId = analyticsInfo.xAppId,
        xDeviceInfo = analyticsInfo.xDeviceInfo,
        mainProcess = analyticsInfo.mainProcess,
        enableCronet = analyticsInfo.isEnableCronet,
        uploadIpAddress = analyticsInfo.uploadIpAddress,
        dnsMode = analyticsInfo.dnsMode,
        guruSdkVersion = guruSdkVersion

      )
      // Returns the shared singleton, so two different Builders give back the same object,
      // configured by whichever build() ran last.
      return INSTANCE
    }
  }
  companion object {
    /**
     * Kotlin's default lazy is synchronized, so GuruAnalyticsImpl is created once, on first
     * access, even when several threads read it at the same time.
     */
    val INSTANCE: GuruAnalytics by lazy { GuruAnalyticsImpl() }
  }

  abstract val eventsStatics: EventStatistic

  abstract fun clearStatistic(context: Context)

  abstract fun isDebug(): Boolean

  abstract fun setDebug(debugMode: Boolean)

  abstract fun setEnableUpload(enableUpload: Boolean)

  abstract fun removeUserProperty(property: String)

  abstract fun removeUserProperties(properties: Set<String>)

  abstract fun setUserProperty(property: String, value: String)

  /**
   * Delivers the properties through a callback, whereas peakUserProperties below returns a map
   * directly.
   */
  abstract fun getUserProperties(func: (Map<String, String>) -> Unit)

  abstract fun peakUserProperties(): Map<String, String>

  abstract fun setDeviceId(deviceId: String)

  abstract fun setUid(uid: String)

  abstract fun setFirebaseId(appInstanceId: String)

  abstract fun setAdjustId(adjustId: String)

  abstract fun setAdId(adId: String)

  /**
   * Unlike the Builder setter of the same name, this one takes a Context and acts on the instance
   * after it has been created.
   */
  abstract fun setUploadEventBaseUrl(context: Context, baseUrl: String)

  /*** 이벤트를 발생 시킨다 ***/
  abstract fun logEvent(
    event: String,
    itemCategory: String? = null,
    itemName: String? = null,
    value: Number? = null,
    params: Map<String, Any>? = null,
    options: AnalyticsOptions = AnalyticsOptions()
  )

  abstract fun addEventHandler(handler: (Int, String) -> Unit)

  abstract fun removeEventHandler(handler: (Int, String) -> Unit)

  /**
   * The reason defaults to "unknown", and the call reports its outcome as a Boolean.
   */
  abstract fun forceUpload(reason : String = "unknown") : Boolean

  abstract fun setScreen(screen: String)

  abstract fun snapshotAnalyticsAudit(): String

  /**
   * Returns null when no archive is produced, so callers must check the result before using it.
   */
  abstract fun zipLogs(context: Context): File?



  // for internal use only
  protected abstract fun initialize(
    context: Context,
    batchLimit: Int? = null,
    uploadPeriodInSeconds: Long? = null,
    startUploadDelayInSecond: Long? = 0,
    eventExpiredInDays: Int? = 7,
    debug: Boolean = false,
    persistableLog: Boolean = true,
    eventHandlerCallback: ((Int, String) -> Unit)? = null,
    isInitPeriodicWork: Boolean = false,
    uploadEventBaseUrl: String? = null,
    fgEventPeriodInSeconds: Long? = null,
    xAppId: String? = null,
    xDeviceInfo: String? = null,
    mainProcess : String? = null,
    enableCronet: Boolean? = null,

    uploadIpAddress : List<String>? = null,
    @DnsMode dnsMode : Int? = null,

    guruSdkVersion: String = ""
  )
}
