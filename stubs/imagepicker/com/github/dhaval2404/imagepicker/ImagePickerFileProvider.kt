// Stand-in for ImagePicker's file provider (com.github.dhaval2404.imagepicker, not served): serves
// the files of ImagePicker's folder as content Uris, so the camera app can write the photo into it
// and the picked image can be handed back without exposing a file Uri.
package com.github.dhaval2404.imagepicker

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

class ImagePickerFileProvider : ContentProvider() {

    override fun onCreate() = true

    private fun fileOf(uri: Uri): File {
        val name = uri.lastPathSegment ?: throw FileNotFoundException(uri.toString())
        // Only plain names inside the folder are served.
        return File(pickerDir(context ?: throw FileNotFoundException(uri.toString())), File(name).name)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(fileOf(uri), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri) = "image/jpeg"

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val file = fileOf(uri)
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>(file.name, file.length())) }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        internal fun pickerDir(context: Context) = File(context.getExternalFilesDir(null) ?: context.filesDir, "ImagePicker").apply { mkdirs() }

        internal fun uriFor(context: Context, file: File): Uri =
            Uri.Builder().scheme("content").authority(context.packageName + ".imagepicker.provider").appendPath(file.name).build()
    }
}
