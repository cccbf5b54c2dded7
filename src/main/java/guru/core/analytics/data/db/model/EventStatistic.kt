/*
 * Counters of events, each defaulting to zero; toString prints them as comma-separated name=value
 * pairs.
 */
package guru.core.analytics.data.db.model

data class EventStatistic(
    /**
     * 本次会话事件数量
     */
    val eventCountAll: Int = 0,
    /**
     * 本次会话删除事件的数量
     */
    val eventCountDeleted: Int = 0,
    /**
     * 上传成功事件数量
     */
    val eventCountUploaded: Int = 0,
) {
    override fun toString(): String {
        return "eventCountAll=$eventCountAll, eventCountDeleted=$eventCountDeleted, eventCountUploaded=$eventCountUploaded"
    }
}
