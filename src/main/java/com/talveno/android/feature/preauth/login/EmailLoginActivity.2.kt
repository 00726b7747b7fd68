package com.talveno.android.feature.preauth.login

/**
 * Boolean extra choosing between the sign-up and login variants.
 */
const val EXTRA_KEY_IS_SIGN_UP_SCREEN = "isSignUpScreen"

const val EXTRA_KEY_CREDENTIALS = "extraKeyCredentials"

const val EXTRA_KEY_EMAIL = "extraKeyEmail"
