package com.talveno.android.feature.customviews

import android.content.Context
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
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil

class FormComponentWithIntegerEntryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private lateinit var questionTv: TextView
    private lateinit var selectedOptionTv: TextView
    private lateinit var numberEt: EditText
    private lateinit var nextBtn: Button

    @set:JvmName("assignOnNextClickListener")
    var onNextClickListener: OnNextClickListener?  = null
    fun setOnNextClickListener(listener: OnNextClickListener?) {
        onNextClickListener = listener
    }
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }

    //region Init
    init {
        //Create view from xml layout
        val inflater = LayoutInflater.from(context)
        val rootView = inflater.inflate(R.layout.view_form_component_with_integer_entry, this, true)

        //Set this to vertical
        orientation = VERTICAL

        //Init views
        initViews()

        //Initially hide the selected option textView
        selectedOptionTv.toGoneVisibility()

        //Set click listeners on nextBtn and the parent layout
        rootView.findViewById<Button>(R.id.nextBtn).setOnClickListener { onNextBtnClick() }
        // With attachToRoot true, inflate returns this view, so a tap anywhere a child does not
        // consume reactivates the component.
        rootView.setOnClickListener { changeState(isActive = true) }

        //Context styled attributes
        attrs?.let {
            // This view reads the number view's styleable, so both share one set of attribute
            // definitions.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.FormComponentWithNumberEntryView, 0, 0)

            //Question text and hint text attributes
            val questionString = typedArray.getString(2)
            // Attributes are read by index (2 for the question, 0 for the hint), so reordering the
            // styleable changes which value lands where.
            val hintString = typedArray.getString(0)

            questionTv.text = questionString

            //Hide the questionTv If There is no question
            if(questionString == null || questionString.isBlank()) {
                questionTv.toGoneVisibility()
            }
            //Set hint
            if(!hintString.isNullOrBlank()) {
                // A blank hint attribute leaves the layout's own hint in place.
                numberEt.hint = hintString
            }
            //Recycle TypedArray
            typedArray.recycle()
        }
    }
    //endregion

    //region Setup

    /**
     * Inner function that initialize views
     */
    private fun initViews() {
        //Find and cast views
        questionTv = findViewById(R.id.questionTv)
        selectedOptionTv = findViewById(R.id.selectedOptionTv)
        numberEt = findViewById(R.id.numberEt)
        nextBtn = findViewById(R.id.nextBtn)

        AnalyticsHelper.ignoreView(selectedOptionTv)
        AnalyticsHelper.ignoreView(numberEt)
    }

    /**
     * Function to change the visibility of the text view when show or the editText when active
     * @param isActive True when numberEt is visible false when selectedOptionTv is visible
     */
    fun changeState(isActive: Boolean) {
        if(isActive) {
            nextBtn.toVisibleVisibility()
            // A blank question stays gone in both states, matching how init hides it.
            if(!questionTv.text.isNullOrBlank()) { questionTv.toVisibleVisibility() }
            numberEt.toVisibleVisibility()
            selectedOptionTv.toGoneVisibility()
            // Fires on every activation, including repeated taps on a component that is already
            // active.
            onComponentBecameActiveListener?.onComponentBecameActive()
            questionTv.typeface =

                ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(resources.getColor(R.color.black))
        } else {
            nextBtn.toGoneVisibility()
            numberEt.toGoneVisibility()
            if(!questionTv.text.isNullOrBlank()) { questionTv.toVisibleVisibility() }
            selectedOptionTv.toVisibleVisibility()
            questionTv.typeface =
                ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(resources.getColor(R.color.gray))
        }
    }

    /**
     * Next button click
     */
    private fun onNextBtnClick() {
        // An empty entry is ignored: the component stays active and no listener is called, so Next
        // never reports an empty answer.
        if (numberEt.text == null || numberEt.text!!.isEmpty()) {
            return
        }

        //Otherwise Set selected option text to the text of the edit text
        selectedOptionTv.text = numberEt.text

        //Switch to the inactive state
        changeState(isActive = false)

        //Close keyboard
        try {
            val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The window token of any attached view in this window is enough to hide the keyboard.
            inputManager.hideSoftInputFromWindow(selectedOptionTv.windowToken, 0)
        } catch (e: Exception) {
        }

        // The listener runs after the component has already switched to inactive, and receives the
        // text just copied into selectedOptionTv.
        onNextClickListener?.onNextClick(selectedOptionTv.text.toString())
    }

    //endregion

    //region Question


    /**
     * Set the question displayed on the question textview
     * @param question String containing the question to displayed
     */
    fun setQuestion(question: String) {
        questionTv.text = question
    }

    //endregion

    //region Additional Information

    fun requestFocusAndShowKeyboard() {
        numberEt.requestFocus()
        UIUtil.showKeyboard(context, numberEt)
    }

    //endregion

    //region Value

    fun getComponentValue() : String {
        // Reads selectedOptionTv, not numberEt, so text typed but not confirmed with Next is not
        // returned.
        return selectedOptionTv.text.toString()
    }

    /**
     * Writes both views so the shown answer and the editable text agree when the component is
     * reactivated.
     */
    fun setComponentValue(newValue: String) {
        selectedOptionTv.text = newValue
        numberEt.setText(newValue)
    }

    //endregion
}
