/*
 * Hosts a folder screen whose toolbar title and content come from intent extras. Without a title
 * the "actions" string is shown, and without an item id a BlankFragment is shown.
 */
package com.talveno.android.feature.health.hub.folder

import androidx.fragment.app.Fragment
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseCommonActivity
import com.talveno.android.feature.common.base.BlankFragment

/**
 * The same key names both the intent extra read here and the argument FolderFragment reads.
 */
const val ARG_GROUP_APP_MENU_ITEM_ID = "ARG_ITEM_ID"
const val ARG_FOLDER_TITLE = "ARG_FOLDER_TITLE"

class FolderActivity : BaseCommonActivity() {
    override fun getToolbarTitle(): String = intent?.getStringExtra(ARG_FOLDER_TITLE) ?: getString(R.string.actions)

    override fun getMainFragment(): Fragment = intent?.getStringExtra(
        ARG_GROUP_APP_MENU_ITEM_ID)?.let {
            FolderFragment.newInstance(it)
    } ?: BlankFragment.newInstance()
}
