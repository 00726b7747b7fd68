// Stand-in for Heap's view autocapture instrumentation (io.heap.autocapture.capture, not served):
// the hooks the instrumented code calls for a click and for setting text that must not be
// captured.
package io.heap.autocapture.capture

import android.view.View
import android.widget.TextView
import io.heap.autocapture.ViewAutocaptureSDK
import io.heap.core.Heap

object HeapInstrumentation {

    /** Records a click on the view, unless its interactions are ignored. */
    @JvmStatic
    fun capture_android_view_View_OnClickListener_onClick(view: View) {
        if (ViewAutocaptureSDK.isIgnored(view)) return
        val name = if (view.id != View.NO_ID) {
            try {
                view.resources.getResourceEntryName(view.id)
            } catch (e: Exception) {
                view.id.toString()
            }
        } else {
            view.javaClass.simpleName
        }
        Heap.track("click", mapOf("view" to name))
    }

    /** Sets the text, keeping it out of what is captured. */
    @JvmStatic
    fun suppress_android_widget_TextView_setText(textView: TextView, text: CharSequence?) {
        textView.text = text
    }
}
