package com.talveno.android.feature.customviews

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.Window
import android.widget.ImageView
import com.talveno.android.R

/**
 * Puts an icon with a [BadgeTextView] counter on a toolbar menu item. The badge starts hidden.
 */
object MenuItemBadge {

    class Builder {
        var iconDrawable: Drawable? = null
            private set

        fun iconDrawable(drawable: Drawable?): Builder {
            iconDrawable = drawable
            return this
        }
    }

    /**
     * Gives [menuItem] an action view made of the builder's icon and a hidden badge. The action
     * view takes the item's id, so the item can be found with findViewById, and a click on it is
     * dispatched like a click on the menu item, fragments included.
     */
    @JvmStatic
    fun update(activity: Activity?, menuItem: MenuItem?, builder: Builder) {
        if (activity == null || menuItem == null) return
        val actionView = menuItem.actionView ?: LayoutInflater.from(activity)
            .inflate(R.layout.menu_item_badge, null, false)
        actionView.id = menuItem.itemId
        actionView.findViewById<ImageView>(R.id.menuBadgeIconIv).setImageDrawable(builder.iconDrawable ?: menuItem.icon)
        actionView.findViewById<BadgeTextView>(R.id.menuBadgeTv).setBadgeCount(0, true)
        actionView.setOnClickListener {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menuItem)
        }
        menuItem.actionView = actionView
    }

    /**
     * The badge of an item set up by [update], or null for any other item.
     */
    @JvmStatic
    fun getBadgeTextView(menuItem: MenuItem?): BadgeTextView? {
        return menuItem?.actionView?.findViewById(R.id.menuBadgeTv)
    }
}
