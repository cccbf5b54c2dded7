/*
 * Routes Timber log calls into size-rotated files through java.util.logging, with ordinary
 * messages and event records in separate loggers and files. The directory and both loggers are
 * built lazily on first use, so storage is untouched until log or zipLogs runs. log sends priority
 * PRIORITY_EVENT to the event file and maps all other priorities onto standard levels for the main
 * file.
 */
package guru.core.analytics.log

import android.content.Context
import android.os.Environment
import android.util.Log
import guru.core.analytics.utils.ZipUtils
import java.io.File
import java.util.logging.FileHandler
import java.util.logging.Formatter
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.Logger
import timber.log.Timber

class PersistentTree constructor(context: Context, private val debug: Boolean = false) : Timber.Tree() {

    /**
     * Its value equals PRIORITY_EVENT, which log matches against. At 10000 it sits above SEVERE
     * (1000), so the default INFO threshold lets these records through.
     */
    private val eventLevel: Level = object : Level("EVENT", PRIORITY_EVENT) {}

    private val resolvedLogsDirectory: File by lazy {
        // External app storage is used only when it is mounted and not removable; otherwise
        // internal storage is used.
        val baseDirectory = if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            && !Environment.isExternalStorageRemovable()
        ) {
            context.getExternalFilesDir(null)
        } else {
            context.filesDir
        }
        File(baseDirectory, LOGS_DIRECTORY).apply {
            mkdirs()
        }
    }

    private val mainLogger: Logger by lazy {
        Logger.getLogger(LOGGER_NAME_MAIN).apply {
            // If no handler can be made, the logger stays without a file handler and
            // useParentHandlers keeps its default.
            createLogHandler(resolvedLogsDirectory.path + "/$LOG_FILE_NAME_MAIN", FILE_COUNT_DAILY, MainFormatter())?.run {
                useParentHandlers = debug
                addHandler(this)
            }
        }
    }

    private val eventLogger: Logger by lazy {
        Logger.getLogger(LOGGER_NAME_EVENT).apply {
            createLogHandler(resolvedLogsDirectory.path + "/$LOG_FILE_NAME_EVENT", FILE_COUNT_EVENT, EventFormatter())?.run {
                useParentHandlers = debug
                addHandler(this)
            }
        }
    }

    private fun createLogHandler(path: String, count: Int, formatter: Formatter): Handler? {
        return try {
            // Appends to existing files and rotates at 10,485,760 bytes over count generations.
            // Any failure returns null.
            FileHandler(path, FILE_SIZE_IN_BYTE, count, true).apply {
                this.formatter = formatter
            }
        } catch (ignored: Throwable) {
            null
        }
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        if (priority == eventLevel.intValue()) {
            eventLogger.log(eventLevel, message)
        } else {
            // For example, WARN (5) becomes WARNING, ERROR (6) and ASSERT (7) become SEVERE, and
            // VERBOSE and DEBUG become INFO.
            val level = when {
                priority == Log.WARN -> Level.WARNING
                priority >= Log.ERROR -> Level.SEVERE
                else -> Level.INFO
            }
            val extraTag = tag?.let { "[$it] " } ?: ""
            mainLogger.log(level, extraTag + message.trim())
        }
    }

    fun zipLogs(): File? {
        val sdIsPresent = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        return if (!sdIsPresent) {
            Timber.e(
                "SD card not mounted."
            )
            null
        } else {
            val logsFolder: File = resolvedLogsDirectory
            // The archive sits beside the directory as logs.zip. The function returns null when
            // ZipUtils.zip reports failure.
            val zipFile = File(logsFolder.path + ".zip")
            zipFile.deleteOnExit()
            val src = logsFolder.absolutePath
            val dst = zipFile.absolutePath

            if (ZipUtils.zip(src, dst)) {
                return zipFile
            }
            null
        }
    }

    companion object {
        const val PRIORITY_EVENT = 10_000

        private const val LOGS_DIRECTORY = "guru_analytics/logs"
        private const val LOGGER_NAME_MAIN = "main"
        private const val LOGGER_NAME_EVENT = "event"
        private const val LOG_FILE_NAME_MAIN = "main.log"
        private const val LOG_FILE_NAME_EVENT = "event.dat"
        private const val FILE_COUNT_DAILY = 7
        private const val FILE_COUNT_EVENT = 5
        private const val FILE_SIZE_IN_BYTE = 1024 * 1024 * 10
    }
}
