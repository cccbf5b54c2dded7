/*
 * Room access to the event table, where status 0 marks a pending row and status 1 a row being
 * uploaded. Loaders read pending rows oldest first by at and, in the same transaction, mark them
 * as uploading under EventInfoStore.SESSION, so a later load skips them. deleteExpiredEvents drops
 * old rows and returns rows left uploading by other sessions to pending.
 */
package guru.core.analytics.data.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import guru.core.analytics.data.db.model.EventEntity
import guru.core.analytics.data.store.EventInfoStore

@Dao
abstract class EventDao {

    companion object {
        private const val TAG = "EventDao"
    }

    @Insert
    @Transaction
    abstract fun addEvent(event: EventEntity)

    @Insert
    @Transaction
    abstract fun addEvents(events: List<EventEntity>)

    @Transaction
    open fun loadAndMarkUploadEvents(count: Int): List<EventEntity> {
        // A count of 5 with 8 pending rows returns the 5 with the smallest at.
        val eventEntities = getEvents(count).toMutableList()
        updateEventUploading(eventEntities)
        return eventEntities
    }

    @Transaction
    open fun loadAndMarkAllUploadEvents(): List<EventEntity> {
        val eventEntities = getAllEvents()
        updateEventUploading(eventEntities)
        return eventEntities
    }

    private fun getIds(eventEntities: List<EventEntity>): Array<String> =
        eventEntities.map { it.id }.toTypedArray()

    @Delete
    @Transaction
    abstract fun deleteEvents(events: List<EventEntity>)

    @Query("DELETE FROM event WHERE at < :at")
    abstract fun deleteEvents(at: Long): Int

    @Query("SELECT * FROM event WHERE status = 0 order by at limit :count")
    abstract fun getEvents(count: Int): List<EventEntity>

    @Query("SELECT * FROM event WHERE status = 0 order by at")
    abstract fun getAllEvents(): List<EventEntity>

    @Query("SELECT count(*) FROM event WHERE status = 0 ")
    abstract fun getEventCount(): LiveData<Long>

    /**
     * Keeps only the newest exceedCount pending rows: with 10 pending and exceedCount 3, the 7
     * oldest are deleted; uploading rows are untouched.
     */
    @Query("DELETE FROM event WHERE status = 0 and id NOT IN (SELECT id FROM event WHERE status = 0 order by at DESC LIMIT :exceedCount)")
    @Transaction
    abstract fun deleteExceedEvents(exceedCount: Int)

    @Transaction
    open fun deleteExpiredEvents(at: Long): Pair<Int, Int> {
        val deletedCount = deleteEvents(at)
        val resetCount = resetEventStateExceptSession(EventInfoStore.SESSION)
        return deletedCount to resetCount
    }

    /**
     * Rows left uploading by an earlier session go back to pending, so they are uploaded again.
     */
    @Query("UPDATE event SET status=0 WHERE session != :session and status = 1")
    abstract fun resetEventStateExceptSession(session: String): Int

    // status 1: uploading
    fun updateEventUploading(eventEntities: List<EventEntity>) {
        // Only rows whose session equals the current SESSION are changed, even if the list holds
        // rows from other sessions.
        updateEventState(1, EventInfoStore.SESSION, getIds(eventEntities));
    }

    // status 0: not uploaded
    fun updateEventDefault(eventEntities: List<EventEntity>) {
        updateEventState(0, EventInfoStore.SESSION, getIds(eventEntities));
    }

    /**
     * Sets every pending row to the given status and returns how many rows changed.
     */
    @Query("update event set status = :status where status=0")
    abstract fun updateEventState(status: Int): Int


    @Query("update event set status = :status where session=:session and id in (:ids)")
    abstract fun updateEventState(status: Int, session: String, ids: Array<String>)
}
