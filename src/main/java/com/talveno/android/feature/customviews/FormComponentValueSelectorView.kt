/*
 * A vertical form step that shows a question and lets the user choose one of a list of strings
 * from a horizontal RecyclerView that snaps to items. A tap on the component calls
 * changeState(true), which shows Next, makes the question bold black and notifies
 * onComponentBecameActiveListener; changeState(false) hides Next and sets the question back to
 * regular gray. The chosen value is the first visible item, and it goes to onValueSelectedListener
 * when Next is pressed or, while Next is hidden, 200 ms after scrolling stops. setOptions() must
 * run before any value is read, because the value lookup casts the adapter.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.feature.health.schedule.addtask.medication.HorizontalValuePickerAdapter
import com.talveno.android.feature.health.schedule.addtask.medication.HorizontalValuePickerListener
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import timber.log.Timber

class FormComponentValueSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }
    @set:JvmName("assignOnValueSelectedListener")
    var onValueSelectedListener: OnValueSelectedListener? = null
    fun setOnValueSelectedListener(listener: OnValueSelectedListener?) {
        onValueSelectedListener = listener
    }

    private var questionTv: TextView
    private var nextBtn: Button
    private var horizontalPicker: RecyclerView

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_form_component_value_selector, this, true)
        orientation = VERTICAL
        questionTv = view.findViewById(R.id.questionTv)
        nextBtn = view.findViewById(R.id.nextBtn)
        horizontalPicker = view.findViewById(R.id.horizontalPicker)

        // Snapping makes each scroll settle on an item, and the value is then read from the layout
        // manager's first visible position.
        horizontalPicker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val horizontalSnapHelper = LinearSnapHelper()
        horizontalSnapHelper.attachToRecyclerView(horizontalPicker)

        view.findViewById<Button>(R.id.nextBtn).setOnClickListener {
            onNextClick()
        }

        // inflate with attachToRoot true returns this component, so this click listener covers the
        // whole component.
        view.setOnClickListener {
            changeState(true)
        }

        attrs?.let {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.FormComponentValueSelectorView, 0, 0)
            val attQuestion = attributes.getString(0)
            // When the attribute is absent, getString returns null and the question starts with no
            // text.
            questionTv.text = attQuestion
            attributes.recycle()
        }

        AnalyticsHelper.ignoreView(horizontalPicker)
    }

    /**
     * Fonts are looked up again on each call, and every activation notifies the listener, even if
     * the component is already active.
     */
    fun changeState(active: Boolean){
        if(active){
            nextBtn.toVisibleVisibility()
            onComponentBecameActiveListener?.onComponentBecameActive()

            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))

        } else {
            nextBtn.toGoneVisibility()

            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    private fun onNextClick(){
        // The component collapses first, and the value is read afterwards from the current scroll
        // position.
        changeState(false)
        onValueSelectedListener?.onValueSelected(getComponentValue())
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun setOptions(options: List<String>){
        val picker = HorizontalValuePickerAdapter(options, context)
        picker.setHorizontalValuePickerListener(object : HorizontalValuePickerListener{
            override fun onItemSelected(position: Int) {
                // A tap on an item scrolls the picker to it, which can then trigger the automatic
                // selection below.
                horizontalPicker.smoothScrollToPosition(position)
            }
        })

        horizontalPicker.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Timber.d("SCROLLING: $newState")
                // Automatic selection happens only while Next is hidden; when the component is
                // active, the user must confirm with Next.
                if(nextBtn.visibility == View.VISIBLE){
                    return
                }
                // 0 is RecyclerView.SCROLL_STATE_IDLE: once a scroll settles, onNextClick runs 200
                // ms later and reports the item then first visible.
                if(newState == 0){
                    nextBtn.postDelayed({
                        onNextClick()
                    },200)
                }
            }
        })

        horizontalPicker.adapter = picker
        // Scrolling to the start makes position 0 the initial value.
        horizontalPicker.smoothScrollToPosition(0)
    }

    fun getComponentQuestion(): String{
        return questionTv.text.toString()
    }

    fun getComponentValue(): String{
        // This returns RecyclerView.NO_POSITION (-1) when no item is laid out, and that value is
        // passed to the adapter unchanged.
        val firstVisible: Int = (horizontalPicker.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // This throws if setOptions() has not yet installed a HorizontalValuePickerAdapter.
        return (horizontalPicker.adapter as HorizontalValuePickerAdapter).getValueAtPosition(firstVisible)
    }

    fun setComponentValue(medicationIcon: MedicationIcon){
    }

    /** Property form of getComponentValue(), for callers that read it as a property. */
    val componentValue: String
        /**
         * The JVM getter is renamed so it does not clash with getComponentValue().
         */
        @JvmName("componentValueProperty") get() = getComponentValue()

    /** Property form of getComponentQuestion(). */
    val componentQuestion: String
        /**
         * The JVM getter is renamed so it does not clash with getComponentQuestion().
         */
        @JvmName("componentQuestionProperty") get() = getComponentQuestion()

    /** Property form of the question text; setQuestion() is kept for its callers. */
    var question: String
        @JvmName("questionProperty") get() = getComponentQuestion()
        /**
         * The JVM setter is renamed so it does not clash with setQuestion(String).
         */
        @JvmName("assignQuestion") set(value) = setQuestion(value)
}
