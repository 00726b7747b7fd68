package com.talveno.android.feature.common.base

/**
 * Custom animations [BaseActivity.replaceFragment] applies to a fragment transaction.
 */
enum class FragmentTransitionAnimation {
    SLIDE_RIGHT_IN_AND_OUT,
    SLIDE_LEFT_IN_AND_OUT,
    SLIDE_IN_AND_SCALE
}
