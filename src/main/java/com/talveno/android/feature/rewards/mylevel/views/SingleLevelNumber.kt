/*
 * Draws a level number inside a 24dp circle. When selected, the circle is filled with the primary
 * color and the text is white; otherwise the fill is light gray and the text is dark gray.
 */
package com.talveno.android.feature.rewards.mylevel.views

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.talveno.android.R

@Composable
fun SingleLevelNumber(levelNumber: Int, isSelected: Boolean) {
    // The fill color animates toward its new target whenever isSelected changes, so the circle
    // fades between colors instead of jumping. The text color below switches at once.
    val color by animateColorAsState(
        if (isSelected) colorResource(id = R.color.colorPrimary) else colorResource(
            id = R.color.gray_e5e5e5
        )
    )
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier
            .background(color = color, shape = CircleShape)
            .width(24.dp)
            .height(24.dp)
    ){
        Text(
            text = levelNumber.toString(),
            color = if (isSelected) colorResource(id = R.color.white) else colorResource(
                id = R.color.darkGray
            ),
            fontSize = 12.sp,
            textAlign = TextAlign.Center
        )
    }

}
