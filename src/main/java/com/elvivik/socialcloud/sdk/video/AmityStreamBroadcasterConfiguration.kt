/*
 * Holds the orientation and broadcast resolution for a broadcaster. Builder defaults to portrait
 * and HD_720P unless its setters override them. Both properties are var, so a built instance can
 * still be changed.
 */
package com.elvivik.socialcloud.sdk.video

import android.content.res.Configuration

import com.elvivik.socialcloud.sdk.video.model.AmityBroadcastResolution

class AmityStreamBroadcasterConfiguration private constructor(
    var orientation: Int,
    var resolution: AmityBroadcastResolution
) {

    companion object {
        /**
         * Created once from an unmodified Builder, so it is portrait and HD_720P. Any change to
         * its var properties is seen by every user of DEFAULT.
         */
        val DEFAULT = Builder().build()
    }

    class Builder {
        private var orientation: Int = Configuration.ORIENTATION_PORTRAIT
        private var resolution: AmityBroadcastResolution = AmityBroadcastResolution.HD_720P

        fun setOrientation(orientation: Int): Builder {
            this.orientation = orientation
            return this
        }

        fun setResolution(resolution: AmityBroadcastResolution): Builder {
            this.resolution = resolution
            return this
        }

        fun build(): AmityStreamBroadcasterConfiguration {
            return AmityStreamBroadcasterConfiguration(
                orientation,
                resolution
            )
        }
    }

}
