package com.talveno.android.feature.common.base

/**
 * A fragment that wants the first say on a back press.
 */
interface OnBackPressedFragmentInterceptor {
    /**
     * @return true when the fragment consumed the back press
     */
    fun onBackPressed(): Boolean
}
