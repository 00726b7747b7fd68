/*
 * Lists the kinds of asset a theme can supply, with UNKNOWN first and ten numbered object slots.
 */
package com.talveno.android.data.models

enum class ThemeAssetType {
    UNKNOWN,
    BACKGROUND,
    COVER,
    RING,
    POLE,
    BOXTOP,
    BOXBOTTOM,
    BOXACCENT,
    OBJECT1,
    OBJECT2,
    OBJECT3,
    OBJECT4,
    OBJECT5,
    OBJECT6,
    OBJECT7,
    OBJECT8,
    OBJECT9,
    OBJECT10
}
