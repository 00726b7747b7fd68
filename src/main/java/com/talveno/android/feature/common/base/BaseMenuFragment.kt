/*
 * Routes taps on menu entries to the screen, dialog, browser tab or action each one needs, and
 * replays a pending navigation route when the fragment becomes visible. onMenuItemClicked is the
 * single dispatcher: it switches on the item type and hands off to private helpers that build
 * dialogs, intents or custom tabs. onStart reads a route left in the activity-scoped
 * UserNavigationViewModel, clears it, maps it to a MenuModel and feeds it through the same
 * dispatcher. Sign-out and the log-sending opt-in both run only after the user confirms a
 * ConfirmationDialogFragment.
 */
package com.talveno.android.feature.common.base

import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.MedicalServiceType
import com.talveno.android.data.models.MenuItemType
import com.talveno.android.data.models.MenuModel
import com.talveno.android.data.models.PostCode
import com.talveno.android.feature.account.editprofile.EditProfileActivity
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.customviews.AppointmentDialogFragment
import com.talveno.android.feature.customviews.AppointmentSearchListener
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.WebViewDialogFragment
import com.talveno.android.feature.health.hub.folder.FolderActivity
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.feature.services.WidgetUpdateService
import com.talveno.android.feature.today.tasks.detailsupplement.DocumentSubmissionTaskActivity
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.DataDogTimberTree
import com.talveno.android.utils.IntentHelper
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.SchemeHandler
import com.talveno.android.viewmodels.NavigationScreen
import com.talveno.android.viewmodels.UserNavigationViewModel
import java.util.Locale
import javax.inject.Inject
import org.threeten.bp.LocalDateTime
import timber.log.Timber

open class BaseMenuFragment: BaseFragment() {

    @Inject
    lateinit var localDataManager: LocalDataManager

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * Scoped to this fragment, unlike userNavigationViewModel, which is scoped to the activity and
     * therefore shared with other fragments hosted there. Both delegates are lazy, so
     * viewModelFactory must be injected before either is first read.
     */
    private val userViewModel: UserViewModel by viewModels { viewModelFactory }

    private val userNavigationViewModel by activityViewModels<UserNavigationViewModel> { viewModelFactory }

    fun onMenuItemClicked(menuItem: MenuModel) {

        // A null context means the fragment is not attached; returning here is what lets the
        // branches below call requireContext without throwing.
        if (context == null) return

        Timber.d("Pressing on $menuItem")

        when (menuItem.type) {
            MenuItemType.FAQ -> this.showHelpCenter()
            MenuItemType.CONTACT_US -> this.showIntercomContactScreen()
            MenuItemType.BOOK_APPOINTMENT -> {
                AnalyticsHelper.trackEvent(AnalyticsEvents.HEALTH_TAB_BOOK_APPOINTMENT)
                showAppointmentDialog()
            }
            MenuItemType.SUBMIT_DOCUMENT -> {
                Timber.d("SUBMIT A DOCUMENT")
                val submissionIntent = Intent(context, DocumentSubmissionTaskActivity::class.java)
                // The result code is passed on so the caller's onActivityResult can tell this
                // launch apart from the edit-profile one below.
                startActivityForResult(submissionIntent, 2126)
                AnalyticsHelper.trackEvent(AnalyticsEvents.SUBMIT_DOCUMENT)
            }
            MenuItemType.EDIT_PROFILE -> {
                Timber.d("EDIT PROFILE!")
                val editIntent = Intent(context, EditProfileActivity::class.java)
                startActivityForResult(editIntent, 2125)
                AnalyticsHelper.trackEvent(AnalyticsEvents.EDIT_PROFILE)
            }
            MenuItemType.COMMUNITY_GUIDELINES -> {
                Timber.d("Community Guidelines")
                AnalyticsHelper.trackEvent(AnalyticsEvents.COMMUNITY_GUIDELINES)
                showCommunityGuidelinesDialog()
            }
            MenuItemType.WEB -> {
                Timber.d("Web")
                // The item's own label is sent as the event title, because WEB items are defined
                // by data rather than by a fixed type.
                val properties = hashMapOf(AnalyticsProperty.TITLE to menuItem.menuLabel)
                AnalyticsHelper.trackEvent(AnalyticsEvents.DYNAMIC_MENU_ITEM, properties)

                // Helper to navigate with userNavigationViewModel or Intent depending on redirection type
                fun showScreen(redirectionCode: NavigationScreen) {
                    // FOLDER cannot be served by the shared navigation route, so it opens
                    // FolderActivity directly and passes the label and id as extras.
                    if (redirectionCode == NavigationScreen.FOLDER) {
                        // Handle Folder Item
                        val intent = Intent(requireContext(), FolderActivity::class.java).apply {
                            putExtra("ARG_FOLDER_TITLE", menuItem.menuLabel)
                            putExtra("ARG_ITEM_ID", menuItem.id)
                        }
                        startActivity(intent)
                    } else {
                        // Handle Regular Item
                        userNavigationViewModel.setNavigationScreen(redirectionCode)
                    }
                }

                // Using SchemeHandler to get the intent
                SchemeHandler.getActivityForMenu(
                    menuItem,
                    requireContext(),
                    ::showScreen
                )?.let {
                    try {
                        startActivity(it)
                    } catch (e: Exception) {
                        AnalyticsHelper.trackUserError(
                            "Unable to start Activity",
                            e.message ?: "",
                            0,
                            e.stackTraceToString()
                        )
                    }
                }
            }
            MenuItemType.SEND_LOGS -> showSendLogsDialog(localDataManager)
            MenuItemType.SIGN_OUT -> showSignOutDialog(userViewModel, localDataManager)
            else -> {
                // Using IntentHelper to get the intent
                IntentHelper.getIntentForMenu(menuItem, requireContext())?.let {
                    startActivity(it)
                }
            }
        }
    }

    private fun showHelpCenter() {
        IntercomHelper.showHelpCenter()
    }

    private fun showIntercomContactScreen() {
        IntercomHelper.show()
    }

    private fun showAppointmentDialog() {
        val appointmentDialog = AppointmentDialogFragment.newInstance()
        appointmentDialog.setAppointmentSearchListener(object: AppointmentSearchListener {
            override fun onAppointmentSearch(serviceType: MedicalServiceType, location: PostCode) {
                // The booking page is opened in a custom tab rather than a WebView, using the
                // primary dark colour for the toolbar.
                val urlString = bookingUrl(serviceType.url, location)
                Timber.d("APPOINTMENTS URL: $urlString")

                val builder = CustomTabsIntent.Builder()
                builder.setToolbarColor(resources.getColor(R.color.colorPrimaryDark))
                builder.addDefaultShareMenuItem()
                val customTabsIntent = builder.build()
                customTabsIntent.intent.data = Uri.parse(urlString)
                startActivity(customTabsIntent.intent)
            }
        })
        showDialog(appointmentDialog)
    }

    private fun bookingUrl(url: String?, location: PostCode): String {

        // With no URL template on the service type, a fixed fallback site is returned and the
        // location is ignored.
        if (url == null) {
            return "https://healthengine.com.au"
        }

        // The locality is hyphenated and upper-cased, then lower-cased for the second placeholder.
        // For example, "Surry Hills" becomes "SURRY-HILLS" and "surry-hills".
        val suburb = location.locality.replace(" ", "-").toUpperCase(Locale.ROOT)
        val suburbLowerCase = suburb.toLowerCase(Locale.ROOT)
        // Pads the postcode to four digits with leading zeros, so 200 becomes "0200".
        val postCode = String.format(Locale.ROOT, "%04d", location.postCode.toInt())

        // Each placeholder is replaced literally. "[suburb]" does not match inside
        // "[suburbLowercase]", because its closing bracket must follow "suburb" directly.
        // Placeholders missing from the template are left out of the result without error.
        return url.replace("[suburb]",  suburb)
            .replace("[suburbLowercase]", suburbLowerCase)
            .replace("[state]", location.state)
            .replace("[stateLowercase]", location.state.toLowerCase(Locale.ROOT))
            .replace("[postCode]", postCode)
    }

    private fun showCommunityGuidelinesDialog() {
        // The third argument is passed as null; the title, URL and message all come from string
        // resources.
        val communityGuidelinesDialog = WebViewDialogFragment.newInstance(
            getString(R.string.community_guidelines),
            getString(R.string.community_guidelines_url),
            null,
            getString(R.string.community_guidelines_message)
        )
        showDialog(communityGuidelinesDialog)
    }

    private fun showSendLogsDialog(localDataManager: LocalDataManager) {
        val dialogFragment = ConfirmationDialogFragment.newWarningInstance(
            getString(R.string.send_logs), getString(R.string.send_logs_confirmation_message),
            getString(R.string.ok), getString(R.string.cancel)
        )
        dialogFragment.setConfirmationListener(object: ConfirmationListener {
            // Confirming sets a cut-off one day from now. The value is both persisted under
            // "keyLogUntilDate" and assigned to DataDogTimberTree.logUntilDate, so the current
            // process and later launches can read the same date.
            override fun onPositiveClick() {
                // If this dialog is shown, we need to send logs
                // create date object until 24 hours from now
                val until = LocalDateTime.now().plusDays(1)
                // save date to LocalDataManager
                localDataManager.saveObject("keyLogUntilDate", until)
                // set date to DataDogTimberTree
                DataDogTimberTree.logUntilDate = until
            }

            // Cancelling leaves any earlier cut-off untouched.
            override fun onNegativeClick() {

            }
        })
        showDialog(dialogFragment)
    }

    private fun showSignOutDialog(
        userViewModel: UserViewModel,
        localDataManager: LocalDataManager
    ) {
        val dialogFragment = ConfirmationDialogFragment.newDangerInstance(
            getString(R.string.sign_out), getString(R.string.sign_out_message),
            getString(R.string.yes), getString(R.string.no)
        )
        dialogFragment.setConfirmationListener(object: ConfirmationListener {
            override fun onPositiveClick() {
                // The view model and data manager are passed through from onMenuItemClicked,
                // instead of being read here, and used only once the user confirms.
                signOut(userViewModel, localDataManager)
            }

            override fun onNegativeClick() {

            }
        })
        showDialog(dialogFragment)
    }

    private fun signOut(userViewModel: UserViewModel, localDataManager: LocalDataManager) {

        // The event is tracked before user data is cleared.
        AnalyticsHelper.trackEvent(AnalyticsEvents.LOG_OUT)

        // deletes all user data
        userViewModel.clearUserData()

        // If the widget has been set up, let it refresh
        val isWidgetRegistered: Boolean = localDataManager.getObject("keyWidgetActive", Boolean::class.java, false)
        // The widget is refreshed only when the "keyWidgetActive" flag is set, with a default of
        // false. The extra "argCanSkipNotification" is passed to WidgetUpdateService along with
        // the request.
        if (isWidgetRegistered) {
            Timber.w("Calling startservice widget")
            val widgetService = Intent(context, WidgetUpdateService::class.java)
            widgetService.putExtra("argCanSkipNotification", true)
            context?.startService(widgetService)
        } else {
            Timber.w("There is no widget!")
        }
        val splashActivity = Intent(activity, SplashActivity::class.java)
        // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so back
        // navigation cannot return to signed-in screens. Finishing the host activity afterwards is
        // an explicit extra step.
        splashActivity.addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
        )
        startActivity(splashActivity)
        activity?.finish()
    }

    override fun onStart() {
        super.onStart()

        // Check getNavigationScreen from the viewModel to decide the screen to return to
        val navigationScreen = userNavigationViewModel.navigationScreen.value

        // Map the pending navigation screen to the matching MenuItemType
        // Depending on menu type, trigger onMenuItemClicked
        navigationScreen?.let { route ->
            val menuItem = when (route) {
                // Only the routes listed here map to menu types; both HEALTH_MEASUREMENTS and
                // HEALTH_ACTION_RECORD_MEASUREMENT open MY_MEASUREMENTS. Unmapped routes yield
                // null and are dropped.
                NavigationScreen.ACCOUNT_FAQ -> MenuModel(MenuItemType.FAQ)
                NavigationScreen.ACCOUNT_EDIT_PROFILE -> MenuModel(MenuItemType.EDIT_PROFILE)
                NavigationScreen.ACCOUNT_CMI -> MenuModel(MenuItemType.CMI)
                NavigationScreen.ACCOUNT_CPXBROCHURE -> MenuModel(MenuItemType.PATIENT_BROCHURE)
                NavigationScreen.ACCOUNT_ABOUT -> MenuModel(MenuItemType.ABOUT)
                NavigationScreen.ACCOUNT_TERMS -> MenuModel(MenuItemType.TERMS_AND_CONDITIONS)
                NavigationScreen.ACCOUNT_PRIVACY -> MenuModel(MenuItemType.PRIVACY_POLICY)
                NavigationScreen.ACCOUNT_CONTACT -> MenuModel(MenuItemType.CONTACT_US)
                NavigationScreen.ACCOUNT_LOGOUT -> MenuModel(MenuItemType.SIGN_OUT)
                NavigationScreen.ACCOUNT_ACCESS_CONTROL -> MenuModel(MenuItemType.HEALTH_INFO_ACCESS_CONTROL)
                NavigationScreen.ACCOUNT_SETTINGS -> MenuModel(MenuItemType.SETTINGS)
                NavigationScreen.ACCOUNT_INVITE_FRIEND -> MenuModel(MenuItemType.INVITE_FRIEND)
                NavigationScreen.ACCOUNT_EDIT_CONDITIONS -> MenuModel(MenuItemType.EDIT_MEDICAL_CONDITIONS)
                NavigationScreen.ACCOUNT_SETTING_NOTIFICATION -> MenuModel(MenuItemType.NOTIFICATION_SETTINGS)
                NavigationScreen.ACCOUNT_MY_SPONSOR -> MenuModel(MenuItemType.PERX_SPONSOR)
                NavigationScreen.HEALTH_MEASUREMENTS -> MenuModel(MenuItemType.MY_MEASUREMENTS)
                NavigationScreen.HEALTH_ACTION_RECORD_MEASUREMENT -> MenuModel(MenuItemType.MY_MEASUREMENTS)
                NavigationScreen.HEALTH_ACTION_BOOK_APPOINTMENT -> MenuModel(MenuItemType.BOOK_APPOINTMENT)
                NavigationScreen.HEALTH_ACTION_HELP_LINE -> MenuModel(MenuItemType.HELP_AND_SUPPORT)
                NavigationScreen.HEALTH_ACTION_VIEW_INSIGHTS -> MenuModel(MenuItemType.INSIGHTS)
                NavigationScreen.HEALTH_ACTION_EDIT_INSURERS -> MenuModel(MenuItemType.INSURERS)
                NavigationScreen.HEALTH_VIEW_SUMMARY -> MenuModel(MenuItemType.HEALTH_SUMMARY)

                else -> null
            }

            // Clear the pending route so it is handled only once
            userNavigationViewModel.setNavigationScreen(null)

            menuItem?.let {
                // A MenuModel built from its type alone goes through the same dispatcher as a real
                // tap, so every mapped route behaves exactly like tapping that entry.
                onMenuItemClicked(it)
            }
        }
    }
}
