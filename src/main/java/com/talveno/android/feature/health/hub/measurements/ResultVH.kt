/*
 * RecyclerView holder that looks up a result row's container, value text and date text once at
 * construction, so binding needs no further findViewById calls.
 */
package com.talveno.android.feature.health.hub.measurements

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.talveno.android.R

class ResultVH(view: View): RecyclerView.ViewHolder(view) {
    val rootView: LinearLayout = view.findViewById(R.id.rowContainer)
    val resultTv: TextView = view.findViewById(R.id.resultTv)
    val dateTv: TextView = view.findViewById(R.id.dateTv)
}
