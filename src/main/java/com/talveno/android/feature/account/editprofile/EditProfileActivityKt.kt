/*
 * Holds the intent extra key that selects create mode for EditProfileActivity.
 */
@file:JvmName("EditProfileActivityKt")

package com.talveno.android.feature.account.editprofile

val ARG_IS_CREATE = "argIsCreate"
private const val SMOKE_CESSATION = "ac58d858-5268-408b-be44-62e41cd277f8"
