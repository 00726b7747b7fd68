/*
 * Shows one clinical measurement so the user can choose its display unit and, optionally, goal
 * values, then hands the edited models to the host activity. The measurement and the user's
 * measurement arrive as Gson JSON strings in the arguments, and the user's measurement wins when
 * both are present. onCreateView builds the unit selector and one goal row per child measurement,
 * or a single row, and each row keeps its measurement in its view tag. Saving checks every row
 * against the measurement's range in the selected unit, writes the goals and unit into both
 * models, and calls the listener that onAttach took from the host.
 */
package com.talveno.android.feature.health.schedule.addtask.measurement

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import com.google.gson.Gson
import com.talveno.android.R
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.MeasurementUnit
import com.talveno.android.data.models.UserClinicalMeasurementModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.FormComponentSegmentedControlView
import com.talveno.android.feature.customviews.OnOptionSelectedListener
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.DecimalDigitsInputFilter
import com.talveno.android.utils.MeasurementResultHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import info.hoang8f.android.segmented.SegmentedGroup
import kotlinx.android.synthetic.main.fragment_measurement_details.view.*
import kotlinx.android.synthetic.main.row_goal_setting_layout.view.*
import timber.log.Timber

class MeasurementDetailsFragment : BaseFragment() {

    private lateinit var segmentedGoalOption: SegmentedGroup
    private lateinit var childGoalsContainer: LinearLayout
    /**
     * Taken from the argMeasurement argument, or from the user measurement's nested model when
     * argUserMeasurement is present; it may stay null if neither key was given.
     */
    private var clinicalMeasurement: ClinicalMeasurementModel? = null
    /**
     * Non-null only when argUserMeasurement was supplied; it decides whether goal rows are
     * prefilled and whether a unit change rebuilds them.
     */
    private var userMeasurement: UserClinicalMeasurementModel? = null
    /**
     * Set in onAttach from the host context, so it is ready before any save click.
     */
    private lateinit var mListener: OnMeasurementDetailsSelectedListener
    private lateinit var displayUnitSelectionView: FormComponentSegmentedControlView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The user key is checked first, so when newInstance stored both models, argMeasurement is
        // ignored and clinicalMeasurement comes from the user measurement instead.
        arguments?.also {
            if (it.containsKey("argUserMeasurement")) {
                userMeasurement = Gson().fromJson(it.getString("argUserMeasurement"), UserClinicalMeasurementModel::class.java)
                userMeasurement?.let {
                    clinicalMeasurement = it.clinicalMeasurement
                }
            } else if (it.containsKey("argMeasurement")) {
                clinicalMeasurement = Gson().fromJson(it.getString("argMeasurement"), ClinicalMeasurementModel::class.java)
            }
        }

        val gson = Gson()
        Timber.d("Starting details with userMeasurement: ${gson.toJson(userMeasurement)}")
        Timber.d("Starting details with measurement: ${gson.toJson(clinicalMeasurement)}")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_measurement_details, container, false);
        view.measurementNameTv.text = clinicalMeasurement?.name

        displayUnitSelectionView = view.displayUnitSelectionView
        childGoalsContainer = view.childGoalsContainer
        segmentedGoalOption = view.segmentedGoalOption
        // Save stays disabled until a unit is known: a single unit, a stored unit found in the
        // list, or a unit the user picks.
        view.saveSettings.isEnabled = false

        view.displayUnitSelectionView.setOptions(clinicalMeasurement?.displayUnits ?: listOf())
        // With fewer than two units the selector is hidden and save is enabled at once;
        // getSelectedUnit then ignores the selector and uses the measurement unit code.
        if ((clinicalMeasurement?.displayUnits?.size ?: 0) < 2) {
            view.displayUnitSelectionView.setSelectedOption(0);
            view.displayUnitSelectionView.toGoneVisibility();
            view.saveSettings.isEnabled = true;
        }

        // Rows are built before the unit is preselected; their validators call getSelectedUnit on
        // each keystroke, so they always use the current selection.
        addGoalSettingsLayout()

        // Looks up the stored display unit, or else the measurement unit code, in displayUnits;
        // with units ["A","B"] and stored "B", index 1 is selected and save enabled. A unit not in
        // the list gives -1 and selects nothing.
        if (userMeasurement != null || clinicalMeasurement?.userClinicalMeasurementId != null) {
            val selectedUnitIndex = clinicalMeasurement?.displayUnits?.indexOfFirst {
                it == (this.userMeasurement?.displayUnit ?: clinicalMeasurement?.measurementUnit?.code)
            } ?: -1
            if (selectedUnitIndex != -1) {
                view.saveSettings.isEnabled = true;
                view.displayUnitSelectionView.setSelectedOption(selectedUnitIndex);
            }
        }

        // Picking a unit enables save and rebuilds the goal rows for the new unit.
        view.displayUnitSelectionView.setOnOptionSelectedListener(object : OnOptionSelectedListener {
            override fun onOptionSelected(optionIndex: Int) {
                view.saveSettings.isEnabled = true
                updateGoalValues()
            }
        })

        // Only the goalYes button shows the goal rows; any other checked id hides them, and each
        // change is logged to analytics.
        view.segmentedGoalOption.setOnCheckedChangeListener { radioGroup, checkedId ->
            onSetGoalChanged(checkedId == R.id.goalYes)
        }

        view.saveSettings.setOnClickListener {
            onSaveClicked()
        }

        return view
    }

    /**
     * For a user measurement, an existing raw goal checks the first segmented button and shows the
     * rows, which are filled with the stored goals, one per child or a single row. Without one,
     * empty rows come from the clinical model's children or from the model itself. Only one of the
     * two branches adds rows.
     */
    private fun addGoalSettingsLayout() {
        userMeasurement?.let {
            if (it.rawGoalValue != null) {
                val radioButton = segmentedGoalOption.getChildAt(0) as? RadioButton
                radioButton?.isChecked = true
                childGoalsContainer.toVisibleVisibility()
            }

            if (it.hasChildMeasurements()) {
                userMeasurement?.childUserClinicalMeasurements?.forEach { clinicalMeasurement ->
                    addGoalRow(clinicalMeasurement.userGoalValueInStringFormat, clinicalMeasurement.clinicalMeasurement, true)
                }
            } else {
                userMeasurement?.let { _ ->
                    val goal = userMeasurement?.userGoalValueInStringFormat
                    addGoalRow(goal, it.clinicalMeasurement, false)
                }
            }
        }
        if (userMeasurement == null) {
            if (clinicalMeasurement?.hasChildMeasurements() == true) {
                clinicalMeasurement?.childClinicalMeasurements?.forEach { clinicalChildMeasurement ->
                    addGoalRow(null, clinicalChildMeasurement, true)
                }
            } else {
                addGoalRow(null, clinicalMeasurement, false)
            }
        }
    }

    /**
     * Inflates a row without attaching it, so it can be set up first and then added to the
     * container at the end.
     */
    private fun addGoalRow(currentGoal: String?, currentMeasurement: ClinicalMeasurementModel?, isChild: Boolean) {
        Timber.d("Adding a goal row")
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_goal_setting_layout, childGoalsContainer, false)
        // Child rows put the child's name before the goal label so several rows can be told apart;
        // a single row shows just the label.
        view.goalEditTextLayout.hint = if (isChild) "${currentMeasurement?.name} ${getString(R.string.goal)}" else getString(R.string.goal)

        // Limits decimal input to the measurement's precision, or 2 when none is known.
        view.goalEditText.filters = arrayOf(DecimalDigitsInputFilter(currentMeasurement?.precision
                ?: 2))

        view.goalEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Commas become dots so "5,5" parses as 5.5; empty or unparseable text clears the
                // error instead of flagging it.
                val newGoalText = s.toString().replace(',', '.').toFloatOrNull()
                if (newGoalText == null) {
                    view.goalEditTextLayout.error = null
                } else {
                    // Runs on the fragment so the unit is read at typing time; a null measurement
                    // counts as invalid.
                    val isValidGoal = this@MeasurementDetailsFragment.run {
                        val displayUnit = getSelectedUnit()
                        currentMeasurement?.isValidResult(newGoalText, displayUnit) ?: false
                    }

                    if (isValidGoal) {
                        view.goalEditTextLayout.error = null
                    } else {
                        // The range bounds are shown with no decimals, e.g. 3.0..250.0 becomes "3"
                        // and "250"; if no range comes back, the previous error stays as it was.
                        currentMeasurement?.getValueRange(getSelectedUnit())?.let { range ->
                            view.goalEditTextLayout.error = getString(R.string.please_value_between,
                                    String.format("%.0f", range.start),
                                    String.format("%.0f", range.endInclusive))
                        }

                    }
                }

            }

        })

        // Set after the watcher is added, so a prefilled goal is checked at once.
        currentGoal?.let {
            view.goalEditText.setText(it)
        }

        // onSaveClicked reads this tag back to check the row and to get the measurement id.
        view.tag = currentMeasurement
        childGoalsContainer.addView(view)
    }

    /**
     * Stores the selected unit in the user model before rebuilding, so the new rows read the model
     * with that unit; text typed but not saved is discarded. Without a user measurement nothing is
     * rebuilt.
     */
    internal fun updateGoalValues() {
        userMeasurement?.let {
            it.displayUnit = getSelectedUnit()
            childGoalsContainer.removeAllViews()
            addGoalSettingsLayout()
        }
    }

    private fun onSaveClicked() {
        Timber.d("VALIDATING")
        val selectedGoalValues = mutableListOf<Pair<String,Float>>()

        // Goals are read only when goalYes is checked; otherwise the list stays empty and the
        // goals are cleared below.
        if (segmentedGoalOption.checkedRadioButtonId == R.id.goalYes) {
            Timber.d("Validating goals...")
            val selectedUnit = getSelectedUnit()

            for (i in 0 until childGoalsContainer.childCount) {
                val view = childGoalsContainer.getChildAt(i)

                val currentMeasurement = view.tag as? ClinicalMeasurementModel
                val newGoalText = view.goalEditText.text.toString().replace(',', '.').toFloatOrNull()
                val selectableUnits = currentMeasurement?.getValueRangeInUserStringFormat(selectedUnit)
                Timber.d("Validating  current goal: $newGoalText for range: ${selectableUnits}")

                // Unlike the live validator, empty or unparseable text counts as invalid here.
                val isValidGoal = newGoalText?.let {
                    currentMeasurement?.isValidResult(newGoalText, selectedUnit)
                } ?: false

                    // The first invalid row gets an error and a warning dialog, and the method
                    // returns before any model is changed or the listener is called.
                    if (!isValidGoal) {
                        currentMeasurement?.getValueRange(selectedUnit)?.let { range ->
                            view.goalEditTextLayout.error = getString(R.string.please_value_between,
                                    String.format("%.0f", range.start),
                                    String.format("%.0f", range.endInclusive))
                        }

                        showDialog(ConfirmationDialogFragment.newWarningInstance(
                                message = getString(R.string.enter_valid_goal_value),
                                positiveText = getString(R.string.ok)
                        ))
                        return
                    }
                    // Pairs each row's measurement id with its value; this needs the tag and its
                    // id to be non-null.
                    selectedGoalValues.add(Pair(currentMeasurement!!.clinicalMeasurementId!!, newGoalText!!))

            }

        }

        Timber.d("Selected goals: ${selectedGoalValues}")

        val selectedUnit = getSelectedUnit()

        AnalyticsHelper.trackEvent(AnalyticsEvents.SAVE_MEASUREMENT_GOAL_SETTINGS)
        // The selected unit is written into both models whether or not a goal was set.
        userMeasurement?.apply {
            displayUnit = selectedUnit
        }
        clinicalMeasurement?.apply {
            measurementUnit = MeasurementUnit(null, selectedUnit)
        }

        if (selectedGoalValues.count() > 0) {
            // The parent goal is the sum of all row values: child rows of 120 and 80 give 200, a
            // single row of 6.5 gives 6.5.
            val selectedNumericalGoal = selectedGoalValues.map { it.second }.sum()
            userMeasurement?.updateUserGoal(selectedNumericalGoal)
            // The user model keeps the value in the display unit, while the clinical model stores
            // it converted through toServerValue with the unit and molar mass.
            clinicalMeasurement?.goalSetting = MeasurementResultHelper.toServerValue(
                selectedNumericalGoal,
                selectedUnit,
                clinicalMeasurement?.molarMass
            )

            // Children are matched to rows by clinicalMeasurementId; a child with no matching row
            // keeps its goal.
            userMeasurement?.childUserClinicalMeasurements?.forEach {
                val goalSelection = selectedGoalValues.find { goal -> goal.first == it.clinicalMeasurementId  }
                if (goalSelection != null) {
                    it.updateUserGoal(goalSelection.second)
                }
            }

            clinicalMeasurement?.childClinicalMeasurements?.forEach {
                val goalSelection = selectedGoalValues.find { goal -> goal.first == it.clinicalMeasurementId  }

                if (goalSelection != null) {
                    it.goalSetting = MeasurementResultHelper.toServerValue(
                        goalSelection.second,
                        selectedUnit,
                        it.molarMass
                    )
                }
            }
        } else {
            // With no goals, only the user models are cleared; the clinical goalSetting values are
            // not changed.
            userMeasurement?.updateUserGoal(null)
            userMeasurement?.childUserClinicalMeasurements?.forEach {
                it.updateUserGoal(null)
            }
        }

        // clinicalMeasurement must be non-null by now; userMeasurement may be null.
        mListener.onMeasurementDetailsSelected(clinicalMeasurement!!, userMeasurement)
    }

    /**
     * With two or more units, the selector's value is parsed as an index into displayUnits; any
     * exception while reading, parsing or indexing falls back to the measurement unit code, which
     * is also used for one unit or none.
     */
    internal fun getSelectedUnit(): String? {
        return if ((clinicalMeasurement?.displayUnits?.size
                        ?: 0) > 1) {
            try {
                clinicalMeasurement?.displayUnits?.get(displayUnitSelectionView.getComponentValue().toInt())
            } catch (exc: Exception) {
                clinicalMeasurement?.measurementUnit?.code
            }
        } else {
            clinicalMeasurement?.measurementUnit?.code
        }
    }

    private fun onSetGoalChanged(shouldSet: Boolean) {
        AnalyticsHelper.trackEvent(AnalyticsEvents.MEASUREMENT_ADD_GOAL, mapOf(Pair(AnalyticsProperty.OPTION, shouldSet)))
        if (shouldSet) {
            childGoalsContainer.toVisibleVisibility()
        } else {
            childGoalsContainer.toGoneVisibility()
        }
    }

    /**
     * The host context must implement OnMeasurementDetailsSelectedListener; otherwise attach fails
     * with a ClassCastException that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            mListener = context as OnMeasurementDetailsSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement OnMeasurementDetailsSelectedListener")
        }

    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment MeasurementDetailsFragment.
         */
        @JvmStatic
        fun newInstance(clinicalMeasurementModel: ClinicalMeasurementModel?, userClinicalMeasurementModel: UserClinicalMeasurementModel?) = MeasurementDetailsFragment().apply {
            // Each model is stored as JSON under its own key only when it is non-null; if both are
            // given, onCreate uses the user measurement.
            arguments = Bundle().apply {
                if (clinicalMeasurementModel != null) {
                    putString("argMeasurement", Gson().toJson(clinicalMeasurementModel))
                }
                if (userClinicalMeasurementModel != null) {
                    putString("argUserMeasurement", Gson().toJson(userClinicalMeasurementModel))
                }
            }
        }
    }


}
