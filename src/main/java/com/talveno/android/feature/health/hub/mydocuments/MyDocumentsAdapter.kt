/*
 * Binds a list of DocumentModel items to rows inflated from row_my_document and fills each
 * DocumentViewHolder's date and document-type text views. Item diffing is handed to
 * DocumentDiffCallback, so new data arrives through submitList rather than by setting a list
 * directly.
 */
package com.talveno.android.feature.health.hub.mydocuments

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import com.talveno.android.R
import com.talveno.android.data.models.DocumentModel
import com.talveno.android.utils.toFormat

/**
 * Adapter to load list of user's submitted health documents
 */
class MyDocumentsAdapter : ListAdapter<DocumentModel, DocumentViewHolder>
    (DocumentDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.row_my_document, parent, false)
        return DocumentViewHolder(view)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        val documentModel = getItem(position)
        // A null submission date skips toFormat, so the date field is set to null and shows blank.
        holder.dateTv.text = documentModel.dateSubmitted?.toFormat("dd MMM yyyy")
        holder.documentTypeTv.text = documentModel.documentType
    }
}
