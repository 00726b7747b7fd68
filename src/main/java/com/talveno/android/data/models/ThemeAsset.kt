/*
 * Holds one theme asset: its id, kind and URL, all nullable.
 */
package com.talveno.android.data.models

data class ThemeAsset(
    val themeAssetId: String?,
    val type: ThemeAssetType?,
    val url: String?
)
