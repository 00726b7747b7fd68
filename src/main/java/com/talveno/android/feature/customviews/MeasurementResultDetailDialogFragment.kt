/*
 * Shows one measurement result in a bottom sheet that cannot be cancelled and offers a positive
 * and a negative button. The values enter through `newInstance` as fragment arguments and are
 * copied into nullable fields in `onCreate`. `onCreateView` then configures the dialog window and
 * fills the inflated views from those fields. A value that is absent hides its row. Either button
 * reports to the optional `confirmationListener` and then dismisses the sheet.
 */
package com.talveno.android.feature.customviews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talveno.android.R
import com.talveno.android.utils.toGoneVisibility

private const val ARG_MEASUREMENT_NAME = "argMeasurementName"
private const val ARG_MEASUREMENT_VALUE = "argMeasurementValue"
private const val ARG_MEASUREMENT_UNIT_DISPLAY = "argMeasurementUnitDisplay"
private const val ARG_MEASUREMENT_DATE = "argMeasurementDate"
private const val ARG_MEASUREMENT_SOURCE = "argMeasurementSource"
private const val ARG_MEASUREMENT_NOTES = "argMeasurementNote"

class MeasurementResultDetailDialogFragment : BottomSheetDialogFragment() {

    // Fragment args
    private var measurementName: String? = null
    /**
     * This stays null only when the fragment has no arguments bundle. If the key is missing,
     * `Bundle.getFloat` returns 0f, so the sheet shows "0.00".
     */
    private var measurementValue: Float? = null
    private var measurementDisplayUnit: String? = null
    private var measurementDate: String? = null
    private var measurementSource: String? = null
    private var measurementNotes: String? = null

    // Properties
    @set:JvmName("assignConfirmationListener")
    var confirmationListener: ResultConfirmationListener? = null
    fun setConfirmationListener(listener: ResultConfirmationListener?) {
        confirmationListener = listener
    }

    // UI
    private lateinit var measurementNameTv: TextView
    private lateinit var measurementValueTv: TextView
    private lateinit var measurementUnitTv: TextView
    private lateinit var recordedTv: TextView
    private lateinit var sourceContainer: ViewGroup
    private lateinit var sourceTv: TextView
    private lateinit var notesContainer: ViewGroup
    private lateinit var notesTv: TextView
    private lateinit var positiveBtn: Button
    private lateinit var negativeBtn: Button

    companion object {
        /**
         * Required values are always written. Optional ones are written only when they are
         * non-null, which lets `onCreate` tell an absent value apart with `containsKey`.
         */
        @JvmStatic
        fun newInstance(
            measurementName: String,
            measurementValue: Float,
            measurementDisplayUnit: String?,
            measurementDate: String,
            measurementSource: String?,
            measurementNotes: String?
        ) =
            MeasurementResultDetailDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_MEASUREMENT_NAME, measurementName)
                    putFloat(ARG_MEASUREMENT_VALUE, measurementValue)
                    measurementDisplayUnit?.let { putString(ARG_MEASUREMENT_UNIT_DISPLAY, it) }
                    putString(ARG_MEASUREMENT_DATE, measurementDate)
                    measurementSource?.let { putString(ARG_MEASUREMENT_SOURCE, it) }
                    measurementNotes?.let { putString(ARG_MEASUREMENT_NOTES, it) }
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field stays null. `setupViews` then hides the unit, the source
        // row and the notes row.
        arguments?.let {
            measurementName = it.getString(ARG_MEASUREMENT_NAME)
            measurementValue = it.getFloat(ARG_MEASUREMENT_VALUE)
            if (it.containsKey(ARG_MEASUREMENT_UNIT_DISPLAY)) {
                measurementDisplayUnit = it.getString(ARG_MEASUREMENT_UNIT_DISPLAY)
            }
            measurementDate = it.getString(ARG_MEASUREMENT_DATE)
            if (it.containsKey(ARG_MEASUREMENT_SOURCE)) {
                measurementSource = it.getString(ARG_MEASUREMENT_SOURCE)
            }
            if (it.containsKey(ARG_MEASUREMENT_NOTES)) {
                measurementNotes = it.getString(ARG_MEASUREMENT_NOTES)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_measurement_result_detail_dialog, container, false)
        // `DialogFragment` has created its dialog by the time `onCreateView` runs, so the
        // `dialog?` calls inside `configurateDialog` reach a real dialog.
        configurateDialog()
        setupViews(view)
        return view
    }

    private fun configurateDialog() {
        // The back press and taps outside the sheet both do nothing here. The two action buttons
        // are the only way to close it.
        isCancelable = false
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Open the bottom sheet fully expanded once shown
        dialog?.setOnShowListener {
            val bottomSheet =
                dialog?.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet?.let {
                BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    private fun setupViews(rootView: View) {
        // Views
        measurementNameTv = rootView.findViewById(R.id.measurementNameTv)
        measurementValueTv = rootView.findViewById(R.id.measurementValueTv)
        measurementUnitTv = rootView.findViewById(R.id.measurementUnitTv)
        recordedTv = rootView.findViewById(R.id.recordedTv)
        sourceContainer = rootView.findViewById(R.id.sourceContainer)
        sourceTv = rootView.findViewById(R.id.sourceTv)
        notesContainer = rootView.findViewById(R.id.notesContainer)
        notesTv = rootView.findViewById(R.id.notesTv)
        positiveBtn = rootView.findViewById(R.id.positiveBtn)
        negativeBtn = rootView.findViewById(R.id.negativeBtn)

        // Initial state
        measurementName?.let { measurementNameTv.text = it }
        measurementValue?.let {
            // This always uses two decimals, so 72.456f becomes "72.46" and 5f becomes "5.00".
            // Formatting follows the default locale, so the separator may be a comma.
            measurementValueTv.text = "%.2f".format(it)
        }

        // The lambda ends in an assignment, which yields `Unit` rather than null. So the elvis
        // branch runs only when the unit itself is null.
        measurementDisplayUnit?.let { measurementUnitTv.text = it } ?: measurementUnitTv.toGoneVisibility()
        measurementDate?.let { recordedTv.text = it }
        // A null source hides the whole source row. An empty source string is still shown, unlike
        // notes.
        measurementSource?.let { sourceTv.text = it } ?: sourceContainer.toGoneVisibility()
        // Notes that are only whitespace, such as "  ", count as blank and hide the notes row.
        if (measurementNotes.isNullOrBlank()) {
            notesContainer.toGoneVisibility()
        } else {
            notesTv.text = measurementNotes
        }

        // Action buttons
        positiveBtn.setOnClickListener { onActionButtonClick(it) }
        negativeBtn.setOnClickListener { onActionButtonClick(it) }
    }

    /**
     * A click counts as positive only when the view is the same object as `positiveBtn`. Any other
     * view counts as negative. The listener is called before `dismiss`, and the sheet closes even
     * when no listener is set.
     */
    private fun onActionButtonClick(view: View) {
        if (confirmationListener != null) {
            if (view == positiveBtn) {
                confirmationListener?.onPositiveClick()
            } else {
                confirmationListener?.onNegativeClick()
            }
        }
        dismiss()
    }
}
