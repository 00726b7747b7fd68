/*
 * Maps each login method to the connection string sent to the auth server and parses stored or
 * received names back into the enum. fromString accepts both each enum name, such as "google", and
 * each connection string, such as "google-oauth2".
 */
package com.talveno.android.feature.preauth.login

/**
 * Represents a login method of a user.
 */
enum class LoginMethod {
    facebook, google, email, apple;

    fun getAuthMethod(): String {
        return when (this) {
            facebook -> "facebook"
            google -> "google-oauth2"
            email -> "email"
            apple -> "apple"
        }
    }

    companion object {
        /**
         * Any text not listed throws IllegalArgumentException; LoginOptionsActivity catches this
         * and treats it as having no remembered method.
         */
        fun fromString(methodString: String): LoginMethod {
            return when (methodString) {
                "facebook" -> facebook
                "google" -> google
                "google-oauth2" -> google
                "apple" -> apple
                "email" -> email
                else -> throw IllegalArgumentException()
            }
        }
    }
}
