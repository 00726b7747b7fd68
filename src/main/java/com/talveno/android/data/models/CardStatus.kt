/*
 * Five card states, declared without any attached data or behaviour.
 */
package com.talveno.android.data.models

enum class CardStatus {
    MISSED,
    READY,
    PASSIVE,
    NOT_READY,
    COMPLETE,
}
