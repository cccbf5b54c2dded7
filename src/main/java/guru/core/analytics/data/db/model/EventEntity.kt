/*
 * Row of the event table keyed by id, holding a serialized event in json with its session,
 * priority and time at; EventDao filters on status and orders by at.
 */
package guru.core.analytics.data.db.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event")
data class EventEntity(
    @ColumnInfo
    @PrimaryKey
    val id: String,
    @ColumnInfo
    val session: String,
    @ColumnInfo
    var json: String,
    @ColumnInfo
    val ext: String,
    @ColumnInfo
    val priority: Int,
    /**
     * 0: 未上传
     * 1: 正在上传
     */
    @ColumnInfo
    val status: Int,
    @ColumnInfo
    val at: Long,
    @ColumnInfo
    val event: String,
    @ColumnInfo
    val version: Int,
)
