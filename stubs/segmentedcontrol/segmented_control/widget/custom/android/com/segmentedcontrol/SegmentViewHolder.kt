// Stand-in for SegmentedControl's segment holder (segmented_control.widget.custom.android.com.
// segmentedcontrol, not served): one segment's view, its data and its position among all segments.
package segmented_control.widget.custom.android.com.segmentedcontrol

import android.widget.TextView

class SegmentViewHolder<D> internal constructor(val sectionView: TextView, val segmentData: D, val absolutePosition: Int) {
    var isSelected = false
        internal set
}
