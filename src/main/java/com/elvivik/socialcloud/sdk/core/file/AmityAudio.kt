/*
 * Holds an uploaded audio file's id, local path and upload properties, and writes them into a
 * Parcel so it can be passed between Android components. writeToParcel and
 * Creator.createFromParcel must handle the three values in the same order.
 */
package com.elvivik.socialcloud.sdk.core.file

import android.os.Parcel
import android.os.Parcelable

import co.amity.rxupload.FileProperties

import com.syvavia.ekosdk.FilePropertiesParceler

class AmityAudio(
        private val id: String,
        private val path: String?,
        private val fileProperties: FileProperties) : AmityFileInfo(id, path, fileProperties), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(path)
        with(FilePropertiesParceler) { fileProperties.write(parcel, flags) }
    }

    class Creator : Parcelable.Creator<AmityAudio> {
        override fun createFromParcel(`in`: Parcel): AmityAudio {
            // Reads the values back in writeToParcel's order; the id must not be null, or the !!
            // throws.
            return AmityAudio(`in`.readString()!!, `in`.readString(), FilePropertiesParceler.create(`in`))
        }

        override fun newArray(size: Int): Array<AmityAudio?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmityAudio> = Creator()
    }
}
