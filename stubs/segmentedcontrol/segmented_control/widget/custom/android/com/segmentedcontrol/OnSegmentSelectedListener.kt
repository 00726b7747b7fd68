// Stand-in for SegmentedControl's selection listener (segmented_control.widget.custom.android.com.
// segmentedcontrol, not served): told about the segment whose selection changed, whether it is now
// selected, and whether it was tapped again while already selected.
package segmented_control.widget.custom.android.com.segmentedcontrol

fun interface OnSegmentSelectedListener<D> {
    fun onSegmentSelected(segmentViewHolder: SegmentViewHolder<D>, isSelected: Boolean, isReselected: Boolean)
}
