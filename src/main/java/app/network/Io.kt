/*
 * Byte array helpers for splitting and decompression, plus streaming a channel into a file and
 * unpacking one zip entry.
 */
package app.network

import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.jvm.javaio.copyTo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.GZIPInputStream
import java.util.zip.InflaterInputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

/**
 * Splits before the normalized index, so a 10-byte array split at 3 yields 3 and 7 bytes, and at
 * -2 yields 8 and 2.
 */
internal fun ByteArray.splitBytes(index: Int): Pair<ByteArray, ByteArray> {
    val part1 = this.sliceArray(0 until this.normalizeIndex(index))
    val part2 = this.sliceArray(this.normalizeIndex(index)..this.lastIndex)

    return Pair(part1, part2)
}

/**
 * Negative indexes count from the end. For size 10, lastIndex 9 plus -2 plus 1 gives 8.
 */
internal fun ByteArray.normalizeIndex(index: Int): Int {
    return if (index < 0) {
        this.lastIndex + index + 1
    } else {
        index
    }
}

/**
 * Reads the whole decompressed result into memory through an 8 KiB buffer.
 */
internal fun ByteArray.gunzip(): ByteArray = GZIPInputStream(this.inputStream()).buffered(bufferSize = 8 * 1024).readBytes()

internal fun ByteArray.inflate(): ByteArray = InflaterInputStream(this.inputStream()).buffered(bufferSize = 8 * 1024).readBytes()


suspend fun ByteReadChannel.writeIntoFile(file: File, onProgress: (Long) -> Unit) {
    // Starts from the file's current length, so an append resumes a partial file and progress
    // reports the total size on disk.
    var totalBytesCopied: Long = file.length()

    FileOutputStream(file, true).buffered(bufferSize = 8 * 1024).use { os ->
        while (!isClosedForRead) {
            // Copies at most 8 KiB per pass, so onProgress fires after each chunk until the
            // channel closes.
            totalBytesCopied += copyTo(os, limit = 8 * 1024L)
            onProgress(totalBytesCopied)
        }
        os.flush()
    }
}


@Throws(IOException::class)
internal fun extractZipEntry(entry: ZipEntry, destinationDir: File, zipIn: ZipInputStream) {
    val file: File = File(destinationDir, entry.name)
    // Reject entries whose path resolves outside the destination directory
    val destinationPath: String = destinationDir.canonicalPath
    val filePath: String = file.canonicalPath
    if (filePath != destinationPath && !filePath.startsWith(destinationPath + File.separator)) {
        throw IOException("Entry is outside of the target directory: ${entry.name}")
    }
    val buf = ByteArray(8 * 1024)

    // A file entry needs its parent folders, while a directory entry needs only itself created.
    val dir: File = if (entry.isDirectory) file else file.parentFile
    if (!dir.isDirectory && !dir.mkdirs()) {
        throw IllegalArgumentException("Failed to ensure directory: ${dir.absolutePath}")
    }

    if (entry.isDirectory) return
    file.outputStream().use { fos ->
        while (true) {
            // ZipInputStream returns -1 at the end of the current entry, so only this entry's
            // bytes are written.
            val numBytes: Int = zipIn.read(buf)
            if (numBytes == -1) break

            fos.write(buf, 0, numBytes)
        }
    }
}
