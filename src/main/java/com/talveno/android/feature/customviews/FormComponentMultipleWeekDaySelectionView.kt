/*
 * Shows a question with seven day-of-week toggles and a Next button, and reports the chosen days.
 * A tap on the view calls changeState(true), which makes the title bold and black and shows Next.
 * Only then do day taps toggle selection, and Next is enabled while at least one day is selected.
 * Pressing Next makes the view inactive again and passes the days, ordered Monday to Sunday, to
 * onDaysSelectedListener. Selection state lives only in the day views' isSelected flags, which
 * getComponentValue and setComponentValue read and write.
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
import com.talveno.android.R
import com.talveno.android.data.models.DayOfWeek
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.isVisible
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

class FormComponentMultipleWeekDaySelectionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * The explicit setter below would clash on the JVM with the property's generated setter of the
     * same name, so the generated one is renamed; the same holds for the days listener.
     */
    @set:JvmName("assignOnComponentBecameActiveListener")
    var onComponentBecameActiveListener: OnComponentBecameActiveListener? = null
    fun setOnComponentBecameActiveListener(listener: OnComponentBecameActiveListener?) {
        onComponentBecameActiveListener = listener
    }
    @set:JvmName("assignOnDaysSelectedListener")
    var onDaysSelectedListener: OnDaysSelectedListener? = null
    fun setOnDaysSelectedListener(listener: OnDaysSelectedListener?) {
        onDaysSelectedListener = listener
    }
    private lateinit var questionTv: TextView
    private lateinit var selectableDaysLayout: LinearLayout
    private lateinit var nextBtn: Button

    init {
        // With attachToRoot true, inflate returns this view itself, so the click listener set on
        // rootView below activates the whole component.
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_form_component_multiple_weekday_selection, this, true)

        orientation = LinearLayout.VERTICAL

        questionTv = rootView.findViewById(R.id.questionTv)
        selectableDaysLayout = rootView.findViewById(R.id.selectableDaysLayout)
        nextBtn = rootView.findViewById(R.id.nextBtn)

        rootView.findViewById<Button>(R.id.nextBtn).setOnClickListener { onNextClick() }
        rootView.setOnClickListener { changeState(true) }

        // Select days layout click listener
        selectableDaysLayout.run {
            // Any child here that is also one of the seven day views gets this listener replaced
            // below, since a view keeps only one click listener. If the two blocks swapped order,
            // those days would toggle without the active check or the Next update.
            for (i in 0 until childCount) {
                getChildAt(i).setOnClickListener {
                    it.isSelected = !it.isSelected
                }
            }
        }

        if (attrs != null) {
            // Reads the first attribute of this styleable as the question text; the array must be
            // recycled after use.
            val attributesArray = context.obtainStyledAttributes(attrs, R.styleable.FormComponentValueSelectorView, 0, 0)
            questionTv.text = attributesArray.getString(0)
            attributesArray.recycle()
        }

        // Next starts disabled; onDayClicked and setComponentValue enable it once a day is selected.
        nextBtn.isEnabled = false

        rootView.findViewById<TextView>(R.id.mondayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.tuesdayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.wednesdayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.thursdayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.fridayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.saturdayTv).setOnClickListener { onDayClicked(it) }
        rootView.findViewById<TextView>(R.id.sundayTv).setOnClickListener { onDayClicked(it) }

        AnalyticsHelper.ignoreView(selectableDaysLayout)
    }

    private fun onDayClicked(dayView: View) {
        // Taps are ignored while Next is hidden, that is, while the component is inactive.
        // Example: selecting only Tuesday gives [TUESDAY] and enables Next; tapping Tuesday again
        // gives an empty list and disables it.
        if(nextBtn.isVisible()) {
            dayView.isSelected = !dayView.isSelected
            nextBtn.isEnabled = !getComponentValue().isEmpty()
        }
    }

    /**
     * Leaves day selection unchanged. The active listener fires on every activating call, so
     * repeated taps on the view notify it again.
     */
    fun changeState(active: Boolean) {
        if (active) {
            nextBtn.toVisibleVisibility()
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_extra_bold)
            questionTv.setTextColor(context.resources.getColor(R.color.black))

            if (onComponentBecameActiveListener != null) {
                onComponentBecameActiveListener!!.onComponentBecameActive()
            }
        } else {
            questionTv.typeface = ResourcesCompat.getFont(context, R.font.averta_regular)
            questionTv.setTextColor(context.resources.getColor(R.color.gray))
            nextBtn.toGoneVisibility()
        }
    }

    /**
     * Deactivating first hides Next, so day taps are already ignored when the listener receives
     * the list.
     */
    private fun onNextClick() {
        changeState(false)

        onDaysSelectedListener?.onDaysSelected(getComponentValue())
    }

    public fun setQuestion(question: String) {
        questionTv.text = question
    }

    fun getComponentQuestion() = questionTv.text.toString()

    /**
     * Each day is selected exactly when it appears in days, so duplicates have no effect and
     * absent days are cleared. An empty list clears all days and disables Next. Visibility and the
     * active state are left unchanged.
     */
    fun setComponentValue(days: List<DayOfWeek>) {
        findViewById<TextView>(R.id.mondayTv).isSelected = days.contains(DayOfWeek.MONDAY)
        findViewById<TextView>(R.id.tuesdayTv).isSelected = days.contains(DayOfWeek.TUESDAY)
        findViewById<TextView>(R.id.wednesdayTv).isSelected = days.contains(DayOfWeek.WEDNESDAY)
        findViewById<TextView>(R.id.thursdayTv).isSelected = days.contains(DayOfWeek.THURSDAY)
        findViewById<TextView>(R.id.fridayTv).isSelected = days.contains(DayOfWeek.FRIDAY)
        findViewById<TextView>(R.id.saturdayTv).isSelected = days.contains(DayOfWeek.SATURDAY)
        findViewById<TextView>(R.id.sundayTv).isSelected = days.contains(DayOfWeek.SUNDAY)
        nextBtn.isEnabled = !getComponentValue().isEmpty()
    }

    /**
     * Order follows the checks below, not tap order: selecting Friday and then Monday yields
     * [MONDAY, FRIDAY]. Returns an empty list when nothing is selected.
     */
    fun getComponentValue(): List<DayOfWeek> {
        val days = mutableListOf<DayOfWeek>()
        if (findViewById<TextView>(R.id.mondayTv).isSelected) { days.add(DayOfWeek.MONDAY) }
        if (findViewById<TextView>(R.id.tuesdayTv).isSelected) { days.add(DayOfWeek.TUESDAY) }
        if (findViewById<TextView>(R.id.wednesdayTv).isSelected) { days.add(DayOfWeek.WEDNESDAY) }
        if (findViewById<TextView>(R.id.thursdayTv).isSelected) { days.add(DayOfWeek.THURSDAY) }
        if (findViewById<TextView>(R.id.fridayTv).isSelected) { days.add(DayOfWeek.FRIDAY) }
        if (findViewById<TextView>(R.id.saturdayTv).isSelected) { days.add(DayOfWeek.SATURDAY) }
        if (findViewById<TextView>(R.id.sundayTv).isSelected) { days.add(DayOfWeek.SUNDAY) }
        return days
    }

    /** Property form of getComponentValue()/setComponentValue(). */
    var componentValue: List<DayOfWeek>
        @JvmName("componentValueProperty") get() = getComponentValue()
        @JvmName("assignComponentValue") set(value) = setComponentValue(value)

    /** Property form of getComponentQuestion(). */
    val componentQuestion: String
        @JvmName("componentQuestionProperty") get() = getComponentQuestion()
}
