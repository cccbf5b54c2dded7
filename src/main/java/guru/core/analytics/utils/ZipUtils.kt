/*
 * Compresses a file or a directory tree into a zip archive and extracts an archive into a
 * directory, both using buffers of BUFFER_SIZE bytes. Each public method logs a caught exception
 * and returns false instead of throwing. Compressing a directory walks it recursively through
 * zipSubFolder. That method names every entry by cutting a fixed prefix length off each file path,
 * so names stay relative to the source directory's parent. Extraction reads entries in archive
 * order and checks that each resolved path stays under the target directory before creating
 * directories or copying bytes.
 */
package guru.core.analytics.utils

import guru.core.analytics.ext.closeQuietly
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object ZipUtils {
    private const val BUFFER_SIZE = 8192
    /**
     * Returns the text after the last '/', e.g. "/data/logs" gives "logs"; a path without '/' is
     * returned whole.
     */
    private fun getLastPathComponent(filePath: String): String {
        val segments =
                filePath.split("/").toTypedArray()
        if (segments.isEmpty()) {
            return ""
        }
        return segments[segments.size - 1]
    }

    @Throws(IOException::class)
    private fun zipSubFolder(
            out: ZipOutputStream, folder: File,
            basePathLength: Int
    ) {
        // listFiles returns null when the folder cannot be listed, and that case is treated like
        // an empty folder.
        val fileList = folder.listFiles() ?: emptyArray()
        var entryName: String
        for (file in fileList) {
            if (!file.isDirectory()) { // 如果是文件则压缩
                val data = ByteArray(BUFFER_SIZE)
                // basePathLength is the same at every recursion level, so with source "/data/logs"
                // (base 6) the file "/data/logs/sub/a.txt" becomes entry "logs/sub/a.txt".
                entryName = file.getPath().substring(basePathLength)
                val `in` = FileInputStream(file.getPath())
                val buffInput = BufferedInputStream(`in`, BUFFER_SIZE)
                try {
                    val entry = ZipEntry(entryName)
                    out.putNextEntry(entry)
                    var count: Int
                    // Copies in chunks until read returns -1; only the count actually read is
                    // written, so the last partial chunk is not padded.
                    while (buffInput.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                        out.write(data, 0, count)
                    }
                    out.flush()
                } finally { // clean up
                    // Both the raw and the buffered stream are closed even when writing the entry
                    // fails; the exception still propagates to zip.
                    `in`.closeQuietly()
                    buffInput.closeQuietly()
                }
            } else {
                // The trailing '/' makes ZipEntry treat this as a directory entry, so empty
                // folders are kept in the archive; the folder's contents follow as their own
                // entries through the recursive call.
                entryName =
                        file.getPath().substring(basePathLength) + "/"
                val entry = ZipEntry(entryName)
                out.putNextEntry(entry)
                zipSubFolder(
                    out, file,
                    basePathLength
                )
            }
        }
    }

    /**
     * unzip(解压缩)方法
     *
     * @param zipFile  {String}  必选 需要解压缩的zip文件路径，绝对、相对皆可
     * @param destPath {String}  必选 解压缩的目标目录，绝对、相对皆可，执行目录不存在会尝试创建。
     * @return true-成功，false-失败
     */
    fun unzip(zipFile: String, destPath: String): Boolean {
        var zipIn: ZipInputStream? = null
        // A trailing '/' is ensured because entry names are joined to this path by plain string
        // concatenation below.
        val outputPath = if (destPath.endsWith("/")) destPath else destPath + "/"
        var destFile = File(outputPath)
        // The result of mkdirs is not checked; if the directory is still missing, opening a file
        // under it later raises an IOException.
        if (!destFile.isDirectory) {
            destFile.mkdirs()
        }
        try {
            zipIn =
                    ZipInputStream(
                        BufferedInputStream(
                            FileInputStream(zipFile),
                            BUFFER_SIZE
                        )
                    )
            // Entries must resolve inside the target directory
            val canonicalRoot = File(outputPath).canonicalPath + File.separator
            var entry: ZipEntry?
            var entName: String
            var count: Int
            while (( /* 循环获取zip包中的文件条目 */zipIn.getNextEntry().also { entry = it }) != null) {
                entName = entry!!.name //获取文件名，这里是包含了目录的完整文件名
                destFile = File(outputPath + entName) // 根据压缩包内的文件结构确定目标文件
                // The separator appended to canonicalRoot stops a sibling such as "out2" from
                // passing as inside "out". An entry like "../x" resolves outside, throws, and ends
                // extraction with false, while files extracted before it stay in place.
                if (!destFile.canonicalPath.startsWith(canonicalRoot)) {
                    throw IOException("Zip entry outside of target directory: $entName")
                }

                if (entry!!.isDirectory) {
                    ///如果是目录则创建目录
                    if (!destFile.isDirectory) destFile.mkdirs()
                } else {
                    ///如果是文件则写入到目标文件
                    val parent = destFile.parentFile ///文件的上级目录，不存在时创建
                    // Parents are created for each file because an archive need not contain
                    // directory entries, or may list them after their files.
                    if (parent != null && !parent.isDirectory) parent.mkdirs()
                    val output = BufferedOutputStream(
                        FileOutputStream(destFile, false),
                        BUFFER_SIZE
                    )
                    try {
                        val buffer = ByteArray(BUFFER_SIZE)
                        // Reading from zipIn yields only the current entry's decompressed bytes
                        // and returns -1 at the end of that entry.
                        while (zipIn.read(buffer, 0, BUFFER_SIZE).also { count = it } != -1) {
                            output.write(buffer, 0, count)
                        }
                        output.flush()
                        zipIn.closeEntry() // 当前条目完成后关闭，继续读取下一条目
                    } finally {
                        output.closeQuietly() ///及时关闭流
                    }
                }
            }
            // This is reached only after every entry was handled without an IOException; other
            // exception types are not caught and propagate after the finally block runs.
            return true
        } catch (e: IOException) {
            Timber.e(e,
                    "Unzip exception")
        } finally {
            zipIn.closeQuietly()
        }
        return false
    }

    /**
     * 文件 或 目录压缩 如果 sourcePath 是目录 则压缩 此目录下所有文件夹与文件
     *
     * @param sourcePath 源文件路径
     * @param destFile  压缩后 zip 文件路径
     */
    fun zip(sourcePath: String, destFile: String): Boolean {
        val srcFile = File(sourcePath)
        var `in`: BufferedInputStream? = null
        var out: ZipOutputStream? = null
        try {
            out =
                    ZipOutputStream(
                        BufferedOutputStream(
                            FileOutputStream(destFile)
                        )
                    )
            if (srcFile.isDirectory()) {
                // The source directory itself becomes the root entry, e.g. "logs/", so extraction
                // recreates the folder instead of spilling its contents into the target.
                val entryName = getLastPathComponent(
                    srcFile.getAbsolutePath()
                ) + "/"
                out.putNextEntry(ZipEntry(entryName))
                // The prefix to cut is the parent path plus its separator, e.g. parent "/data"
                // gives 6; a bare relative name has no parent, so nothing is cut and the names
                // come out the same.
                zipSubFolder(
                    out, srcFile,
                    (srcFile.getParent()?.length?.plus(1) ?: 0)
                )
            } else {
                var count: Int
                val data = ByteArray(BUFFER_SIZE)
                `in` =
                        BufferedInputStream(FileInputStream(sourcePath), BUFFER_SIZE)
                // A single file is stored under its bare name, with no directory part.
                var entryName =
                        getLastPathComponent(sourcePath)
                val entry = ZipEntry(entryName)
                out.putNextEntry(entry)
                while (`in`.read(data, 0, BUFFER_SIZE).also { count = it } != -1) {
                    out.write(data, 0, count)
                }
            }
            out.flush()
            return true
        } catch (e: Exception) {
            // Any exception, such as a missing source or an unwritable destination, is logged and
            // turns into false.
            Timber.e(e, "Zip exception")
        } finally {
            // `in` stays null on the directory path; both close calls run on every exit.
            `in`.closeQuietly()
            out.closeQuietly()
        }
        return false
    }
}
