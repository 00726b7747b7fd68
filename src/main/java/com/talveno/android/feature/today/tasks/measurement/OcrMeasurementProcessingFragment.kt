/*
 * Lets the user choose which recognised measurement value, date and time to keep from OCR matches,
 * then returns those choices to the calling activity as its result. onCreate reads the measurement
 * name from the arguments and fetches the possible-matches view model scoped to the host activity,
 * so it sees data that the activity or other fragments put there. After a short delay the view
 * observes the matches and builds one radio row for each non-empty option list. Each tap stores
 * that button's text and refreshes a summary. Submit checks that every shown row has a choice,
 * then puts the values in the result intent and finishes the activity.
 */
package com.talveno.android.feature.today.tasks.measurement

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.OCRMeasurementPossibleMatches
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.utils.parseAnyDate
import com.talveno.android.utils.parseAnyTime
import javax.inject.Inject

private const val ARG_MEASUREMENT_NAME = "argMeasurementName"

class OcrMeasurementProcessingFragment : BaseFragment() {

    /**
     * Used as the label of the value row and as the summary prefix. It stays empty when no
     * argument was supplied.
     */
    var measurementName: String = ""
    /**
     * Each of these holds the text of the last tapped button in its row, or null if none was
     * tapped. A null only blocks submit when that row actually has options.
     */
    private var selectedMeasurementValue: String? = null
    private var selectedDateValue: String? = null
    private var selectedTimeValue: String? = null

    lateinit var ocrPossibleMatchesViewModel: OCRPossibleMatchesViewModel

    @Inject lateinit var viewModelFactory: ViewModelFactory

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            measurementName = it.getString(ARG_MEASUREMENT_NAME) ?: ""

        }

        // The view model is scoped to requireActivity(), so one instance is shared across the
        // activity. viewModelFactory must already be injected, which onAttach does before onCreate
        // runs.
        ocrPossibleMatchesViewModel = ViewModelProviders.of(requireActivity(), viewModelFactory).get(
            OCRPossibleMatchesViewModel::class.java
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_ocr_measurement_processing, container, false)
        view.findViewById<Button>(R.id.startAgainBtn).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<Button>(R.id.submitBtn).setOnClickListener {
            submitMeasurement()
        }


        // Observation starts 300 ms after the view is created. It uses the activity as lifecycle
        // owner, so it can fire after this fragment is detached, which is why
        // layoutPossibleMatches checks isAdded. Each emission appends rows to the container. The
        // !! throws if the live data emits null.
        view.postDelayed({
            ocrPossibleMatchesViewModel.getLivePossibleMatches().observe(requireActivity(), Observer { result ->
                layoutPossibleMatches(result!!)
            })
        }, 300)

        return view
    }

    private fun submitMeasurement() {
        var valid = true
        // Each row is validated only if its list is non-empty, and a null matches object requires
        // nothing. Example: values [12.5], no dates, times ["08:30"], with a value chosen but no
        // time, gives valid = false, shows the message, and leaves the activity open.
        val possibleMatches = ocrPossibleMatchesViewModel.getLivePossibleMatches().value
        if (possibleMatches?.decimalValueOptions?.isNotEmpty() == true) {
            if (selectedMeasurementValue == null) {
                valid = false
            }
        }

        if (possibleMatches?.dateOptions?.isNotEmpty() == true) {
            if (selectedDateValue == null) {
                valid = false
            }
        }

        if (possibleMatches?.timeOptions?.isNotEmpty() == true) {
            if (selectedTimeValue == null) {
                valid = false
            }
        }

        if (!valid) {
            // Please select a value message to the user
            showMessage(getString(R.string.select_value), getString(R.string.select_value_message))
            return
        }

        // The value goes back as the displayed button text. The date and time go back as the .time
        // of the parsed result. If parsing returns null, that extra is left out and RESULT_OK is
        // still sent.
        val returnIntent = Intent()
        selectedMeasurementValue?.let { returnIntent.putExtra("extraMeasurementValue", it) }
        selectedDateValue?.let {
            val parsedDate = parseAnyDate(it)
            if (parsedDate != null)
                returnIntent.putExtra("extraDateValue", parsedDate.time)
        }

        selectedTimeValue?.let {
            val parsedTime = parseAnyTime(it)
            if (parsedTime != null)
                returnIntent.putExtra("extraTimeValue", parsedTime.time)
        }
        activity?.setResult(Activity.RESULT_OK, returnIntent)
        activity?.finish()
    }

    /**
     * Adds up to three rows in a fixed order: value, date, then time. A row is skipped when its
     * list is empty.
     */
    fun layoutPossibleMatches(possibleMatches: OCRMeasurementPossibleMatches) {

        if (!isAdded) {
            return
        }

        if (possibleMatches.decimalValueOptions.isNotEmpty()) {
            // The container is passed only so the row gets its layout params, with attachToRoot
            // false. The row is added explicitly after its buttons are filled in.
            val rowView = layoutInflater.inflate(
                R.layout.row_possible_matches,
                requireView().findViewById(R.id.optionsContainer),
                false
            )

            rowView.findViewById<TextView>(R.id.optionNameTv).text = measurementName
            possibleMatches.decimalValueOptions.forEach {
                val optionView =
                    layoutInflater.inflate(R.layout.radio_possible_match, rowView.findViewById(R.id.radioOptions), false)
                (optionView as RadioButton).text = it.toFloat().toString()
                optionView.setOnClickListener {
                    selectedMeasurementValue = optionView.text.toString()
                    updateSelectedOptionsTextView()
                }

                // Because the buttons sit in a RadioGroup, picking one clears the other choices in
                // the same row.
                rowView.findViewById<RadioGroup>(R.id.radioOptions).addView(optionView)
            }

            requireView().findViewById<LinearLayout>(R.id.optionsContainer).addView(rowView)
        }


        if (possibleMatches.dateOptions.isNotEmpty()) {
            val rowView = layoutInflater.inflate(
                R.layout.row_possible_matches,
                requireView().findViewById(R.id.optionsContainer),
                false
            )
            // Date options are shown exactly as given. Their text is parsed with parseAnyDate only
            // on submit.
            rowView.findViewById<TextView>(R.id.optionNameTv).text = getString(R.string.date)
            possibleMatches.dateOptions.forEach {
                val optionView =
                    layoutInflater.inflate(R.layout.radio_possible_match, rowView.findViewById(R.id.radioOptions), false)
                (optionView as RadioButton).text = it
                optionView.setOnClickListener {
                    selectedDateValue = optionView.text.toString()
                    updateSelectedOptionsTextView()
                }
                rowView.findViewById<RadioGroup>(R.id.radioOptions).addView(optionView)
            }

            requireView().findViewById<LinearLayout>(R.id.optionsContainer).addView(rowView)
        }

        if (possibleMatches.timeOptions.isNotEmpty()) {
            val rowView = layoutInflater.inflate(
                R.layout.row_possible_matches,
                requireView().findViewById(R.id.optionsContainer),
                false
            )
            // Time options are also shown as given and parsed with parseAnyTime on submit.
            rowView.findViewById<TextView>(R.id.optionNameTv).text = getString(R.string.time)
            possibleMatches.timeOptions.forEach {
                val optionView =
                    layoutInflater.inflate(R.layout.radio_possible_match, rowView.findViewById(R.id.radioOptions), false)
                (optionView as RadioButton).text = it
                optionView.setOnClickListener {
                    selectedTimeValue = optionView.text.toString()
                    updateSelectedOptionsTextView()
                }
                rowView.findViewById<RadioGroup>(R.id.radioOptions).addView(optionView)
            }

            requireView().findViewById<LinearLayout>(R.id.optionsContainer).addView(rowView)
        }
    }

    /**
     * Rebuilds the whole summary from all three fields on every tap, always in value, date, time
     * order, and leaves out rows with nothing chosen. Example: name "Weight" with value "12.5" and
     * no date or time gives "Weight: 12.5\n".
     */
    private fun updateSelectedOptionsTextView() {
        val selectedOptions = StringBuilder()
        selectedMeasurementValue?.let {
            selectedOptions.append("$measurementName: $it\n")
        }
        selectedDateValue?.let {
            selectedOptions.append("${getString(R.string.date)}: $it\n")
        }
        selectedTimeValue?.let {
            selectedOptions.append("${getString(R.string.time)}: $it")
        }


        requireView().findViewById<TextView>(R.id.selectedOptionsTv).text = selectedOptions.toString()
    }

    /**
     * Injection happens here so that viewModelFactory is set before onCreate reads it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param measurementName
         */
        @JvmStatic
        fun newInstance(measurementName: String) =
            OcrMeasurementProcessingFragment().apply {
                // The name is stored in the arguments Bundle, which onCreate reads back under the
                // same key.
                arguments = Bundle().apply {
                    putString(ARG_MEASUREMENT_NAME, measurementName)
                }
            }
    }
}
