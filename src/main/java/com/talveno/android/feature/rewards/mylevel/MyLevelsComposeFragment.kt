package com.talveno.android.feature.rewards.mylevel

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.viewmodels.MyLevelViewModel
import javax.inject.Inject

internal class MyLevelsComposeFragment : BaseFragment() {

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    private lateinit var myLevelViewModel: MyLevelViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When there is a parent fragment, scoping to it shares one MyLevelViewModel with the
        // parent and its other children.
        val owner = parentFragment ?: this

        myLevelViewModel = ViewModelProviders.of(owner, viewModelFactory).get(MyLevelViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ComposeView(requireContext()).apply {
            // Ties disposal to the fragment's view rather than the fragment, so the composition is
            // rebuilt on the next onCreateView.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                MyLevelScreen(myLevelViewModel)
            }
        }
    }

    /**
     * onAttach runs before onCreate, so viewModelFactory is injected before onCreate uses it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        (requireActivity().application as TalveNoApplication)
            .appComponent.inject(this)
    }

    companion object {
        @JvmStatic
        fun newInstance() = MyLevelsComposeFragment()
    }
}
