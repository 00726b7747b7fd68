/*
 * Describes a theme by id and name, with optional integer colors and assets.
 */
package com.talveno.android.data.models

data class ThemeModel(
    val themeId: String,
    val name: String,
    val primaryColor: Int?,
    val accentColor: Int?,
    val themeAssets: List<ThemeAsset>?
)
