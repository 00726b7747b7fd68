/*
 * Renders one form question answered with a time of day, using the same active and collapsed
 * toggle as the spinner component. A tap on the time label opens a 12-hour TimePickerDialog seeded
 * with selectedTime. The chosen time goes through setComponentValue, which stores it, writes the
 * formatted text into both the summary and the label, and recomputes whether the start is today or
 * tomorrow. The next button collapses the component and hands the label text to
 * onNextClickListener, while getComponentValue returns the LocalTime itself.
 */
package com.talveno.android.feature.customviews

import android.app.TimePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toAMPMFormat
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.LocalTime

class FormComponentWithTimePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var questionTv: TextView
    private lateinit var selectedOptionTv: TextView
    private lateinit var timeSelectedBtn: TextView
    private lateinit var nextBtn: Button
    private lateinit var selectorContainer: CardView
    private lateinit var startDateTv: TextView
    private lateinit var timeWindowTv: TextView

    private lateinit var selectedTime: LocalTime

    @set:JvmName("assignOnNextClickListener")
    var onNextClickListener: OnNextClickListener? = null
    fun setOnNextClickListener(listener: OnNextClickListener?) {
        onNextClickListener = listener
    }

    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }

    init {
        val view = LayoutInflater
            .from(context)
            .inflate(R.layout.view_form_component_with_time_picker, this, true)
        orientation = VERTICAL

        questionTv = view.findViewById(R.id.questionTv)
        selectedOptionTv = view.findViewById(R.id.selectedOptionTv)
        timeSelectedBtn = view.findViewById(R.id.timeSelectedTv)
        nextBtn = view.findViewById(R.id.nextBtn)
        selectorContainer = view.findViewById(R.id.selectorContainer)
        startDateTv = view.findViewById(R.id.startDateTv)
        timeWindowTv = view.findViewById(R.id.timeWindowTv)
        selectedOptionTv.toGoneVisibility()

        findViewById<TextView>(R.id.timeSelectedTv).setOnClickListener {
            showTimePickerDialog()
        }

        nextBtn.setOnClickListener {
            changeState(false)
            // Sends the formatted label text, so listeners receive a display string rather than
            // the LocalTime.
            onNextClickListener?.onNextClick(
                timeSelectedBtn.text.toString()
            )
        }

        view.setOnClickListener {
            changeState(true)
        }

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.FormComponentWithTimePickerView, 0, 0)
            questionTv.text =
                typedArray.getString(0)
            typedArray.recycle()
        }

        //Default time selected 8:00 AM
        selectedTime = LocalTime.of(8, 0)
        // Running setComponentValue here fills both labels and the start-date text before the view
        // is first shown.
        setComponentValue(selectedTime)

        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(startDateTv)
        AnalyticsHelper.ignoreView(timeWindowTv)
    }

    fun shouldShowStartDate(shouldShowStartDate: Boolean) {
        if (shouldShowStartDate) {
            startDateTv.toVisibleVisibility()
        } else {
            startDateTv.toGoneVisibility()
        }
    }

    private fun showTimePickerDialog() {
        // The callback replaces selectedTime and refreshes the labels and the start date in one
        // step.
        val listener = TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute ->
            selectedTime = LocalTime.of(hourOfDay, minute)
            setComponentValue(selectedTime)
        }

        // The false argument selects the 12-hour picker; the initial hour and minute come from
        // selectedTime, so reopening shows the last choice.
        TimePickerDialog(
            context,
            listener,
            selectedTime.hour,
            selectedTime.minute,
            false
        ).show()
    }

    /**
     * Combines today's date with the chosen time and compares it with now minus 15 minutes: at
     * 10:00, 9:50 is after the 9:45 cutoff and starts today, while 9:45 itself or 9:30 is not
     * after it and starts tomorrow; any time later than now starts today.
     */
    private fun calculateStartDate(localTime: LocalTime) {
        val localDateTimeSelectedTime = LocalDateTime
            .of(
                LocalDate.now(),
                localTime
            )

        //If the selected time is more than 15 minutes in the past, it starts tomorrow
        if (localDateTimeSelectedTime.isAfter(LocalDateTime.now().minusMinutes(15))) {
            startDateTv.text = context.getString(R.string.starts_today)
        } else {
            startDateTv.text = context.getString(R.string.starts_tomorrow)
        }
    }

    fun setComponentValue(time: LocalTime?) {
        // A null time is ignored and leaves the previous value and texts unchanged.
        time?.let {
            selectedTime = it
            selectedOptionTv.text = it.toAMPMFormat()
            timeSelectedBtn.text = it.toAMPMFormat()

            calculateStartDate(it)
        }
    }


    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            selectorContainer.toVisibleVisibility()
            selectedOptionTv.toGoneVisibility()

            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))

            onComponentBecameActiveListener?.onComponentBecameActive()
        } else {
            nextBtn.toGoneVisibility()
            selectorContainer.toGoneVisibility()
            // The summary is shown unconditionally here, unlike in the spinner component; init has
            // already given it the default time text.
            selectedOptionTv.toVisibleVisibility()

            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getQuestion() = questionTv.text.toString()

    fun setTimeWindowMessage(message: String) {
        timeWindowTv.text = message
        // Once shown, the time-window text stays visible, since no method in this class hides it
        // again.
        timeWindowTv.toVisibleVisibility()
    }

    fun getComponentValue() = selectedTime

    /** Property form of the question text; setQuestion() is kept for its callers. */
    var question: String
        /**
         * The JVM names keep these accessors from clashing with the getQuestion and setQuestion
         * methods.
         */
        @JvmName("questionProperty") get() = getQuestion()
        @JvmName("assignQuestion") set(value) = setQuestion(value)
}
