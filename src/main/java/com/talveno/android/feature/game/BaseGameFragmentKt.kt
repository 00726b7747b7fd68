/*
 * Holds two file-private request codes, visible only within this file.
 */
package com.talveno.android.feature.game

private const val REQUEST_BONUS_GAME = 311

private const val LEVEL_UP_REQUEST_CODE = 931
