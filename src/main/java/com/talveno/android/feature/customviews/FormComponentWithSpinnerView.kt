/*
 * Renders one form question whose answer is picked from a spinner, and switches between an active,
 * expanded state and a collapsed summary. A tap on the component calls changeState(true), which
 * shows the spinner and next button, bolds the question and notifies
 * onComponentBecameActiveListener. The next button collapses it and passes the spinner's selected
 * string to onNextClickListener. setSpinnerData installs the options and a listener that copies
 * each selection into selectedOptionTv; that text is what getComponentValue returns and what the
 * collapsed state shows.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

class FormComponentWithSpinnerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var questionTv: TextView
    private lateinit var selectedOptionTv: TextView
    private lateinit var spinnerContainer: CardView
    private lateinit var optionsSpinner: Spinner
    private lateinit var nextBtn: Button

    /**
     * The JVM name keeps the generated property setter from clashing with the explicit
     * setOnNextClickListener method, which has the same JVM signature.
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
        val view = LayoutInflater.from(context)
            .inflate(R.layout.view_form_component_with_spinner, this, true)
        orientation = VERTICAL

        questionTv = view.findViewById(R.id.questionTv)
        selectedOptionTv = view.findViewById(R.id.selectedOptionTv)
        spinnerContainer = view.findViewById(R.id.spinnerContainer)
        optionsSpinner = view.findViewById(R.id.optionsSpinner)
        nextBtn = view.findViewById(R.id.nextBtn)
        // The summary starts hidden and only appears once the component is collapsed with a
        // non-blank answer.
        selectedOptionTv.toGoneVisibility()

        // Collapses first, then reads selectedItem at click time, so the listener receives the
        // option text rather than its index.
        view.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            changeState(false)
            onNextClickListener?.onNextClick(
                optionsSpinner.selectedItem as String
            )
        }

        // inflate with attachToRoot true returns this view itself, so a tap anywhere on the
        // component reactivates it.
        view.setOnClickListener {
            changeState(true)
        }

        attrs?.let {
            val typedArray =
                context.obtainStyledAttributes(attrs, R.styleable.FormComponentWithSpinnerView, 0, 0)
            // Index 0 is the first attribute of the FormComponentWithSpinnerView styleable; if it
            // is absent, getString returns null and no question text is set.
            questionTv.text = typedArray.getString(0)
            typedArray.recycle()
        }

        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(optionsSpinner)
    }

    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            optionsSpinner.toVisibleVisibility()
            spinnerContainer.toVisibleVisibility()
            selectedOptionTv.toGoneVisibility()
            onComponentBecameActiveListener?.onComponentBecameActive()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))
        } else {
            nextBtn.toGoneVisibility()
            spinnerContainer.toGoneVisibility()
            optionsSpinner.toGoneVisibility()

            // A blank summary stays gone, so a question collapsed before any option was chosen
            // shows only its title.
            if (selectedOptionTv.text.isNotBlank()) {
                selectedOptionTv.toVisibleVisibility()
            } else {
                selectedOptionTv.toGoneVisibility()
            }

            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    fun setNextBtnText(newBtnText: String) {
        nextBtn.text = newBtnText
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun setSpinnerData(options: List<String>) {
        val adapter = ArrayAdapter(context, R.layout.simple_spinner_dropdown_item, options)
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
        optionsSpinner.adapter = adapter

        // Each selection is mirrored into selectedOptionTv, the text that getComponentValue reads;
        // calling setSpinnerData again replaces both the adapter and this listener.
        optionsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedOptionTv.text = optionsSpinner.getItemAtPosition(position) as CharSequence
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    fun setComponentValue(newValue: String) {
        try {
            // getPosition finds the value by equality in the current adapter; if no adapter has
            // been set, the cast fails and the catch leaves every view as it was.
            val position = (optionsSpinner.adapter as ArrayAdapter<String>).getPosition(newValue)
            optionsSpinner.setSelection(position)
            selectedOptionTv.text = newValue
            // A visible next button means the component is active, so the summary is only revealed
            // while collapsed.
            if (nextBtn.isVisible().not()) {
                selectedOptionTv.toVisibleVisibility()
            }
        } catch (e: Exception) {
            // The value can't be applied; keep the current state
        }
    }

    /**
     * Reads the summary text, so the value follows the last selection or setComponentValue call
     * rather than the spinner directly.
     */
    fun getComponentValue() = selectedOptionTv.text.toString()

    val selectedIndex: Int
        get() = optionsSpinner.selectedItemPosition

}
