package com.talveno.android.feature.rewards

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.UserAccount
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.MenuItemBadge
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.toInvisibleVisibility
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UnreadConversationCountListener
import javax.inject.Inject
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

/**
 *
 * Progress: shows the user's gold balance and remaining hearts.
 *
 **/

class ProgressFragment : BaseFragment() {
    private var unreadListener: UnreadConversationCountListener? = null
    lateinit var userViewModel: UserViewModel

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    var horizontalProgressBar : MaterialProgressBar? = null
    var myGoldBalanceTv: TextView? = null
    var heartAmountTv: TextView? = null

    companion object {
        @JvmStatic
        fun newInstance(): ProgressFragment {
            return ProgressFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        // Observed against the fragment rather than its view, so the view fields stay nullable and
        // an update arriving while no view exists is dropped by the safe calls.
        userViewModel.userAccount.observe(this, Observer(this::onUserAccount))

        setHasOptionsMenu(true)
    }

     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                          savedInstanceState: Bundle?): View {
         val v = inflater.inflate(R.layout.fragment_progress, container, false)

         horizontalProgressBar = v.findViewById(R.id.horizontalProgressBar)
         myGoldBalanceTv = v.findViewById(R.id.myGoldBalanceTv)
         heartAmountTv = v.findViewById(R.id.heartAmountTv)

         return v
     }

    private fun onUserAccount(userAccount: ApiResponse<UserAccount>) {
        // While loading, nothing changes and the progress bar stays as it is. It is hidden only
        // once a success or a failure arrives.
        if (userAccount.isLoading) return
        horizontalProgressBar?.toInvisibleVisibility()

        // A success with null data sets both texts to "null", since toString of a null value
        // returns that string.
        if (userAccount.isSuccess) {
            // these text views show values from the user account
            myGoldBalanceTv?.text = (userAccount.data?.goldBalance).toString()
            heartAmountTv?.text = (userAccount.data?.remainingHearts).toString()
        }
        else {
            showMessage(getString(R.string.sorry), userAccount.message)
        }
    }

     override fun onAttach(context: Context) {
        // Injection happens here, before onCreate reads viewModelFactory. Without it, the lateinit
        // access would throw.
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // If the host menu already holds the item, skip. This keeps the menu from being inflated
        // twice and stops a second unread-count listener from being added.
        if (menu.findItem(R.id.intercom_btn) != null) {
            return
        }

        inflater.inflate(R.menu.todays_menu, menu)

        val intercomMenuItem = menu.findItem(R.id.intercom_btn)
        MenuItemBadge.update(
            activity,
            intercomMenuItem,
            MenuItemBadge.Builder()
                .iconDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.new_intercom))
        )

        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        unreadListener = UnreadConversationCountListener {count ->
            MenuItemBadge.getBadgeTextView(intercomMenuItem)?.setBadgeCount(count, true)
        }.also { Intercom.client().addUnreadConversationCountListener(it) }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onDestroy() {
        unreadListener?.let { Intercom.client().removeUnreadConversationCountListener(it) }
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.intercom_btn) {
            IntercomHelper.show()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

}
