/*
 * Bundles a card status with a medication name, its count and a message.
 */
package com.talveno.android.data.models

data class MockCardModel(
    val status: CardStatus,
    val medication: String,
    val medicationCount: Int,
    val message: String
)
