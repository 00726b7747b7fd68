/*
 * Makes a file description parcelable so it can be passed in Android Parcels. writeToParcel writes
 * the id, the path and the file properties in that order. Creator reads them back in the same
 * order, using FilePropertiesParceler for the properties.
 */
package com.elvivik.socialcloud.sdk.core

import android.os.Parcel
import android.os.Parcelable
import co.amity.rxupload.FileProperties
import com.elvivik.socialcloud.sdk.core.file.AmityFileInfo
import com.syvavia.ekosdk.FilePropertiesParceler

class AmityFile(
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

    class Creator : Parcelable.Creator<AmityFile> {
        /**
         * The read order must mirror writeToParcel; a null id read back throws through !!.
         */
        override fun createFromParcel(`in`: Parcel): AmityFile =
            AmityFile(`in`.readString()!!, `in`.readString(), FilePropertiesParceler.create(`in`))

        override fun newArray(size: Int): Array<AmityFile?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AmityFile> = Creator()
    }
}
