/*
 * Holds a prize's per-group state as three mutable flags around a fixed PrizeModel.
 */
package com.talveno.android.data.models

data class GroupPrize (
    val groupPrizeId: String,
    val prizeId: String,
    val groupId: String,
    var unlocked: Boolean,
    var canBeUnlocked: Boolean,
    var enabled: Boolean,
    val prize: PrizeModel) {

    /**
     * Has no storage of its own, so reads and writes go straight to unlocked.
     */
    var isUnlocked: Boolean
        get() = unlocked
        /**
         * Without this, the JVM setter would be named setUnlocked and clash with the setter of
         * unlocked.
         */
        @JvmName("setIsUnlocked")
        set(value) { unlocked = value }
}
