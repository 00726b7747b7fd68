/*
 * Draws a centered horizontal row of numbered circles, one per level, with the circle for the
 * current level marked selected; init starts the row empty.
 */
package com.talveno.android.feature.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import com.talveno.android.R

class LevelsNumbersView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        setupLevels(0, 0)
    }


    fun setupLevels(currentLevel: Int, maxLevel: Int) {
        removeAllViews()

        // The range is empty when maxLevel is below 1; for currentLevel 2 and maxLevel 4, it adds
        // circles 1 to 4 with only circle 2 selected.
        for (i in 1..maxLevel) {
            val levelView = LayoutInflater.from(context).inflate(
                R.layout.view_single_level_circle, this, false
            ) as TextView
            levelView.text = "$i"
            if(i == currentLevel) {
                levelView.isSelected = true
            }
            addView(levelView)
        }
    }


}
