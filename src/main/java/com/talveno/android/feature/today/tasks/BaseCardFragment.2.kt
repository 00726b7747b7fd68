package com.talveno.android.feature.today.tasks

/**
 * Request code for the game screen launched from a card.
 */
const val REQUEST_PLAY_GAME = 499
/**
 * Bundle key for passing a card model.
 */
const val ARG_CARD_MODEL = "argCardModel"
