/*
 * Turns a question into a collapsible form step with numeric text fields and an optional choice
 * from a spinner. Tapping the component makes it active, which shows the fields, the spinner and
 * the next button and sets the question in bold. Pressing next collapses the step, hides the
 * keyboard, builds a one-line summary of the filled fields and then notifies onNextClickListener.
 * setFields inflates the field rows, and every edit rechecks whether next may be enabled. Values
 * move in and out by position, with the i-th row matching the i-th list entry, and the spinner
 * returns nothing until setSpinnerData has given it an adapter.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import kotlin.collections.joinToString

class FormComponentVerticalEntryView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Inflating with this view as parent and attachToRoot true returns this component itself, so
     * every lookup below searches this component's own children and relies on those ids existing
     * in the inflated layout.
     */
    private val rootView: View =
        LayoutInflater.from(context).inflate(R.layout.view_form_component_vertical_entry_view, this, true)
    private val questionTv: TextView = rootView.findViewById(R.id.questionTv)
    private val summaryTv: TextView = rootView.findViewById(R.id.summaryTv)
    private val entryViews: ViewGroup = rootView.findViewById(R.id.entryViews)
    private val nextBtn: Button = rootView.findViewById(R.id.nextBtn)
    private val sideQuestionTv: TextView = rootView.findViewById(R.id.sideQuestionTv)
    private val spinnerContainer: ViewGroup = rootView.findViewById(R.id.spinnerContainer)
    private val optionsSpinner: Spinner = rootView.findViewById(R.id.optionsSpinner)

    /**
     * Renaming the generated property setter stops it from clashing on the JVM with the explicit
     * setOnComponentBecameActiveListener function, which has the same signature; the same applies
     * to the next-click pair below.
     */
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
     * When true, next stays enabled even with every field blank; updateNextEnabled reads it on
     * each edit.
     */
    var isOptional = false

    init {
        orientation = VERTICAL

        nextBtn.setOnClickListener {
            onNextBtnClick()
        }

        // A tap anywhere on a collapsed step reactivates it, so a finished answer can be reopened
        // for editing.
        rootView.setOnClickListener {
            changeState(true)
        }

        attrs?.let {
            val a = context.obtainStyledAttributes(it, R.styleable.FormComponentWithDoubleNumberEntryView, 0, 0)
            // index 0: question text, index 3: whether the component is optional
            questionTv.text = a.getString(0)
            isOptional = a.getBoolean(3, true)
            // Sets the starting state of next, enabled only for optional components;
            // updateNextEnabled recomputes it after each text change. Without attributes this
            // block is skipped and the button keeps its layout state.
            nextBtn.isEnabled = isOptional
            a.recycle()
        }

        AnalyticsHelper.ignoreView(entryViews)
        AnalyticsHelper.ignoreView(optionsSpinner)
    }

    /**
     * Activating notifies onComponentBecameActiveListener only after the editing views are
     * switched on. Deactivating rebuilds the summary from the current field text, so collapsing
     * again just recomputes it.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))
            summaryTv.toGoneVisibility()
            sideQuestionTv.toVisibleVisibility()
            entryViews.toVisibleVisibility()
            spinnerContainer.toVisibleVisibility()
            onComponentBecameActiveListener?.onComponentBecameActive()
        } else {
            nextBtn.toGoneVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
            sideQuestionTv.toGoneVisibility()
            entryViews.toGoneVisibility()
            spinnerContainer.toGoneVisibility()
            buildSummary()
        }
    }

    /**
     * Collects a label: value pair for each non-blank field in row order, then the spinner choice.
     * The summary view is switched off when nothing qualifies.
     */
    private fun buildSummary() {
        val values = mutableListOf<String>()
        for (i in 0 until entryViews.childCount) {
            val item = entryViews.getChildAt(i)
            // Fields that are empty or hold only whitespace are left out of the summary.
            if (item.findViewById<EditText>(R.id.fieldEt).text.isNotBlank()) {
                values.add("${item.findViewById<TextView>(R.id.fieldTv).text}: ${item.findViewById<EditText>(R.id.fieldEt).text}")
            }
        }
        // The spinner choice goes last and is skipped when nothing is selected or when it equals
        // none in any letter case.
        getSpinnerValue()?.let {
            if (!it.equals("none", true)) {
                values.add("Side: $it")
            }
        }
        if (values.isNotEmpty()) {
            summaryTv.toVisibleVisibility()
            // Example: Height holding 120, Weight blank and spinner on Left give, with the default
            // comma separator, Height: 120, Side: Left.
            summaryTv.text = values.joinToString { it }
        } else {
            summaryTv.toGoneVisibility()
        }
    }

    private fun onNextBtnClick() {
        changeState(false)
        // Keyboard hiding is best-effort, so any exception is swallowed and the listener below is
        // still notified.
        try {
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(questionTv.windowToken, 0)
        } catch (e: Exception) {
        }
        // An empty string is passed here, so the entered numbers are available only through
        // getComponentValue.
        onNextClickListener?.onNextClick("")
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    /*
    * add fields in order top to bottom
     */
    fun setFields(fields: List<Pair<String, String?>>) {
        // Each call appends to the rows already present, so calling it twice duplicates them. The
        // list order fixes the positions used by getComponentValue and setComponentValue.
        for (field in fields) {
            val fieldView = LayoutInflater.from(context).inflate(R.layout.view_entry_field, entryViews, false)
            fieldView.findViewById<TextView>(R.id.fieldTv).text = field.first
            // When the second element is null, the layout's default hint stays.
            field.second?.let { fieldView.findViewById<EditText>(R.id.fieldEt).hint = it }
            fieldView.findViewById<EditText>(R.id.fieldEt).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    updateNextEnabled()
                }
            })
            entryViews.addView(fieldView)
        }
    }

    private fun updateNextEnabled() {
        // Example: on a required component with one field blank and another holding 7, next is
        // enabled; clearing the 7 disables it again.
        nextBtn.isEnabled = isOptional || (0 until entryViews.childCount).any {
            entryViews.getChildAt(it).findViewById<EditText>(R.id.fieldEt).text.isNotBlank()
        }
    }

    fun setSpinnerData(options: List<String>) {
        val dataAdapter = ArrayAdapter<String>(context, R.layout.simple_spinner_dropdown_item, options)
        dataAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        optionsSpinner.adapter = dataAdapter
    }

    fun setSpinnerValue(newValue: String) {
        try {
            // With no adapter the failed cast is caught and the selection stays unchanged.
            // ArrayAdapter.getPosition returns -1 for a value that is not in the list.
            val myAdap: ArrayAdapter<String> = optionsSpinner.adapter as ArrayAdapter<String>
            val spinnerPosition: Int = myAdap.getPosition(newValue)
            optionsSpinner.setSelection(spinnerPosition)
        } catch (e: Exception) {
        }
    }

    fun getSpinnerValue(): String? {
        return try {
            // This is null when nothing is selected, no adapter is set or the item is not a
            // String, because the failed cast is caught.
            optionsSpinner.selectedItem as String
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Returns one entry per row in display order, with null where the text is not a plain integer.
     * For example, the texts 12, empty and 3.5 give [12, null, null], and a number beyond the Int
     * range also becomes null.
     */
    fun getComponentValue(): List<Int?> {
        val values = mutableListOf<Int?>()
        for (i in 0 until entryViews.childCount) {
            try {
                val item = entryViews.getChildAt(i)
                values.add(item.findViewById<EditText>(R.id.fieldEt).text.toString().toInt())
            } catch (e: NumberFormatException) {
                values.add(null)
            }
        }
        return values
    }

    /*
    * Set field values in order from top to bottom
     */
    fun setComponentValue(fieldValues: List<Int?>) {
        // Only the first min(childCount, list size) rows are touched. Null entries and missing
        // trailing entries leave the existing text, and surplus values are ignored.
        for (i in 0 until entryViews.childCount) {
            if (i < fieldValues.size) {
                fieldValues[i]?.let {
                    entryViews.getChildAt(i).findViewById<EditText>(R.id.fieldEt).setText(it.toString())
                }
            }
        }
    }
}
