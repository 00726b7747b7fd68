/*
 * Shows MedicationModel rows and colours every case-insensitive occurrence of searchTerm in the
 * displayed texts. The fragment replaces medsList and searchTerm from outside and then calls
 * notifyDataSetChanged, because setting these fields does not refresh the rows. A tap hands the
 * row's model, its position and the current search term to the listener.
 */
package com.talveno.android.feature.health.schedule.addtask.medication

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.MedicationModel
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility
import timber.log.Timber

class SearchMedsAdapter(
    var medsList: List<MedicationModel>,
    val context: Context,
    var searchTerm: String,
    val highlightColor: Int,
    val medicationSelectedListener: OnMedicationSelectedListener
) : RecyclerView.Adapter<SearchMedsViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchMedsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_search_med, parent, false)
        return SearchMedsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return medsList.size
    }

    /**
     * The detail line depends on the size of medications. With 3 entries it shows "3 " plus the
     * dosages_in_category string. With exactly one entry it shows that entry's medProduct. With
     * none, the detail is hidden and the name becomes the model's medProduct.
     */
    override fun onBindViewHolder(holder: SearchMedsViewHolder, position: Int) {
        val model = medsList[position]
        holder.medNameTv.text = highlightText(model.getName())
        val numDosages = model.medications?.size ?: 0
        if (numDosages > 1) {
            holder.medDetailTv.toVisibleVisibility()
            holder.medDetailTv.text = numDosages.toString() + " " +
                    context.resources.getString(R.string.dosages_in_category)
        } else {
            val singleDosage = model.medications?.firstOrNull()
            if (singleDosage == null) {
                holder.medDetailTv.toGoneVisibility()
                holder.medNameTv.text = highlightText(model.medProduct)
            } else {
                holder.medDetailTv.toVisibleVisibility()
                holder.medDetailTv.text = highlightText(singleDosage.medProduct)
            }
        }
        holder.medicalNameTv.text = highlightText(model.medicalName)
        // Only the last row hides its divider. notifyDataSetChanged rebinds all rows, so this
        // stays right after the list changes.
        if (position == medsList.size - 1) {
            holder.dividerLine.toInvisibleVisibility()
        } else {
            holder.dividerLine.toVisibleVisibility()
        }
        // The listener captures the model and position from this bind. It reads searchTerm when
        // the row is tapped.
        holder.view.setOnClickListener {
            medicationSelectedListener.onMedicationSelected(model, position, searchTerm)
        }
    }

    private fun highlightText(targetText: String): SpannableString {
        val highlightSpan = SpannableString(targetText)
        //Make search term case insensitive
        Timber.d("Search term used here: $searchTerm")
        // Escaping makes characters like '.' or '(' match literally. For example, "ib" in
        // "Ibuprofen" gives range 0..1, and the span runs from 0 to 2 because setSpan's end is
        // exclusive. An empty term matches only empty ranges, which are skipped, so nothing is
        // highlighted.
        val regex = Regex.escape(searchTerm).toRegex(RegexOption.IGNORE_CASE)
        val matches: Sequence<MatchResult> = regex.findAll(targetText)
        for (match in matches) {
            if (!match.range.isEmpty()) {
                highlightSpan.setSpan(
                    ForegroundColorSpan(highlightColor),
                    match.range.first,
                    match.range.last + 1,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return highlightSpan
    }
}
