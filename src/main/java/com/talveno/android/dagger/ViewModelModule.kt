/*
 * Registers with Dagger the ViewModelProvider.Factory implementation and a map of ViewModel
 * subclasses, each keyed by its own class. Each abstract method is read only for its annotations
 * and types. Binds tells Dagger to supply the parameter's instance wherever the return type is
 * requested. IntoMap with ViewModelKey turns that instance into one entry of a shared multibound
 * map rather than a standalone ViewModel binding. Dagger builds the map from these entries at
 * compile time, and can also supply it with Provider values so each ViewModel is created only when
 * its key is looked up; nothing here runs at runtime or holds state.
 */
package com.talveno.android.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.talveno.android.data.ViewModelFactory
import com.talveno.android.feature.account.AccountViewModel
import com.talveno.android.feature.account.healthinfoaccess.HealthInfoAccessControlViewModel
import com.talveno.android.feature.account.healthinfoaccess.InvitationViewModel
import com.talveno.android.feature.account.insurers.InsurerViewModel
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsViewModel
import com.talveno.android.feature.account.settings.SettingsViewModel
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel
import com.talveno.android.feature.account.sponsor.MySponsorViewModel
import com.talveno.android.feature.common.AnimationsViewModel
import com.talveno.android.feature.common.ClientConfigViewModel
import com.talveno.android.feature.common.UserViewModel
import com.talveno.android.feature.game.ResultViewModel
import com.talveno.android.feature.game.wheel.WheelGameViewModel
import com.talveno.android.feature.health.history.HistoryViewModel
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailViewModel
import com.talveno.android.feature.health.hub.HubViewModel
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel
import com.talveno.android.feature.health.hub.folder.FolderViewModel
import com.talveno.android.feature.health.hub.insights.InsightsViewModel
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerViewModel
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel
import com.talveno.android.feature.health.hub.meeting.MeetingViewModel
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsViewModel
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackViewModel
import com.talveno.android.feature.health.schedule.ScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.activity.ActivityScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.appointment.AppointmentScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.healthaction.HealthActionScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.measurement.MeasurementScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationScheduleViewModel
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationViewModel
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioConstructorViewModel
import com.talveno.android.feature.health.schedule.addtask.prescription.PrescriptionScheduleViewModel
import com.talveno.android.feature.preauth.legals.LegalConsentViewModel
import com.talveno.android.feature.preauth.membercode.MemberCodeViewModel
import com.talveno.android.feature.preauth.splash.SplashViewModel
import com.talveno.android.feature.rewards.mylevel.LevelViewModel
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel
import com.talveno.android.feature.rewards.myrewards.claim.AddressViewModel
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimViewModel
import com.talveno.android.feature.social.communities.SocialFeedsViewModel
import com.talveno.android.feature.social.leaderboard.LeaderboardViewModel
import com.talveno.android.feature.today.CardViewModel
import com.talveno.android.feature.today.CardsNavigationViewModel
import com.talveno.android.feature.today.tally.TallyViewModel
import com.talveno.android.feature.today.tasks.TaskViewModel
import com.talveno.android.feature.today.tasks.asneeded.AsNeededViewModel
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskViewModel
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel
import com.talveno.android.feature.today.tasks.measurement.OCRPossibleMatchesViewModel
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel
import com.talveno.android.feature.today.tasks.survey.SurveyViewModel
import com.talveno.android.feature.tutorial.LinearTutorialViewModel
import com.talveno.android.feature.tutorial.TutorialStepViewModel
import com.talveno.android.feature.tutorial.TutorialViewModel
import com.talveno.android.viewmodels.MainViewModel
import com.talveno.android.viewmodels.MyLevelViewModel
import com.talveno.android.viewmodels.UserNavigationViewModel

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

/**
 * The suppression is needed because no Kotlin code calls these methods; Dagger's annotation
 * processor only reads their signatures, so the IDE would otherwise flag every one of them as
 * unused.
 */
@Suppress("unused")
@Module
abstract class ViewModelModule {

    /**
     * Any injection point that asks for ViewModelProvider.Factory receives a ViewModelFactory.
     * Dagger must be able to build ViewModelFactory itself, through an Inject constructor or
     * another binding, or the component fails to compile. Binds needs no body because the
     * parameter is simply returned as the interface type.
     */
    @Binds
    internal abstract fun bindViewModelFactory(factory: ViewModelFactory): ViewModelProvider.Factory

    /**
     * This is the first map entry, and the same three-annotation pattern repeats for every
     * ViewModel below. The class in ViewModelKey is the map key, and the parameter type is what
     * gets created, so both must name the same class. A MainViewModel key paired with another
     * parameter type would hand that other object to whoever looks up MainViewModel. Binds also
     * requires the parameter to be a ViewModel subtype, which the compiler checks.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MainViewModel::class)
    internal abstract fun mainViewModel(viewModel: MainViewModel): ViewModel

    /**
     * Dagger rejects two IntoMap methods with the same key at compile time. Adding a second
     * binding for MyLevelViewModel anywhere in the component therefore breaks the build instead of
     * silently replacing this one.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MyLevelViewModel::class)
    internal abstract fun myLevelViewModel(viewModel: MyLevelViewModel): ViewModel

    /**
     * Unless UserNavigationViewModel carries a scope annotation, each call to this entry's
     * provider builds a fresh instance. Keeping one instance per screen is left to
     * ViewModelProvider, which caches what the factory returns in its ViewModelStore.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UserNavigationViewModel::class)
    internal abstract fun userNavigationViewModel(viewModel: UserNavigationViewModel): ViewModel

    /**
     * AnimationsViewModel's constructor dependencies are resolved from the same component graph. A
     * dependency with no binding there is reported as a compile-time Dagger error, not a runtime
     * crash.
     */
    @Binds
    @IntoMap
    @ViewModelKey(AnimationsViewModel::class)
    internal abstract fun animationsViewModel(viewModel: AnimationsViewModel): ViewModel

    /**
     * Dagger ignores the method name, so it only has to be unique within this class. The key is
     * the whole class given to ViewModelKey.
     */
    @Binds
    @IntoMap
    @ViewModelKey(GoogleFitViewModel::class)
    internal abstract fun googleFitViewModel(viewModel: GoogleFitViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(WheelGameViewModel::class)
    internal abstract fun wheelGameViewModel(viewModel: WheelGameViewModel): ViewModel

    /**
     * ResultViewModel and WheelGameViewModel come from the same game package but are separate
     * keys, and each lookup returns only its own class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ResultViewModel::class)
    internal abstract fun resultViewModel(viewModel: ResultViewModel): ViewModel

    /**
     * From here on, the parameter names repeat the class names. Like method names, they have no
     * effect on the binding.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CardViewModel::class)
    internal abstract fun cardViewModel(cardViewModel: CardViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HubViewModel::class)
    internal abstract fun hubViewModel(hubViewModel: HubViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InsightsViewModel::class)
    internal abstract fun insightsViewModel(insightsViewModel: InsightsViewModel): ViewModel

    /**
     * For example, asking the injected map for ClientConfigViewModel::class returns the entry
     * contributed here. Asking for a class that has no entry yields null from the map's get.
     */
    @Binds
    @IntoMap
    @ViewModelKey(ClientConfigViewModel::class)
    internal abstract fun clientConfigViewModel(clientConfigViewModel: ClientConfigViewModel): ViewModel

    /**
     * The preauth ViewModels (splash, member code, legal consent) sit in the same map as the
     * signed-in features. This module draws no line between them, so any holder of the map can
     * build any of them.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SplashViewModel::class)
    internal abstract fun splashViewModel(splashViewModel: SplashViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MemberCodeViewModel::class)
    internal abstract fun memberCodeViewModel(memberCodeViewModel: MemberCodeViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LegalConsentViewModel::class)
    internal abstract fun legalConsentViewModel(legalConsentViewModel: LegalConsentViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TaskViewModel::class)
    internal abstract fun taskViewModel(taskViewModel: TaskViewModel): ViewModel

    /**
     * LegalConsentTaskViewModel is a different class from LegalConsentViewModel above, so the two
     * keys coexist without collision.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LegalConsentTaskViewModel::class)
    internal abstract fun legalConsentTaskViewModel(legalConsentTaskViewModel: LegalConsentTaskViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PrizesViewModel::class)
    internal abstract fun prizesViewModel(prizesViewModel: PrizesViewModel): ViewModel

    /**
     * PrizeClaimViewModel and AddressViewModel share one import package but still need separate
     * entries. A class without its own entry cannot be obtained from the map, even when a sibling
     * is registered.
     */
    @Binds
    @IntoMap
    @ViewModelKey(PrizeClaimViewModel::class)
    internal abstract fun prizeClaimViewModel(prizeClaimViewModel: PrizeClaimViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AddressViewModel::class)
    internal abstract fun addressViewModel(addressViewModel: AddressViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LeaderboardViewModel::class)
    internal abstract fun leaderboardViewModel(leaderboardViewModel: LeaderboardViewModel): ViewModel

    /**
     * LevelViewModel and the MyLevelViewModel bound near the top are distinct classes from
     * different packages. Each key therefore maps to its own type.
     */
    @Binds
    @IntoMap
    @ViewModelKey(LevelViewModel::class)
    internal abstract fun levelViewModel(levelViewModel: LevelViewModel): ViewModel

    /**
     * The three tutorial ViewModels (this one, TutorialStepViewModel and LinearTutorialViewModel)
     * are keyed separately. Registering one does not make the others resolvable.
     */
    @Binds
    @IntoMap
    @ViewModelKey(TutorialViewModel::class)
    internal abstract fun tutorialViewModel(tutorialViewModel: TutorialViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TutorialStepViewModel::class)
    internal abstract fun tutorialStepViewModel(tutorialStepViewModel: TutorialStepViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(LinearTutorialViewModel::class)
    internal abstract fun linearTutorialViewModel(linearTutorialViewModel: LinearTutorialViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SurveyViewModel::class)
    internal abstract fun surveyViewModel(surveyViewModel: SurveyViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ClinicalMeasurementViewModel::class)
    internal abstract fun clinicalMeasurementViewModel(clinicalMeasurementViewModel: ClinicalMeasurementViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ActivityScheduleViewModel::class)
    internal abstract fun activityScheduleViewModel(activityScheduleViewModel: ActivityScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InsurerViewModel::class)
    internal abstract fun insurerViewModel(insurerViewModel: InsurerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AccountViewModel::class)
    internal abstract fun accountViewModel(accountViewModel: AccountViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(ScheduleViewModel::class)
    internal abstract fun scheduleViewModel(scheduleViewModel: ScheduleViewModel): ViewModel

    /**
     * The add-task schedule ViewModels are spread through the list. Method order does not change
     * the map's keys, so new entries can go anywhere in the class.
     */
    @Binds
    @IntoMap
    @ViewModelKey(HealthActionScheduleViewModel::class)
    internal abstract fun healthActionScheduleViewModel(healthActionScheduleViewModel: HealthActionScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PhysioConstructorViewModel::class)
    internal abstract fun physioConstructorViewModel(physioConstructorViewModel: PhysioConstructorViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AppointmentScheduleViewModel::class)
    internal abstract fun appointmentScheduleViewModel(appointmentScheduleViewModel: AppointmentScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PrescriptionScheduleViewModel::class)
    internal abstract fun prescriptionScheduleViewModel(prescriptionScheduleViewModel: PrescriptionScheduleViewModel): ViewModel

    /**
     * UserViewModel's key is the class from the common package. Another class with the same simple
     * name elsewhere would still be a different key.
     */
    @Binds
    @IntoMap
    @ViewModelKey(UserViewModel::class)
    internal abstract fun userViewModel(userViewModel: UserViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(TallyViewModel::class)
    internal abstract fun tallyViewModel(tallyViewModel: TallyViewModel): ViewModel

    /**
     * MedicationViewModel and MedicationScheduleViewModel share an import package but are distinct
     * keys. Dropping either method leaves that class unreachable through the map while the other
     * still resolves.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MedicationViewModel::class)
    internal abstract fun medicationViewModel(medicationViewModel: MedicationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MedicationScheduleViewModel::class)
    internal abstract fun medicationScheduleViewModel(medicationScheduleViewModel: MedicationScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MedicalConditionsViewModel::class)
    internal abstract fun medicalConditionsViewModel(medicalConditionsViewModel: MedicalConditionsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HealthInfoAccessControlViewModel::class)
    internal abstract fun healthInfoAccessControlViewModel(healthInfoAccessControlViewModel: HealthInfoAccessControlViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(InvitationViewModel::class)
    internal abstract fun invitationViewModel(invitationViewModel: InvitationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(GroupMembershipViewModel::class)
    internal abstract fun groupMembershipViewModel(groupMembershipViewModel: GroupMembershipViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MySponsorViewModel::class)
    internal abstract fun mySponsorViewModel(mySponsorViewModel: MySponsorViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MeetingViewModel::class)
    internal abstract fun meetingViewModel(meetingViewModel: MeetingViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(HistoryViewModel::class)
    internal abstract fun historyViewModel(historyViewModel: HistoryViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DayHistoryDetailViewModel::class)
    internal abstract fun dayHistoryDetailViewModel(dayHistoryDetailViewModel: DayHistoryDetailViewModel): ViewModel

    /**
     * CardsNavigationViewModel and CardViewModel are separate classes with separate entries, even
     * though both come from the today package.
     */
    @Binds
    @IntoMap
    @ViewModelKey(CardsNavigationViewModel::class)
    internal abstract fun cardsNavigationViewModel(cardsNavigationViewModel: CardsNavigationViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(AsNeededViewModel::class)
    internal abstract fun asNeededViewModel(asNeededViewModel: AsNeededViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(MeasurementScheduleViewModel::class)
    internal abstract fun measurementScheduleViewModel(measurementScheduleViewModel: MeasurementScheduleViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(PhotoViewModel::class)
    internal abstract fun photoViewModel(photoViewModel: PhotoViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(OCRPossibleMatchesViewModel::class)
    internal abstract fun oCRPossibleMatchesViewModel(oCRPossibleMatchesViewModel: OCRPossibleMatchesViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(SettingsViewModel::class)
    internal abstract fun settingsViewModel(settingsViewModel: SettingsViewModel): ViewModel

    /**
     * SocialFeedsViewModel and LeaderboardViewModel are bound independently, so removing one
     * leaves the other's entry intact.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SocialFeedsViewModel::class)
    internal abstract fun socialFeedsViewModel(socialFeedsViewModel: SocialFeedsViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(FolderViewModel::class)
    internal abstract fun folderViewModel(folderViewModel: FolderViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(RequestCallBackViewModel::class)
    internal abstract fun requestCallBackViewModel(requestCallBackViewModel: RequestCallBackViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(JourneyTrackerViewModel::class)
    internal abstract fun journeyTrackerViewModel(journeyTrackerViewModel: JourneyTrackerViewModel): ViewModel

    @Binds
    @IntoMap
    @ViewModelKey(DocumentSubmissionViewModel::class)
    internal abstract fun documentSubmissionViewModel(documentSubmissionViewModel: DocumentSubmissionViewModel): ViewModel

    /**
     * This is the last entry. A new ViewModel needs an import plus a method carrying all three
     * annotations. Binds without IntoMap would instead create a plain ViewModel binding, which
     * conflicts with any other unqualified ViewModel binding in the component.
     */
    @Binds
    @IntoMap
    @ViewModelKey(MyDocumentsViewModel::class)
    internal abstract fun myDocumentsViewModelViewModel(myDocumentsViewModel: MyDocumentsViewModel):ViewModel

}
