/*
 * Links a fun fact to a task action; code defaults to TaskType.FUN_FACT.
 */
package com.talveno.android.data.models

data class FunFactAction(
    var funFactActionId: String? = null,
    var funFactId: String,
    var funFact: FunFactModel? = null,
    val code: TaskType = TaskType.FUN_FACT
)
