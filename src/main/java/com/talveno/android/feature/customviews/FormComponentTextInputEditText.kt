/*
 * A vertical form step that wraps a Material text field together with an optional instruction line
 * and a Next button. A tap on the component or focus arriving in the field calls
 * changeState(true), which expands it, focuses the field, opens the keyboard and notifies
 * onComponentBecameActiveListener. Next collapses it with changeState(false), hides the keyboard
 * and hands the field's text to onNextClickListener. XML attributes read once in init set the
 * hint, help text, optional flag, numeric input and maximum length, and the optional flag decides
 * whether Next stays enabled or follows the field's emptiness.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talveno.android.R
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil
import timber.log.Timber

class FormComponentTextInputEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr){

    /**
     * Renaming the JVM setter frees the name setOnComponentBecameActiveListener for the explicit
     * method below, which would otherwise clash with it.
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

    private var textInputLayout: TextInputLayout
    private var textInputEt: TextInputEditText
    private var instructionTv: TextView
    private var nextBtn: Button

    /**
     * Read in init to choose Next's starting enabled state and whether to attach the text watcher,
     * and again on every Next click; changing it after construction affects only that click check.
     */
    var isOptional: Boolean = false

    init {
        // With attachToRoot true, inflate returns this component itself, so the click and focus
        // listeners set on view below belong to the component.
        val view =  LayoutInflater.from(context).inflate(R.layout.view_form_component_text_input_edit_text, this, true)
        orientation = VERTICAL
        textInputLayout = view.findViewById(R.id.textInputLayout)
        textInputEt = view.findViewById(R.id.textInputEt)
        instructionTv = view.findViewById(R.id.instructionTv)
        nextBtn = view.findViewById(R.id.nextBtn)

        view.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            onNextBtnClick()
        }
        view.setOnClickListener {
            changeState(true)
        }
        // Focus gained by any route, such as keyboard navigation, activates the component just as
        // a tap does; losing focus only logs and does not collapse it.
        textInputEt.setOnFocusChangeListener { _, hasFocus -> if(hasFocus){
            changeState(true)
        } }
        view.setOnFocusChangeListener { _, hasFocus -> if (!hasFocus) {
            Timber.d("${textInputEt.hint} should collapse")
        }  }

        instructionTv.toGoneVisibility()

        attrs?.let{
            // Values are read by index within this styleable, so the indexes must stay in step
            // with the declared attribute order.
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.FormComponentTextInputEditText,0,0)
            val attHint = attributes.getString(0)
            if(!attHint.isNullOrBlank()) textInputLayout.hint = attHint
            isOptional = attributes.getBoolean(3,false)
            // A required field starts with Next disabled until the watcher sees text, while an
            // optional one starts enabled.
            nextBtn.isEnabled = isOptional
            val attNumbersOnly = attributes.getBoolean(2,false)
            if(attNumbersOnly){
                textInputEt.inputType = InputType.TYPE_CLASS_NUMBER
                // The length limit is applied only when numeric input is on, and the default of -1
                // means no filter is set.
                val attMaxLength = attributes.getInt(4,-1)
                if (attMaxLength != -1) textInputEt.filters = arrayOf(InputFilter.LengthFilter(attMaxLength))
            }
            val attHelpText = attributes.getString(1)
            if(!attHelpText.isNullOrBlank()) instructionTv.text = attHelpText
            // The TypedArray is recycled only after its last read.
            attributes.recycle()
        }
        if(!isOptional) textInputEt.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Reads the field's current text rather than s: typing "5" enables Next, and
                // deleting back to "" disables it again.
                nextBtn.isEnabled = !textInputEt.text.isNullOrEmpty()
            }

            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        })

        AnalyticsHelper.ignoreView(textInputEt)
    }

    /**
     * The instruction is shown only when it has non-blank text, and the listener fires on every
     * activation, including repeated focus gains.
     */
    fun changeState(active: Boolean){
        if(active){
            if(!instructionTv.text.isNullOrBlank()) instructionTv.toVisibleVisibility()
            nextBtn.toVisibleVisibility()
            textInputEt.requestFocus()
            UIUtil.showKeyboard(context, textInputEt)
            onComponentBecameActiveListener?.onComponentBecameActive()
        } else {
            instructionTv.toGoneVisibility()
            nextBtn.toGoneVisibility()
        }
    }

    /**
     * The listener is called last, after this component has collapsed and dropped focus, so
     * nothing done here undoes what the listener activates next.
     */
    private fun onNextBtnClick(){
        /*Check if text is not empty,
        if yes, change component
         */
        if(textInputEt.text.isNullOrEmpty() && !isOptional) return
        textInputEt.clearFocus()
        changeState(false)
        try {
            // Any exception from getting the service or hiding the keyboard is caught and ignored,
            // so the listener is still notified.
            val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(textInputEt.windowToken, 0)
        } catch (e: Exception){

        }
        // An optional field can pass an empty string here.
        onNextClickListener?.onNextClick(getComponentValue())
    }

    fun setHint(hint: String){
        // A blank hint is ignored, so passing "" cannot clear an existing hint.
        if(hint.isBlank()) return
        textInputLayout.hint = hint
    }

    fun getComponentValue(): String{
        return textInputEt.text.toString()
    }

    fun setComponentValue(newValue: String){
        // setText fires the text watcher, so for a required field a non-empty value also enables
        // Next.
        textInputEt.setText(newValue)
    }

    fun setInputType(inputType: Int){
        textInputEt.inputType = inputType
    }

    /** Property form of getComponentValue(), for callers that read it as a property. */
    val componentValue: String
        /**
         * The JVM getter is renamed so it does not clash with getComponentValue().
         */
        @JvmName("componentValueProperty") get() = getComponentValue()

    /** Property form of the hint; a blank value is ignored as in setHint(). */
    var hint: String
        get() = textInputLayout.hint?.toString() ?: ""
        /**
         * The JVM setter is renamed so it does not clash with setHint(String).
         */
        @JvmName("assignHint") set(value) = setHint(value)
}
