/*
 * Feeds a list of MedicalConditionModel into an ArrayAdapter, showing each condition's name in
 * both the closed view and the drop-down, each inflated from its own layout, and lets callers map
 * a condition id back to its list position.
 */
package com.talveno.android.feature.account.medicalconditions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.talveno.android.data.models.MedicalConditionModel

/**
 * Custom adapter for the medical conditions list
 */
class MedicalConditionsAdapter(private val mContext: Context,
                               private val textViewResourceId: Int,
                               private val dropDownViewResourceId: Int,
                               private val medicalConditionsList: List<MedicalConditionModel>)
    : ArrayAdapter<MedicalConditionModel>(mContext, textViewResourceId, medicalConditionsList) {

    /**
     * Returns the index of the first condition whose id matches, or null if none does; e.g. ids
     * [x, y, z] and "y" gives 1.
     */
    fun findItemPositionById(medicalConditionId: String): Int? {
        medicalConditionsList.forEachIndexed { index, medicalConditionModel ->
            if (medicalConditionModel.medicalConditionId == medicalConditionId) {
                return index
            }
        }
        return null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var currentConvertView = convertView
        // Recycled views are reused; the layout's root must be a TextView because of the cast
        // below.
        if (currentConvertView == null) {
            currentConvertView = LayoutInflater.from(mContext).inflate(textViewResourceId, parent, false)
        }
        (currentConvertView as TextView).text = medicalConditionsList[position].name

        return currentConvertView
    }


    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var currentConvertView = convertView
        // Same as getView but inflates the drop-down layout.
        if (currentConvertView == null) {
            currentConvertView = LayoutInflater.from(mContext).inflate(dropDownViewResourceId, parent, false)
        }
        (currentConvertView as TextView).text = medicalConditionsList[position].name

        return currentConvertView
    }
}
