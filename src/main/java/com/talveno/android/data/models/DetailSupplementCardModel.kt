/*
 * Reads supplement data for a card only from the first action of its task model.
 */
package com.talveno.android.data.models

class DetailSupplementCardModel(taskModel: TaskModel) : BaseCardModel(taskModel) {

    /**
     * Returns null if there are no actions or any step of the chain is null.
     */
    fun getMemberDetailId(): String? {
        return taskModel.taskActions.firstOrNull()?.detailSupplementAction?.groupMemberDetailSupplement?.groupMemberDetailId
    }

    /**
     * Needs only the first action's supplement action, not the nested supplement object.
     */
    fun getSupplementId(): String? {
        return taskModel.taskActions.firstOrNull()?.detailSupplementAction?.groupMemberDetailSupplementId
    }

    val supplementName: String?
        get() {
        return taskModel.taskActions.firstOrNull()?.detailSupplementAction?.groupMemberDetailSupplement?.name
    }
}
