// Stand-in for FreeDrawView's PathDrawnListener (com.rm.freedrawview, not served): told when the
// user starts a stroke and when a stroke is finished.
package com.rm.freedrawview

interface PathDrawnListener {
    fun onPathStart()
    fun onNewPathDrawn()
}
