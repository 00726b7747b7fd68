/*
 * Holds two file-private constants: a bundle argument key and a request code.
 */
package com.talveno.android.feature.fragments

private const val ARG_IS_EDITING = "argIsEditing"

private const val GOOGLE_FIT_PERMISSIONS_REQUEST_CODE: Int = 402
