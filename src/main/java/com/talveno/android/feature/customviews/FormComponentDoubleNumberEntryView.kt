/*
 * A form question that collects two whole numbers in two labelled entry fields and gates its next
 * button on them. Labels, max lengths and the optional flag come from XML attributes in init. When
 * the question is required, text watchers on both fields enable next only while both are
 * non-empty, and onNextBtnClick checks this again before collapsing the view, hiding the keyboard
 * and calling onNextClickListener with an empty string. Callers read the entered numbers
 * afterwards through getComponentValue as nullable Ints.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import kotlin.Pair

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class FormComponentDoubleNumberEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var questionTv: TextView
    private lateinit var firstNumberTv: TextView
    private lateinit var firstNumberEntryEt: EditText
    private lateinit var secondNumberTv: TextView
    private lateinit var secondNumberEntryEt: EditText
    private lateinit var nextBtn: Button

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setOnNextClickListener below.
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
    /**
     * Stays false for a view built without attributes; from XML it defaults to true when attribute
     * 3 is absent. Its value at construction decides whether the text watchers are attached, while
     * later changes only affect the checks in onNumberChanged and onNextBtnClick.
     */
    var isOptional = false

    init {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_form_component_with_double_number_entry, this, true)
        orientation = VERTICAL
        questionTv = rootView.findViewById(R.id.questionTv)
        firstNumberTv = rootView.findViewById(R.id.firstNumberTv)
        firstNumberEntryEt = rootView.findViewById(R.id.firstNumberEntryEt)
        secondNumberTv = rootView.findViewById(R.id.secondNumberTv)
        secondNumberEntryEt = rootView.findViewById(R.id.secondNumberEntryEt)
        nextBtn = rootView.findViewById(R.id.nextBtn)

        rootView.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            onNextBtnClick()
        }

        // inflate returned this view, so a tap anywhere on the component reactivates it.
        rootView.setOnClickListener {
            changeState(true)
        }

        if (attrs != null) {
            // Attribute indices: 0 question, 1/2 first number max length/label,
            // 3 optional flag, 4/5 second number max length/label
            val attributeArray = context.obtainStyledAttributes(attrs, R.styleable.FormComponentWithDoubleNumberEntryView, 0, 0)
            questionTv.text = attributeArray.getString(0)
            val firstNumberEntryText = attributeArray.getString(2)
            val secondNumberEntryText = attributeArray.getString(5)
            // A max length is applied only when the attribute is present and not -1; for example 3
            // limits the field to three characters. Assigning filters replaces any filters the
            // layout set on the field.
            if (attributeArray.hasValue(1)) {
                val firstNumberMaxChars = attributeArray.getInt(1, -1)
                if (firstNumberMaxChars != -1) {
                    firstNumberEntryEt.filters = arrayOf(InputFilter.LengthFilter(firstNumberMaxChars))
                }
            }
            if (attributeArray.hasValue(4)) {
                val secondNumberMaxChars = attributeArray.getInt(4, -1)
                if (secondNumberMaxChars != -1) {
                    secondNumberEntryEt.filters = arrayOf(InputFilter.LengthFilter(secondNumberMaxChars))
                }
            }
            firstNumberTv.text = firstNumberEntryText
            secondNumberTv.text = secondNumberEntryText

            isOptional = attributeArray.getBoolean(3, true)
            // A required question starts with next disabled until both fields hold text.
            nextBtn.isEnabled = isOptional
            attributeArray.recycle()
        }

        // Watchers are attached only for a question that is required at construction time.
        if (!isOptional) {
            firstNumberEntryEt.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // onTextChanged also fires for setText, so setComponentValue refreshes the button
                // too.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onNumberChanged()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            secondNumberEntryEt.addTextChangedListener(object: TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    onNumberChanged()
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
        }

        AnalyticsHelper.ignoreView(firstNumberTv)
        AnalyticsHelper.ignoreView(firstNumberEntryEt)
        AnalyticsHelper.ignoreView(secondNumberTv)
        AnalyticsHelper.ignoreView(secondNumberEntryEt)
    }

    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))

            onComponentBecameActiveListener?.onComponentBecameActive()
        } else {
            nextBtn.toGoneVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    /**
     * For example, "12" and "" disable next, while "12" and "3" enable it.
     */
    private fun onNumberChanged() {
        if (isOptional) return
        nextBtn.isEnabled = !(
                firstNumberEntryEt.text.isNullOrEmpty()
                        || secondNumberEntryEt.text.isNullOrEmpty())
    }

    private fun onNextBtnClick() {
        // Repeats the check because the button can be enabled while a field is empty, e.g. before
        // any text change has run.
        if (!isOptional) {
            if (firstNumberEntryEt.text.isNullOrEmpty() || secondNumberEntryEt.text.isNullOrEmpty()) {
                return
            }
        }
        changeState(false)
        // Any exception from hiding the keyboard is swallowed so the listener is still called.
        try {
            val imm: InputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(questionTv.windowToken, 0)
        } catch (e: Exception) {

        }
        // No value is passed; listeners fetch the numbers through getComponentValue.
        onNextClickListener?.onNextClick("")
    }

    fun setFirstNumberHint(hint: String) {
        firstNumberEntryEt.hint = hint
    }

    fun setSecondNumberHint(hint: String) {
        secondNumberEntryEt.hint = hint
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    /**
     * Each field is parsed separately, so empty, non-numeric or out-of-range text leaves only that
     * side null; "12" and "" give Pair(12, null), and "99999999999" exceeds Int and gives null.
     */
    fun getComponentValue(): Pair<Int?, Int?> {
        var pair: Pair<Int?, Int?> = Pair(null, null)
        try {
            pair = pair.copy(first = firstNumberEntryEt.text.toString().toInt())
        } catch (e: NumberFormatException) {
        }

        try {
            pair = pair.copy(second = secondNumberEntryEt.text.toString().toInt())
        } catch (e: NumberFormatException) {
        }
        return pair
    }

    /**
     * Focuses the first field and opens the soft keyboard for it through the keyboard-visibility
     * library.
     */
    fun requestFocusAndShowKeyboard() {
        firstNumberEntryEt.requestFocus()
        UIUtil.showKeyboard(context, firstNumberEntryEt)
    }

    /**
     * When the question is required, these setText calls trigger the watchers and so update the
     * next button.
     */
    fun setComponentValue(firstNumber: String, secondNumber: String) {
        firstNumberEntryEt.setText(firstNumber)
        secondNumberEntryEt.setText(secondNumber)
    }

}
