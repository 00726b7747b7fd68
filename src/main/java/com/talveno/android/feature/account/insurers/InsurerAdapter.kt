/*
 * Binds a list of insurer models to reusable rows, showing a category header on a row only when
 * its category name differs from the row above and a check mark on selected models. Tapping a row
 * flips the model's selected flag in place. When one-per-category mode is on, it also clears the
 * flag on the other insurers of that category, then redraws every row.
 */
package com.talveno.android.feature.account.insurers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.talveno.android.R
import com.talveno.android.data.models.InsurerModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

import kotlinx.android.synthetic.main.row_medical_condition_category.view.*

class InsurerAdapter(
        val mContext: Context,
        var insurerList: List<InsurerModel>,
        var canOnlySelectOneInsurerPerCategory: Boolean
) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // Recycled rows are reused, and new ones are inflated without being attached to the
        // parent.
        val newView = convertView ?: LayoutInflater.from(mContext).inflate(R.layout.row_medical_condition_category, parent, false)
        val model = insurerList[position]

        newView.conditionTv.text = model.name

        // For categories A, A, B, headers show on rows 0 and 2; a category split across
        // non-adjacent rows gets a header at each run.
        if (position != 0 && model.categoryName == insurerList[position - 1].categoryName) {
            newView.headerTv.toGoneVisibility()
        } else {
            newView.headerTv.toVisibleVisibility()
            newView.headerTv.text = model.categoryName
        }

        if (model.selected) {
            newView.selectedIv.toVisibleVisibility()
        } else {
            newView.selectedIv.toInvisibleVisibility()
        }

        newView.synonymsTv.toGoneVisibility()

        // The listener is set again on every bind, so a recycled row always toggles the model at
        // its current position.
        newView.rowSelector.setOnClickListener {

            model.selected = !model.selected

            // Deselecting others only happens when this tap selected the model; tapping a selected
            // row just clears it.
            if (canOnlySelectOneInsurerPerCategory && model.selected) {

                // if insurer is selected than deselect all other insurers of the same category
                this.insurerList.filter { it.categoryName == model.categoryName && it.insurerId != model.insurerId }.forEach {
                    it.selected = false
                }
            }

            // Other rows' flags may have changed, so the whole list is redrawn.
            notifyDataSetChanged()
        }

        return newView
    }

    override fun getItem(i: Int): Any {
        return insurerList[i]
    }

    override fun getItemId(i: Int): Long {
        // Ids are positions, so they change whenever the list changes.
        return i.toLong()
    }

    override fun getCount(): Int {
        return insurerList.size
    }
}
