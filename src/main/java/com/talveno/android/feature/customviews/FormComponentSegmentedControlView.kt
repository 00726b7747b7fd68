/*
 * Shows a question above a segmented control and reports which segment the user picks. Tapping the
 * view calls changeState(true), which styles the title as active and notifies
 * onComponentBecameActiveListener. Any segment select event then turns the title back to inactive
 * and, for a fresh selection, passes the segment's position to onOptionSelectedListener. Options
 * are added through setOptions, and the current choice is read back from the control's last
 * selected position.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl

class FormComponentSegmentedControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Renamed so the generated setter does not clash with the explicit
     * setOnComponentBecameActiveListener below; the same holds for the option listener.
     */
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }
    @set:JvmName("assignOnOptionSelectedListener")
    var onOptionSelectedListener: OnOptionSelectedListener? = null
    fun setOnOptionSelectedListener(listener: OnOptionSelectedListener?) {
        onOptionSelectedListener = listener
    }
    private lateinit var questionTv: TextView
    private lateinit var segmentedControl: SegmentedControl<String>

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_form_component_segmented_control, this, true)

        orientation = LinearLayout.VERTICAL

        questionTv = rootView.findViewById(R.id.questionTv)
        segmentedControl = rootView.findViewById(R.id.segmentedControl)

        // Deactivation happens on every select event, but reselecting the segment that is already
        // selected does not notify the option listener.
        rootView.findViewById<SegmentedControl<String>>(R.id.segmentedControl).addOnSegmentSelectListener { segmentPressView, isSelected, isReselectedWhileSelected ->
            changeState(false)
            if (isSelected && !isReselectedWhileSelected) {
                onOptionSelectedListener?.onOptionSelected(segmentPressView.absolutePosition)
            }
        }
        rootView.setOnClickListener { changeState(true) }

        if (attrs != null) {
            // Takes the first attribute of this styleable as the question text and recycles the
            // array.
            val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.FormComponentWithSpinnerView, 0, 0)
            questionTv.text = attributesArray.getString(0)
            attributesArray.recycle()
        }

        AnalyticsHelper.ignoreView(segmentedControl)
    }

    fun changeState(active: Boolean) {
        if (active) {
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))

            if (onComponentBecameActiveListener != null) {
                onComponentBecameActiveListener!!.onComponentBecameActive()
            }
        } else {
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getComponentQuestion() = questionTv.text.toString()

    fun setOptions(options: List<String>) {
        // Even counts switch the control to two columns and apply that before the segments are
        // added. Odd counts keep whatever column setting the control already has. Example: four
        // options get two columns, while three keep the current setting.
        if(options.size % 2 == 0){
            segmentedControl.setColumnCount(2)
            segmentedControl.notifyConfigIsChanged()
        }
        segmentedControl.addSegments(options)
    }

    fun setSelectedOption(position: Int) {
        // Positions at or beyond the number of segments are ignored, so setOptions must run first.
        if (position < segmentedControl.size()) {
            segmentedControl.setSelectedSegment(position)
        }
    }

    /**
     * Returns the position as text, so position 1 becomes "1".
     */
    fun getComponentValue() = segmentedControl.lastSelectedAbsolutePosition.toString()

    /** Property form of getComponentValue(), for callers that read it as a property. */
    val componentValue: String
        @JvmName("componentValueProperty") get() = getComponentValue()

    /** Property form of getComponentQuestion(). */
    val componentQuestion: String
        @JvmName("componentQuestionProperty") get() = getComponentQuestion()
}
