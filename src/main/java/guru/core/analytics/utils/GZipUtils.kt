/*
 * Gzip-compresses trimmed UTF-8 text into a byte array. Null or blank input returns null. An
 * IOException is reported to the event handler with ERROR_ZIP, then rethrown.
 */
package guru.core.analytics.utils

import guru.core.analytics.handler.AnalyticsCode
import guru.core.analytics.handler.EventHandler
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.GZIPOutputStream

internal object GZipUtils {
    /**
     * GZIP 압축을 위한 유틸리티 함수
     */
    fun compress(str: String?): ByteArray? {
        if (str == null) {
            return null
        }
        if (str.isBlank()) {
            return null
        }

        try {
            val obj = ByteArrayOutputStream()
            val gzip = GZIPOutputStream(obj)
            gzip.write(str.trim().toByteArray(charset("UTF-8")))
            // Closing finishes the gzip stream and writes its trailer, so it must come before
            // reading the bytes.
            gzip.close()
            return obj.toByteArray()
        }
        catch (ex : IOException) {
            EventHandler.INSTANCE.notifyEventHandler(AnalyticsCode.ERROR_ZIP, ex.message)
            throw ex
        }
    }
}
