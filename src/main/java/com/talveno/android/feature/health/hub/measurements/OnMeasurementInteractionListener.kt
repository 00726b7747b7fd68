/*
 * Callbacks for choosing a measurement within a category, and for requesting a category's
 * measurements by ID.
 */
package com.talveno.android.feature.health.hub.measurements

import com.talveno.android.data.models.ClinicalCategoryModel
import com.talveno.android.data.models.ClinicalMeasurementModel

interface OnMeasurementInteractionListener {
    fun onMeasurementSelected(cateogry: ClinicalCategoryModel, clinicalMeasurementModel: ClinicalMeasurementModel)
    fun onMeasurementsForCategoryNeeded(categoryId: String)
}
