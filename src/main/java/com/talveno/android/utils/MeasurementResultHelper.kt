/*
 * Converts measurement values between the server's units and the unit the user sees, keyed by the
 * user's unit code. toUserValue and toServerValue are inverses, within float rounding, for each
 * listed code. toUserDisplayValue formats the converted result. A null or unlisted code returns
 * the value unchanged.
 */
package com.talveno.android.utils

class MeasurementResultHelper {

    companion object {

        /**
         * Example: 37 with "degF" gives 37*9/5+32 = 98.6, and 10 with "lb" gives 22.0462. For
         * "mg/dL" a null molar mass counts as 1, so 50 becomes 50*1/10 = 5.
         */
        fun toUserValue(value: Float, unitTypeCode: String?, molarMass: Float?): Float {
            unitTypeCode?.let {
                return when (unitTypeCode) {
                    "degF" -> {
                        value * 9F / 5F + 32F
                    }
                    "lb" -> {
                        value * 2.20462F
                    }
                    "in" -> {
                        value * 0.393701F
                    }
                    "mi" -> {
                        value * 0.621371F
                    }
                    "mg/dL" -> {
                        (value * (molarMass ?: 1f)) / 10
                    }
                    else -> {
                        value
                    }
                }
            }
            return value
        }

        fun toUserDisplayValue(
            value: Float,
            unitTypeCode: String?,
            molarMass: Float?,
            precision: Int
        ): String {
            val convertedValue = toUserValue(value, unitTypeCode, molarMass)
            // The precision sets the number of decimal places, so 98.6 at precision 1 prints
            // "98.6". String.format uses the default locale, so the decimal separator can be a
            // comma.
            return String.format("%.${precision}f", convertedValue)
        }

        /**
         * Reverses toUserValue before a value is sent. For example, 98.6 "degF" returns about 37,
         * and 5 "mg/dL" with a null molar mass returns 5*10/1 = 50.
         */
        fun toServerValue(value: Float, userUnitTypeCode: String?, molarMass: Float?): Float {
            userUnitTypeCode?.let {
                return when (userUnitTypeCode) {
                    "degF" -> {
                        (value - 32F) * 5F / 9F
                    }
                    "lb" -> {
                        value * 0.453592F
                    }
                    "in" -> {
                        value * 2.54F
                    }
                    "mi" -> {
                        value * 1.60934F
                    }
                    "mg/dL" -> {
                        (value * 10) / (molarMass ?: 1f)
                    }
                    else -> {
                        value
                    }
                }
            }
            return value
        }
    }
}
