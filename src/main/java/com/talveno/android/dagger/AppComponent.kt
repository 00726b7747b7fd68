/*
 * Declares the application-wide Dagger graph: eight modules supply the bindings, and each inject
 * overload fills the @Inject members of one Activity, Fragment or Service type. A caller hands an
 * instance to the overload for its class, and the generated component assigns every field that
 * type marks for injection, using bindings from the listed modules or from @Inject constructors.
 * Bindings scoped @Singleton in those modules are built once per component instance, so every
 * object injected from the same component shares them. The component has to be built, with
 * instances of the modules that take constructor arguments, before any inject call.
 */
package com.talveno.android.dagger

import com.talveno.android.feature.account.AccountComposeFragment
import com.talveno.android.feature.account.about.AboutActivity
import com.talveno.android.feature.account.editprofile.EditProfileActivity
import com.talveno.android.feature.account.editprofile.EditProfileFragment
import com.talveno.android.feature.account.healthinfoaccess.GroupAccessControlRequestFragment
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlFragment
import com.talveno.android.feature.account.healthinfoaccess.InvitationStatusFragment
import com.talveno.android.feature.account.healthinfoaccess.InviteSomeoneFragment
import com.talveno.android.feature.account.healthinfoaccess.SendInvitationConfirmationFragment
import com.talveno.android.feature.account.help.HelpAndSupportActivity
import com.talveno.android.feature.account.insurers.InsurersFragment
import com.talveno.android.feature.account.medicalconditions.AddUserMedicalConditionsFragment
import com.talveno.android.feature.account.medicalconditions.UserMedicalConditionsFragment
import com.talveno.android.feature.account.settings.SettingsActivity
import com.talveno.android.feature.account.settings.notifications.NotificationListViewerActivity
import com.talveno.android.feature.account.settings.notifications.NotificationSettingsActivity
import com.talveno.android.feature.account.sponsor.MySponsorActivity
import com.talveno.android.feature.account.sponsor.MySponsorDetailPickerFragment
import com.talveno.android.feature.common.LinkDispatcherActivity
import com.talveno.android.feature.common.MainActivity
import com.talveno.android.feature.common.base.BaseActivity
import com.talveno.android.feature.customviews.AppointmentDialogFragment
import com.talveno.android.feature.customviews.MeasurementResultTaskDialogFragment
import com.talveno.android.feature.fragments.MeasurementCategoriesFragment
import com.talveno.android.feature.game.BaseGameFragment
import com.talveno.android.feature.game.GameActivity
import com.talveno.android.feature.game.levelup.LevelUpFragment
import com.talveno.android.feature.game.wheel.WheelGameFragment
import com.talveno.android.feature.health.HealthFragment
import com.talveno.android.feature.health.history.HistoryFragment
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailFragment
import com.talveno.android.feature.health.hub.HubComposeFragment
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionActivity
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionImageFragment
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOptionSelectionFragment
import com.talveno.android.feature.health.hub.folder.FolderFragment
import com.talveno.android.feature.health.hub.healthsummary.HealthSummaryActivity
import com.talveno.android.feature.health.hub.insights.InsightsActivity
import com.talveno.android.feature.health.hub.insights.InsightsFragment
import com.talveno.android.feature.health.hub.insights.StatsFragment
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerFragment
import com.talveno.android.feature.health.hub.measurements.ClinicalResultsActivity
import com.talveno.android.feature.health.hub.measurements.MyClinicalResultsFragment
import com.talveno.android.feature.health.hub.measurements.MyMeasurementResultsTabFragment
import com.talveno.android.feature.health.hub.measurements.MyMeasurementsFragment
import com.talveno.android.feature.health.hub.measurements.UserClinicalResultsListFragment
import com.talveno.android.feature.health.hub.meeting.MeetingFragment
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsListFragment
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackFragment
import com.talveno.android.feature.health.schedule.ScheduleFragment
import com.talveno.android.feature.health.schedule.addtask.AddTasksFragment
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity
import com.talveno.android.feature.health.schedule.addtask.measurement.AddClinicalMeasurementFragment
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationDetailFragment
import com.talveno.android.feature.health.schedule.addtask.medication.SearchMedicationFragment
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioExerciseFragment
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioSessionFragment
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioSessionCreationFragment
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionDetailFragment
import com.talveno.android.feature.preauth.OfflineActivity
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity
import com.talveno.android.feature.preauth.legals.LegalsActivity
import com.talveno.android.feature.preauth.login.EmailLoginActivity
import com.talveno.android.feature.preauth.login.LoginOptionsActivity
import com.talveno.android.feature.preauth.membercode.MemberCodeActivity
import com.talveno.android.feature.preauth.membercode.MemberCodeFragment
import com.talveno.android.feature.preauth.membercode.MemberCodeSkipConfirmationFragment
import com.talveno.android.feature.preauth.membercode.RequiredMemberDetailsFragment
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity
import com.talveno.android.feature.preauth.phoneverification.PhoneVerificationActivity
import com.talveno.android.feature.preauth.splash.SplashActivity
import com.talveno.android.feature.rewards.ProgressFragment
import com.talveno.android.feature.rewards.RewardsFragment
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment
import com.talveno.android.feature.rewards.mylevel.MyLevelsComposeFragment
import com.talveno.android.feature.rewards.myrewards.MyRewardsFragment
import com.talveno.android.feature.rewards.myrewards.claim.ClaimRewardActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimAddressFragment
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimSelectorFragment
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimWithOptionsActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizePhoneVerificationActivity
import com.talveno.android.feature.rewards.myrewards.claim.PrizeVoucherActivity
import com.talveno.android.feature.services.MeasurementSynchronizerService
import com.talveno.android.feature.services.NotificationSchedulerService
import com.talveno.android.feature.services.PerxFirebaseService
import com.talveno.android.feature.services.SelfReportMedicationService
import com.talveno.android.feature.services.StepCounterBackgroundService
import com.talveno.android.feature.services.WidgetUpdateService
import com.talveno.android.feature.social.SocialFragment
import com.talveno.android.feature.social.communities.CommunityPremiumBlockFragment
import com.talveno.android.feature.social.communities.SocialFeedComposeFragment
import com.talveno.android.feature.social.leaderboard.LeaderboardFragment
import com.talveno.android.feature.social.newsfeed.AmityNewsFeedWrapperFragment
import com.talveno.android.feature.today.TodayFragment
import com.talveno.android.feature.today.YesterdayFragment
import com.talveno.android.feature.today.tasks.BaseCardFragment
import com.talveno.android.feature.today.tasks.activity.ActivityCardFragment
import com.talveno.android.feature.today.tasks.appointment.AppointmentCardFragment
import com.talveno.android.feature.today.tasks.asneeded.AsNeededCardFragment
import com.talveno.android.feature.today.tasks.asneeded.AsNeededSchedulesListFragment
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskActivity
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskReportFragment
import com.talveno.android.feature.today.tasks.bonus.BonusCardFragment
import com.talveno.android.feature.today.tasks.detailsupplement.DetailSupplementCardFragment
import com.talveno.android.feature.today.tasks.detailsupplement.DocumentSubmissionTaskActivity
import com.talveno.android.feature.today.tasks.detailsupplement.ImagesPresenterFragment
import com.talveno.android.feature.today.tasks.funfact.FunFactActivity
import com.talveno.android.feature.today.tasks.funfact.FunFactCardFragment
import com.talveno.android.feature.today.tasks.health.HealthActionCardFragment
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentCardFragment
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskFragment
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity
import com.talveno.android.feature.today.tasks.measurement.MeasurementCardFragment
import com.talveno.android.feature.today.tasks.measurement.OCRMeasurementDocumentActivity
import com.talveno.android.feature.today.tasks.measurement.OCRMeasurementPhotoFragment
import com.talveno.android.feature.today.tasks.measurement.OcrMeasurementProcessingFragment
import com.talveno.android.feature.today.tasks.medication.MedCardFragment
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity
import com.talveno.android.feature.today.tasks.medication.MedVerificationFragment
import com.talveno.android.feature.today.tasks.misc.MiscCardFragment
import com.talveno.android.feature.today.tasks.physio.PerformPhysioExerciseFragment
import com.talveno.android.feature.today.tasks.physio.PerformPhysioSessionActivity
import com.talveno.android.feature.today.tasks.physio.PhysioCardFragment
import com.talveno.android.feature.today.tasks.physio.PhysioSessionPresentationFragment
import com.talveno.android.feature.today.tasks.script.PrescriptionVerificationActivity
import com.talveno.android.feature.today.tasks.script.TodayScriptCardFragment
import com.talveno.android.feature.today.tasks.survey.SurveyCardFragment
import com.talveno.android.feature.tutorial.TutorialActivity
import com.talveno.android.feature.tutorial.TutorialStepActivity
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(
        modules = [
            AppModule::class,
            NetworkModule::class,
            ExecutorModule::class,
            ViewModelModule::class,
            AuthenticationModule::class,
            RepositoryModule::class,
            LocalStoreModule::class,
            RoomModule::class
        ]
)
interface AppComponent {

    /**
     * Account-area screens. Each entry covers exactly one class, so renaming or moving one of
     * these types means updating both the import and this overload, or the build fails.
     */
    fun inject(accountComposeFragment: AccountComposeFragment)
    fun inject(aboutActivity : AboutActivity)
    fun inject(editProfileActivity: EditProfileActivity)
    fun inject(editProfileFragment : EditProfileFragment)
    fun inject(groupAccessControlRequestFragment: GroupAccessControlRequestFragment)
    fun inject(healthInformationAccessControlActivity: HealthInformationAccessControlActivity)
    fun inject(healthInformationAccessControlFragment: HealthInformationAccessControlFragment)
    fun inject(invitationStatusFragment: InvitationStatusFragment)
    fun inject(inviteSomeoneFragment: InviteSomeoneFragment)
    fun inject(sendInvitationConfirmationFragment: SendInvitationConfirmationFragment)
    fun inject(helpAndSupportActivity: HelpAndSupportActivity)
    fun inject(insurersFragment: InsurersFragment)
    fun inject(addUserMedicalConditionsFragment: AddUserMedicalConditionsFragment)
    fun inject(userMedicalConditionsFragment: UserMedicalConditionsFragment)
    fun inject(settingsActivity: SettingsActivity)
    fun inject(notificationListViewerActivity: NotificationListViewerActivity)
    fun inject(notificationSettingsActivity: NotificationSettingsActivity)
    fun inject(mySponsorActivity: MySponsorActivity)
    fun inject(mySponsorDetailPickerFragment: MySponsorDetailPickerFragment)

    fun inject(linkDispatcherActivity: LinkDispatcherActivity)
    fun inject(mainActivity: MainActivity)
    fun inject(baseActivity: BaseActivity)
    fun inject(appointmentDialogFragment: AppointmentDialogFragment)
    fun inject(measurementResultTaskDialogFragment: MeasurementResultTaskDialogFragment)
    fun  inject(measurementCategoriesFragment: MeasurementCategoriesFragment)
    fun inject(baseGameFragment: BaseGameFragment)
    fun inject(gameActivity: GameActivity)
    fun inject(levelUpFragment: LevelUpFragment)
    fun inject(wheelGameFragment: WheelGameFragment)

    /**
     * Health-area screens. Activities and the fragments they host are injected separately:
     * injecting an activity never reaches into its fragments, so each hosted fragment type carries
     * its own entry, as with the document submission activity and its two fragments.
     */
    fun inject(healthFragment: HealthFragment)
    fun inject(historyFragment: HistoryFragment)
    /**
     * The parameter name does not match the type; Dagger keys injection on
     * DayHistoryDetailFragment alone, so the name has no effect.
     */
    fun inject(historyDetailFragment: DayHistoryDetailFragment)
    fun inject(hubComposeFragment: HubComposeFragment)
    fun inject(documentSubmissionActivity: DocumentSubmissionActivity)
    fun inject(documentSubmissionImageFragment: DocumentSubmissionImageFragment)
    fun inject(documentSubmissionOptionSelectionFragment: DocumentSubmissionOptionSelectionFragment)
    fun inject(folderFragment: FolderFragment)
    fun inject(healthSummaryActivity: HealthSummaryActivity)
    fun inject(insightsActivity: InsightsActivity)
    fun inject(insightsFragment: InsightsFragment)
    fun inject(statsFragment: StatsFragment)
    fun inject(journeyTrackerFragment: JourneyTrackerFragment)
    fun inject(clinicalResultsActivity: ClinicalResultsActivity)
    fun inject(myClinicalResultsFragment: MyClinicalResultsFragment)
    fun inject(myMeasurementsTabFragment : MyMeasurementResultsTabFragment)
    fun inject(myMeasurementsFragment : MyMeasurementsFragment)
    fun inject(userClinicalResultsListFragment : UserClinicalResultsListFragment)
    fun inject(meetingFragment: MeetingFragment)
    fun inject(myDocumentsListFragment: MyDocumentsListFragment)
    fun inject(requestCallBackFragment: RequestCallBackFragment)
    fun inject(scheduleFragment: ScheduleFragment)

    /**
     * Screens for adding scheduled tasks. Activity-level and fragment-level entries sit side by
     * side because each fragment type is injected by its own call, independent of the activity
     * that hosts it.
     */
    fun inject(addTasksFragment: AddTasksFragment)
    fun inject(addActivityActivity: AddActivityActivity)
    fun inject(addAppointmentActivity: AddAppointmentActivity)
    fun inject(addHealthActionActivity: AddHealthActionActivity)
    fun inject(addClinicalMeasurementFragment:  AddClinicalMeasurementFragment)
    fun inject(addMeasurementActivity: AddMeasurementActivity)
    fun inject(addMedicationActivity : AddMedicationActivity)
    fun inject(addMedicationDetailFragment: AddMedicationDetailFragment)
    fun inject(searchMedicationFragment: SearchMedicationFragment)
    fun inject(addPhysioActivity: AddPhysioActivity)
    fun inject(addPhysioExerciseFragment : AddPhysioExerciseFragment)
    fun inject(addPhysioSessionFragment : AddPhysioSessionFragment)
    fun inject(physioSessionCreationFragment : PhysioSessionCreationFragment)
    fun inject(addPrescriptionDetailFragment : AddPrescriptionDetailFragment)

    fun inject(offlineActivity: OfflineActivity)
    fun inject(countrySelectionActivity: CountrySelectionActivity)
    fun inject(legalsActivity: LegalsActivity)
    fun inject(emailLoginActivity: EmailLoginActivity)
    fun inject(loginOptionsActivity: LoginOptionsActivity)
    fun inject(memberCodeActivity: MemberCodeActivity)
    fun inject(memberCodeFragment: MemberCodeFragment)
    fun inject(skipConfirmationFragment: MemberCodeSkipConfirmationFragment)
    fun inject(requiredMemberDetailsFragment: RequiredMemberDetailsFragment)
    fun inject(onboardingActivity: OnboardingActivity)
    fun inject(phoneVerificationActivity: PhoneVerificationActivity)
    fun inject(splashActivity: SplashActivity)

    /**
     * Rewards screens. The claim flow below mixes activities and fragments; each one is injected
     * by its own call, so order between activity and fragment injection is set by their own
     * lifecycle code, not by this interface.
     */
    fun inject(progressFragment: ProgressFragment)
    fun inject(rewardsFragment: RewardsFragment)
    fun inject(myHeartsFragment: MyHeartsFragment)
    fun inject(myLevelsComposeFragment: MyLevelsComposeFragment)
    fun inject(myRewardsFragment: MyRewardsFragment)
    fun inject(claimRewardActivity: ClaimRewardActivity)
    fun inject(prizeClaimAddressFragment: PrizeClaimAddressFragment)
    fun inject(prizeClaimSelectorFragment: PrizeClaimSelectorFragment)
    fun inject(prizeClaimWithOptionsActivity: PrizeClaimWithOptionsActivity)
    fun inject(prizePhoneVerificationActivity: PrizePhoneVerificationActivity)
    fun inject(prizeVoucherActivity: PrizeVoucherActivity)

    fun inject(measurementSynchronizerService: MeasurementSynchronizerService)
    fun inject(notificationSchedulerService: NotificationSchedulerService)
    fun inject(perxFirebaseService: PerxFirebaseService)
    fun inject(selfReportMedicationService: SelfReportMedicationService)
    fun inject(stepCounterBackgroundService: StepCounterBackgroundService)
    fun inject(widgetUpdateService: WidgetUpdateService)

    /**
     * Social screens; the two Compose-backed fragments here are injected the same way as
     * view-based ones, because members injection works on the Kotlin type regardless of how it
     * draws its UI.
     */
    fun inject(socialFragment: SocialFragment)
    fun inject(communityPremiumBlockFragment: CommunityPremiumBlockFragment)
    fun inject(socialFeedComposeFragment: SocialFeedComposeFragment)
    fun inject(leaderboardFragment: LeaderboardFragment)
    fun inject(amityNewsFeedWrapperFragment: AmityNewsFeedWrapperFragment)

    /**
     * Today and Yesterday screens; each has its own overload, so neither receives fields through
     * the other even if their types are related.
     */
    fun inject(todayFragment: TodayFragment)
    fun inject(yesterdayFragment: YesterdayFragment)

    //tasks
    fun inject(baseCardFragment: BaseCardFragment)
    /**
     * Each concrete card fragment has an overload next to BaseCardFragment's; a card subclass
     * injected only through the base overload would get just the fields declared on
     * BaseCardFragment, not its own. Removing one of these entries while the card still calls
     * inject makes the call resolve to a base overload, or fail to compile if none applies.
     */
    fun inject(activityCardFragment: ActivityCardFragment)
    fun inject(appointmentCardFragment: AppointmentCardFragment)
    fun inject(asNeededCardFragment: AsNeededCardFragment)
    fun inject(asNeededSchedulesListFragment: AsNeededSchedulesListFragment)
    fun inject(asNeededTaskActivity: AsNeededTaskActivity)
    fun inject(asNeededTaskReportFragment: AsNeededTaskReportFragment)
    fun inject(bonusCardFragment: BonusCardFragment)
    fun inject(detailSupplementCardFragment: DetailSupplementCardFragment)
    fun inject(documentSubmissionTaskActivity: DocumentSubmissionTaskActivity)
    fun inject(imagesPresenterFragment: ImagesPresenterFragment)
    fun inject(funFactActivity: FunFactActivity)
    fun inject(funFactCardFragment: FunFactCardFragment)
    fun inject(healthActionCardFragment: HealthActionCardFragment)
    fun inject(legalConsentCardFragment: LegalConsentCardFragment)
    fun inject(legalConsentTaskFragment: LegalConsentTaskFragment)
    /**
     * Measurement entry and capture flow: the measurement and OCR activities and the fragments
     * under them each take a separate injection call, so each type's fields are assigned
     * independently.
     */
    fun inject(measurementActivity: MeasurementActivity)
    fun inject(measurementCardFragment: MeasurementCardFragment)
    fun inject(ocrMeasurementDocumentActivity: OCRMeasurementDocumentActivity)
    fun inject(ocrMeasurementPhotoFragment: OCRMeasurementPhotoFragment)
    fun inject(ocrMeasurementProcessingFragment: OcrMeasurementProcessingFragment)
    fun inject(medCardFragment: MedCardFragment)
    /**
     * The verification activity and its fragment have separate entries; an instance of one is
     * never filled by the other's overload, since Kotlin resolves the call by the argument's
     * declared type.
     */
    fun inject(medVerificationActivity: MedVerificationActivity)
    fun inject(medVerificationFragment: MedVerificationFragment)
    fun inject(miscCardFragment: MiscCardFragment)
    /**
     * Physio session execution: the hosting activity and its exercise and presentation fragments
     * are injected one type at a time, matching how each is created.
     */
    fun inject(performPhysioExerciseFragment: PerformPhysioExerciseFragment)
    fun inject(performPhysioSessionActivity: PerformPhysioSessionActivity)
    fun inject(physioCardFragment: PhysioCardFragment)
    fun inject(physioSessionPresentationFragment: PhysioSessionPresentationFragment)
    fun inject(prescriptionVerificationActivity: PrescriptionVerificationActivity)
    /**
     * The parameter name differs from the TodayScriptCardFragment type; only the type decides
     * which overload runs.
     */
    fun inject(scriptCardFragment: TodayScriptCardFragment)
    fun inject(surveyCardFragment: SurveyCardFragment)

    /**
     * Tutorial screens close the list; new entries can go anywhere in the interface, since Dagger
     * treats member order as irrelevant.
     */
    fun inject(tutorialActivity: TutorialActivity)
    fun inject(tutorialStepActivity: TutorialStepActivity)
}
