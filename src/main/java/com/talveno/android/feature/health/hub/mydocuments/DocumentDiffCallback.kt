package com.talveno.android.feature.health.hub.mydocuments

import androidx.recyclerview.widget.DiffUtil
import com.talveno.android.data.models.DocumentModel

/**
 * Documents are the same item when they stand for the same detail supplement.
 */
class DocumentDiffCallback : DiffUtil.ItemCallback<DocumentModel>() {
    override fun areItemsTheSame(oldItem: DocumentModel, newItem: DocumentModel): Boolean =
        oldItem.groupMemberDetailSupplementId == newItem.groupMemberDetailSupplementId

    override fun areContentsTheSame(oldItem: DocumentModel, newItem: DocumentModel): Boolean =
        oldItem == newItem
}
