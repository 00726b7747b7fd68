/*
 * Wraps Compose content in a Material light theme built from app color resources and one font
 * family, so descendants read these through MaterialTheme.
 */
package com.talveno.android.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.Typography
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.talveno.android.R

@Composable
fun PerxTheme(content: @Composable() () -> Unit) {
    // colorResource reads the resources during composition, so the palette follows the current
    // configuration's resource values.
    val colors = lightColors(
        primary = colorResource(R.color.colorPrimary),
        primaryVariant = colorResource(R.color.colorAccent),
        secondary = colorResource(R.color.gold),
        secondaryVariant = colorResource(R.color.darkGold),
        background = colorResource(R.color.screenBackground),
        onBackground = colorResource(R.color.darkGray)
    )
    // Averta font family
    val fontFamily = FontFamily(
        Font(R.font.averta_thin, FontWeight.Thin),
        Font(R.font.averta_regular, FontWeight.Normal),
        Font(R.font.averta_semi_bold, FontWeight.SemiBold),
        Font(R.font.averta_extra_bold, FontWeight.ExtraBold),
        Font(R.font.averta_regular_italic, FontWeight.Normal, FontStyle.Italic)
    )

    // Typography(fontFamily) makes this family the default for the built-in text styles.
    MaterialTheme(colors = colors, typography = Typography(fontFamily), content = content)
}
