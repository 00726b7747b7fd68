/*
 * Backs an expandable list in which each group is a clinical category and each child is a
 * measurement taken from a map keyed by category id. While the map has no entry for a category,
 * that group shows one placeholder child with shimmer and a progress bar, and drawing the group
 * expanded asks the listener to load its measurements. In editing mode a row offers a checkbox
 * and, for measurements with several display units, a unit spinner and a unit-picking dialog.
 * These choices are written straight onto the shared measurement objects and reported through
 * onMeasurementSelected. Outside editing mode a tap only reports the measurement.
 */
package com.talveno.android.feature.health.hub.measurements

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.facebook.shimmer.ShimmerFrameLayout
import com.talveno.android.R
import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel
import com.talveno.android.data.models.MeasurementUnit
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import timber.log.Timber

/**
 * The adapter only reads the measurements map and never inserts into it; a null map makes every
 * category show a single placeholder row.
 */
class MeasurementCategoriesAdapter(
    val measurementCategories: List<ClinicalCategoryModel>,
    val measurements: HashMap<String, List<ClinicalMeasurementModel>>?,
    val isEditing: Boolean,
    val mContext: Context
) : BaseExpandableListAdapter() {

    /**
     * Receives load requests for categories and selection reports for measurements; while it is
     * null those events are dropped.
     */
    var onMeasurementInteractionListener: OnMeasurementInteractionListener? = null

    override fun getGroup(groupPosition: Int): Any {
        return measurementCategories[groupPosition]
    }

    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        viewDef: View?,
        viewGroup: ViewGroup?
    ): View? {
        val currentCategory = measurementCategories[groupPosition]
        var view = viewDef
        if (view == null) {
            val inflater = LayoutInflater.from(mContext)
            view = inflater.inflate(R.layout.row_clinical_category, viewGroup, false)
        }

        // Picasso loads the icon asynchronously into the recycled ImageView, so a reused header
        // gets the current category's icon once the load completes.
        Picasso.get()
            .load(currentCategory.iconUrl)
            .into(view!!.findViewById<ImageView>(R.id.iconIv))
        view.findViewById<TextView>(R.id.categoryNameTv).text = currentCategory.name
        // The header background depends on expansion, so that it pairs with the middle and bottom
        // backgrounds that getChildView sets on child rows.
        if (isExpanded) {
            view.findViewById<LinearLayout>(R.id.rootHeaderContainer)
                .setBackgroundResource(R.drawable.row_schedule_top_background)
        } else {
            view.findViewById<LinearLayout>(R.id.rootHeaderContainer)
                .setBackgroundResource(R.drawable.row_schedule_top_bottom_background)
        }

        if (isExpanded) {
            // Nothing here prevents repeats, so the request is sent each time the expanded header
            // is redrawn until the map holds an entry for the id; a null id is sent as an empty
            // string.
            val categoryPlaceholder = measurements?.get(currentCategory.clinicalCategoryId)
            if (categoryPlaceholder == null) {
                onMeasurementInteractionListener?.onMeasurementsForCategoryNeeded(
                    currentCategory.clinicalCategoryId ?: ""
                )
            }
        }

        return view
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        val currentCategory = measurementCategories[groupPosition]
        // A missing list counts as one child so the placeholder row can show, while an empty list
        // gives zero children; for example, no entry gives 1, and an entry holding three
        // measurements gives 3.
        return measurements?.get(currentCategory.clinicalCategoryId)?.size ?: 1
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        val currentCategory = measurementCategories[groupPosition]
        // The placeholder position yields an empty string instead of a model, which is why the
        // return type is Any.
        return measurements
            ?.get(currentCategory.clinicalCategoryId)
            ?.getOrNull(childPosition)
            ?: ""
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Ids are positions, so a child's id is unique only within its group.
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        viewDef: View?,
        viewGroup: ViewGroup?
    ): View? {

        val currentCategory = measurementCategories[groupPosition]
        // Null both for the placeholder row and for any position past the end of the loaded list.
        val currentMeasurement: ClinicalMeasurementModel? =
            measurements?.get(currentCategory.clinicalCategoryId)?.getOrNull(childPosition)

        var view = viewDef

        if (view == null) {
            val inflater = LayoutInflater.from(mContext)
            view = inflater.inflate(R.layout.row_measurement_from_category, viewGroup, false)
        }

        view!!.findViewById<TextView>(R.id.measurementNameTv).text =
            currentMeasurement?.name ?: ""

        // A placeholder row animates the shimmer and shows the spinner; a loaded row hides both,
        // because recycled views keep whatever state they had before.
        if (currentMeasurement == null) {
            view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer).showShimmer(false)
            view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer).startShimmer()
            view.findViewById<ProgressBar>(R.id.progressBar).toVisibleVisibility()
        } else {
            view.findViewById<ProgressBar>(R.id.progressBar).toGoneVisibility()
            view.findViewById<ShimmerFrameLayout>(R.id.shimmerContainer).hideShimmer()
        }

        if (isLastChild) {
            view.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_bottom_background)
        } else {
            view.findViewById<LinearLayout>(R.id.rootContainer)
                .setBackgroundResource(R.drawable.row_schedule_middle_background)
        }

        // Only loaded measurements in editing mode get the checkbox; placeholders and read-only
        // rows fall to the else branch, which shows the arrow and leaves the checkbox invisible so
        // it still takes up its space.
        if (isEditing && currentMeasurement != null) {
            view.findViewById<CheckBox>(R.id.checkbox).toVisibleVisibility()
            view.findViewById<ImageView>(R.id.rightArrowIv).toGoneVisibility()


            // The unit spinner is offered only when there is a real choice, that is, more than one
            // display unit.
            if ((currentMeasurement.displayUnits?.size ?: 0) > 1) {
                view.findViewById<FrameLayout>(R.id.spinnerContainer).toVisibleVisibility()
                view.findViewById<ImageView>(R.id.rightArrowIv).toGoneVisibility()

                val customAdapter = ArrayAdapter<String>(
                    mContext,
                    R.layout.simple_spinner_dropdown_item,
                    currentMeasurement.displayUnits ?: listOf()
                )

                customAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item)
                view.findViewById<Spinner>(R.id.unitSpinner).adapter = customAdapter

                // Preselects the unit whose code matches the current measurement unit; with no
                // match (-1) the spinner keeps its default first position.
                val initiallySelectedIndex = currentMeasurement.displayUnits
                    ?.indexOfFirst { it == currentMeasurement.measurementUnit?.code }
                if (initiallySelectedIndex != null && initiallySelectedIndex != -1) {
                    view.findViewById<Spinner>(R.id.unitSpinner).setSelection(initiallySelectedIndex)
                }
                // Records the position the spinner reports right after binding, so the callback
                // the spinner fires for its initial selection is ignored. For example, with units
                // [mg, g] and current code g, the position is 1 and the initial call with pos 1
                // returns early; a user pick of 0 then sets the unit to mg with a null first
                // argument.
                var reportedPosition = view.findViewById<Spinner>(R.id.unitSpinner).selectedItemPosition

                view.findViewById<Spinner>(R.id.unitSpinner).onItemSelectedListener = object :
                    AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                        if (pos == reportedPosition) return
                        reportedPosition = pos
                        val selectedUnit = currentMeasurement.displayUnits?.getOrNull(pos)
                        selectedUnit?.let {
                            currentMeasurement.measurementUnit = MeasurementUnit(null, it)
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {}
                }

                // The spinner is only visible once the measurement is selected; otherwise it is
                // hidden even though it is bound.
                if (!currentMeasurement.isSelected) {
                    view.findViewById<FrameLayout>(R.id.spinnerContainer).toGoneVisibility()
                } else {
                    view.findViewById<FrameLayout>(R.id.spinnerContainer).toVisibleVisibility()
                }
            } else {
                view.findViewById<FrameLayout>(R.id.spinnerContainer).toGoneVisibility()
            }

            // Swap in a no-op listener so restoring the checked state of a recycled row doesn't trigger the old one
            view.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, _ -> }
            view.findViewById<CheckBox>(R.id.checkbox).isChecked = currentMeasurement.isSelected

            // Checking a multi-unit measurement does not set isSelected. The box stays checked
            // while the dialog is open, and Cancel resets isSelected and rebinds, which unchecks
            // it. Unchecking, or checking a single-unit measurement, updates isSelected and
            // reports at once.
            view.findViewById<CheckBox>(R.id.checkbox)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    if (isChecked) {
                        if ((currentMeasurement.displayUnits?.size ?: 0) > 1) {
                            // The dialog's OK tells the listener once the row is selected.
                            showSelectMeasurementUnitDialog(currentMeasurement)
                            return@setOnCheckedChangeListener
                        } else {
                            currentMeasurement.isSelected = isChecked
                        }
                    } else {
                        currentMeasurement.isSelected = isChecked
                    }
                    // Reports the category at the groupPosition captured when this row was bound.
                    onMeasurementInteractionListener?.onMeasurementSelected(
                        measurementCategories[groupPosition],
                        currentMeasurement
                    )
                }
        } else {
            view.findViewById<FrameLayout>(R.id.spinnerContainer).toGoneVisibility()
            view.findViewById<ImageView>(R.id.rightArrowIv).toVisibleVisibility()
            view.findViewById<CheckBox>(R.id.checkbox).toInvisibleVisibility()
        }

        // For an unselected multi-unit measurement in editing mode, a tap opens the dialog
        // directly without touching the checkbox. Every other editing tap toggles the checkbox,
        // which runs the checked-change listener above. Taps on placeholder rows do nothing.
        view.setOnClickListener {
            if (currentMeasurement != null) {
                if (isEditing) {
                    if (!currentMeasurement.isSelected) {
                        if ((currentMeasurement.displayUnits?.size ?: 0) >= 2) {
                            showSelectMeasurementUnitDialog(currentMeasurement)
                        } else {
                            view.findViewById<CheckBox>(R.id.checkbox).isChecked =
                                !view.findViewById<CheckBox>(R.id.checkbox).isChecked
                        }
                    } else {
                        view.findViewById<CheckBox>(R.id.checkbox).isChecked =
                            !view.findViewById<CheckBox>(R.id.checkbox).isChecked
                    }
                } else {
                    onMeasurementInteractionListener?.onMeasurementSelected(
                        measurementCategories[groupPosition],
                        currentMeasurement
                    )
                }
            }
        }

        return view
    }

    /**
     * The dialog starts with nothing chosen (-1), and each tap on an item overwrites the
     * measurement's unit immediately. The previous unit is therefore saved first so that Cancel or
     * dismissal can restore it. Pressing OK without tapping an item keeps the previous unit but
     * still marks the measurement selected.
     */
    private fun showSelectMeasurementUnitDialog(currentMeasurement: ClinicalMeasurementModel) {
        val previousUnit = currentMeasurement.measurementUnit
        AlertDialog.Builder(mContext)
            .setTitle(mContext.getString(R.string.select_unit_measure))
            .setSingleChoiceItems(
                currentMeasurement.displayUnits?.toTypedArray(),
                -1,
                DialogInterface.OnClickListener { _, which ->
                    Timber.d("SElected $which")
                    currentMeasurement.measurementUnit = MeasurementUnit(
                        null,
                        currentMeasurement.displayUnits?.getOrNull(which)
                    )
                })
            .setPositiveButton(R.string.ok) { _, which ->
                Timber.d("Pressed ok  with selected: $which")
                currentMeasurement.isSelected = true
                // The dialog has no group position, so the owning category is found by searching
                // the map for this exact object.
                categoryOf(currentMeasurement)?.let {
                    onMeasurementInteractionListener?.onMeasurementSelected(it, currentMeasurement)
                }
                // Rebinding all rows makes the checkbox and spinner visibility match the new
                // selection state.
                notifyDataSetChanged()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                Timber.d("Pressed negative")
                currentMeasurement.isSelected = false
                currentMeasurement.measurementUnit = previousUnit
                notifyDataSetChanged()
            }
            .setOnCancelListener {
                // Dismissing with back or an outside touch undoes the selection just as the Cancel
                // button does.
                currentMeasurement.isSelected = false
                currentMeasurement.measurementUnit = previousUnit
                notifyDataSetChanged()
            }
            .create()
            .show()
    }

    /**
     * Linear scan over categories comparing by identity (===), not equality; returns null when the
     * object is in no loaded list.
     */
    private fun categoryOf(measurement: ClinicalMeasurementModel): ClinicalCategoryModel? =
        measurementCategories.firstOrNull { category ->
            measurements?.get(category.clinicalCategoryId)?.any { it === measurement } == true
        }

    override fun getGroupCount(): Int = measurementCategories.size
    /**
     * Every child, the placeholder included, reports itself as selectable to the list view.
     */
    override fun isChildSelectable(group: Int, child: Int): Boolean = true
}
