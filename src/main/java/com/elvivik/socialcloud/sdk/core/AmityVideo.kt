/*
 * Makes a video file description parcelable, written and read exactly like AmityFile: id, path,
 * then file properties through FilePropertiesParceler. It also lists the quality levels that a
 * video file can have.
 */
package com.elvivik.socialcloud.sdk.core

import android.os.Parcel
import android.os.Parcelable
import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.syvavia.ekosdk.FilePropertiesParceler

class AmityVideo(
    private val id: String,
    private val path: String?,
    private val fileProperties: FileProperties
) : AmityFileInfo(id, path, fileProperties), Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        with(FilePropertiesParceler) { fileProperties.write(parcel, flags) }
    }

    /**
     * apiString is the key of each quality under a video post's "videoFileId".
     */
    enum class Quality(val apiString: String) {
        ORIGINAL("original"),
        LOW("low"),
        MEDIUM("medium"),
        HIGH("high")
    }

    class Creator : Parcelable.Creator<AmityVideo> {
        /**
         * The read order matches writeToParcel. Changing one side without the other misreads every
         * field after the change, and a null id throws through !!.
         */
        override fun createFromParcel(`in`: Parcel): AmityVideo =
            AmityVideo(`in`.readString()!!, `in`.readString(), FilePropertiesParceler.create(`in`))

        override fun newArray(size: Int): Array<AmityVideo?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmityVideo> = Creator()
    }
}
