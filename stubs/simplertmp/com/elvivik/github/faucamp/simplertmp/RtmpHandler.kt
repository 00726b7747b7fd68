// Stand-in for the RTMP part (simplertmp) of the yasea streaming library (not served): tells an
// RtmpListener, on the main thread, how the connection to the streaming server goes.
package com.elvivik.github.faucamp.simplertmp

import android.os.Handler
import android.os.Looper
import java.io.IOException

class RtmpHandler(private val listener: RtmpListener) {

    interface RtmpListener {
        fun onRtmpConnecting(msg: String)
        fun onRtmpConnected(msg: String)
        fun onRtmpStopped()
        fun onRtmpDisconnected()
        fun onRtmpIOException(e: IOException)
        fun onRtmpIllegalArgumentException(e: IllegalArgumentException)
    }

    private val main = Handler(Looper.getMainLooper())

    fun notifyRtmpConnecting(msg: String) {
        main.post { listener.onRtmpConnecting(msg) }
    }

    fun notifyRtmpConnected(msg: String) {
        main.post { listener.onRtmpConnected(msg) }
    }

    fun notifyRtmpStopped() {
        main.post { listener.onRtmpStopped() }
    }

    fun notifyRtmpDisconnected() {
        main.post { listener.onRtmpDisconnected() }
    }

    fun notifyRtmpIOException(e: IOException) {
        main.post { listener.onRtmpIOException(e) }
    }

    fun notifyRtmpIllegalArgumentException(e: IllegalArgumentException) {
        main.post { listener.onRtmpIllegalArgumentException(e) }
    }
}
