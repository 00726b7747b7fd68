/*
 * Holds lazy-list item content that adds blank vertical space, 8dp before the menu and 128dp after
 * it.
 */
package com.talveno.android.feature.account

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val topGapItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(8.dp))
}

/**
 * Leaves 128dp of empty space below the last item.
 */
internal val bottomGapItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(modifier = Modifier.height(128.dp))
}
