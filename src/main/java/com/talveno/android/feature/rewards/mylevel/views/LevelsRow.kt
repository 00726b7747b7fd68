/*
 * Draws a full-width row of level numbers from 1 to levelsCount, spaced evenly, with only the
 * number equal to userLevel marked selected.
 */
package com.talveno.android.feature.rewards.mylevel.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

@Composable
fun LevelsRow(levelsCount: Int, userLevel: Int?, ) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 24.dp)
            .padding(horizontal = 8.dp)
            .testTag("LevelsRow"),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The range is inclusive, so levelsCount 5 draws 1 through 5; zero or a negative count
        // leaves the row empty.
        for (i in 1..levelsCount) {
            // A null userLevel selects none; with userLevel 3, only the third number is selected.
            SingleLevelNumber(
                levelNumber = i,
                isSelected = userLevel?.let { it == i } ?: false,
            )
        }
    }
}
