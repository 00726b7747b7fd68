/*
 * Holds content check settings for each feed type and moves them through Android Parcels.
 * AmityContentCheck keeps a list of FeedType entries, and each entry pairs an AmityContentFeedType
 * with optional TEXT and VIDEO rules. Every level flattens itself in writeToParcel and rebuilds in
 * its CREATOR. Child records are written inline with no type tags, so each reader must consume
 * fields in exactly the order its writer produced them. Nullable fields carry an int flag first (1
 * present, 0 absent), lists carry their size first, and enums travel by constant name.
 */
package com.syvavia.ekosdk

import android.os.Parcel
import android.os.Parcelable

/**
 * The `AmityContentCheck` class is a model class holding the content check settings for each feed type.
 */
data class AmityContentCheck(
        /**
         * A list of [FeedType] objects representing the types of feeds for the content check.
         */
    private val feedTypes: List<AmityContentCheck.FeedType> = listOf()
) : Parcelable {

    /**
     * Returns the first entry whose feedType is POST. Later duplicates are ignored, and the result
     * is null when no entry matches, including for the default empty list.
     */
    fun post(): FeedType? = feedTypes.firstOrNull { it.feedType == AmityContentFeedType.POST }

    /**
     * Same first-match lookup as post(), but for MESSAGE entries.
     */
    fun message(): FeedType? = feedTypes.firstOrNull { it.feedType == AmityContentFeedType.MESSAGE }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The size prefix tells createFromParcel how many FeedType records follow, since nothing
        // else in the parcel marks where the list ends.
        dest.writeInt(feedTypes.size)
        feedTypes.forEach {
            // Each entry is written inline with no class marker, so the reader must call
            // FeedType.CREATOR directly for every record.
            it.writeToParcel(dest, 0)
        }
    }

    companion object  {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AmityContentCheck> {
            // Reads the count, then that many FeedType records in sequence. A count of zero yields
            // an empty list, which matches the constructor default.
            override fun createFromParcel(parcel: Parcel): AmityContentCheck =
                    AmityContentCheck(
                            mutableListOf<FeedType>().also { list ->
                                repeat(parcel.readInt()) {
                                    list.add(FeedType.CREATOR.createFromParcel(parcel))
                                }
                            }
                    )

            override fun newArray(size: Int): Array<AmityContentCheck?> =
                    arrayOfNulls(size)
        }
    }

    /**
     * Holds one feed type's rule set. text and video stay null when no rule of that kind is
     * present.
     */
    data class FeedType(
            /**
             * The type of the feed.
             */
            val feedType: AmityContentFeedType,
            /**
             * An object representing the text content information.
             */
            val text: Content.TEXT? = null,
            /**
             * An object representing the video content information.
             */
            val video: Content.VIDEO? = null
    ) : Parcelable {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The enum travels by name, and the reader's valueOf must find that same name or it
            // throws IllegalArgumentException.
            dest.writeString(feedType.name)
            // The presence flag lets the reader tell a missing rule from the start of TEXT data.
            // For example, FeedType(POST, TEXT(true), null) writes "POST", 1, 1, 0.
            if (text != null) {
                dest.writeInt(1)
                text.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }

            if (video != null) {
                dest.writeInt(1)
                video.writeToParcel(dest, 0)
            } else {
                dest.writeInt(0)
            }
        }


        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<FeedType> {
                // Kotlin evaluates arguments left to right, so these parcel reads run in the order
                // written here. They must mirror writeToParcel: name, then the text flag and body,
                // then the video flag and body.
                override fun createFromParcel(parcel: Parcel): FeedType =
                        FeedType(
                                AmityContentFeedType.valueOf(parcel.readString()!!),
                                if (parcel.readInt() != 0) {
                                    Content.TEXT.CREATOR.createFromParcel(parcel)
                                } else {
                                    null
                                },
                                if (parcel.readInt() != 0 ) {
                                    Content.VIDEO.CREATOR.createFromParcel(parcel)
                                } else {
                                    null
                                }
                        )

                override fun newArray(size: Int): Array<FeedType?> =
                        arrayOfNulls(size)
            }
        }

        /**
         * Subtypes carry no tag in the parcel. Which one is read depends only on position inside
         * FeedType, where text always comes before video.
         */
        sealed class Content : Parcelable {

            data class TEXT(
                    val allowed: Boolean
            ): Content() {
                override fun describeContents() = 0

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    // compareTo(false) turns true into 1 and false into 0, and createFromParcel
                    // reads it back with != 0.
                    dest.writeInt(allowed.compareTo(false))
                }

                companion object {
                    @JvmField
                    val CREATOR = object : Parcelable.Creator<TEXT> {
                        override fun createFromParcel(parcel: Parcel): TEXT =
                                TEXT(
                                        parcel.readInt() != 0
                                )

                        override fun newArray(size: Int): Array<TEXT?> =
                                arrayOfNulls(size)
                    }
                }
            }

            data class VIDEO(
                    val allowed: Boolean,
                    val minResolution: AmityVideoResolution?,
                    val maxResolution: AmityVideoResolution?,
                    val minDurationSeconds: Int?,
                    val maxDurationSeconds: Int?
            ): Content() {
                override fun describeContents() = 0

                override fun writeToParcel(dest: Parcel, flags: Int) {
                    // Five fields follow in constructor order, with each nullable one placed
                    // behind a 1/0 flag. For example, VIDEO(true, null, null, 5, null) writes 1,
                    // 0, 0, 1, 5, 0.
                    dest.writeInt(allowed.compareTo(false))

                    if (minResolution != null) {
                        dest.writeInt(1)
                        dest.writeString(minResolution.name)
                    } else {
                        dest.writeInt(0)
                    }

                    if (maxResolution != null) {
                        dest.writeInt(1)
                        dest.writeString(maxResolution.name)
                    } else {
                        dest.writeInt(0)
                    }

                    if (minDurationSeconds != null) {
                        dest.writeInt(1)
                        dest.writeInt(minDurationSeconds)
                    } else {
                        dest.writeInt(0)
                    }

                    if (maxDurationSeconds != null) {
                        dest.writeInt(1)
                        dest.writeInt(maxDurationSeconds)
                    } else {
                        dest.writeInt(0)
                    }
                }

                companion object {
                    @JvmField
                    val CREATOR = object : Parcelable.Creator<VIDEO> {
                        // Each condition's readInt consumes a flag, and the branch then reads its
                        // value. Flag and value reads must stay paired and in this order, or every
                        // later field shifts.
                        override fun createFromParcel(parcel: Parcel): VIDEO =
                                VIDEO(
                                        parcel.readInt() != 0,
                                        if (parcel.readInt() != 0) {
                                            // Resolution names go through valueOf, which throws if
                                            // the name no longer exists in AmityVideoResolution.
                                            AmityVideoResolution.valueOf(parcel.readString()!!)
                                        } else {
                                            null
                                        },
                                        if (parcel.readInt() != 0) {
                                            AmityVideoResolution.valueOf(parcel.readString()!!)
                                        } else {
                                            null
                                        },
                                        if (parcel.readInt() != 0) {
                                            // The flag was already consumed by the condition, so
                                            // this read returns the duration itself; absent
                                            // durations read nothing more.
                                            parcel.readInt()
                                        } else {
                                            null
                                        },
                                        if (parcel.readInt() != 0) {
                                            parcel.readInt()
                                        } else {
                                            null
                                        }
                                )

                        override fun newArray(size: Int): Array<VIDEO?> =
                                arrayOfNulls(size)
                    }
                }
            }
        }
    }
}
