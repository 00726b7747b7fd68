// Stand-in for the yasea streaming library (net.ossrs.yasea, a customised fork; not served): where
// the encoder reports network and encoding trouble. There is no encoder here, so it reports none.
package net.ossrs.yasea

class SrsEncodeHandler(val listener: SrsEncodeListener) {

    interface SrsEncodeListener {
        fun onNetworkWeak()
        fun onNetworkResume()
        fun onEncodeIllegalArgumentException(e: IllegalArgumentException)
    }
}
