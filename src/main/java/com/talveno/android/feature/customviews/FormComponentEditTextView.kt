/*
 * Shows a question with a text entry field that collapses, once confirmed, into a one-line summary
 * of the entered text. Tapping anywhere on the component calls changeState(true), which expands it
 * and notifies the became-active listener. Next copies the field into the summary view, collapses
 * the component, hides the keyboard and passes the summary text to the next-click listener.
 * getComponentValue reads the summary view, so it changes only on Next or setComponentValue, not
 * while the user types.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat

import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class FormComponentEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    /**
     * The setter is renamed for the JVM because the property's default setter would have the same
     * signature as the explicit setter below, which Java callers use.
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
     * onNextBtnClick reads the current value, but init decides only once whether the text watcher
     * is installed, so changing this later does not add or remove the watcher.
     */
    var isOptional = false
    private lateinit var questionTv: TextView
    private lateinit var selectedOptionTv: TextView
    private lateinit var numberEt: EditText
    private lateinit var nextBtn: Button
    private lateinit var etContainer: CardView

    init {
        // With attachToRoot true the returned root is this layout itself, so the click listener
        // set on it below activates the whole component.
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.view_form_component_with_text, this, true)
        orientation = VERTICAL
        questionTv = inflatedView.findViewById(R.id.questionTv)
        selectedOptionTv = inflatedView.findViewById(R.id.selectedOptionTv)
        numberEt = inflatedView.findViewById(R.id.numberEt)
        nextBtn = inflatedView.findViewById(R.id.nextBtn)
        etContainer = inflatedView.findViewById(R.id.etContainer)

        selectedOptionTv.toGoneVisibility()

        inflatedView.findViewById<Button>(R.id.nextBtn).setOnClickListener {  onNextBtnClick() }

        inflatedView.setOnClickListener { changeState(true) }

        // Without attributes, Next keeps the enabled state from the layout and isOptional stays
        // false.
        if (attrs != null) {
            // Obtain the attribute values declared in the FormComponent block of layout files
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.FormComponentWithNumberEntryView,
                0,
                0
            )

            // Set the question
            val questionText = ta.getString(2)
            if (questionText == null || questionText.isEmpty()) {
                questionTv.toGoneVisibility()
            }
            val hintText = ta.getString(0)
            if (!hintText.isNullOrBlank()) {
                numberEt.hint = hintText
            }
            // An optional entry can be confirmed without any text
            isOptional = ta.getBoolean(1, false)
            // A required entry starts with Next disabled until the watcher sees text; an optional
            // one starts enabled.
            nextBtn.isEnabled = isOptional

            questionTv.text = questionText
            // Release the TypedArray so that it can be reused.
            ta.recycle()
        }

        // Add the on text changed listener
        if (!isOptional) {
            numberEt.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Reads the field rather than s; deleting the last character leaves it empty
                    // and disables Next again.
                    nextBtn.isEnabled = !numberEt.text.isNullOrEmpty()
                }

                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })

        }

        // Ignore some views from tracking
        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(numberEt)
    }

    /**
     * Expanded shows Next and the entry card; collapsed hides both and shows the summary only when
     * it is non-blank. In both states the question is shown only if non-blank, and its font and
     * color mark the state. The listener fires on every activation, even if already active.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            if (!questionTv.text.isNullOrBlank()) {
                questionTv.toVisibleVisibility()
            }
            etContainer.toVisibleVisibility()
            selectedOptionTv.toGoneVisibility()
            this.onComponentBecameActiveListener?.onComponentBecameActive()

            this.questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            this.questionTv.setTextColor(context.resources.getColor(R.color.black))

        } else {
            nextBtn.toGoneVisibility()
            etContainer.toGoneVisibility()
            if (!questionTv.text.isNullOrBlank()) {
                questionTv.toVisibleVisibility()
            }
            // Only show if selected option is selected
            if (selectedOptionTv.text.isNotBlank()) {
                selectedOptionTv.toVisibleVisibility()
            } else {
                selectedOptionTv.toGoneVisibility()
            }

            this.questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            this.questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    private fun onNextBtnClick() {
        // A required entry with no text does nothing; an optional one left empty gets an empty
        // summary, which stays hidden after collapse, and the listener receives an empty string.
        if (numberEt.text.isNullOrEmpty() && !isOptional) return
        selectedOptionTv.text = numberEt.text
        changeState(false)
        // Hide keyboard
        try {
            val imgr: InputMethodManager =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // Any token from this window serves to hide the keyboard; exceptions are swallowed so
            // the listener below is still called.
            imgr.hideSoftInputFromWindow(selectedOptionTv.windowToken, 0)
        } catch (e: Exception) { }
        this.onNextClickListener?.onNextClick(selectedOptionTv.text.toString())
    }

    fun setQuestion(question: String) {
        if (question.isEmpty()) {
            questionTv.toGoneVisibility()
        } else {
            questionTv.toVisibleVisibility()
            questionTv.text = question
        }
    }

    fun requestFocusAndShowKeyboard() {
        numberEt.requestFocus()
        UIUtil.showKeyboard(context, numberEt)
        if (numberEt.text.isNotEmpty()) {
            // Puts the cursor after existing text, e.g. after setComponentValue("12") it sits at
            // index 2.
            numberEt.setSelection(numberEt.text.length)
        }
    }

    fun getComponentValue(): String {
        return selectedOptionTv.text.toString()
    }

    /**
     * Fills both views; setText also runs the watcher, enabling Next for a required entry when
     * newValue is not empty. Summary visibility changes only on the next changeState.
     */
    fun setComponentValue(newValue: String) {
        selectedOptionTv.text = newValue
        numberEt.setText(newValue)
    }
}
