/*
 * Shows a step-by-step profile form that either creates or edits the signed-in user, and saves it
 * through the user, photo and group-membership view models. Work starts when the user LiveData
 * first emits: the views are bound, client config fills the sex spinner, group memberships load,
 * and then the user is observed again so updateUI can fill the form. In create mode only the
 * first-name field starts visible, and each Next action reveals the following field. Saving
 * validates the form, may upload a chosen photo first, and calls updateUser. The next user
 * emission, with isUpdating set, then shows a confirmation or reports creation to the listener
 * resolved in onAttach.
 */
package com.talveno.android.feature.account.editprofile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.github.dhaval2404.imagepicker.ImagePicker
import com.talveno.android.TalveNoApplication
import com.talveno.android.R
import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.ViewModelFactory
import com.talveno.android.data.models.ApiResponse
import com.talveno.android.data.models.ClientConfig
import com.talveno.android.data.models.Group
import com.talveno.android.data.models.GroupMemberDetails
import com.talveno.android.data.models.GroupMembershipDetail
import com.talveno.android.data.models.ResponseStatus
import com.talveno.android.data.models.User
import com.talveno.android.data.models.UserBehaviorType
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.common.base.BaseFragment
import com.talveno.android.feature.customviews.ConfirmationDialogFragment
import com.talveno.android.feature.customviews.ConfirmationListener
import com.talveno.android.feature.customviews.DialogStyle
import com.talveno.android.feature.customviews.FormComponentTextInputEditText
import com.talveno.android.feature.customviews.FormComponentWithSpinnerView
import com.talveno.android.feature.customviews.OnComponentBecameActiveListener
import com.talveno.android.feature.customviews.OnNextClickListener
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.utils.AnalyticsEvents
import com.talveno.android.utils.AnalyticsHelper
import com.talveno.android.utils.AnalyticsProperty
import com.talveno.android.utils.IntercomHelper
import com.talveno.android.utils.SocialHelper
import com.talveno.android.utils.createDateFromString
import com.talveno.android.utils.getOnlyYear
import com.talveno.android.utils.makeAnonName
import com.talveno.android.utils.makeShortName
import com.talveno.android.utils.toGoneVisibility
import com.talveno.android.utils.toVisibleVisibility
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.fragment_edit_profile.view.*

import java.io.File
import java.util.Calendar

import javax.inject.Inject

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Needs a parent fragment, or else a host context, that implements OnUserProfileUpdatedListener.
 * It also needs injection in onAttach to finish before onCreate builds the view models.
 */
class EditProfileFragment : BaseFragment() {

    /**
     * Resolved in onAttach. It is told when a profile has been created, or when the edit
     * confirmation dialog is closed with OK.
     */
    private var userProfileUpdatedListener: OnUserProfileUpdatedListener? = null
    /**
     * True when the form creates a profile: fields appear one by one, and sex and birth year are
     * neither asked for nor sent. onCreate reads it from the arguments.
     */
    var isCreate: Boolean = false
    /**
     * Set just before the save starts and cleared by updateUI on the next user emission. Only an
     * emission caused by a save therefore shows the dialog or fires the creation logic.
     */
    var isUpdating = false
    /**
     * Image chosen through the picker in onActivityResult. When it is non-null, updateProfile
     * uploads it before saving the user.
     */
    var photoFile: File? = null

    companion object {
        /**
         * Puts the mode into the arguments bundle so it survives fragment recreation; onCreate
         * reads it back with false as the default.
         */
        @JvmStatic
        fun newInstance(isCreate: Boolean) =
            EditProfileFragment().apply {
                val bundle = Bundle()
                bundle.putBoolean(ARG_IS_CREATE, isCreate)
                arguments = bundle
            }
    }

    /**
     * All four view models are scoped to this fragment and built in onCreate with the injected
     * factory.
     */
    lateinit var userViewModel: UserViewModel
    lateinit var configViewModel: ClientConfigViewModel
    lateinit var groupMembershipViewModel: GroupMembershipViewModel
    lateinit var photoViewModel: PhotoViewModel

    @Inject
    lateinit var localDataManager: LocalDataManager

    /**
     * Bound in setupViews from the inflated layout. Any method touching these fields must not run
     * before the first user emission has called setupViews.
     */
    private lateinit var firstNameComponent: FormComponentTextInputEditText
    private lateinit var surnameComponent: FormComponentTextInputEditText
    internal lateinit var usernameComponent: FormComponentTextInputEditText
    internal lateinit var emailComponent: FormComponentTextInputEditText
    private lateinit var sexComponent: FormComponentWithSpinnerView
    private lateinit var birthYearComponent: FormComponentTextInputEditText
    private lateinit var extraFieldsContainer: LinearLayout
    private lateinit var updateBtn: Button
    private lateinit var parentScrollView: ScrollView
    internal lateinit var userProfileIv: ImageView
    internal lateinit var addPhotoSignBtn: ImageView

    @Inject
    lateinit var viewModelFactory: ViewModelFactory

    /**
     * onAttach has already injected viewModelFactory by this point, and the ViewModelProviders
     * calls below depend on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isCreate = it.getBoolean(ARG_IS_CREATE, false)
        }
        userViewModel = ViewModelProviders.of(this, viewModelFactory).get(UserViewModel::class.java)
        configViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(ClientConfigViewModel::class.java)
        groupMembershipViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(GroupMembershipViewModel::class.java)
        photoViewModel =
            ViewModelProviders.of(this, viewModelFactory).get(PhotoViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        // Captured by the observer so that setupViews and the config subscription run once per
        // view, even though the user LiveData emits again after every load or update.
        var viewsReady = false
        // Binding waits for the first user value so that setupViews can read the canChooseUsername
        // behaviour from it.
        userViewModel.getUserWithBehavior(false)?.observe(viewLifecycleOwner, {
            if (viewsReady) return@observe
            viewsReady = true
            setupViews(view)
            // The loading state stays until updateUI calls hideLoading, which happens only after
            // group memberships have loaded successfully.
            showLoading()

            // Config drives the rest of the chain: updateConfiguration fills the spinner and then
            // requests group memberships.
            configViewModel.clientConfig.observe(viewLifecycleOwner, { updateConfiguration(it) })
        })
        return view
    }

    fun updateConfiguration(clientConfigResponse: ApiResponse<ClientConfig>) {
        // Requires config data with a sex list. A response with no data or no sex list is
        // ignored until one with data arrives.
        val sexList = clientConfigResponse.data?.sex ?: return
        // The spinner holds display labels only. updateProfile maps the chosen label back to its
        // code, and updateUI maps a stored code to its label, both by searching this same config
        // list.
        sexComponent.setSpinnerData(
            sexList
                .map { sexModel -> sexModel.display })

        val user = userViewModel.getUserWithBehavior(false)
        // When the user has no data yet, a null user id is passed on. A null LiveData result means
        // no observer is added and the chain stops here.
        groupMembershipViewModel.getGroupsMembership(userId = user?.value?.data?.userId)
            ?.observe(viewLifecycleOwner, {
                onUserGroups(it)
            })
    }

    /**
     * Binds the form views and wires two actions on each field. Next reveals and expands the
     * following field; becoming active collapses the others and scrolls. The order is first name,
     * surname, username (only with canChooseUsername), email, then sex and birth year in edit
     * mode, then the update button.
     */
    private fun setupViews(rootView: View) {
        parentScrollView = rootView.parentScrollView
        firstNameComponent = rootView.firstNameComponent
        surnameComponent = rootView.surnameComponent
        usernameComponent = rootView.usernameComponent
        emailComponent = rootView.emailComponent
        sexComponent = rootView.sexComponent
        birthYearComponent = rootView.birthYearComponent
        extraFieldsContainer = rootView.extraFieldsContainer
        updateBtn = rootView.updateBtn
        userProfileIv = rootView.userProfileIv
        addPhotoSignBtn = rootView.addPhotoSignBtn

        AnalyticsHelper.ignoreView(firstNameComponent)
        AnalyticsHelper.ignoreView(surnameComponent)
        AnalyticsHelper.ignoreView(usernameComponent)
        AnalyticsHelper.ignoreView(emailComponent)
        AnalyticsHelper.ignoreView(userProfileIv)

        // A user with no data yet counts as able to choose a username, so the username step is
        // kept.
        val user = userViewModel.getUserWithBehavior()
        val hasBehavior =
            user?.value?.data?.hasBehavior(UserBehaviorType.canChooseUsername) ?: true
        if (!hasBehavior) {
            usernameComponent.toGoneVisibility()
        }
        // Called with no argument, so every field collapses and the scroll goes to the bottom of
        // the scroll view.
        collapseAllComponentsAndAutoScroll()


        firstNameComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                surnameComponent.toVisibleVisibility()
                surnameComponent.changeState(true)
                // Prefills the username from the names as soon as the first name is confirmed. The
                // surname may still be empty at that point.
                buildDefaultUsername(hasBehavior)
            }
        })
        firstNameComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                scrollToBottom(firstNameComponent)
            }
        })

        // Surname is the step after first name. Its Next action branches on the same hasBehavior
        // value captured above.
        surnameComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                // Skip the username step when the user may not choose one
                if (hasBehavior) {
                    usernameComponent.toVisibleVisibility()
                    usernameComponent.changeState(true)
                } else {
                    emailComponent.toVisibleVisibility()
                    emailComponent.changeState(true)
                }
            }
        })
        surnameComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponentsAndAutoScroll(surnameComponent)
            }
        })

        usernameComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                emailComponent.toVisibleVisibility()
                emailComponent.changeState(true)
            }
        })
        usernameComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponentsAndAutoScroll(usernameComponent)
            }
        })

        // Email is the last field in create mode, so Next shows the update button there instead of
        // opening the sex step.
        emailComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                if (isCreate) {
                    updateBtn.toVisibleVisibility()
                } else {
                    sexComponent.toVisibleVisibility()
                    sexComponent.changeState(true)
                }
            }
        })
        emailComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponentsAndAutoScroll(emailComponent)
            }
        })

        sexComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                birthYearComponent.toVisibleVisibility()
                birthYearComponent.changeState(true)
            }
        })
        sexComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponentsAndAutoScroll(sexComponent)
            }
        })

        // Birth year is the last step in edit mode, so its Next action only reveals the update
        // button.
        birthYearComponent.setOnNextClickListener(object : OnNextClickListener {
            override fun onNextClick(selectedOption: String) {
                updateBtn.toVisibleVisibility()
            }
        })
        birthYearComponent.setOnComponentBecameActiveListener(object :
            OnComponentBecameActiveListener {
            override fun onComponentBecameActive() {
                collapseAllComponentsAndAutoScroll(birthYearComponent)
            }
        })

        // changeProfilePicBtn is read straight from the layout and not kept in a field.
        rootView.changeProfilePicBtn.setOnClickListener {
            changeProfilePic()
        }
        rootView.updateBtn.setOnClickListener {
            updateProfile()
        }

        // Edit mode keeps every field visible. Create mode hides all but the first name, and
        // updateUI may reveal more if the loaded user already has names.
        if (isCreate) {
            hideAllComponents()
        }
    }

    /**
     * Collapses every form field except the given one, then scrolls to the kept one. Example:
     * passing emailComponent collapses first name, surname, username, sex and birth year, leaves
     * email unchanged, and scrolls to the email field's top after the delay in scrollToBottom.
     */
    private fun collapseAllComponentsAndAutoScroll(
        mantainExpandedComponent: View? = null
    ) {
        if (mantainExpandedComponent != firstNameComponent) {
            firstNameComponent.changeState(false)
        }
        if (mantainExpandedComponent != surnameComponent) {
            surnameComponent.changeState(false)
        }
        if (mantainExpandedComponent != usernameComponent) {
            usernameComponent.changeState(false)
        }
        if (mantainExpandedComponent != emailComponent) {
            emailComponent.changeState(false)
        }
        if (mantainExpandedComponent != sexComponent) {
            sexComponent.changeState(false)
        }
        if (mantainExpandedComponent != birthYearComponent) {
            birthYearComponent.changeState(false)
        }
        mantainExpandedComponent?.let { scrollToBottom(mantainExpandedComponent) }
    }

    /**
     * First name is left out here, so it is the only visible step when a profile is created.
     */
    private fun hideAllComponents() {
        surnameComponent.toGoneVisibility()
        usernameComponent.toGoneVisibility()
        emailComponent.toGoneVisibility()
        sexComponent.toGoneVisibility()
        birthYearComponent.toGoneVisibility()
        updateBtn.toGoneVisibility()
    }

    /**
     * Checks run in this order and stop at the first failure with a message: required fields,
     * email format, extra-field patterns, then birth-year range. Only after all pass is isUpdating
     * set and the save started. The result comes back through the user LiveData to updateUI.
     */
    private fun updateProfile() {
        if (checkFieldsMissing()) {
            Timber.d("THERE ARE FIELDS MISSING")
            showMessage(
                message = getString(R.string.fill_all_fields)
            )
            return
        } else if (!isValidEmail()) {
            Timber.d("Invalid Email!")
            showMessage(
                message = getString(R.string.email_invalid_format_message)
            )
            return
        }

        Timber.d("ALL MAIN FIELDS FILLED, CHECKING EXTRA FIELDS")
        extraFieldsValidation()?.let {
            showMessage(
                message = it
            )
            return
        }

        // When the user cannot choose a username, the username field is hidden, so its value is
        // rebuilt from the names before it is read below. A user with no data counts as unable to
        // choose here.
        val user = userViewModel.getUserWithBehavior()
        val hasBehavior =
            user?.value?.data?.hasBehavior(UserBehaviorType.canChooseUsername) ?: false
        if (!hasBehavior) {
            buildDefaultUsername(hasBehavior)
        }
        val firstName = firstNameComponent.getComponentValue()
        val surname = surnameComponent.getComponentValue()
        val username = usernameComponent.getComponentValue()
        val email = emailComponent.getComponentValue()
        // The spinner label is turned back into its config code by matching display text. An
        // unmatched label gives null, which is sent as an empty string.
        val sexModel = if (!isCreate) configViewModel.clientConfig.value?.data?.sex?.firstOrNull {
            it.display == sexComponent.getComponentValue()
        } else {
            null
        }
        // Create mode sends no birth year (null) and, through the null sexModel, an empty sex
        // code.
        val dobYear = if (!isCreate) birthYearComponent.getComponentValue() else null

        dobYear?.let {
            if (it.isNotBlank()) {
                try {
                    val parseInt: Int = dobYear.toInt()
                    val currentYear = Calendar.getInstance()[Calendar.YEAR]
                    // The range is inclusive at both ends: 1899 is rejected, 1900 and the current
                    // year pass, and next year is rejected.
                    if (parseInt !in 1900..currentYear) {
                        showMessage(message = getString(R.string.enter_valid_dob_year))
                        return
                    }
                } catch (e: Exception) {
                }
            }
        }

        // Set before any request starts, so the user emission that results is recognised in
        // updateUI.
        isUpdating = true

        showLoading()

        // Without a chosen photo the user is saved straight away with a null photo id.
        if (photoFile == null) {
            Timber.d("UPLOADING USER WITHOUT PHOTO")

            val sex = sexModel?.code ?: ""
            userViewModel.updateUser(
                firstName,
                surname,
                username,
                email,
                dobYear,
                sex,
                null
            )
        } else {
            Timber.d("UPLOADING USER WITH PHOTO")
            photoFile?.let {
                // The upload runs first and updateUser waits for its result. On success the
                // returned photo id is attached to the saved user.
                photoViewModel.uploadPhoto(it).observe(viewLifecycleOwner, { response ->
                    if (response?.responseStatus == ResponseStatus.SUCCESS) {
                        Timber.d("ON Photo submitted")
                        val sex = sexModel?.code ?: ""
                        userViewModel.updateUser(
                            firstName,
                            surname,
                            username,
                            email,
                            dobYear,
                            sex,
                            response.data?.photoId
                        )
                    } else {
                        // A failed upload does not block the save. It is tracked with its message,
                        // or an empty string, and the user is then saved without a photo id.
                        AnalyticsHelper.trackEvent(
                            AnalyticsEvents.UPLOAD_PHOTO_FAILED, hashMapOf(
                                Pair(
                                    AnalyticsProperty.ERROR_MESSAGE,
                                    response?.message ?: ""
                                )
                            )
                        )

                        val sex = sexModel?.code ?: ""
                        userViewModel.updateUser(
                            firstName,
                            surname,
                            username,
                            email,
                            dobYear,
                            sex,
                            null
                        )
                    }
                })
                // setAvatar is called right after the upload starts, without waiting for its
                // result.
                try {
                    SocialHelper.setAvatar(photoFile = it)
                } catch (e: Exception) {
                }
            }
        }
        // Extra group fields are saved row by row without waiting for the user update. Each row's
        // tag holds the GroupMemberDetails it was created from in onGroupMemberDetailsFields.
        for (i in 0 until extraFieldsContainer.childCount) {
            val details = extraFieldsContainer.getChildAt(i).tag as GroupMemberDetails
            val formComponent = extraFieldsContainer.getChildAt(i) as FormComponentTextInputEditText
            val formComponentValue = formComponent.getComponentValue()
            groupMembershipViewModel.setGroupMembershipDetails(
                groupMemberDetailId = details.groupMemberDetailId,
                value = formComponentValue
            )
        }
    }

    private fun isValidEmail(): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(emailComponent.getComponentValue()).matches()
    }

    /**
     * Shows the display-name explanation in a message dialog with its own title.
     */
    private fun onUserNameInfoBtnClick() {
        showMessage(
            title = getString(R.string.about_display_name),
            message = getString(R.string.display_name_message)
        )
    }

    /**
     * Overwrites the username field with a generated name. With canChooseUsername it uses
     * makeShortName of first name and surname; otherwise it uses makeAnonName with the perx_member
     * string as its first argument.
     */
    fun buildDefaultUsername(canChooseUsername: Boolean) {
        if (canChooseUsername) {
            val name = makeShortName(
                firstNameComponent.getComponentValue(),
                surnameComponent.getComponentValue()
            )
            usernameComponent.setComponentValue(name)
        } else {
            val text = getString(R.string.perx_member)
            val name = makeAnonName(
                text,
                firstNameComponent.getComponentValue(),
                surnameComponent.getComponentValue()
            )
            usernameComponent.setComponentValue(name)
        }
    }

    /**
     * The username counts as required only when the user may choose one, and this defaults to
     * false if the user is not loaded. Sex and birth year are required only in edit mode.
     */
    private fun checkFieldsMissing(): Boolean {
        var shouldConsiderUsername = false
        val user = userViewModel.getUserWithBehavior()
        shouldConsiderUsername =
            user?.value?.data?.hasBehavior(UserBehaviorType.canChooseUsername) ?: false
        Timber.d("Checking all fields and checking the user choose username: $shouldConsiderUsername")
        // Example: in create mode with every text field filled but the username blank and
        // canChooseUsername true, this returns true. In edit mode, an empty sex spinner alone also
        // returns true.
        return (firstNameComponent.getComponentValue().isBlank()
                || surnameComponent.getComponentValue().isBlank()
                || (shouldConsiderUsername
                && usernameComponent.getComponentValue().isBlank())
                || emailComponent.getComponentValue().isBlank()
                || (!isCreate && sexComponent.getComponentValue().isBlank())
                || (!isCreate && birthYearComponent.getComponentValue().isBlank()))
    }

    /**
     * Returns the first error text, or null when every extra field passes. Each row whose tag
     * carries a non-blank validation pattern must match it over the whole value; rows without a
     * tag or pattern are skipped.
     */
    private fun extraFieldsValidation(): String? {
        Timber.d("CHECKING EXTRA FIELDS")
        for (i in 0 until extraFieldsContainer.childCount) {
            val detailsTag =
                extraFieldsContainer.getChildAt(i).tag as? GroupMemberDetails
            val formComponent = extraFieldsContainer.getChildAt(i) as FormComponentTextInputEditText

            val formComponentValue = formComponent.getComponentValue()
            Timber.d("CHECKING regex ${detailsTag?.validation}")
            detailsTag?.validation?.let { validation ->
                if (validation.isNotBlank()) {
                    val regex: Regex = validation.toRegex()
                    if (!regex.matches(formComponentValue)) {
                        Timber.d("REGEX ERROR")
                        // Example: pattern \d{5} with value 1234 fails the full match, so this
                        // returns the detail's name and hint joined by a space.
                        return "${detailsTag.name} ${detailsTag.hint}"
                    } else {
                        Timber.d("REGEX MATCHES")
                    }
                }
            }
        }
        return null
    }

    /**
     * Only a successful membership response continues the chain. Any other status does nothing
     * further here.
     */
    private fun onUserGroups(userGroups: ApiResponse<List<Group>>) {
        if (userGroups.responseStatus == ResponseStatus.SUCCESS) {
            Timber.d("GROUPS: ${userGroups.data}")

            val user = userViewModel.getUserWithBehavior()
            // From here on updateUI runs for every user emission, including the one that follows
            // updateUser during a save.
            user?.observe(viewLifecycleOwner, { userResponse ->
                updateUI(userResponse)
            })

            // The affiliate group, when present, drives the username lock and the stored welcome
            // message and logo.
            val groupAffiliate = groupMembershipViewModel.getGroupAffiliate()
            Timber.d("USER AFFILIATE: $groupAffiliate")
            groupAffiliate?.let {
                customizeForAffiliate(it)
                checkWelcomeMessage(it)
                checkLogo(it)
            }
        }
    }

    /**
     * The group name is compared with case ignored, so "QBE" and "qbe" are treated alike.
     */
    private fun customizeForAffiliate(groupAffiliate: Group) {
        Timber.d("CUSTOMIZING FOR AFFILIATE $groupAffiliate")
        if (groupAffiliate.name.equals("qbe", true)) {
            // Members of this affiliate cannot edit their username
            usernameComponent.isEnabled = false
        }
    }

    /**
     * Adds one input row per detail to extraFieldsContainer and stores the detail in the row's
     * tag, so validation and saving can find its id and pattern. Afterwards it loads the current
     * values into those rows.
     */
    private fun onGroupMemberDetailsFields(groupMemberDetailsField: List<GroupMemberDetails>) {
        groupMemberDetailsField.forEach {
            val inflater = LayoutInflater.from(context)
            val inputRow = inflater.inflate(
                R.layout.row_edit_profile_group_details,
                extraFieldsContainer,
                false
            )
            (inputRow as? FormComponentTextInputEditText)?.hint = it.name
            // The tag is set on every inflated row, but the hint and collapsed state apply only
            // when the row is a FormComponentTextInputEditText.
            inputRow.tag = it
            (inputRow as? FormComponentTextInputEditText)?.changeState(false)
            extraFieldsContainer.addView(inputRow)
        }

        // Observed with the fragment itself as lifecycle owner, so this observer lasts until the
        // fragment is destroyed rather than only until its view is.
        groupMembershipViewModel.getGroupMembershipDetails()
            ?.observe(this, {
                onGroupMembershipDetails(it)
            })
    }

    /**
     * Copies each stored value into the row with the matching detail id; a null value sets empty
     * text. Rows with no matching detail keep their text.
     */
    private fun onGroupMembershipDetails(groupMembershipDetails: ApiResponse<List<GroupMembershipDetail>>) {
        if (groupMembershipDetails.responseStatus == ResponseStatus.SUCCESS) {

            groupMembershipDetails.data?.forEach { membershipDetail ->
                for (i in 0 until extraFieldsContainer.childCount) {
                    val details =
                        extraFieldsContainer.getChildAt(i).tag as? GroupMemberDetails
                    if (details?.groupMemberDetailId == membershipDetail.groupMemberDetailId) {
                        val editText =
                            extraFieldsContainer.getChildAt(i) as? FormComponentTextInputEditText
                        editText?.setComponentValue(membershipDetail.value ?: "")
                    }
                }
            }
        }
    }

    /**
     * Keeps keyWelcomeMessage in LocalDataManager in step with the affiliate. It is saved when the
     * group has a non-blank sign-up message and removed when it has none.
     */
    private fun checkWelcomeMessage(groupAffiliate: Group) {
        if (!groupAffiliate.signUpMessage.isNullOrBlank()) {
            localDataManager.saveObject("keyWelcomeMessage", groupAffiliate.signUpMessage)
        } else if (localDataManager.containsObject("keyWelcomeMessage")) {
            localDataManager.removeObject("keyWelcomeMessage")
        }
    }

    /**
     * Same rule as the welcome message, applied to keyPoweredLogo and the group's logo.
     */
    private fun checkLogo(groupAffiliate: Group) {
        if (!groupAffiliate.logo.isNullOrBlank()) {
            localDataManager.saveObject("keyPoweredLogo", groupAffiliate.logo)
        } else if (localDataManager.containsObject("keyPoweredLogo")) {
            localDataManager.removeObject("keyPoweredLogo")
        }
    }

    /**
     * Runs on each user emission after memberships load. On success it fills the form. When
     * isUpdating is set it also handles the save result: edit mode shows a confirmation, and
     * create mode records analytics and notifies the listener.
     */
    private fun updateUI(userResponse: ApiResponse<User>) {
        hideLoading()

        if (userResponse.responseStatus == ResponseStatus.SUCCESS) {
            firstNameComponent.setComponentValue(userResponse.data?.firstName ?: "")
            surnameComponent.setComponentValue(userResponse.data?.lastName ?: "")
            usernameComponent.setComponentValue(userResponse.data?.username ?: "")
            emailComponent.setComponentValue(userResponse.data?.email ?: "")

            // In create mode, a loaded user with a surname gets the surname step shown. With a
            // first name too, the username (if allowed), email and update button appear so the
            // form can be saved at once.
            if (isCreate) {
                if (!surnameComponent.getComponentValue().isBlank()) {
                    surnameComponent.toVisibleVisibility()

                    if (!firstNameComponent.getComponentValue().isBlank()) {
                        Timber.d("Showing the username")
                        val canChooseUsername =
                            userViewModel.getUserWithBehavior()?.value?.data?.hasBehavior(
                                UserBehaviorType.canChooseUsername
                            ) ?: true
                        if (canChooseUsername) {
                            usernameComponent.toVisibleVisibility()
                        }
                        buildDefaultUsername(canChooseUsername)
                        emailComponent.toVisibleVisibility()
                        updateBtn.toVisibleVisibility()
                    }
                }
            }

            // The stored sex code is shown as its config label. A code with no config match leaves
            // the spinner unchanged.
            if (!userResponse.data?.sex.isNullOrBlank()) {
                configViewModel.clientConfig.value?.data?.sex?.firstOrNull {
                    it.code == userResponse.data?.sex
                }?.let {
                    sexComponent.setComponentValue(it.display)
                }
            }

            // The stored date of birth is reduced to its year for the birth-year field.
            if (!userResponse.data?.dob.isNullOrBlank()) {
                birthYearComponent.setComponentValue(createDateFromString(userResponse.data?.dob!!).getOnlyYear())
            }

            // In edit mode the confirmation dialog appears only after a save, and its OK button
            // notifies the listener.
            if (!isCreate && isUpdating) {
                isUpdating = false
                ConfirmationDialogFragment.newInstance(
                    title = getString(R.string.user_updated),
                    message = getString(R.string.user_updated_message),
                    positiveButtonText = getString(R.string.ok),
                    negativeButtonText = null,
                    iconId = R.drawable.ic_ok,
                    style = DialogStyle.INFO
                )
                    .apply {
                        setConfirmationListener(object : ConfirmationListener {
                            override fun onPositiveClick() {
                                userProfileUpdatedListener?.onUserProfileUpdated()
                            }

                            override fun onNegativeClick() {}
                        })
                    }.let {
                        // commitAllowingStateLoss lets the dialog be added even if the fragment's
                        // state has already been saved.
                        childFragmentManager.beginTransaction().add(it, null).commitAllowingStateLoss()
                    }
            }

            userResponse.data?.photoId?.let { photoId ->
                photoViewModel.getPhoto(photoId)
                    .observe(viewLifecycleOwner, { photoPath ->
                        Timber.d("GET PHOTO RESPONSE: $photoPath")
                        // getPhoto yields a local file path, which is turned into a file URI for
                        // Picasso. For example /data/p.jpg becomes file:/data/p.jpg.
                        val path = "file:$photoPath"
                        Picasso.get()
                            .load(path)
                            .into(userProfileIv)
                        addPhotoSignBtn.toGoneVisibility()
                    })
            }

            // On every successful emission the loaded user is passed to the Intercom, analytics
            // and social helpers.
            IntercomHelper.updateUserAttrs(userResponse.data!!)
            AnalyticsHelper.setUserProperties(userResponse.data)
            SocialHelper.setUser(userResponse.data!!)
        }

        // This branch runs on the emission after a create-mode save whether or not the save
        // succeeded. Only the CREATE_PROFILE event needs success; the listener is notified either
        // way.
        if (isCreate && isUpdating) {
            isUpdating = false

            val groupAffiliate = groupMembershipViewModel.getGroupAffiliate()
            groupAffiliate?.let {
                AnalyticsHelper.setUserProperty(AnalyticsProperty.AFFILIATION, "-")
                AnalyticsHelper.setUserProperty(
                    AnalyticsProperty.AFFILIATION_GROUP_ID,
                    it.groupId
                )
            }
            AnalyticsHelper.setUserProperty(
                AnalyticsProperty.SPECTACTOR,
                (userResponse.data?.isSpectator ?: false).toString()
            )

            if (userResponse.responseStatus == ResponseStatus.SUCCESS) {
                AnalyticsHelper.trackEvent(
                    AnalyticsEvents.CREATE_PROFILE, hashMapOf(
                        Pair(AnalyticsProperty.FIRST_NAME, userResponse.data?.firstName ?: ""),
                        Pair(AnalyticsProperty.LAST_NAME, userResponse.data?.lastName ?: ""),
                        Pair(AnalyticsProperty.USERNAME, userResponse.data?.username ?: ""),
                        Pair(AnalyticsProperty.USER_EMAIL, userResponse.data?.email ?: ""),
                        Pair(AnalyticsProperty.USER_SEX, userResponse.data?.sex ?: ""),
                        Pair(AnalyticsProperty.USER_BIRTH_YEAR, userResponse.data?.dob ?: "")
                    )
                )
            }

            userProfileUpdatedListener?.onUserProfileUpdated()
        }
    }

    /**
     * Shows a notice first, and only its OK button opens the picker. The picker crops to a square
     * of at most 1080 by 1080 pixels, and its result arrives in onActivityResult.
     */
    private fun changeProfilePic() {
        ConfirmationDialogFragment.newInfoInstance(
            title = getString(R.string.profile_picture_warning),
            message = getString(R.string.profile_picture_message)
        ).apply {
            setConfirmationListener(object : ConfirmationListener {
                override fun onPositiveClick() {
                    ImagePicker.with(this@EditProfileFragment)
                        .cropSquare()
                        .maxResultSize(1080, 1080)
                        .start()
                }

                override fun onNegativeClick() {}
            })
        }.run {
            showDialog(this)
        }
    }

    /**
     * Handles only the picker's request code and passes other results to the superclass. A result
     * code other than OK or RESULT_ERROR shows nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (ImagePicker.REQUEST_CODE == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                showLoading()
                // photoFile stays null if getFile returns null. The add-photo sign is hidden and
                // loading ends either way.
                lifecycleScope.launch {
                    photoFile = ImagePicker.getFile(data)
                    photoFile?.let {
                        Picasso.get()
                            .load(it)
                            .into(userProfileIv)
                    }
                    addPhotoSignBtn.toGoneVisibility()
                    hideLoading()
                }
            } else if (ImagePicker.RESULT_ERROR == resultCode) {
                showMessage(
                    getString(R.string.sorry),
                    ImagePicker.getError(data)
                )
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Injection happens here, before onCreate uses viewModelFactory. The listener is the parent
     * fragment when nested, otherwise the host context; if it does not implement the interface, a
     * ClassCastException is thrown.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireContext().applicationContext as TalveNoApplication).appComponent
            .inject(this)

        userProfileUpdatedListener = if (parentFragment == null) {
            context as? OnUserProfileUpdatedListener
                ?: throw ClassCastException("$context must implement OnUserProfileUpdatedListener")
        } else {
            parentFragment as? OnUserProfileUpdatedListener
                ?: throw ClassCastException("$parentFragment must implement OnUserProfileUpdatedListener")
        }
    }

    /**
     * Waits 300 ms so pending expand and visibility changes can lay out first. It then scrolls to
     * the view's top, or to the scroll view's bottom when the view is null.
     */
    private fun scrollToBottom(nextFocusView: View?) {
        parentScrollView.postDelayed({
            nextFocusView?.let {
                parentScrollView.smoothScrollTo(0, it.top)
            } ?: run {
                parentScrollView.smoothScrollTo(0, parentScrollView.bottom)
            }
        }, 300)
    }
}
