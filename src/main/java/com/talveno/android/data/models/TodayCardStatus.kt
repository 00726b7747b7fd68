/*
 * The display states of a Today card, mapped from task status by the card models.
 */
package com.talveno.android.data.models

enum class TodayCardStatus {
    MISSED, READY, NOT_READY, COMPLETE;
}
