/*
 * Shows a question above a horizontally scrolling, snapping row of medication icons, with a Next
 * button. The selected icon is not stored: getComponentValue derives it from the first visible
 * item position, so setImageOptions must install the adapter before any value is read or set,
 * including by Next. Tapping the component activates it and notifies the became-active listener;
 * Next collapses it and reports the current icon as selected, while item taps and settled scrolls
 * report it as changed.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R
import com.talveno.android.data.models.MedicationIcon
import com.talveno.android.feature.adapters.HorizontalImagePickerAdapter
import com.talveno.android.feature.adapters.HorizontalImagePickerListener
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

import timber.log.Timber

class FormComponentImageSelectorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }
    @set:JvmName("assignOnMedicationIconSelectedListener")
    var onMedicationIconSelectedListener: OnMedicationIconSelectedListener? = null
    fun setOnMedicationIconSelectedListener(listener: OnMedicationIconSelectedListener?) {
        onMedicationIconSelectedListener = listener
    }
    private lateinit var questionTv: TextView
    private lateinit var nextBtn: Button
    private lateinit var horizontalPicker: RecyclerView

    init {
        val inflatedView = LayoutInflater.from(context).inflate(R.layout.view_form_component_image_selector, this, true)
        orientation = VERTICAL
        questionTv = inflatedView.findViewById(R.id.questionTv)
        nextBtn = inflatedView.findViewById(R.id.nextBtn)
        horizontalPicker = inflatedView.findViewById(R.id.horizontalPicker)

        // LinearSnapHelper snaps the item nearest the center into the middle after each scroll or
        // fling.
        horizontalPicker.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(horizontalPicker)
        inflatedView.findViewById<Button>(R.id.nextBtn).setOnClickListener {  onNextClick() }
        // The inflated root is this layout, so tapping anywhere on the component activates it.
        inflatedView.setOnClickListener { changeState(true) }

        if (attrs != null) {
            // Obtain the attribute values declared in the FormComponent block of layout files
            val ta = context.obtainStyledAttributes(
                attrs,
                R.styleable.FormComponentImageSelectorView,
                0,
                0
            )

            // Set the question
            val questionText = ta.getString(0)
            questionTv.text = questionText
            // Release the TypedArray so that it can be reused.
            ta.recycle()
        }

        // Ignore the image picker
        AnalyticsHelper.ignoreView(horizontalPicker)
    }

    /**
     * Only Next and the question's font and color change; the picker stays visible in both states,
     * and the became-active listener fires on every activation.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            this.onComponentBecameActiveListener?.onComponentBecameActive()

            this.questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            this.questionTv.setTextColor(context.resources.getColor(R.color.black))

        } else {
            nextBtn.toGoneVisibility()

            this.questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            this.questionTv.setTextColor(context.resources.getColor(R.color.gray))
        }
    }

    /**
     * Fails before setImageOptions has run, because getComponentValue casts the adapter.
     */
    private fun onNextClick() {
        changeState(false)
        this.onMedicationIconSelectedListener?.onMedicationIconSelected(getComponentValue())
    }

    fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getQuestion(): String {
        return questionTv.text.toString()
    }

    fun setImageOptions(options: List<MedicationIcon>) {
        val adapter = HorizontalImagePickerAdapter(options, context)
        adapter.setHorizontalImagePickerListener(object : HorizontalImagePickerListener{
            // The value is read just after the smooth scroll starts, so it reflects the position
            // before the scroll ends; the scroll listener reports again once the list is idle.
            override fun onItemSelected(position: Int) {
                // Move the recycler to center the selected item
                horizontalPicker.smoothScrollToPosition(position)
                onMedicationIconSelectedListener?.onMedicationIconChanged(getComponentValue())
            }
        })
        horizontalPicker.adapter = adapter
        // Each call replaces the adapter and the single scroll listener set below, and scrolls
        // back to the first option.
        horizontalPicker.smoothScrollToPosition(0)
        horizontalPicker.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Fires whenever a drag, fling or smooth scroll settles, so the listener can
                // receive the same icon more than once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onMedicationIconSelectedListener?.onMedicationIconChanged(getComponentValue())
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        Timber.d("Options updated with ${options.size} options")
    }

    fun getComponentValue() : MedicationIcon {
        val layoutManager = horizontalPicker.layoutManager as LinearLayoutManager
        // This is the leftmost item even if only partly visible, or RecyclerView.NO_POSITION when
        // none is laid out; e.g. with items 3 to 5 on screen, item 3 is returned.
        val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        val adapter = (horizontalPicker.adapter as HorizontalImagePickerAdapter)
        return adapter.getItemAtPosition(firstVisiblePosition)
    }

    fun setComponentValue(medicationIcon: MedicationIcon?) {
        val adapter = (horizontalPicker.adapter as HorizontalImagePickerAdapter)
        // Matches by medicationIconId; if no option matches, indexOfFirst gives -1 and the list
        // does not move.
        var indexOfItem = adapter.imageList.indexOfFirst { it.medicationIconId == medicationIcon?.medicationIconId }
        if (indexOfItem != -1) {
            horizontalPicker.scrollToPosition(indexOfItem)
        }
    }

    /** Property form of getComponentValue()/setComponentValue(). */
    var componentValue: MedicationIcon?
        @JvmName("componentValueProperty") get() = getComponentValue()
        /**
         * Both accessors are renamed for the JVM because their default names would clash with the
         * explicit getComponentValue and setComponentValue of the same signatures.
         */
        @JvmName("assignComponentValue") set(value) = setComponentValue(value)

    /** Property form of the question text; setQuestion() is kept for its callers. */
    var question: String
        /**
         * Renamed for the same reason, to avoid clashing with getQuestion and setQuestion.
         */
        @JvmName("questionProperty") get() = getQuestion()
        @JvmName("assignQuestion") set(value) = setQuestion(value)
}
