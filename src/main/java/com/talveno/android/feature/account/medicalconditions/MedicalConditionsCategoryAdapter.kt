/*
 * Drives an expandable list of medical-condition categories whose children are selectable
 * conditions, and filters it by text. The displayed list starts as the constructor's list; the
 * filter always searches originalList and publishes its result back into
 * medicalConditionCategoriesList, which every group and child lookup then reads. Selection lives
 * on the condition models: row taps and checkbox changes flip model.selected and redraw. Filtered
 * categories reuse the same condition objects, so selections made while filtered remain when the
 * filter is cleared.
 */
package com.talveno.android.feature.account.medicalconditions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Filter
import android.widget.Filterable
import com.talveno.android.R
import com.talveno.android.data.models.MedicalConditionModel
import com.talveno.android.data.models.MedicalCondtionCategory
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.header_medical_condition_category.view.*
import kotlinx.android.synthetic.main.row_medical_condition_child.view.*
import timber.log.Timber

class MedicalConditionsCategoryAdapter(val mContext: Context,
                                       var medicalConditionCategoriesList: List<MedicalCondtionCategory>,
                                       var filterListener: Filter.FilterListener) : BaseExpandableListAdapter(), Filterable {

    /**
     * Keeps the list given at construction; reassigning medicalConditionCategoriesList does not
     * change it, so clearing the filter restores this list.
     */
    val originalList = medicalConditionCategoriesList

    override fun getGroupCount(): Int {
        return medicalConditionCategoriesList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return medicalConditionCategoriesList[groupPosition].medicalConditions.size
    }

    override fun getGroup(groupPosition: Int): Any? {
        return medicalConditionCategoriesList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return medicalConditionCategoriesList[groupPosition].medicalConditions[childPosition]
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Group ids come from the category id's hash, so a category keeps its id when filtering
        // moves it to another position.
        return medicalConditionCategoriesList[groupPosition].medicalConditionCategoryId.hashCode().toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {

        var currentConvertView = convertView
        if (currentConvertView == null) {
            currentConvertView = LayoutInflater.from(mContext).inflate(R.layout.header_medical_condition_category, parent, false)
        }

        val category = medicalConditionCategoriesList[groupPosition]

        // An icon is loaded only for a non-blank URL; otherwise the icon view is hidden so a
        // recycled header does not show another category's icon.
        if (category.iconUrl != null && category.iconUrl!!.isNotBlank()) {
            currentConvertView!!.categoryIconIv.toVisibleVisibility()

            Picasso.get()
                .load(category.iconUrl)
                .into(currentConvertView.categoryIconIv)
        } else {
            currentConvertView!!.categoryIconIv.toInvisibleVisibility()
        }

        currentConvertView.categoryNameTv.text = category.name

        // Expanded headers use a down arrow and the top background, joining the child rows below;
        // collapsed ones use the right arrow and the top-bottom background.
        if (isExpanded) {
            currentConvertView.arrowIv.setImageResource(R.drawable.arrow_down)
            currentConvertView.headerBackground.setBackgroundResource(R.drawable.row_schedule_top_background)
        } else {
            currentConvertView.arrowIv.setImageResource(R.drawable.arrow_right)
            currentConvertView.headerBackground.setBackgroundResource(R.drawable.row_schedule_top_bottom_background)
        }

        return currentConvertView
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {

        var currentConvertView = convertView
        if (currentConvertView == null) {
            currentConvertView = LayoutInflater.from(mContext).inflate(R.layout.row_medical_condition_child, parent, false)
        }

        val model = medicalConditionCategoriesList[groupPosition].medicalConditions[childPosition]

        currentConvertView!!.conditionNameTv.text = model.name

        // joinToString separates with ", ", so synonyms ["High blood pressure", "HBP"] show as
        // "High blood pressure, HBP"; a null or empty list hides the line.
        val synonymsTxt = model.synonyms?.joinToString()
        if (synonymsTxt != null && synonymsTxt.isNotEmpty()) {
            currentConvertView.synonymsTv.toVisibleVisibility()
            currentConvertView.synonymsTv.text = synonymsTxt
        } else {
            currentConvertView.synonymsTv.toGoneVisibility()
        }


        // The last child gets the bottom background to close the group; the others use the middle
        // one.
        if (isLastChild) {
            currentConvertView.rowBackground.setBackgroundResource(R.drawable.row_schedule_bottom_background)
        } else {
            currentConvertView.rowBackground.setBackgroundResource(R.drawable.row_schedule_middle_background)
        }

        // Tapping the row toggles the model, and notifyDataSetChanged rebinds the row so the
        // checkbox shows the new value.
        currentConvertView.rowBackground.setOnClickListener {
            model.selected = !model.selected
            notifyDataSetChanged()
        }

        // no-op listener so that restoring the checked state below doesn't touch the model
        currentConvertView.conditionCb.setOnCheckedChangeListener { _, _ -> }

        currentConvertView.conditionCb.isChecked = model.selected

        // Set only after isChecked is restored; a recycled view may still carry a listener bound
        // to a different model, which the no-op above replaced.
        currentConvertView.conditionCb.setOnCheckedChangeListener { _, isChecked ->
            model.selected = isChecked
            notifyDataSetChanged()
        }

        AnalyticsHelper.ignoreView(currentConvertView.conditionNameTv)
        AnalyticsHelper.ignoreView(currentConvertView.synonymsTv)
        AnalyticsHelper.ignoreView(currentConvertView.conditionCb)

        return currentConvertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * A new Filter is built on each call; Android runs performFiltering on a worker thread and
     * publishResults on the UI thread.
     */
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()

                Timber.d("Filtering by $constraint")

                //If there's nothing to filter on, return the original data for your list
                if (constraint != null && constraint.isNotEmpty()) {
                    val categories: MutableList<MedicalCondtionCategory> = ArrayList()

                    // A category whose name matches is kept whole; otherwise only conditions whose
                    // name or any synonym contains the text, ignoring case, survive. E.g. "thyro"
                    // on category "Endocrine" holding "Diabetes" and "Hypothyroidism" yields a
                    // copy with only "Hypothyroidism"; a category with no match is dropped.
                    originalList.forEach { category ->
                        if (category.name.contains(constraint, ignoreCase = true)) {
                            //Category name matches, keep the whole category
                            categories.add(category)
                        } else {
                            val filteredConditions: MutableList<MedicalConditionModel> = ArrayList()
                            category.medicalConditions.forEach { condition ->
                                if (condition.name.contains(constraint, ignoreCase = true)
                                    || condition.synonyms?.any { it.contains(constraint, ignoreCase = true) } == true) {
                                    filteredConditions.add(condition)
                                }
                            }

                            if (filteredConditions.isNotEmpty()) {
                                // The copy carries the category's id, name, icon URL and
                                // autoExpand with just the matching conditions, which are the same
                                // model objects, so selection changes reach the originals.
                                categories.add(
                                    MedicalCondtionCategory(category.medicalConditionCategoryId,
                                        category.name,
                                        category.iconUrl,
                                        filteredConditions,
                                        category.autoExpand))
                            }
                        }
                    }

                    Timber.d("There are ${categories.size} filtered conditions")
                    results.values = categories
                    results.count = categories.size
                } else {
                    Timber.d("There are no filtered conditions")
                    // A null or empty constraint returns originalList unchanged.
                    results.values = originalList
                    results.count = originalList.size
                }

                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                //Update the displayed list and notify the adapter that the dataset has changed
                if (results?.values != null) {
                    // Null values leave the current list in place; otherwise the new list replaces
                    // the displayed one and the listener receives its group count, i.e. categories
                    // rather than conditions.
                    medicalConditionCategoriesList = results.values as List<MedicalCondtionCategory>
                    notifyDataSetChanged()
                    filterListener.onFilterComplete(medicalConditionCategoriesList.size)
                }
            }
        }
    }
}
