package com.talveno.android.data.models

data class MedicalServiceType(var code: String, var display: String? = null, var url: String? = null) {
    override fun toString(): String {
        // Shows code when display is null.
        return display?: code
    }

    /**
     * Only code counts; display and url are ignored.
     */
    override fun equals(other: Any?): Boolean {
        return other is MedicalServiceType && other.code == code
    }

    // Equality is by code only, so the hash must be too
    override fun hashCode(): Int {
        return code.hashCode()
    }
}
