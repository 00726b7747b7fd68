/*
 * A vertical form section that holds one or more FormComponentWithTimePickerView children, one per
 * daily time, and walks the user through them in order. setNumberOfPickers rebuilds the children
 * and wires each child's next click back to this view. In the multi-picker case, a child's
 * became-active callback collapses its siblings and records latestActiveIndex. onNextClick expands
 * the next child, and on the last child hands every chosen time to onTimesSelectedListener.
 * Questions are built once when the children are created, so type must be set before
 * setNumberOfPickers for its wording to apply.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.talveno.android.R
import com.talveno.android.data.models.TaskType
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import org.threeten.bp.LocalTime

class FormComponentMultipleTimesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), OnNextClickListener {

    /**
     * Index of the child that onNextClick treats as current. It is reset to 0 on each rebuild and
     * moved either by next clicks or by a child reporting that it became active.
     */
    private var latestActiveIndex = 0
    var type: TaskType? = null
    /**
     * The renamed JVM setter keeps the property's generated setter from clashing with the explicit
     * setOnTimesSelectedListener method, which has the same JVM signature.
     */
    @set:JvmName("assignOnTimesSelectedListener")
    var onTimesSelectedListener: OnTimesSelectedListener? = null
    fun setOnTimesSelectedListener(listener: OnTimesSelectedListener?) {
        onTimesSelectedListener = listener
    }
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }

    init {
        orientation = VERTICAL

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(
                    it,
                    R.styleable.FormComponentMultipleTimesView,
                    0,
                    0
                )
            // The picker count defaults to 1 when the attribute is absent.
            val numberOfPickers = typedArray.getInt(0, 1)
            // A missing or unknown name makes valueOf throw, so type falls back to MEDICATION. For
            // example, "physio" is uppercased to "PHYSIO" and matches.
            type = try {
                val typeName = typedArray.getString(1) ?: ""
                TaskType.valueOf(typeName.uppercase())
            } catch (e: Exception) {
                TaskType.MEDICATION
            }

            // type is assigned just above, so the questions built here already use it. The start
            // date stays hidden for views inflated from XML.
            setNumberOfPickers(numberOfPickers, false)

            typedArray.recycle()
        }
    }

    /**
     * Discards all existing children and their entered times, then builds numberOfPickers new
     * ones.
     */
    fun setNumberOfPickers(numberOfPickers: Int, shouldCheckStartDate: Boolean) {
        latestActiveIndex = 0
        removeAllViews()
        // The single picker gets a type-specific question and no default time. Its became-active
        // callback only forwards, since there are no siblings to collapse.
        if (numberOfPickers == 1) {
            FormComponentWithTimePickerView(context).apply {
                question = when(type) {
                    TaskType.MEASUREMENT -> context.getString(R.string.when_perform_measurement)
                    TaskType.HEALTH -> context.getString(R.string.when_perform_action)
                    TaskType.PHYSIO -> context.getString(R.string.when_perform_physio)
                    TaskType.BOOKING -> context.getString(R.string.what_time_appointment)
                    else -> context.getString(R.string.when_reminded_take_medication)
                }
                shouldShowStartDate(shouldCheckStartDate)
                setOnNextClickListener(this@FormComponentMultipleTimesView)
                setOnComponentBecameActiveListener(object : OnComponentBecameActiveListener {
                    override fun onComponentBecameActive() {
                        this@FormComponentMultipleTimesView.onComponentBecameActiveListener?.onComponentBecameActive()
                    }
                })
                this@FormComponentMultipleTimesView.addView(this)
            }
        } else {
            for (i in 0 until numberOfPickers) {
                val timeComponent = FormComponentWithTimePickerView(context).apply {
                    val take = when (type) {
                        TaskType.MEASUREMENT , TaskType.HEALTH, TaskType.PHYSIO -> context.getString(R.string.perform).lowercase()
                        else -> context.getString(R.string.take).lowercase()
                    }
                    val medication = when (type) {
                        TaskType.MEASUREMENT -> context.getString(R.string.measurement).lowercase()
                        TaskType.HEALTH -> context.getString(R.string.health_action).lowercase()
                        TaskType.PHYSIO -> context.getString(R.string.physiotherapy_session).lowercase()
                        else -> context.getString(R.string.medication).lowercase()
                    }
                    // Every index from 3 upward gets a "th" suffix; for example, i = 3 gives
                    // "4th".
                    val order = when (i) {
                        0 -> "1st"
                        1 -> "2nd"
                        2 -> "3rd"
                        else -> "${i + 1}th"
                    }
                    question = context.getString(R.string.when_perform_order_action, take, order, medication)
                    // Default times are spaced one hour apart from 08:00, so i = 2 gives 10:00.
                    // LocalTime.of accepts hours 0 to 23 only, which limits this to at most 16
                    // pickers.
                    setComponentValue(LocalTime.of(i + 8, 0))
                    shouldShowStartDate(shouldCheckStartDate)
                    // Only the first picker starts expanded.
                    if (i > 0) {
                        changeState(false)
                    }

                    setOnNextClickListener(this@FormComponentMultipleTimesView)
                    setOnComponentBecameActiveListener(object :
                        OnComponentBecameActiveListener {
                        override fun onComponentBecameActive() {
                            this@FormComponentMultipleTimesView.onComponentBecameActiveListener?.onComponentBecameActive()
                            // Keeps at most one child expanded and syncs latestActiveIndex, so the
                            // next click advances from the child the user tapped.
                            collapseAllTimeComponents(this@apply)
                            this@FormComponentMultipleTimesView.latestActiveIndex =
                                this@FormComponentMultipleTimesView.indexOfChild(this@apply)
                        }
                    })
                }

                addView(timeComponent)
            }
        }

    }

    /**
     * Every child is cast to FormComponentWithTimePickerView. With the default null, no child
     * matches the exclusion, so all of them collapse.
     */
    private fun collapseAllTimeComponents(mantainExpandedComponent: View? = null) {
        for (i in 0 until childCount) {
            if (getChildAt(i) != mantainExpandedComponent) {
                (getChildAt(i) as FormComponentWithTimePickerView).changeState(false)
            }
        }
    }

    fun setTimeWindowMessage(message: String) {
        for (i in 0 until childCount) {
            (getChildAt(i) as FormComponentWithTimePickerView).setTimeWindowMessage(message)
        }
    }

    fun setTimeForPicker(startTime: LocalTime?, pickerPosition: Int) {
        // Positions at or past childCount are ignored silently.
        if (pickerPosition < this.childCount) {
            val component = (getChildAt(pickerPosition) as FormComponentWithTimePickerView)
            component.setComponentValue(startTime)
        }
    }

    fun getNumberOfPickers() = this.childCount

    /**
     * Activating expands only the first child. Deactivating collapses every child.
     */
    fun changeState(active: Boolean) {
        if (active) {
            (getChildAt(0) as FormComponentWithTimePickerView).changeState(true)
        }
        else {
            for (i in 0 until childCount) {
                (getChildAt(i) as FormComponentWithTimePickerView).changeState(false)
            }
        }
    }

    /**
     * The analytics event names the current child's question before branching. With 3 pickers, a
     * click at index 0 expands the child at index 1. At index 2, which equals childCount - 1, the
     * listener receives all three times.
     */
    override fun onNextClick(selectedOption: String) {
        val timePickerComponent = getChildAt(latestActiveIndex) as FormComponentWithTimePickerView
        AnalyticsHelper.trackEvent(
            AnalyticsEvents.TASK_COMPONENT_DONE,
            hashMapOf(AnalyticsProperty.LOCATION to timePickerComponent.question)
        )
        if (latestActiveIndex == this.childCount - 1) {
            onTimesSelectedListener?.onTimesSelected(getComponentValue())
        } else {
            latestActiveIndex += 1
            if (latestActiveIndex < this.childCount) {
                (getChildAt(latestActiveIndex) as FormComponentWithTimePickerView).changeState(true)
            }
        }
    }

    /**
     * Times are collected in child order, so list position i matches picker i.
     */
    fun getComponentValue(): List<LocalTime> = ArrayList<LocalTime>().apply {
        for (i in 0 until childCount) {
            add((getChildAt(i) as FormComponentWithTimePickerView).getComponentValue())
        }
    }

    /** Property form of getComponentValue(), for callers that read it as a property. */
    val componentValue: List<LocalTime>
        /**
         * The renamed getter avoids a clash with getComponentValue(), which has the same JVM
         * signature.
         */
        @JvmName("componentValueProperty") get() = getComponentValue()
}
