/*
 * Describes a medication icon by type and color, with separate 2x and 3x image URLs.
 */
package com.talveno.android.data.models

data class MedicationIcon(val medicationIconId: String,
                          val type: String,
                          val color: String,
                          val url2x: String,
                          val url3x: String)
