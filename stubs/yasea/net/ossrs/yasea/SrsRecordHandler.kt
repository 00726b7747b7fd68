// Stand-in for the yasea streaming library (net.ossrs.yasea, a customised fork; not served): where
// local recording reports its progress. Nothing is recorded here, so it reports none.
package net.ossrs.yasea

import java.io.IOException

class SrsRecordHandler(val listener: SrsRecordListener) {

    interface SrsRecordListener {
        fun onRecordStarted(msg: String)
        fun onRecordFinished(msg: String)
        fun onRecordIOException(e: IOException)
    }
}
