package com.talveno.android.feature.preauth.login

/**
 * Request codes must stay distinct so results can be told apart.
 */
private const val REQUEST_INVALID_ACCOUNT = 1001

private const val REQUEST_CODE_EMAIL_LOGIN = 1912

private const val REQUEST_CODE_CONFIRMATION_SCREEN = 1913
