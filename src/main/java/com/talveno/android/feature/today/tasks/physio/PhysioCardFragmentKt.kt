/*
 * Declares two file-private request codes for telling activity results apart.
 */
@file:JvmName("PhysioCardFragmentKt")

package com.talveno.android.feature.today.tasks.physio

private const val REQUEST_EDIT_SESSION = 391

private const val REQUEST_PHYSIO_SESSION = 390
