package com.elvivik.socialcloud.sdk.video

import android.content.Context
import android.util.AttributeSet
import net.ossrs.yasea.SrsCameraView

/**
 * The view showing the camera a broadcaster publishes; put it in a layout and pass it to
 * AmityStreamBroadcaster.Builder.
 */
class AmityCameraView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SrsCameraView(context, attrs)
