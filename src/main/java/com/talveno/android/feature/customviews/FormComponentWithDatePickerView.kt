/*
 * Turns a question into a collapsible form step that picks one date through a DatePickerDialog.
 * Tapping the component activates it, which shows the selector card and the next button and sets
 * the question in bold. Tapping the date text opens the dialog, limited by any min and max dates
 * set earlier, and the chosen day updates both labels and the stored Date. Next collapses the step
 * and passes the displayed text, not the Date, to onNextClickListener.
 */
package com.talveno.android.feature.customviews

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility
import java.util.Calendar
import java.util.Date

class FormComponentWithDatePickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.view_form_component_with_time_picker, this, true)
    private val questionTv: TextView = rootView.findViewById(R.id.questionTv)
    private val selectedOptionTv: TextView = rootView.findViewById(R.id.selectedOptionTv)
    private val timeSelectedBtn: TextView = rootView.findViewById(R.id.timeSelectedTv)
    private val nextBtn: Button = rootView.findViewById(R.id.nextBtn)
    private val selectorContainer: CardView = rootView.findViewById(R.id.selectorContainer)

    /**
     * This holds the construction moment until a day is chosen in the dialog, and
     * setComponentValue never changes it, so getComponentValue can return a date the user did not
     * pick.
     */
    private var selectedComponentDate: Date = Date()

    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }

    @set:JvmName("assignOnNextClickListener")
    var onNextClickListener: OnNextClickListener? = null
    fun setOnNextClickListener(listener: OnNextClickListener?) {
        onNextClickListener = listener
    }

    /**
     * The bounds are read only when the dialog opens, so they must be set before the date text is
     * tapped.
     */
    private var minDate: Date? = null

    private var maxDate: Date? = null

    init {
        orientation = VERTICAL

        selectedOptionTv.toGoneVisibility()

        timeSelectedBtn.setOnClickListener {
            showDatePickerDialog()
        }

        // The step collapses first, then the listener receives the date text exactly as displayed.
        nextBtn.setOnClickListener {
            changeState(false)
            onNextClickListener?.onNextClick(timeSelectedBtn.text.toString())
        }

        rootView.setOnClickListener {
            changeState(true)
        }

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.FormComponentWithTimePickerView, 0, 0)
            // index 0: question text
            questionTv.text = a.getString(0)
            a.recycle()
        }

        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(selectorContainer)
    }

    /**
     * The dialog always opens on today's date, not on the previously chosen one.
     */
    private fun showDatePickerDialog() {
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(
            context, { view, year, monthOfYear, dayOfMonth ->
                val newCalendar = Calendar.getInstance()
                // DatePicker and Calendar both count months from zero, so monthOfYear passes
                // through unchanged. Only the date fields are set, so the stored Date keeps the
                // current time of day.
                newCalendar.set(year, monthOfYear, dayOfMonth)
                // Both labels get the same text: selectedOptionTv shows it when collapsed and
                // timeSelectedBtn shows it inside the selector card.
                selectedOptionTv.text = newCalendar.time.toStringFormat("dd MMMM yyyy")
                timeSelectedBtn.text = newCalendar.time.toStringFormat("dd MMMM yyyy")
                selectedComponentDate = newCalendar.time
            }, year, month, day
        )

        // The bounds reach the picker as epoch milliseconds, and each one is applied only if it
        // was set.
        minDate?.let { datePickerDialog.datePicker.minDate = it.time }
        maxDate?.let { datePickerDialog.datePicker.maxDate = it.time }
        datePickerDialog.show()
    }

    fun setMinDate(newMinDate: Date) {
        minDate = newMinDate
    }

    fun setMaxDate(newMaxDate: Date) {
        maxDate = newMaxDate
    }

    /**
     * Only the displayed text changes; the Date returned by getComponentValue stays as it was.
     */
    fun setComponentValue(value: String) {
        selectedOptionTv.text = value
        timeSelectedBtn.text = value
    }

    /**
     * Activating swaps the summary text for the selector card and next button before notifying the
     * listener. Deactivating reverses the swap, so the last chosen text stays visible.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            selectorContainer.toVisibleVisibility()
            selectedOptionTv.toGoneVisibility()
            onComponentBecameActiveListener?.onComponentBecameActive()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))
        } else {
            nextBtn.toGoneVisibility()
            selectorContainer.toGoneVisibility()
            selectedOptionTv.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getComponentValue(): Date {
        return selectedComponentDate
    }
}
