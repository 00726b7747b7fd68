/*
 * Builds timestamped file names, and copies the content behind a Uri into a cache-directory file
 * on the IO dispatcher, returning that file.
 */
package com.talveno.android.utils

import android.content.ContentResolver
import android.net.Uri

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.threeten.bp.LocalDateTime

class FileUtils {
    companion object {
        fun getDefaultFileName(suffix: String): String =
            "${LocalDateTime.now()}.$suffix"

        suspend fun getFileFromUri(
            fileUri: Uri,
            cacheDir: File,
            fileName: String,
            contentResolver: ContentResolver
        ): File = withContext(Dispatchers.IO) {
            val file = File(cacheDir, fileName)
            // A null stream skips the copy but still leaves an empty file, because outputStream
            // creates it. An existing file with the same name is overwritten.
            contentResolver.openInputStream(fileUri)
                .use { input ->
                    file.outputStream().use { fileOut ->
                        input?.copyTo(fileOut)
                    }
                }

            file
        }
    }
}
