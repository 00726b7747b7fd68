package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility

/**
 * Small counter shown on a menu item or a bottom bar item.
 */
class BadgeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Shows [count]; counts above 99 show "99+". With [goneWhenZero] a count of 0 or less hides
     * the badge.
     */
    fun setBadgeCount(count: Int, goneWhenZero: Boolean) {
        if (count <= 0 && goneWhenZero) {
            toGoneVisibility()
            return
        }
        text = if (count > 99) "99+" else count.toString()
        toVisibleVisibility()
    }
}
