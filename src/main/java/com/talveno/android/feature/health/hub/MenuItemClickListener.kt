/*
 * Callback for a tapped menu entry, passing the entry and its list position.
 */
package com.talveno.android.feature.health.hub

import com.talveno.android.data.models.MenuModel

interface MenuItemClickListener {
    fun onItemClick(currentMenuItem: MenuModel, position: Int)
}
