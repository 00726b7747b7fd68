/*
 * Holds one medication's term strings, with an optional nested list of the same type; each getter
 * returns a term unchanged except shortName, which trims tpterm.
 */
package com.talveno.android.data.models

data class MedicationModel (
    val medicationId: String?,
    val tpterm: String,
    val tpuuterm: String,
    val uouterm: String,
    val mpterm: String,
    val mpuuterm: String,
    val medications: List<MedicationModel>?
) {
    fun getName(): String {
        return this.tpterm
    }

    // Name cut before the first space followed by a digit or an opening bracket
    val shortName: String
        get() {
        // Example: "Aspirin 100 mg" matches at index 7, giving "Aspirin"; a term with no such
        // match is returned whole, and a match at index 0 gives an empty string.
        val index = Regex(" [0-9(]").find(tpterm)?.range?.first

        index?.let { return tpterm.substring(0, it) }

        return tpterm
    }

    val medProduct: String
        get() {
        return this.tpuuterm
    }

    val dosageType: String
        get() = this.uouterm

    val medicalName: String
        get() {
        return this.mpterm
    }
}
