// Stand-in for Heap's view autocapture (io.heap.autocapture, not served): the views whose
// interactions are not captured.
package io.heap.autocapture

import android.view.View
import java.util.Collections
import java.util.WeakHashMap

object ViewAutocaptureSDK {
    private val ignored: MutableSet<View> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    @JvmStatic
    fun ignoreInteractions(view: View?) {
        if (view != null) ignored.add(view)
    }

    internal fun isIgnored(view: View): Boolean = ignored.contains(view)
}
