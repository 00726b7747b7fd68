// Stand-in for the Amazon Chime SDK for Android (not served; its media needs native code and a meeting service):
// the view a video tile is bound to (no frames are drawn here).
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video

import android.content.Context
import android.util.AttributeSet
import android.view.View

open class DefaultVideoRenderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), VideoRenderView {

    /** The tile bound to this view, or null. */
    var boundTileId: Int? = null
        internal set
}
