/*
 * Intent extra key naming the NavigationScreen that FakeBottomSheetActivity hosts.
 */
package com.talveno.android.feature.common

const val ARG_INNER_FRAGMENT = "argInnerFragment"
