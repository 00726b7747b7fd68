/*
 * Private request code for a survey result, visible only within this file.
 */
package com.talveno.android.feature.common

private const val REQUEST_SURVEY = 104
