/*
 * Keeps one Room database over the event table per process, built once by initialize and read
 * through instance. initialize must run before instance, since instance throws while no database
 * has been built. The builder registers MIGRATIONS and adds a callback that only logs creation and
 * opening.
 */
package guru.core.analytics.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import guru.core.analytics.data.db.dao.EventDao
import guru.core.analytics.data.db.migrations.MIGRATIONS
import guru.core.analytics.data.db.model.EventEntity
import java.lang.ref.SoftReference
import timber.log.Timber

@Database(entities = [EventEntity::class], version = 1, exportSchema = false)
@TypeConverters()
abstract class GuruAnalyticsDatabase : RoomDatabase() {

    companion object {

        private const val dbName = "guru_analytics"

        /**
         * Holds only a soft reference to the application context, so getContext throws if the
         * context has been collected before a build.
         */
        private lateinit var appContext: SoftReference<Context>

        private fun getContext(): Context {
            return appContext.get()!!
        }

        @Volatile
        private var database: GuruAnalyticsDatabase? = null

        private fun newInstance(): GuruAnalyticsDatabase {
            return Room.databaseBuilder(getContext(), GuruAnalyticsDatabase::class.java, dbName)
                .addMigrations(*MIGRATIONS)
                .addCallback(object : RoomDatabase.Callback() {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        Timber.d("database onCreate")
                        super.onCreate(db)
                    }

                    override fun onOpen(db: SupportSQLiteDatabase) {
                        Timber.d("database onOpen")
                        super.onOpen(db)
                    }
                })
                .build()
        }

        @Synchronized
        fun initialize(context: Context) {
            // Repeated calls return at once, and the context they pass is ignored.
            if (database == null) {
                appContext = SoftReference(context.applicationContext)
                database = newInstance()
            }

        }


        /**
         * Throws NullPointerException when read before initialize.
         */
        val instance: GuruAnalyticsDatabase
            get() = database!!
    }

    abstract fun eventDao(): EventDao
}
