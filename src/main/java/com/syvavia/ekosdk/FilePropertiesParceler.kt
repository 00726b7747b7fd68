package com.syvavia.ekosdk

import android.net.Uri
import android.os.Parcel
import co.amity.rxupload.FileProperties
import com.google.gson.JsonParser
import kotlinx.parcelize.Parceler

/**
 * Writes the properties of an uploaded file into a parcel: uri, size, name, mime type and the
 * server's answer as JSON text. The upload progress follows from the answer.
 */
object FilePropertiesParceler : Parceler<FileProperties> {

    override fun create(parcel: Parcel): FileProperties {
        val uri = Uri.parse(parcel.readString() ?: "")
        val size = parcel.readLong()
        val name = parcel.readString() ?: ""
        val mimeType = parcel.readString() ?: ""
        val response = JsonParser.parseString(parcel.readString() ?: "null")
        return FileProperties(uri, size, name, mimeType, response)
    }

    override fun FileProperties.write(parcel: Parcel, flags: Int) {
        parcel.writeString(uri.toString())
        parcel.writeLong(fileSize)
        parcel.writeString(fileName)
        parcel.writeString(mimeType)
        parcel.writeString(responseBody.toString())
    }
}
