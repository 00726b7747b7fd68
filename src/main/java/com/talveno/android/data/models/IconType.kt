/*
 * Distinguishes icons loaded from the web from local image ones.
 */
package com.talveno.android.data.models

enum class IconType {
    WEB_IMAGE, LOCAL_IMAGE
}
