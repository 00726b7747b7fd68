/*
 * Shows the menu items under one group menu item as a two-column grid. The item id comes from the
 * fragment arguments, and FolderViewModel loads the items as an observed ApiResponse. On success
 * the items go to a HubAdapter that reports clicks back to this fragment. SchemeHandler turns a
 * clicked item into an Intent to start, or into a NavigationScreen handled here. A FOLDER screen
 * opens another FolderActivity for the clicked item, so folders can nest.
 */
package com.talveno.android.feature.health.hub.folder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.MenuModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.health.hub.HubAdapter
import com.talveno.android.feature.health.hub.MenuItemClickListener
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsActivity
import com.talveno.android.feature.health.hub.requestcallback.RequestCallbackActivity
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.SchemeHandler
import com.talveno.android.viewmodels.NavigationScreen
import javax.inject.Inject

class FolderFragment : BaseFragment(), MenuItemClickListener {
    @Inject lateinit var viewModelFactory: ViewModelFactory
    private var folderItemsRV: RecyclerView? = null
    /**
     * Filled in onCreate from the arguments that newInstance always sets; without arguments it
     * stays unset and onViewCreated throws.
     */
    private lateinit var groupAppMenuItemId: String
    /**
     * The delegate is lazy: it is first read in onViewCreated, after onAttach has injected
     * viewModelFactory.
     */
    private val folderViewModel: FolderViewModel by viewModels {
        viewModelFactory
    }

    companion object {
        @JvmStatic
        fun newInstance(groupAppMenuItemId: String) =
                FolderFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_GROUP_APP_MENU_ITEM_ID, groupAppMenuItemId)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The !! throws if the arguments bundle lacks the id key.
            groupAppMenuItemId = it.getString(ARG_GROUP_APP_MENU_ITEM_ID)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_folder, container, false)
        .apply {
            folderItemsRV = findViewById(R.id.folderItemsRv)
            folderItemsRV?.layoutManager = GridLayoutManager(requireContext(), 2)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // late response never touches a dead view.
        folderViewModel.getFolderMenuItems(groupAppMenuItemId).observe(viewLifecycleOwner) {
            onFolderItems(it)
        }
    }

    private fun onFolderItems(folderItems: ApiResponse<List<MenuModel>>) {
        // The loading indicator is hidden on both success and failure.
        hideLoading()
        if (folderItems.isSuccess) {
            // A successful response is assumed to carry data; a null list would throw here.
            folderItemsRV?.adapter = HubAdapter(folderItems.data!!, requireContext(), this)
        } else processDefaultResponse(folderItems)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity().application as TalveNoApplication).appComponent.inject(this)
    }

    /**
     * SchemeHandler may return an Intent, which is started, and may call the lambda with a
     * NavigationScreen for the screens this fragment opens itself.
     */
    override fun onItemClick(menuModel: MenuModel, position: Int) {
        SchemeHandler.getActivityForMenu(menuModel, requireContext()) {
            handleRedirectionScreen(it, menuModel)
        }?.let {
            try {
                startActivity(it)
            } catch(exception: Exception) {
                // A failed start is sent to analytics with code 0 instead of crashing.
                AnalyticsHelper.trackUserError(
                    "Unable to start Activity",
                    exception.message.orEmpty(),
                    0,
                    exception.stackTraceToString())
            }
        }
    }

    /**
     * Only FOLDER, REQUEST_CALL_BACK and MY_DOCUMENTS open a screen; any other value does nothing.
     */
    private fun handleRedirectionScreen(redirectionScreen: NavigationScreen, clickedItem: MenuModel) {
        when (redirectionScreen) {
            NavigationScreen.FOLDER -> {
                // The label becomes the new toolbar title, and the id goes under the key
                // FolderActivity reads, so the new screen lists the children of the clicked item.
                startActivity(Intent(requireContext(), FolderActivity::class.java).apply {
                    putExtra(ARG_FOLDER_TITLE, clickedItem.menuLabel)
                    putExtra(ARG_GROUP_APP_MENU_ITEM_ID, clickedItem.id)
                })
            }
            NavigationScreen.REQUEST_CALL_BACK -> {
                startActivity(Intent(requireContext(), RequestCallbackActivity::class.java))
            }
            NavigationScreen.MY_DOCUMENTS -> {
                startActivity(Intent(requireContext(), MyDocumentsActivity::class.java))
            }
            else -> Unit
        }
    }
}
