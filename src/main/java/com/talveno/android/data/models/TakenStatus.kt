package com.talveno.android.data.models

/**
 * The declaration order sets each constant's ordinal, so reordering changes any value that is
 * based on an ordinal.
 */
enum class TakenStatus{
    COMPLETED_PHOTO,        //user justs chooses to take photo,
    COMPLETED_MANUAL,       //user manual mark as taken
    NOT_COMPLETED_MANUAL    //user manual mark as not taken
}
