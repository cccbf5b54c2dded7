/*
 * Keeps the process-wide context that is attached to every analytics event: an identifier map,
 * user properties, and supplemental params (screen name and session id), each held in a
 * BehaviorSubject. deriveEvent merges an EventItem with that context into an Event, serializes it
 * with Gson, and wraps it in an EventEntity. initialize runs once per process, guarded by an
 * atomic flag. It restores ids and audit counters from PreferencesManager, and only then sets
 * preferenceMgr. Until that point, the id setters change only the in-memory ids and nothing is
 * persisted.
 */
package guru.core.analytics.data.store

import android.content.Context
import io.reactivex.subjects.BehaviorSubject
import guru.core.analytics.data.db.model.Event
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.db.model.ParamValue
import guru.core.analytics.data.local.PreferencesManager
import guru.core.analytics.data.model.EventItem
import guru.core.analytics.data.model.GuruAnalyticsAudit
import guru.core.analytics.utils.AndroidUtils
import guru.core.analytics.utils.DateTimeUtils
import guru.core.analytics.utils.GsonUtil
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

object EventInfoStore {
    /**
     * Set from false to true only once, inside initialize, and never reset here, so any later
     * initialize call does nothing.
     */
    val initialized: AtomicBoolean = AtomicBoolean(false)

    // ids
    @JvmStatic
    val SESSION: String by lazy { UUID.randomUUID().toString() }

    // userProperties
    private val propertiesSubject =
        BehaviorSubject.createDefault(ConcurrentHashMap<String, String>().apply {
            // Seeded so every event carries guru_anm unless it is removed or the whole map is
            // replaced.
            put("guru_anm", "default")
        })
    /**
     * Stays null until the end of initialize, and the id setters use ?. on it, so ids set earlier
     * are not written to storage.
     */
    internal var preferenceMgr: PreferencesManager? = null

    // eventParams
    private val supplementEventParamsSubject =
        BehaviorSubject.createDefault<Map<String, Any>>(
            mapOf(
                "screen_name" to "main",
                "session_id" to SESSION.hashCode()
            )
        )
    /**
     * Starts empty and is filled by restoreIds and the id setters.
     */
    private val idsSubject = BehaviorSubject.createDefault<Map<String, String>>(hashMapOf())

    /**
     * Int and Long go to the long slot (Int is widened), and Double and Float go to the double
     * slot. Every other type, such as Boolean or Short, is stored as its toString text; for
     * example, 3f becomes 3.0 and true becomes "true".
     */
    private fun createParamValue(value: Any): ParamValue {
        var paramValue = ParamValue(null, null, null)
        when (value) {
            is Int -> {
                paramValue = ParamValue(null, value.toLong(), null)
            }

            is Long -> {
                paramValue = ParamValue(null, value, null)
            }

            is Double -> {
                paramValue = ParamValue(null, null, value)
            }

            is Float -> {
                paramValue = ParamValue(null, null, value.toDouble())
            }

            else -> {
                paramValue = ParamValue(value.toString(), null, null)
            }
        }
        return paramValue
    }

    private fun getIds() = idsSubject.value ?: hashMapOf()

    /**
     * The fallback repeats the subject's default, so screen_name and session_id are always
     * present.
     */
    private fun getSupplementEventParams() =
        supplementEventParamsSubject.value ?: mapOf(
            "screen_name" to "main",
            "session_id" to SESSION.hashCode()
        )

    @Synchronized
    private fun setIds(ids: Map<String, String>) {
        idsSubject.onNext(ids)

    }

    @Synchronized
    private fun setIds(idName: String, id: String) {
        val oldIds = getIds()
        val ids = oldIds + (idName to id)

        setIds(ids)

    }

    private fun setSupplementEventParams(params: Map<String, Any>) {
        supplementEventParamsSubject.onNext(params)

    }

    /**
     * Keys are written in this order: item fields, value, event.params, then supplement params. A
     * later write wins, so a params key such as screen_name is overwritten by the current screen.
     * deleteOldest is stored as version 1, otherwise 0.
     */
    fun deriveEvent(
        event: EventItem,
        priority: Int = 10,
        deleteOldest: Boolean = false,
        postAt: Long = 0L
    ): EventEntity {
        val paramList: MutableMap<String, ParamValue> = mutableMapOf()
        // Null or blank category and name strings are left out entirely.
        if (!event.itemCategory.isNullOrBlank()) {
            paramList["item_category"] = ParamValue(event.itemCategory)
        }
        if (!event.itemName.isNullOrBlank()) {
            paramList["item_name"] = ParamValue(event.itemName)
        }
        if (event.value != null) {
            paramList["value"] = createParamValue(event.value)
        }
        event.params?.forEach { (key, value) ->
            paramList[key] = createParamValue(value)
        }
        getSupplementEventParams().forEach { (key, v) ->
            paramList[key] = createParamValue(v)
        }

        // The same id is used in the serialized JSON and in the entity row.
        val eventId = UUID.randomUUID().toString()
        // postAt is subtracted, so a positive postAt backdates the event; at and the
        // serialized event share this timestamp.
        val timestamp = DateTimeUtils.eventAt() - postAt
        // getProperties returns the live map, but the Event is serialized right after, so later
        // property changes do not reach this event's JSON.
        val bqEvent = Event(
            timestamp,
            event.eventName,
            getIds(),
            paramList,
            getProperties(), eventId
        )
        val json = GsonUtil.getGson().toJson(bqEvent)
        // Every entity starts with status 0 and an empty ext.
        return EventEntity(
            at = timestamp,
            session = SESSION,
            id = eventId,
            json = json,
            ext = "",
            status = 0,
            version = if (deleteOldest) 1 else 0,
            event = event.eventName,
            priority = priority
        )

    }

    internal fun getId(idName: String): String? {
        return getIds()[idName]
    }

    /**
     * Returns the live map held by the subject. setUserProperty and removeUserProperties change it
     * in place, and no new value is emitted.
     */
    fun getProperties(): ConcurrentHashMap<String, String> = propertiesSubject.getValue()
        ?: ConcurrentHashMap()

    /**
     * Order matters: app_version and device info are set first, then ids and the event counters
     * are restored, with missing counters becoming 0. preferenceMgr is assigned last.
     */
    fun initialize(ctx: Context) {
        if (initialized.compareAndSet(false, true)) {
            setUserProperty("app_version", AndroidUtils.getAppVersion(ctx))
            DeviceInfoStore.setDeviceInfo(ctx)
            val pm = PreferencesManager.getInstance(ctx)
            restoreIds(pm)

            // restoreEventCount
            GuruAnalyticsAudit.total = pm.eventCountAll ?: 0
            GuruAnalyticsAudit.uploaded = pm.eventCountUploaded ?: 0
            GuruAnalyticsAudit.deleted = pm.eventCountDeleted ?: 0
            preferenceMgr = pm

        }

    }

    /**
     * An empty set returns early, and keys that are not present are ignored.
     */
    fun removeUserProperties(keys: Set<String>) {
        if (keys.isEmpty()) {
            return
        }
        keys.forEach { key ->
            getProperties().remove(key)
        }

    }

    /**
     * An empty id is ignored. A non-empty id always replaces the in-memory value, but it is
     * persisted only if it differs from the previous value, where a missing value counts as "".
     */
    fun setAdId(adId: String) {
        if (adId.isNotEmpty()) {
            val oldId = getId(idName = "adId") ?: ""
            setIds("adId", adId)
            if (oldId != adId)
            // writeToStorage
                preferenceMgr?.adId = adId
        }


    }

    fun setAdjustId(adjustId: String) {
        if (adjustId.isNotEmpty()) {
            val oldId = getId(idName = "adjustId") ?: ""
            setIds("adjustId", adjustId)
            if (oldId != adjustId)
            // writeToStorage
                preferenceMgr?.adjustId = adjustId
        }
    }

    fun setDeviceId(deviceId: String) {
        if (deviceId.isNotEmpty()) {
            val oldId = getId(idName = "deviceId") ?: ""
            setIds("deviceId", deviceId)
            if (oldId != deviceId)
            // writeToStorage
                preferenceMgr?.deviceId = deviceId
        }


    }

    fun setFirebaseId(firebaseId: String) {
        if (firebaseId.isNotEmpty()) {
            val oldId = getId(idName = "firebaseId") ?: ""
            setIds("firebaseId", firebaseId)
            if (oldId != firebaseId)
            // writeToStorage
                preferenceMgr?.firebaseId = firebaseId
        }

    }

    /**
     * Replaces the whole map, including the seeded guru_anm entry.
     */
    fun setProperties(value: ConcurrentHashMap<String, String>) {
        propertiesSubject.onNext(value)

    }

    /**
     * Only screen_name is replaced; session_id is kept.
     */
    fun setScreen(screen: String) {
        setSupplementEventParams(getSupplementEventParams() + ("screen_name" to screen))

    }

    fun setUid(uid: String) {
        if (uid.isNotEmpty()) {
            val oldId = getId(idName = "uid") ?: ""
            setIds("uid", uid)
            // writeToStorage
            if (oldId != uid)
                preferenceMgr?.userId = uid
        }


    }

    /**
     * A null value is stored as "", because ConcurrentHashMap rejects null values.
     */
    fun setUserProperty(name: String, value: String?) {
        getProperties()[name] = value ?: ""
    }

    /**
     * Every stored read that throws is treated as "". If the stored value is non-empty and memory
     * has no value or the same value, the stored value goes into memory. If memory holds a
     * different value that was set before initialize, memory wins and that value is written back.
     * If nothing is stored, any in-memory value is saved. For example, with setUid("b") called
     * earlier and "a" stored, uid stays "b", pm.userId becomes "b", and the log shows
     * "[uid]:a=>b".
     */
    private fun restoreIds(pm: PreferencesManager) {
        val firebaseId = try {
            pm.firebaseId ?: ""
        } catch (_: Throwable) {
            ""
        }
        val uid = try {
            pm.userId ?: ""
        } catch (_: Throwable) {
            ""
        }
        val adId = try {
            pm.adId ?: ""
        } catch (_: Throwable) {
            ""
        }
        val adjustId = try {
            pm.adjustId ?: ""
        } catch (_: Throwable) {
            ""
        }
        val deviceId = try {
            pm.deviceId ?: ""
        } catch (_: Throwable) {
            ""
        }
        // Collects one entry per restored id, in the form value or stored=>memory, for the log
        // line below.
        var msg = "restoreIds: "

        if (firebaseId.isNotEmpty()) {
            val oldId = getId("firebaseId")
            if (oldId == null || oldId == firebaseId) {
                setIds("firebaseId", firebaseId)
                msg += " [firebaseId]:$firebaseId "
            } else {
                pm.firebaseId = oldId
                msg += " [firebaseId]:$firebaseId=>$oldId "
            }
        } else {
            getId("firebaseId")?.let {
                pm.firebaseId = it
            }
        }

        if (uid.isNotEmpty()) {
            val oldId = getId("uid")
            if (oldId == null || oldId == uid) {
                setIds("uid", uid)
                msg += " [uid]:$uid "
            } else {
                pm.userId = oldId
                msg += " [uid]:$uid=>$oldId "
            }
        } else {
            getId("uid")?.let {
                pm.userId = it
            }
        }

        if (adjustId.isNotEmpty()) {
            val oldId = getId("adjustId")
            if (oldId == null || oldId == adjustId) {
                setIds("adjustId", adjustId)
                msg += " [adjustId]:$adjustId "
            } else {
                pm.adjustId = oldId
                msg += " [adjustId]:$adjustId=>$oldId "
            }

        } else {
            getId("adjustId")?.let {
                pm.adjustId = it
            }
        }

        if (deviceId.isNotEmpty()) {
            val oldId = getId("deviceId")
            if (oldId == null || oldId == deviceId) {
                setIds("deviceId", deviceId)
                msg += " [deviceId]:$deviceId "
            } else {
                pm.deviceId = oldId
                msg += " [deviceId]:$deviceId=>$oldId "
            }
        } else {
            getId("deviceId")?.let {
                pm.deviceId = it
            }
        }

        if (adId.isNotEmpty()) {
            val oldId = getId("adId")
            if (oldId == null || oldId == adId) {
                setIds("adId", adId)
                msg += " [adId]:$adId "
            } else {
                pm.adId = oldId
                msg += " [adId]:$adId=>$oldId "
            }
        } else {
            getId("adId")?.let {
                pm.adId = it
            }
        }

        Timber.tag("EventInfoStore").i(msg)
        // Logs the full id map after the merge.
        Timber.tag("EventInfoStore").i("${getIds()}")

    }
}
