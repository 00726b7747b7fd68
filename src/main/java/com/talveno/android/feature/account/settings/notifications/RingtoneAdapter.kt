/*
 * Shows ringtone choices as rows with a name and a selection mark, and reports taps through an
 * optional listener. getView reads isSelected from each model to show or hide the mark. The
 * adapter never changes selection itself, so the caller must update the models and have the rows
 * rebound.
 */
package com.talveno.android.feature.account.settings.notifications

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.talveno.android.R
import com.talveno.android.data.models.RingtoneModel
import com.talveno.android.utils.toInvisibleVisibility
import com.talveno.android.utils.toVisibleVisibility

class RingtoneAdapter(val mContext: Context, val ringtoneList: List<RingtoneModel>) : BaseAdapter() {

    /**
     * While this is null, taps on rows do nothing.
     */
    var ringtoneSelectedListener: RingtoneSelectedListener? = null

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val ringtoneModel = ringtoneList[position]

        val row = if (view == null) {
            LayoutInflater.from(parent!!.context).inflate(R.layout.row_ringtone, parent, false)
        } else {
            view
        }

        row.findViewById<TextView>(R.id.ringtoneNameTv).text = ringtoneModel.name

        if (ringtoneModel.isSelected)
            row.findViewById<ImageView>(R.id.selectedIv).toVisibleVisibility()
        else
            row.findViewById<ImageView>(R.id.selectedIv).toInvisibleVisibility()

        // Set again on every bind so a recycled row reports the model it now shows, not the one it
        // held before.
        row.findViewById<LinearLayout>(R.id.rowSelector).setOnClickListener {
               ringtoneSelectedListener?.onRingtoneSelected(ringtoneModel)
        }

        return row!!
    }

    override fun getItem(position: Int) = ringtoneList[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getCount() = ringtoneList.size
}
