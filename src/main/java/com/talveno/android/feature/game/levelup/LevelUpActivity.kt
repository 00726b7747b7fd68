/*
 * Hosts the level-up screen. It hides any toolbar in its layout and shows a LevelUpFragment built
 * from the JSON string in the ARG_LEVEL_UP extra, or from an empty string when that extra is
 * missing. The other three keys hold the same string values that the fragment writes into its
 * result intent.
 */
package com.talveno.android.feature.game.levelup

import androidx.appcompat.widget.Toolbar
import com.talveno.android.R
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.utils.toGoneVisibility

const val ARG_LEVEL_UP = "argLevelUp"
const val ARG_SHOULD_GO_TO_MY_HEARTS = "argShouldGoToMyHearts"
const val ARG_SHOULD_GO_TO_MY_LEVEL = "argShouldGoToMyLevel"
const val ARG_LEVEL_RESULT_ID = "argLevelResultId"

class LevelUpActivity : BaseActivity() {

    override fun setContentView() {
        setContentView(R.layout.activity_add_task)
    }

    override fun setupViews() {
        findViewById<Toolbar?>(R.id.toolbar)?.toGoneVisibility()
        val levelResponseJson = intent.getStringExtra(ARG_LEVEL_UP)
        loadFragment(LevelUpFragment.newInstance(levelResponseJson ?: ""), null)
    }

    override fun initializeViewModels() {
    }
}
