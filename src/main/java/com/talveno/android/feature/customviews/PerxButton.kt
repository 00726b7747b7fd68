/*
 * Renders a full-width button with rounded corners and white, semi-bold label text. The click goes
 * straight to the caller's callback, and the background defaults to the gold color resource.
 */
package com.talveno.android.feature.customviews

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.talveno.android.R

/**
 * The default color is read from resources during composition, so callers may pass any other Color
 * in its place.
 */
@Composable
fun PerxButton(
    buttonText: String,
    onClickAction: () -> Unit,
    buttonColor: Color = colorResource(id = R.color.gold),
    modifier: Modifier = Modifier
) {
    // fillMaxWidth is chained after the caller's modifier, so the button always spans the
    // available width.
    Button(
        onClick = onClickAction,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(backgroundColor = buttonColor),
    ) {
        // The text color stays white whatever buttonColor is given; only the background can be
        // changed.
        Text(
            text = buttonText,
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp
        )
    }
}
