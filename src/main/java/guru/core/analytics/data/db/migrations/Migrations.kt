/*
 * Room migrations handed to the database builder; MIGRATION_1_TO_2 logs its step and leaves the
 * schema unchanged.
 */
package guru.core.analytics.data.db.migrations

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import timber.log.Timber

private val MIGRATION_1_TO_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        Timber.d("migrate 1 to 2")
    }
}

val MIGRATIONS =  arrayOf<Migration> ()
