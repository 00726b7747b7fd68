/*
 * Bundle argument keys for a prize dialog: button labels, prize resource or image, title, messages
 * and style. Being private top-level constants, they are visible only within this file.
 */
package com.talveno.android.feature.customviews

private const val ARG_POSITIVE_BTN = "argPositiveBtn"
private const val ARG_NEGATIVE_BTN = "argNegativeBtn"
private const val ARG_PRIZE_RESOURCE_ID = "argPrizeResourceId"
private const val ARG_PRIZE_IMAGE = "argPrizeImage"
private const val ARG_TITLE = "argTitle"
private const val ARG_MESSAGE = "argMessage"
private const val ARG_BOTTOM_MESSAGE = "argBottomMessage"
private const val ARG_STYLE = "argStyle"
