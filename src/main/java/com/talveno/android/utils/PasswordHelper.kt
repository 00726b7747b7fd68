/*
 * Rates a password and answers the single checks a password form needs. passwordStrength first
 * requires at least 10 characters. It then counts how many of four character classes appear:
 * digit, uppercase, lowercase and symbol. All four give STRONG, three give MODERATE, and fewer
 * give WEAK.
 */
package com.talveno.android.utils

class PasswordHelper {
    companion object {
        private const val MIN_PASSWORD_LENGTH = 10
        private const val REGEX_HAS_NUMBER = "(.*[0-9].*)"
        private const val REGEX_HAS_UPPERCASE = "(.*[A-Z].*)"
        private const val REGEX_HAS_LOWERCASE = "(.*[a-z].*)"
        /**
         * The symbol class covers only the listed ASCII punctuation. Characters outside every
         * class, such as a space or non-ASCII letters, add nothing to the count.
         */
        private const val REGEX_HAS_SYMBOL =
            "(.*[!@#%&\\-_=:;\"'<>,`~\\*\\?\\+\\[\\]\\(\\)\\{\\}\\^\\\$\\|\\.\\/].*)"

        /**
         * Example: "Summer2024x" has 11 characters with a digit, an uppercase and a lowercase
         * letter but no symbol, so the count is 3 and the result is MODERATE. Adding "!" makes it
         * STRONG. Any password of 9 characters is WEAK whatever it contains.
         */
        fun passwordStrength(password: String): PasswordStrength {
            if (!hasMinCharacters(password)) {
                return PasswordStrength.WEAK
            }

            val patterns =
                listOf(
                    REGEX_HAS_NUMBER,
                    REGEX_HAS_UPPERCASE,
                    REGEX_HAS_LOWERCASE,
                    REGEX_HAS_SYMBOL)

            var strengthCheck = 0
            for (pattern in patterns) {
                val patternMatcher = pattern.toRegex()
                if (patternMatcher.containsMatchIn(password)) {
                    strengthCheck++
                }
            }

            return when (strengthCheck) {
                3 -> PasswordStrength.MODERATE
                4 -> PasswordStrength.STRONG
                else -> PasswordStrength.WEAK
            }
        }

        fun passwordMinCharacters(): Int {
            return MIN_PASSWORD_LENGTH
        }

        fun hasMinCharacters(password: String): Boolean {
            return password.length >= MIN_PASSWORD_LENGTH
        }

        fun passwordContainsLowercase(password: String): Boolean {
            val patternMatcher = REGEX_HAS_LOWERCASE.toRegex()
            return patternMatcher.containsMatchIn(password)
        }

        fun passwordContainsUppercase(password: String): Boolean {
            val patternMatcher = REGEX_HAS_UPPERCASE.toRegex()
            return patternMatcher.containsMatchIn(password)
        }

        /**
         * True when the password has a digit or a listed symbol. The loop stops at the first class
         * that matches.
         */
        fun passwordContainsNumberOrSymbol(password: String): Boolean {
            val patterns = listOf(REGEX_HAS_NUMBER, REGEX_HAS_SYMBOL)
            for (pattern in patterns) {
                val patternMatcher = pattern.toRegex()
                if (patternMatcher.containsMatchIn(password)) {
                    return true
                }
            }
            return false
        }
    }
}
