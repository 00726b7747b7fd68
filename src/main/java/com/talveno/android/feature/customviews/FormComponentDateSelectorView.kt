/*
 * A form question row that lets the user pick a date from a DatePickerDialog and then collapses to
 * a one-line summary. The init block inflates the layout into this LinearLayout and wires three
 * taps: tapping the component calls changeState(true), tapping the date field opens the picker,
 * and tapping next calls changeState(false) and passes the date field's text to
 * onNextClickListener. A picked date, or one given to setComponentValue, is written into both the
 * summary and the date field. changeState decides which of the two is visible and restyles the
 * question.
 */
package com.talveno.android.feature.customviews

import android.app.DatePickerDialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toStringFormat
import com.talveno.android.utils.toVisibleVisibility

import java.util.Calendar

class FormComponentDateSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var questionTv: TextView
    private lateinit var selectedOptionTv: TextView
    /**
     * The tappable date field; its text is what the next button hands to the listener.
     */
    private lateinit var dateSelectedBtn: TextView
    private lateinit var nextBtn: Button

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnNextClickListener below, which has the same signature.
     */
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
        // With attachToRoot set to true, inflate returns this view itself, so the click listener
        // set on rootView below covers the whole component.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_form_component_date_selector, this, true)
        orientation = VERTICAL
        questionTv = rootView.findViewById(R.id.questionTv)
        selectedOptionTv = rootView.findViewById(R.id.selectedOptionTv)
        dateSelectedBtn = rootView.findViewById(R.id.dateSelectedTv)
        nextBtn = rootView.findViewById(R.id.nextBtn)

        // The summary stays hidden until the component is first collapsed by changeState(false).
        selectedOptionTv.toGoneVisibility()
        dateSelectedBtn.setOnClickListener {
            showDatePickerDialog()
        }
        nextBtn.setOnClickListener {
            // Collapsing happens before the callback, so the listener already sees the component
            // in its inactive state.
            changeState(false)
            onNextClickListener?.onNextClick(dateSelectedBtn.text.toString())
        }
        rootView.setOnClickListener {
            changeState(true)
        }

        // When the view is built in code there are no attributes, and the question keeps the
        // layout's text until setQuestion is called.
        if (attrs != null) {
            // Load the styled attributes and set their properties
            val attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.FormComponentDateSelectorView,
                0,
                0
            )

            // Index 0: question text
            val question = attributeArray.getString(0)
            questionTv.text = question

            // A TypedArray must be recycled once its values are read.
            attributeArray.recycle()
        }
        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(findViewById<TextView>(R.id.dateSelectedTv))
    }

    /**
     * Opens the picker on today's date; Calendar months are zero-based, and the dialog takes and
     * returns them the same way, so picking 5 March gives selectedMonth 2.
     */
    private fun showDatePickerDialog() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(context, { _, selectedYear, selectedMonth, selectedDay ->
            val selectedDate = Calendar.getInstance()
            // set() changes only year, month and day, so the time of day from getInstance() is
            // kept.
            selectedDate.set(selectedYear, selectedMonth, selectedDay)
            selectedOptionTv.text = selectedDate.time.toStringFormat(context.getString(R.string.device_date_format))
            findViewById<TextView>(R.id.dateSelectedTv).text = selectedDate.time.toStringFormat(context.getString(R.string.device_date_format))
        }, year, month, day)
        // Dates before the current moment cannot be chosen; today is still selectable.
        datePickerDialog.datePicker.minDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    /**
     * Both views are written so getComponentValue and the next-button callback report the same
     * text.
     */
    fun setComponentValue(value: String) {
        selectedOptionTv.text = value
        dateSelectedBtn.text = value
    }

    /**
     * Activating shows the next button and date field, bolds the question in black and hides the
     * summary, then notifies the listener; deactivating does the reverse and sends no
     * notification. Each tap on the component activates it again and fires the listener again.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            dateSelectedBtn.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))
            selectedOptionTv.toGoneVisibility()

            onComponentBecameActiveListener?.onComponentBecameActive()
        } else {
            nextBtn.toGoneVisibility()
            dateSelectedBtn.toGoneVisibility()
            selectedOptionTv.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getComponentQuestion(): String = questionTv.text.toString()

    /**
     * Reads the summary, which mirrors the date field once the picker or setComponentValue has
     * run.
     */
    fun getComponentValue(): String = selectedOptionTv.text.toString()

    /** Property form of getComponentValue()/setComponentValue(). */
    var componentValue: String
        /**
         * The JVM name avoids a clash with getComponentValue(), which the default getter name
         * would duplicate.
         */
        @JvmName("componentValueProperty") get() = getComponentValue()
        @JvmName("assignComponentValue") set(value) = setComponentValue(value)

    /** Property form of getComponentQuestion(). */
    val componentQuestion: String
        @JvmName("componentQuestionProperty") get() = getComponentQuestion()
}
