/*
 * Password strength levels, declared from weakest to strongest.
 */
package com.talveno.android.utils

enum class PasswordStrength {
    WEAK,
    EASY_TO_GUESS,
    MODERATE,
    STRONG
}
