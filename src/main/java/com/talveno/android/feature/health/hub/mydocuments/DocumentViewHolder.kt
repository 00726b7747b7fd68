package com.talveno.android.feature.health.hub.mydocuments

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

/**
 * [RecyclerView.ViewHolder] class for documents item row
 * i.e row_my_document.xml
 *
 * @constructor Create ViewHolder for document item
 */
class DocumentViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Both views are looked up once per holder, so binding a recycled row does no further view
     * lookups.
     */
    val dateTv: TextView = view.findViewById<TextView>(R.id.dateSubmittedTv)
    val documentTypeTv: TextView = view.findViewById<TextView>(R.id.documentTypeTv)
}
