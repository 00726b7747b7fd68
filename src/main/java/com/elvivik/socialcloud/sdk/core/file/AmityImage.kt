package com.elvivik.socialcloud.sdk.core.file

import android.os.Parcel
import android.os.Parcelable
import co.amity.rxupload.FileProperties
import com.syvavia.ekosdk.FilePropertiesParceler

class AmityImage(
    private val id: String,
    private val path: String?,
    private val fileProperties: FileProperties
) : AmityFileInfo(id, path, fileProperties), Parcelable {

    /**
     * The file url with the requested size; the server serves the original file for FULL.
     */
    fun getUrl(size: Size = Size.MEDIUM): String? = url?.let { "$it?size=${size.apiKey}" }

    /**
     * The same stored image (id, local path and url) is equal, so a community or user emitted
     * again with an unchanged avatar compares equal.
     */
    override fun equals(other: Any?): Boolean =
        other is AmityImage && other.fileId == fileId && other.filePath == filePath && other.url == url

    override fun hashCode(): Int = java.util.Objects.hash(fileId, filePath, url)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        with(FilePropertiesParceler) { fileProperties.write(parcel, flags) }
    }

    enum class Size(val apiKey: String) {
        SMALL("small"),
        MEDIUM("medium"),
        LARGE("large"),
        FULL("full")
    }

    class Creator : Parcelable.Creator<AmityImage> {
        override fun createFromParcel(`in`: Parcel): AmityImage =
            AmityImage(`in`.readString()!!, `in`.readString(), FilePropertiesParceler.create(`in`))

        override fun newArray(size: Int): Array<AmityImage?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmityImage> = Creator()
    }
}
