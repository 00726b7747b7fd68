/*
 * Shows menu entries as rows in a RecyclerView, inflating row_hub_menu for each row and filling it
 * with the entry's label and icon. Taps are passed to the given MenuItemClickListener with the
 * entry and its position.
 */
package com.talveno.android.feature.health.hub

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.R
import com.talveno.android.data.models.MenuModel
import com.squareup.picasso.Picasso

class HubAdapter(
    val menuList: List<MenuModel>,
    val context: Context,
    val menuItemClickListener: MenuItemClickListener,
    val tintColorId: Int? = null
) : RecyclerView.Adapter<HubViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HubViewHolder {
        return HubViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.row_hub_menu,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    override fun onBindViewHolder(holder: HubViewHolder, position: Int) {
        val item = menuList[position]
        holder.menuItemName.text = item.menuLabel
        // A null or blank iconUrl falls back to the bundled iconResId, so the non-null assertion
        // below only runs on a non-blank URL.
        if (item.iconUrl.isNullOrBlank())
            Picasso.get().load(item.iconResId).into(holder.menuItemIcon)
        else
            Picasso.get().load(item.iconUrl!!).into(holder.menuItemIcon)
        // The listener is set again on every bind, so a recycled row reports its current item and
        // position.
        holder.rootView.setOnClickListener {
            menuItemClickListener.onItemClick(item, position)
        }
    }
}
