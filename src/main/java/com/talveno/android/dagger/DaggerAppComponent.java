/*
 * Builds and holds the app's dependency graph. Builder supplies six module instances. initialize
 * and initialize2 wrap each module factory in a provider and connect the providers to one another.
 * The inject overloads then copy objects out of those providers into activities, fragments and
 * services. Infrastructure objects (local data manager, credentials manager, system resources,
 * Room database, DAOs, repositories, the ViewModelFactory and the Auth0 objects) are cached once
 * per component with DoubleCheck, Retrofit and the network services are cached with SingleCheck,
 * and view model providers are left uncached. The view model providers are collected into one
 * class-keyed map for ViewModelFactory in initialize2, which is why initialize must run first.
 * Three services and one fragment instead receive view models built directly by private helper
 * methods.
 */
package com.talveno.android.dagger;

import androidx.lifecycle.ViewModel;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.talveno.android.data.LocalDataManager;
import com.talveno.android.data.PerxCredentialsManager;
import com.talveno.android.data.SystemResourceProvider;
import com.talveno.android.data.ViewModelFactory;
import com.talveno.android.data.ViewModelFactory_Factory;
import com.talveno.android.data.db.ClinicalResultDao;
import com.talveno.android.data.db.PerxDataBase;
import com.talveno.android.data.db.TaskDao;
import com.talveno.android.data.repositories.AddressRepository;
import com.talveno.android.data.repositories.ClientConfigRepository;
import com.talveno.android.data.repositories.ClinicalMeasurementRepository;
import com.talveno.android.data.repositories.CommunitiesRepository;
import com.talveno.android.data.repositories.GroupAppMenuItemsRepository;
import com.talveno.android.data.repositories.GroupMembershipRepository;
import com.talveno.android.data.repositories.GroupSupportRepository;
import com.talveno.android.data.repositories.InsurerRepository;
import com.talveno.android.data.repositories.InvitationRepository;
import com.talveno.android.data.repositories.LeaderboardRepository;
import com.talveno.android.data.repositories.LegalConsentRepository;
import com.talveno.android.data.repositories.LevelRepository;
import com.talveno.android.data.repositories.MedicalConditionsRepository;
import com.talveno.android.data.repositories.MedicationRepository;
import com.talveno.android.data.repositories.MeetingRepository;
import com.talveno.android.data.repositories.PhotoRepository;
import com.talveno.android.data.repositories.PrizesRepository;
import com.talveno.android.data.repositories.ResultRepository;
import com.talveno.android.data.repositories.ScheduleRepository;
import com.talveno.android.data.repositories.SurveyRepository;
import com.talveno.android.data.repositories.TaskRepository;
import com.talveno.android.data.repositories.UserRepository;
import com.talveno.android.data.services.AddressService;
import com.talveno.android.data.services.ClientConfigService;
import com.talveno.android.data.services.ClinicalMeasurementService;
import com.talveno.android.data.services.CommunityService;
import com.talveno.android.data.services.GroupAppMenuItemService;
import com.talveno.android.data.services.GroupMembershipService;
import com.talveno.android.data.services.GroupSupportService;
import com.talveno.android.data.services.InsurerService;
import com.talveno.android.data.services.InvitationService;
import com.talveno.android.data.services.LeaderboardService;
import com.talveno.android.data.services.LegalConsentService;
import com.talveno.android.data.services.LevelService;
import com.talveno.android.data.services.MedicalConditionsService;
import com.talveno.android.data.services.MedicationService;
import com.talveno.android.data.services.MeetingService;
import com.talveno.android.data.services.PhotoService;
import com.talveno.android.data.services.PrizesService;
import com.talveno.android.data.services.ResultService;
import com.talveno.android.data.services.ScheduleService;
import com.talveno.android.data.services.SurveyService;
import com.talveno.android.data.services.TaskService;
import com.talveno.android.data.services.UserService;
import com.talveno.android.feature.account.AccountComposeFragment;
import com.talveno.android.feature.account.AccountViewModel;
import com.talveno.android.feature.account.AccountViewModel_Factory;
import com.talveno.android.feature.account.about.AboutActivity;
import com.talveno.android.feature.account.editprofile.EditProfileActivity;
import com.talveno.android.feature.account.editprofile.EditProfileFragment;
import com.talveno.android.feature.account.editprofile.EditProfileFragment_MembersInjector;
import com.talveno.android.feature.account.healthinfoaccess.GroupAccessControlRequestFragment;
import com.talveno.android.feature.account.healthinfoaccess.GroupAccessControlRequestFragment_MembersInjector;
import com.talveno.android.feature.account.healthinfoaccess.HealthInfoAccessControlViewModel;
import com.talveno.android.feature.account.healthinfoaccess.HealthInfoAccessControlViewModel_Factory;
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlActivity;
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlFragment;
import com.talveno.android.feature.account.healthinfoaccess.HealthInformationAccessControlFragment_MembersInjector;
import com.talveno.android.feature.account.healthinfoaccess.InvitationStatusFragment;
import com.talveno.android.feature.account.healthinfoaccess.InvitationStatusFragment_MembersInjector;
import com.talveno.android.feature.account.healthinfoaccess.InvitationViewModel;
import com.talveno.android.feature.account.healthinfoaccess.InvitationViewModel_Factory;
import com.talveno.android.feature.account.healthinfoaccess.InviteSomeoneFragment;
import com.talveno.android.feature.account.healthinfoaccess.InviteSomeoneFragment_MembersInjector;
import com.talveno.android.feature.account.healthinfoaccess.SendInvitationConfirmationFragment;
import com.talveno.android.feature.account.healthinfoaccess.SendInvitationConfirmationFragment_MembersInjector;
import com.talveno.android.feature.account.help.HelpAndSupportActivity;
import com.talveno.android.feature.account.insurers.InsurerViewModel;
import com.talveno.android.feature.account.insurers.InsurerViewModel_Factory;
import com.talveno.android.feature.account.insurers.InsurersFragment;
import com.talveno.android.feature.account.insurers.InsurersFragment_MembersInjector;
import com.talveno.android.feature.account.medicalconditions.AddUserMedicalConditionsFragment;
import com.talveno.android.feature.account.medicalconditions.AddUserMedicalConditionsFragment_MembersInjector;
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsViewModel;
import com.talveno.android.feature.account.medicalconditions.MedicalConditionsViewModel_Factory;
import com.talveno.android.feature.account.medicalconditions.UserMedicalConditionsFragment;
import com.talveno.android.feature.account.medicalconditions.UserMedicalConditionsFragment_MembersInjector;
import com.talveno.android.feature.account.settings.SettingsActivity;
import com.talveno.android.feature.account.settings.SettingsViewModel;
import com.talveno.android.feature.account.settings.SettingsViewModel_Factory;
import com.talveno.android.feature.account.settings.notifications.NotificationListViewerActivity;
import com.talveno.android.feature.account.settings.notifications.NotificationSettingsActivity;
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel;
import com.talveno.android.feature.account.sponsor.GroupMembershipViewModel_Factory;
import com.talveno.android.feature.account.sponsor.MySponsorActivity;
import com.talveno.android.feature.account.sponsor.MySponsorDetailPickerFragment;
import com.talveno.android.feature.account.sponsor.MySponsorDetailPickerFragment_MembersInjector;
import com.talveno.android.feature.account.sponsor.MySponsorViewModel;
import com.talveno.android.feature.account.sponsor.MySponsorViewModel_Factory;
import com.talveno.android.feature.common.AnimationsViewModel;
import com.talveno.android.feature.common.AnimationsViewModel_Factory;
import com.talveno.android.feature.common.ClientConfigViewModel;
import com.talveno.android.feature.common.ClientConfigViewModel_Factory;
import com.talveno.android.feature.common.LinkDispatcherActivity;
import com.talveno.android.feature.common.LinkDispatcherActivity_MembersInjector;
import com.talveno.android.feature.common.MainActivity;
import com.talveno.android.feature.common.UserViewModel;
import com.talveno.android.feature.common.UserViewModel_Factory;
import com.talveno.android.feature.common.base.BaseActivity;
import com.talveno.android.feature.common.base.BaseActivity_MembersInjector;
import com.talveno.android.feature.common.base.BaseMenuFragment_MembersInjector;
import com.talveno.android.feature.customviews.AppointmentDialogFragment;
import com.talveno.android.feature.customviews.AppointmentDialogFragment_MembersInjector;
import com.talveno.android.feature.customviews.MeasurementResultTaskDialogFragment;
import com.talveno.android.feature.customviews.MeasurementResultTaskDialogFragment_MembersInjector;
import com.talveno.android.feature.fragments.MeasurementCategoriesFragment;
import com.talveno.android.feature.fragments.MeasurementCategoriesFragment_MembersInjector;
import com.talveno.android.feature.game.BaseGameFragment;
import com.talveno.android.feature.game.BaseGameFragment_MembersInjector;
import com.talveno.android.feature.game.GameActivity;
import com.talveno.android.feature.game.ResultViewModel;
import com.talveno.android.feature.game.ResultViewModel_Factory;
import com.talveno.android.feature.game.levelup.LevelUpFragment;
import com.talveno.android.feature.game.levelup.LevelUpFragment_MembersInjector;
import com.talveno.android.feature.game.wheel.WheelGameFragment;
import com.talveno.android.feature.game.wheel.WheelGameViewModel;
import com.talveno.android.feature.game.wheel.WheelGameViewModel_Factory;
import com.talveno.android.feature.health.HealthFragment;
import com.talveno.android.feature.health.HealthFragment_MembersInjector;
import com.talveno.android.feature.health.history.HistoryFragment;
import com.talveno.android.feature.health.history.HistoryFragment_MembersInjector;
import com.talveno.android.feature.health.history.HistoryViewModel;
import com.talveno.android.feature.health.history.HistoryViewModel_Factory;
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailFragment;
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailFragment_MembersInjector;
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailViewModel;
import com.talveno.android.feature.health.history.daydetail.DayHistoryDetailViewModel_Factory;
import com.talveno.android.feature.health.hub.HubComposeFragment;
import com.talveno.android.feature.health.hub.HubViewModel;
import com.talveno.android.feature.health.hub.HubViewModel_Factory;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionActivity;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionImageFragment;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionImageFragment_MembersInjector;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOptionSelectionFragment;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionOptionSelectionFragment_MembersInjector;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel;
import com.talveno.android.feature.health.hub.documentsubmission.DocumentSubmissionViewModel_Factory;
import com.talveno.android.feature.health.hub.folder.FolderFragment;
import com.talveno.android.feature.health.hub.folder.FolderFragment_MembersInjector;
import com.talveno.android.feature.health.hub.folder.FolderViewModel;
import com.talveno.android.feature.health.hub.folder.FolderViewModel_Factory;
import com.talveno.android.feature.health.hub.healthsummary.HealthSummaryActivity;
import com.talveno.android.feature.health.hub.insights.InsightsActivity;
import com.talveno.android.feature.health.hub.insights.InsightsFragment;
import com.talveno.android.feature.health.hub.insights.InsightsFragment_MembersInjector;
import com.talveno.android.feature.health.hub.insights.InsightsViewModel;
import com.talveno.android.feature.health.hub.insights.InsightsViewModel_Factory;
import com.talveno.android.feature.health.hub.insights.StatsFragment;
import com.talveno.android.feature.health.hub.insights.StatsFragment_MembersInjector;
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerFragment;
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerFragment_MembersInjector;
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerViewModel;
import com.talveno.android.feature.health.hub.journeytracker.JourneyTrackerViewModel_Factory;
import com.talveno.android.feature.health.hub.measurements.ClinicalResultsActivity;
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel;
import com.talveno.android.feature.health.hub.measurements.GoogleFitViewModel_Factory;
import com.talveno.android.feature.health.hub.measurements.MyClinicalResultsFragment;
import com.talveno.android.feature.health.hub.measurements.MyClinicalResultsFragment_MembersInjector;
import com.talveno.android.feature.health.hub.measurements.MyMeasurementResultsTabFragment;
import com.talveno.android.feature.health.hub.measurements.MyMeasurementResultsTabFragment_MembersInjector;
import com.talveno.android.feature.health.hub.measurements.MyMeasurementsFragment;
import com.talveno.android.feature.health.hub.measurements.MyMeasurementsFragment_MembersInjector;
import com.talveno.android.feature.health.hub.measurements.UserClinicalResultsListFragment;
import com.talveno.android.feature.health.hub.measurements.UserClinicalResultsListFragment_MembersInjector;
import com.talveno.android.feature.health.hub.meeting.MeetingFragment;
import com.talveno.android.feature.health.hub.meeting.MeetingFragment_MembersInjector;
import com.talveno.android.feature.health.hub.meeting.MeetingViewModel;
import com.talveno.android.feature.health.hub.meeting.MeetingViewModel_Factory;
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsListFragment;
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsListFragment_MembersInjector;
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsViewModel;
import com.talveno.android.feature.health.hub.mydocuments.MyDocumentsViewModel_Factory;
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackFragment;
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackFragment_MembersInjector;
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackViewModel;
import com.talveno.android.feature.health.hub.requestcallback.RequestCallBackViewModel_Factory;
import com.talveno.android.feature.health.schedule.ScheduleFragment;
import com.talveno.android.feature.health.schedule.ScheduleFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.ScheduleViewModel;
import com.talveno.android.feature.health.schedule.ScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.AddTasksFragment;
import com.talveno.android.feature.health.schedule.addtask.AddTasksFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.activity.ActivityScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.activity.ActivityScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.activity.AddActivityActivity;
import com.talveno.android.feature.health.schedule.addtask.appointment.AddAppointmentActivity;
import com.talveno.android.feature.health.schedule.addtask.appointment.AppointmentScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.appointment.AppointmentScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.healthaction.AddHealthActionActivity;
import com.talveno.android.feature.health.schedule.addtask.healthaction.HealthActionScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.healthaction.HealthActionScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.measurement.AddClinicalMeasurementFragment;
import com.talveno.android.feature.health.schedule.addtask.measurement.AddClinicalMeasurementFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.measurement.AddMeasurementActivity;
import com.talveno.android.feature.health.schedule.addtask.measurement.MeasurementScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.measurement.MeasurementScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationActivity;
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationDetailFragment;
import com.talveno.android.feature.health.schedule.addtask.medication.AddMedicationDetailFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationScheduleViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationViewModel;
import com.talveno.android.feature.health.schedule.addtask.medication.MedicationViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.medication.SearchMedicationFragment;
import com.talveno.android.feature.health.schedule.addtask.medication.SearchMedicationFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioActivity;
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioExerciseFragment;
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioExerciseFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioSessionFragment;
import com.talveno.android.feature.health.schedule.addtask.physio.AddPhysioSessionFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioConstructorViewModel;
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioConstructorViewModel_Factory;
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioSessionCreationFragment;
import com.talveno.android.feature.health.schedule.addtask.physio.PhysioSessionCreationFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionDetailFragment;
import com.talveno.android.feature.health.schedule.addtask.prescription.AddPrescriptionDetailFragment_MembersInjector;
import com.talveno.android.feature.health.schedule.addtask.prescription.PrescriptionScheduleViewModel;
import com.talveno.android.feature.health.schedule.addtask.prescription.PrescriptionScheduleViewModel_Factory;
import com.talveno.android.feature.preauth.OfflineActivity;
import com.talveno.android.feature.preauth.OfflineActivity_MembersInjector;
import com.talveno.android.feature.preauth.countryselection.CountrySelectionActivity;
import com.talveno.android.feature.preauth.legals.LegalConsentViewModel;
import com.talveno.android.feature.preauth.legals.LegalConsentViewModel_Factory;
import com.talveno.android.feature.preauth.legals.LegalsActivity;
import com.talveno.android.feature.preauth.login.EmailLoginActivity;
import com.talveno.android.feature.preauth.login.EmailLoginActivity_MembersInjector;
import com.talveno.android.feature.preauth.login.LoginOptionsActivity;
import com.talveno.android.feature.preauth.login.LoginOptionsActivity_MembersInjector;
import com.talveno.android.feature.preauth.membercode.MemberCodeActivity;
import com.talveno.android.feature.preauth.membercode.MemberCodeFragment;
import com.talveno.android.feature.preauth.membercode.MemberCodeFragment_MembersInjector;
import com.talveno.android.feature.preauth.membercode.MemberCodeSkipConfirmationFragment;
import com.talveno.android.feature.preauth.membercode.MemberCodeSkipConfirmationFragment_MembersInjector;
import com.talveno.android.feature.preauth.membercode.MemberCodeViewModel;
import com.talveno.android.feature.preauth.membercode.MemberCodeViewModel_Factory;
import com.talveno.android.feature.preauth.membercode.RequiredMemberDetailsFragment;
import com.talveno.android.feature.preauth.membercode.RequiredMemberDetailsFragment_MembersInjector;
import com.talveno.android.feature.preauth.onboarding.OnboardingActivity;
import com.talveno.android.feature.preauth.phoneverification.PhoneVerificationActivity;
import com.talveno.android.feature.preauth.splash.SplashActivity;
import com.talveno.android.feature.preauth.splash.SplashActivity_MembersInjector;
import com.talveno.android.feature.preauth.splash.SplashViewModel;
import com.talveno.android.feature.preauth.splash.SplashViewModel_Factory;
import com.talveno.android.feature.rewards.ProgressFragment;
import com.talveno.android.feature.rewards.ProgressFragment_MembersInjector;
import com.talveno.android.feature.rewards.RewardsFragment;
import com.talveno.android.feature.rewards.RewardsFragment_MembersInjector;
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment;
import com.talveno.android.feature.rewards.myhearts.MyHeartsFragment_MembersInjector;
import com.talveno.android.feature.rewards.mylevel.LevelViewModel;
import com.talveno.android.feature.rewards.mylevel.LevelViewModel_Factory;
import com.talveno.android.feature.rewards.mylevel.MyLevelsComposeFragment;
import com.talveno.android.feature.rewards.mylevel.MyLevelsComposeFragment_MembersInjector;
import com.talveno.android.feature.rewards.myrewards.MyRewardsFragment;
import com.talveno.android.feature.rewards.myrewards.MyRewardsFragment_MembersInjector;
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel;
import com.talveno.android.feature.rewards.myrewards.PrizesViewModel_Factory;
import com.talveno.android.feature.rewards.myrewards.claim.AddressViewModel;
import com.talveno.android.feature.rewards.myrewards.claim.AddressViewModel_Factory;
import com.talveno.android.feature.rewards.myrewards.claim.ClaimRewardActivity;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimAddressFragment;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimAddressFragment_MembersInjector;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimSelectorFragment;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimSelectorFragment_MembersInjector;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimViewModel;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimViewModel_Factory;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeClaimWithOptionsActivity;
import com.talveno.android.feature.rewards.myrewards.claim.PrizePhoneVerificationActivity;
import com.talveno.android.feature.rewards.myrewards.claim.PrizeVoucherActivity;
import com.talveno.android.feature.services.MeasurementSynchronizerService;
import com.talveno.android.feature.services.MeasurementSynchronizerService_MembersInjector;
import com.talveno.android.feature.services.NotificationSchedulerService;
import com.talveno.android.feature.services.NotificationSchedulerService_MembersInjector;
import com.talveno.android.feature.services.PerxFirebaseService;
import com.talveno.android.feature.services.PerxFirebaseService_MembersInjector;
import com.talveno.android.feature.services.SelfReportMedicationService;
import com.talveno.android.feature.services.SelfReportMedicationService_MembersInjector;
import com.talveno.android.feature.services.StepCounterBackgroundService;
import com.talveno.android.feature.services.StepCounterBackgroundService_MembersInjector;
import com.talveno.android.feature.services.WidgetUpdateService;
import com.talveno.android.feature.services.WidgetUpdateService_MembersInjector;
import com.talveno.android.feature.social.SocialFragment;
import com.talveno.android.feature.social.SocialFragment_MembersInjector;
import com.talveno.android.feature.social.communities.CommunityPremiumBlockFragment;
import com.talveno.android.feature.social.communities.CommunityPremiumBlockFragment_MembersInjector;
import com.talveno.android.feature.social.communities.SocialFeedComposeFragment;
import com.talveno.android.feature.social.communities.SocialFeedComposeFragment_MembersInjector;
import com.talveno.android.feature.social.communities.SocialFeedsViewModel;
import com.talveno.android.feature.social.communities.SocialFeedsViewModel_Factory;
import com.talveno.android.feature.social.leaderboard.LeaderboardFragment;
import com.talveno.android.feature.social.leaderboard.LeaderboardFragment_MembersInjector;
import com.talveno.android.feature.social.leaderboard.LeaderboardViewModel;
import com.talveno.android.feature.social.leaderboard.LeaderboardViewModel_Factory;
import com.talveno.android.feature.social.newsfeed.AmityNewsFeedWrapperFragment;
import com.talveno.android.feature.social.newsfeed.AmityNewsFeedWrapperFragment_MembersInjector;
import com.talveno.android.feature.today.CardViewModel;
import com.talveno.android.feature.today.CardViewModel_Factory;
import com.talveno.android.feature.today.CardsNavigationViewModel;
import com.talveno.android.feature.today.CardsNavigationViewModel_Factory;
import com.talveno.android.feature.today.TodayFragment;
import com.talveno.android.feature.today.TodayFragment_MembersInjector;
import com.talveno.android.feature.today.YesterdayFragment;
import com.talveno.android.feature.today.YesterdayFragment_MembersInjector;
import com.talveno.android.feature.today.tally.TallyViewModel;
import com.talveno.android.feature.today.tally.TallyViewModel_Factory;
import com.talveno.android.feature.today.tasks.BaseCardFragment;
import com.talveno.android.feature.today.tasks.BaseCardFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.TaskViewModel;
import com.talveno.android.feature.today.tasks.TaskViewModel_Factory;
import com.talveno.android.feature.today.tasks.activity.ActivityCardFragment;
import com.talveno.android.feature.today.tasks.appointment.AppointmentCardFragment;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededCardFragment;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededSchedulesListFragment;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededSchedulesListFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskActivity;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskReportFragment;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededTaskReportFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededViewModel;
import com.talveno.android.feature.today.tasks.asneeded.AsNeededViewModel_Factory;
import com.talveno.android.feature.today.tasks.bonus.BonusCardFragment;
import com.talveno.android.feature.today.tasks.detailsupplement.DetailSupplementCardFragment;
import com.talveno.android.feature.today.tasks.detailsupplement.DocumentSubmissionTaskActivity;
import com.talveno.android.feature.today.tasks.detailsupplement.ImagesPresenterFragment;
import com.talveno.android.feature.today.tasks.detailsupplement.ImagesPresenterFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.funfact.FunFactActivity;
import com.talveno.android.feature.today.tasks.funfact.FunFactCardFragment;
import com.talveno.android.feature.today.tasks.health.HealthActionCardFragment;
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentCardFragment;
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskFragment;
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskViewModel;
import com.talveno.android.feature.today.tasks.legalconsent.LegalConsentTaskViewModel_Factory;
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel;
import com.talveno.android.feature.today.tasks.measurement.ClinicalMeasurementViewModel_Factory;
import com.talveno.android.feature.today.tasks.measurement.MeasurementActivity;
import com.talveno.android.feature.today.tasks.measurement.MeasurementCardFragment;
import com.talveno.android.feature.today.tasks.measurement.OCRMeasurementDocumentActivity;
import com.talveno.android.feature.today.tasks.measurement.OCRMeasurementPhotoFragment;
import com.talveno.android.feature.today.tasks.measurement.OCRMeasurementPhotoFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.measurement.OCRPossibleMatchesViewModel;
import com.talveno.android.feature.today.tasks.measurement.OCRPossibleMatchesViewModel_Factory;
import com.talveno.android.feature.today.tasks.measurement.OcrMeasurementProcessingFragment;
import com.talveno.android.feature.today.tasks.measurement.OcrMeasurementProcessingFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.medication.MedCardFragment;
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity;
import com.talveno.android.feature.today.tasks.medication.MedVerificationActivity_MembersInjector;
import com.talveno.android.feature.today.tasks.medication.MedVerificationFragment;
import com.talveno.android.feature.today.tasks.medication.MedVerificationFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel;
import com.talveno.android.feature.today.tasks.medication.PhotoViewModel_Factory;
import com.talveno.android.feature.today.tasks.misc.MiscCardFragment;
import com.talveno.android.feature.today.tasks.physio.PerformPhysioExerciseFragment;
import com.talveno.android.feature.today.tasks.physio.PerformPhysioExerciseFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.physio.PerformPhysioSessionActivity;
import com.talveno.android.feature.today.tasks.physio.PhysioCardFragment;
import com.talveno.android.feature.today.tasks.physio.PhysioSessionPresentationFragment;
import com.talveno.android.feature.today.tasks.physio.PhysioSessionPresentationFragment_MembersInjector;
import com.talveno.android.feature.today.tasks.script.PrescriptionVerificationActivity;
import com.talveno.android.feature.today.tasks.script.TodayScriptCardFragment;
import com.talveno.android.feature.today.tasks.survey.SurveyCardFragment;
import com.talveno.android.feature.today.tasks.survey.SurveyViewModel;
import com.talveno.android.feature.today.tasks.survey.SurveyViewModel_Factory;
import com.talveno.android.feature.tutorial.LinearTutorialViewModel;
import com.talveno.android.feature.tutorial.LinearTutorialViewModel_Factory;
import com.talveno.android.feature.tutorial.TutorialActivity;
import com.talveno.android.feature.tutorial.TutorialStepActivity;
import com.talveno.android.feature.tutorial.TutorialStepViewModel;
import com.talveno.android.feature.tutorial.TutorialStepViewModel_Factory;
import com.talveno.android.feature.tutorial.TutorialViewModel;
import com.talveno.android.feature.tutorial.TutorialViewModel_Factory;
import com.talveno.android.viewmodels.MainViewModel;
import com.talveno.android.viewmodels.MainViewModel_Factory;
import com.talveno.android.viewmodels.MyLevelViewModel;
import com.talveno.android.viewmodels.MyLevelViewModel_Factory;
import com.talveno.android.viewmodels.UserNavigationViewModel;
import com.talveno.android.viewmodels.UserNavigationViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;
import dagger.internal.SingleCheck;

import java.util.Map;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Instances come only from Builder.build(), because the constructor is private. Each component
 * owns its own DoubleCheck and SingleCheck wrappers. Two components built separately therefore do
 * not share a database, repository or factory object through these providers, even when they are
 * given the same module instances.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * Network service fields like this one are assigned in initialize, as SingleCheck wrappers over
   * the Retrofit provider. None of the provider fields are final, because they are filled in by
   * the two initialize methods rather than in a field initializer.
   */
  private Provider<ClientConfigService> provideClientConfigServiceProvider;

  private Provider<MedicalConditionsService> provideMedicalConditionsServiceProvider;

  private Provider<TaskService> provideTaskServiceProvider;

  /**
   * Cached once from AppModule. It is passed into Retrofit, the task and group-support
   * repositories and several view models. It is also injected directly into card fragments,
   * SplashActivity, TodayFragment, the rewards, health and social fragments and some activities
   * and services.
   */
  private Provider<SystemResourceProvider> provideSystemResourcesProvider;

  /**
   * One cached instance from AuthenticationModule. Besides feeding Retrofit and the user, medical
   * conditions and clinical measurement repositories, it is injected directly into
   * LoginOptionsActivity, LinkDispatcherActivity, PerxFirebaseService and WidgetUpdateService. It
   * is also passed to SplashViewModel and SettingsViewModel.
   */
  private Provider<PerxCredentialsManager> provideCredentialsManagerProvider;

  /**
   * The most widely shared dependency in this component. It is cached with DoubleCheck, so
   * Retrofit, most repositories, many view models and almost every injected activity receive the
   * very same LocalDataManager object.
   */
  private Provider<LocalDataManager> provideLocalDataManagerProvider;

  /**
   * Cached with SingleCheck rather than DoubleCheck. The first Retrofit built is kept and returned
   * afterwards, but SingleCheck takes no lock, so two threads asking at the same first moment may
   * each build one. Every service provider is built on top of this field.
   */
  private Provider<Retrofit> provideRetrofitInterfaceProvider;

  /**
   * Cached once. Both DAO providers and the user repository are built from this provider, so all
   * three work against the same database object.
   */
  private Provider<PerxDataBase> provideRoomDataBaseProvider;

  /**
   * Shared by the tasks repository and the schedule repository. Because it is DoubleCheck-cached,
   * both receive one DAO instance.
   */
  private Provider<TaskDao> provideTaskDaoProvider;

  private Provider<ScheduleService> provideScheduleServiceProvider;

  private Provider<ScheduleRepository> provideScheduleRepositoryProvider;

  private Provider<UserService> provideUserServiceProvider;

  private Provider<UserRepository> provideUserRepositoryProvider;

  /**
   * Assigned only inside initialize2, as part of the argument expression that builds the
   * ViewModelFactory. It holds 58 entries keyed by view model class.
   */
  private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>>
      mapOfClassOfAndProviderOfViewModelProvider;

  /**
   * View model providers like this one are not wrapped in DoubleCheck or SingleCheck, so the
   * component keeps no instance. Each get() goes straight to the view model's own factory, while
   * the repositories inside it still come from cached providers.
   */
  private Provider<UserViewModel> userViewModelProvider;

  private Provider<CardViewModel> cardViewModelProvider;

  private Provider<ScheduleViewModel> scheduleViewModelProvider;

  /**
   * Reused by ClientConfigViewModel, HealthInfoAccessControlViewModel and SplashViewModel. All
   * three hold the same cached repository.
   */
  private Provider<ClientConfigRepository> provideClientConfigRepositoryProvider;

  private Provider<ClientConfigViewModel> clientConfigViewModelProvider;

  private Provider<MedicalConditionsRepository> provideMedicalConditionsRepositoryProvider;

  private Provider<MedicalConditionsViewModel> medicalConditionsViewModelProvider;

  private Provider<GroupMembershipService> provideGroupMembershipServiceProvider;

  /**
   * One of the most shared repositories. It goes to the group membership, health-info access,
   * splash, my-sponsor, document submission, member code, my-documents and request-callback view
   * models.
   */
  private Provider<GroupMembershipRepository> provideGroupMembershipRepositoryProvider;

  private Provider<GroupMembershipViewModel> groupMembershipViewModelProvider;

  private Provider<PrizesService> providePrizesServiceProvider;

  private Provider<ResultService> provideResultServiceProvider;

  /**
   * Shared by PrizesViewModel and ResultViewModel. Both get the single cached ResultRepository.
   */
  private Provider<ResultRepository> provideResultRepositoryProvider;

  private Provider<PrizesRepository> providePrizesRepositoryProvider;

  private Provider<PrizesViewModel> prizesViewModelProvider;

  private Provider<PhotoService> providePhotoServiceProvider;

  /**
   * Besides PhotoViewModel, it is used by MainViewModel and DocumentSubmissionViewModel.
   */
  private Provider<PhotoRepository> providePhotoRepositoryProvider;

  private Provider<PhotoViewModel> photoViewModelProvider;

  private Provider<MedicationService> provideMedicationServiceProvider;

  private Provider<MedicationRepository> provideMedicationRepositoryProvider;

  private Provider<MedicationViewModel> medicationViewModelProvider;

  private Provider<ResultViewModel> resultViewModelProvider;

  private Provider<LeaderboardService> provideLeaderboardServiceProvider;

  private Provider<LeaderboardRepository> provideLeaderboardRepositoryProvider;

  private Provider<LeaderboardViewModel> leaderboardViewModelProvider;

  private Provider<AddressService> provideAddressServiceProvider;

  private Provider<AddressRepository> provideAddressRepositoryProvider;

  private Provider<AddressViewModel> addressViewModelProvider;

  /**
   * The field name says Tasks while the type is TaskRepository. This one cached instance reaches
   * many view models and three background services.
   */
  private Provider<TaskRepository> provideTasksRepositoryProvider;

  private Provider<TaskViewModel> taskViewModelProvider;

  private Provider<SurveyService> provideSurveyServiceProvider;

  private Provider<SurveyRepository> provideSurveyRepositoryProvider;

  private Provider<SurveyViewModel> surveyViewModelProvider;

  private Provider<LegalConsentService> legalConsentServiceProvider;

  private Provider<LegalConsentRepository> provideLegalConsentRepositoryProvider;

  private Provider<LegalConsentViewModel> legalConsentViewModelProvider;

  private Provider<ClinicalMeasurementService> clinicalMeasurementServiceProvider;

  /**
   * Second DAO taken from the shared database provider. It is consumed only by the clinical
   * measurement repository.
   */
  private Provider<ClinicalResultDao> provideClinicalResultDaoProvider;

  private Provider<ClinicalMeasurementRepository> provideClinicalMeasurementRepositoryProvider;

  private Provider<ClinicalMeasurementViewModel> clinicalMeasurementViewModelProvider;

  private Provider<PhysioConstructorViewModel> physioConstructorViewModelProvider;

  private Provider<InsurerService> insurerServiceProvider;

  private Provider<InsurerRepository> provideInsurerRepositoryProvider;

  private Provider<InsurerViewModel> insurerViewModelProvider;

  private Provider<LevelService> levelServiceProvider;

  private Provider<LevelRepository> provideLevelRepositoryProvider;

  private Provider<LevelViewModel> levelViewModelProvider;

  private Provider<InvitationService> invitationServiceProvider;

  private Provider<InvitationRepository> provideInvitationRepositoryProvider;

  private Provider<HealthInfoAccessControlViewModel> healthInfoAccessControlViewModelProvider;

  private Provider<TallyViewModel> tallyViewModelProvider;

  private Provider<HistoryViewModel> historyViewModelProvider;

  private Provider<DayHistoryDetailViewModel> dayHistoryDetailViewModelProvider;

  private Provider<CommunityService> communityServiceProvider;

  private Provider<CommunitiesRepository> provideCommunitiesRepositoryProvider;

  private Provider<SocialFeedsViewModel> socialFeedsViewModelProvider;

  /**
   * Provider used for the map entry. The private googleFitViewModel() method builds the same type
   * from the same three providers for the members that are injected with a ready instance instead
   * of the factory.
   */
  private Provider<GoogleFitViewModel> googleFitViewModelProvider;

  private Provider<InvitationViewModel> invitationViewModelProvider;

  private Provider<MeetingService> meetingServiceProvider;

  private Provider<MeetingRepository> provideMeetingRepositoryProvider;

  private Provider<MeetingViewModel> meetingViewModelProvider;

  private Provider<AsNeededViewModel> asNeededViewModelProvider;

  private Provider<InsightsViewModel> insightsViewModelProvider;

  private Provider<SplashViewModel> splashViewModelProvider;

  private Provider<TutorialStepViewModel> tutorialStepViewModelProvider;

  private Provider<MainViewModel> mainViewModelProvider;

  private Provider<LinearTutorialViewModel> linearTutorialViewModelProvider;

  private Provider<MySponsorViewModel> mySponsorViewModelProvider;

  private Provider<SettingsViewModel> settingsViewModelProvider;

  private Provider<DocumentSubmissionViewModel> documentSubmissionViewModelProvider;

  private Provider<MemberCodeViewModel> memberCodeViewModelProvider;

  private Provider<MyDocumentsViewModel> myDocumentsViewModelProvider;

  private Provider<GroupSupportService> groupSupportServiceProvider;

  private Provider<GroupSupportRepository> provideGroupSupportRepositoryProvider;

  private Provider<RequestCallBackViewModel> requestCallBackViewModelProvider;

  private Provider<GroupAppMenuItemService> groupAppMenuItemServiceProvider;

  private Provider<GroupAppMenuItemsRepository> provideGroupAppMenuItemRepositoryProvider;

  private Provider<FolderViewModel> folderViewModelProvider;

  private Provider<LegalConsentTaskViewModel> legalConsentTaskViewModelProvider;

  private Provider<MyLevelViewModel> myLevelViewModelProvider;

  private Provider<HealthActionScheduleViewModel> healthActionScheduleViewModelProvider;

  private Provider<PrescriptionScheduleViewModel> prescriptionScheduleViewModelProvider;

  private Provider<ActivityScheduleViewModel> activityScheduleViewModelProvider;

  private Provider<MedicationScheduleViewModel> medicationScheduleViewModelProvider;

  private Provider<MeasurementScheduleViewModel> measurementScheduleViewModelProvider;

  private Provider<AppointmentScheduleViewModel> appointmentScheduleViewModelProvider;

  private Provider<AccountViewModel> accountViewModelProvider;

  private Provider<HubViewModel> hubViewModelProvider;

  /**
   * Read by most inject helpers; the services are the exception. DoubleCheck means every injected
   * screen receives one ViewModelFactory, and therefore one map of view model providers.
   */
  private Provider<ViewModelFactory> viewModelFactoryProvider;

  /**
   * Cached once. Only SplashActivity and LoginOptionsActivity are injected with it.
   */
  private Provider<Auth0> provideAuth0Provider;

  /**
   * Cached once. Only EmailLoginActivity is injected with it.
   */
  private Provider<AuthenticationAPIClient> provideAPIClientProvider;

  /**
   * Private so that the only way in is Builder.build(), which first checks or defaults every
   * module. The six parameters are exactly the modules the builder holds, minus the executor
   * module, which the builder only null-checks.
   */
  private DaggerAppComponent(
      AppModule appModuleParam,
      NetworkModule networkModuleParam,
      AuthenticationModule authenticationModuleParam,
      RepositoryModule repositoryModuleParam,
      LocalStoreModule localStoreModuleParam,
      RoomModule roomModuleParam) {

    // Must run before initialize2. initialize2 reads the view model provider fields set here while
    // building the map, and those fields would still be null if the order were reversed.
    initialize(
        appModuleParam,
        networkModuleParam,
        authenticationModuleParam,
        repositoryModuleParam,
        localStoreModuleParam,
        roomModuleParam);
    // Completes the wiring: the hub view model provider, the ViewModelFactory with its class-keyed
    // map, and the two Auth0 providers. No inject method may be called before this returns, since
    // the helpers read viewModelFactoryProvider.
    initialize2(
        appModuleParam,
        networkModuleParam,
        authenticationModuleParam,
        repositoryModuleParam,
        localStoreModuleParam,
        roomModuleParam);
  }

  /**
   * Static entry point for creating a component. See Builder.build() for which modules must be
   * supplied and which receive default instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Constructs a new GoogleFitViewModel on every call, bypassing ViewModelFactory. Its three
   * arguments come from DoubleCheck providers, so each new view model shares the component's
   * single LocalDataManager, ClinicalMeasurementRepository and TaskRepository. It is called while
   * injecting NotificationSchedulerService, AddClinicalMeasurementFragment and
   * MeasurementSynchronizerService, so each of those injections gets its own view model object.
   */
  private GoogleFitViewModel googleFitViewModel() {
    return new GoogleFitViewModel(
        provideLocalDataManagerProvider.get(),
        provideClinicalMeasurementRepositoryProvider.get(),
        provideTasksRepositoryProvider.get());
  }

  /**
   * Returns a new UserViewModel around the cached UserRepository on each call. The only caller is
   * the StepCounterBackgroundService injection.
   */
  private UserViewModel userViewModel() {
    return new UserViewModel(provideUserRepositoryProvider.get());
  }

  /**
   * Returns a new TaskViewModel around the cached TaskRepository on each call. It is used by the
   * StepCounterBackgroundService and MeasurementSynchronizerService injections, so those two
   * services hold different view models over one repository.
   */
  private TaskViewModel taskViewModel() {
    return new TaskViewModel(provideTasksRepositoryProvider.get());
  }

  /**
   * Assigns providers in dependency order. A provider passed as an argument must already be
   * assigned, because Java passes the field's current value, and a still-null field would be
   * captured inside the dependent factory. Nothing is constructed here: module methods run only
   * when get() is first called on the resulting providers.
   */
  private void initialize(
      final AppModule appModuleParam,
      final NetworkModule networkModuleParam,
      final AuthenticationModule authenticationModuleParam,
      final RepositoryModule repositoryModuleParam,
      final LocalStoreModule localStoreModuleParam,
      final RoomModule roomModuleParam) {
    // Assigned first because Retrofit, most repositories and many view models take this provider
    // as an argument.
    this.provideLocalDataManagerProvider =
        DoubleCheck.provider(
            LocalStoreModule_ProvideLocalDataManagerFactory.create(localStoreModuleParam));
    // Must exist before Retrofit and the user repository, both of which take it a few lines below.
    this.provideCredentialsManagerProvider =
        DoubleCheck.provider(
            AuthenticationModule_ProvideCredentialsManagerFactory.create(
                authenticationModuleParam));
    // The third of Retrofit's three dependencies. All of them are assigned before the Retrofit
    // provider for the reason given on initialize.
    this.provideSystemResourcesProvider =
        DoubleCheck.provider(AppModule_ProvideSystemResourcesFactory.create(appModuleParam));
    // Retrofit depends on the three cached providers above. It is therefore built from the same
    // local data manager, credentials manager and system resources that the rest of the app sees.
    this.provideRetrofitInterfaceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideRetrofitInterfaceFactory.create(
                networkModuleParam,
                provideLocalDataManagerProvider,
                provideCredentialsManagerProvider,
                provideSystemResourcesProvider));
    // Each service provider wraps the Retrofit provider. The first request for any service
    // triggers the one-time Retrofit build, and later services reuse the cached Retrofit.
    this.provideUserServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideUserServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Placed before the user repository, which is the first consumer of the database provider.
    this.provideRoomDataBaseProvider =
        DoubleCheck.provider(RoomModule_ProvideRoomDataBaseFactory.create(roomModuleParam));
    // Four dependencies: service, credentials manager, local data manager and database. Being
    // cached, this one UserRepository is shared by every view model and service that takes it, for
    // example tally, insights, splash, main, account and hub.
    this.provideUserRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideUserRepositoryFactory.create(
                repositoryModuleParam,
                provideUserServiceProvider,
                provideCredentialsManagerProvider,
                provideLocalDataManagerProvider,
                provideRoomDataBaseProvider));
    // Uncached map entry. Each ViewModelFactory lookup of UserViewModel gets a new object wrapping
    // the single cached UserRepository.
    this.userViewModelProvider = UserViewModel_Factory.create(provideUserRepositoryProvider);
    // Needs the database provider assigned above. It must precede both the tasks and schedule
    // repositories, which take this DAO provider.
    this.provideTaskDaoProvider =
        DoubleCheck.provider(
            RoomModule_ProvideTaskDaoFactory.create(roomModuleParam, provideRoomDataBaseProvider));
    // Service built over the cached Retrofit, like the other services. It is assigned just before
    // the repository that consumes it.
    this.provideTaskServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideTaskServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes the DAO, the task service, the local data manager and system resources. Because it is
    // DoubleCheck-cached, card, schedule, task, history, journey, as-needed, sponsor and tutorial
    // view models and three services all see the same TaskRepository.
    this.provideTasksRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideTasksRepositoryFactory.create(
                repositoryModuleParam,
                provideTaskDaoProvider,
                provideTaskServiceProvider,
                provideLocalDataManagerProvider,
                provideSystemResourcesProvider));
    this.provideScheduleServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideScheduleServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Shares the TaskDao with the tasks repository, so schedule data and task data go through one
    // DAO object. It is later reused by the physio view model and the six add-task schedule view
    // models.
    this.provideScheduleRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideScheduleRepositoryFactory.create(
                repositoryModuleParam,
                provideScheduleServiceProvider,
                provideLocalDataManagerProvider,
                provideTaskDaoProvider));
    // Five providers, three of them repositories. Every CardViewModel made through the map gets
    // new view model state but the same cached repository, data manager and resource objects.
    this.cardViewModelProvider =
        CardViewModel_Factory.create(
            provideTasksRepositoryProvider,
            provideScheduleRepositoryProvider,
            provideUserRepositoryProvider,
            provideLocalDataManagerProvider,
            provideSystemResourcesProvider);
    // Needs both the schedule and tasks repositories, so it can only be assigned after both
    // providers exist.
    this.scheduleViewModelProvider =
        ScheduleViewModel_Factory.create(
            provideScheduleRepositoryProvider, provideTasksRepositoryProvider);
    this.provideClientConfigServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideClientConfigServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Built from the client config service and the local data manager only. It is assigned before
    // the three view models that take it.
    this.provideClientConfigRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideClientConfigRepositoryFactory.create(
                repositoryModuleParam,
                provideClientConfigServiceProvider,
                provideLocalDataManagerProvider));
    this.clientConfigViewModelProvider =
        ClientConfigViewModel_Factory.create(provideClientConfigRepositoryProvider);
    // Follows the usual order of service, then repository, then view model.
    this.provideMedicalConditionsServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideMedicalConditionsServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Unlike most repositories here, it also takes the credentials manager alongside its service
    // and the local data manager.
    this.provideMedicalConditionsRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideMedicalConditionsRepositoryFactory.create(
                repositoryModuleParam,
                provideMedicalConditionsServiceProvider,
                provideCredentialsManagerProvider,
                provideLocalDataManagerProvider));
    this.medicalConditionsViewModelProvider =
        MedicalConditionsViewModel_Factory.create(provideMedicalConditionsRepositoryProvider);
    this.provideGroupMembershipServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideGroupMembershipServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Cached; see the field comment for how widely it is shared.
    this.provideGroupMembershipRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideGroupMembershipRepositoryFactory.create(
                repositoryModuleParam,
                provideGroupMembershipServiceProvider,
                provideLocalDataManagerProvider));
    this.groupMembershipViewModelProvider =
        GroupMembershipViewModel_Factory.create(provideGroupMembershipRepositoryProvider);
    this.provideResultServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideResultServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service. It is assigned before the prizes repository because PrizesViewModel
    // needs both repositories.
    this.provideResultRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideResultRepositoryFactory.create(
                repositoryModuleParam, provideResultServiceProvider));
    this.providePrizesServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvidePrizesServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    this.providePrizesRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvidePrizesRepositoryFactory.create(
                repositoryModuleParam, providePrizesServiceProvider));
    // Needs the result and prizes repositories, so it is placed after both have been assigned.
    this.prizesViewModelProvider =
        PrizesViewModel_Factory.create(provideResultRepositoryProvider, providePrizesRepositoryProvider);
    this.providePhotoServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvidePhotoServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service. MainViewModel and DocumentSubmissionViewModel, assigned later, reuse
    // this provider.
    this.providePhotoRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvidePhotoRepositoryFactory.create(
                repositoryModuleParam, providePhotoServiceProvider));
    this.photoViewModelProvider = PhotoViewModel_Factory.create(providePhotoRepositoryProvider);
    this.provideMedicationServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideMedicationServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Built from the medication service plus the local data manager.
    this.provideMedicationRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideMedicationRepositoryFactory.create(
                repositoryModuleParam,
                provideMedicationServiceProvider,
                provideLocalDataManagerProvider));
    this.medicationViewModelProvider =
        MedicationViewModel_Factory.create(provideMedicationRepositoryProvider);
    // Reuses the result repository provider already assigned for PrizesViewModel, so no second
    // service or repository is created.
    this.resultViewModelProvider = ResultViewModel_Factory.create(provideResultRepositoryProvider);
    this.provideLeaderboardServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideLeaderboardServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Built from the leaderboard service plus the local data manager.
    this.provideLeaderboardRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideLeaderboardRepositoryFactory.create(
                repositoryModuleParam,
                provideLeaderboardServiceProvider,
                provideLocalDataManagerProvider));
    this.leaderboardViewModelProvider =
        LeaderboardViewModel_Factory.create(provideLeaderboardRepositoryProvider);
    this.provideAddressServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideAddressServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service. SplashViewModel later reuses this provider, so address data and
    // splash logic share one repository.
    this.provideAddressRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideAddressRepositoryFactory.create(
                repositoryModuleParam, provideAddressServiceProvider));
    this.addressViewModelProvider = AddressViewModel_Factory.create(provideAddressRepositoryProvider);
    // Map version of TaskViewModel. taskViewModel() builds the same type directly for the two
    // background services, and both routes wrap the same cached TaskRepository.
    this.taskViewModelProvider = TaskViewModel_Factory.create(provideTasksRepositoryProvider);
    this.provideSurveyServiceProvider =
        SingleCheck.provider(
            NetworkModule_ProvideSurveyServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service.
    this.provideSurveyRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideSurveyRepositoryFactory.create(
                repositoryModuleParam, provideSurveyServiceProvider));
    this.surveyViewModelProvider = SurveyViewModel_Factory.create(provideSurveyRepositoryProvider);
    // Several service fields from here on drop the provide prefix in their names (legal consent,
    // clinical measurement, insurer, level, invitation, community, meeting, group support, group
    // app menu). They are wired exactly like the earlier services.
    this.legalConsentServiceProvider =
        SingleCheck.provider(
            NetworkModule_LegalConsentServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Reused later by HealthInfoAccessControlViewModel, SplashViewModel, MemberCodeViewModel and
    // LegalConsentTaskViewModel, all of which hold this one cached repository.
    this.provideLegalConsentRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideLegalConsentRepositoryFactory.create(
                repositoryModuleParam, legalConsentServiceProvider));
    this.legalConsentViewModelProvider =
        LegalConsentViewModel_Factory.create(provideLegalConsentRepositoryProvider);
    this.clinicalMeasurementServiceProvider =
        SingleCheck.provider(
            NetworkModule_ClinicalMeasurementServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Second DAO from the shared database provider. It must be assigned before the clinical
    // measurement repository below, which takes it.
    this.provideClinicalResultDaoProvider =
        DoubleCheck.provider(
            RoomModule_ProvideClinicalResultDaoFactory.create(
                roomModuleParam, provideRoomDataBaseProvider));
    // Built from the service, the credentials manager and ClinicalResultDao, with no
    // LocalDataManager. The same cached repository later feeds both GoogleFitViewModel paths.
    this.provideClinicalMeasurementRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideClinicalMeasurementRepositoryFactory.create(
                repositoryModuleParam,
                clinicalMeasurementServiceProvider,
                provideCredentialsManagerProvider,
                provideClinicalResultDaoProvider));
    this.clinicalMeasurementViewModelProvider =
        ClinicalMeasurementViewModel_Factory.create(provideClinicalMeasurementRepositoryProvider);
    // Depends only on the schedule repository, so it shares schedule data with ScheduleViewModel.
    this.physioConstructorViewModelProvider =
        PhysioConstructorViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.insurerServiceProvider =
        SingleCheck.provider(
            NetworkModule_InsurerServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service.
    this.provideInsurerRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideInsurerRepositoryFactory.create(
                repositoryModuleParam, insurerServiceProvider));
    this.insurerViewModelProvider = InsurerViewModel_Factory.create(provideInsurerRepositoryProvider);
    this.levelServiceProvider =
        SingleCheck.provider(
            NetworkModule_LevelServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Built from the level service plus the local data manager. MyLevelViewModel later reuses this
    // repository.
    this.provideLevelRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideLevelRepositoryFactory.create(
                repositoryModuleParam, levelServiceProvider, provideLocalDataManagerProvider));
    this.levelViewModelProvider = LevelViewModel_Factory.create(provideLevelRepositoryProvider);
    this.invitationServiceProvider =
        SingleCheck.provider(
            NetworkModule_InvitationServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service, and is reused by InvitationViewModel further down.
    this.provideInvitationRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideInvitationRepositoryFactory.create(
                repositoryModuleParam, invitationServiceProvider));
    // Four repositories. It waits until the invitation repository exists, since the legal consent,
    // group membership and client config repositories were all assigned earlier.
    this.healthInfoAccessControlViewModelProvider =
        HealthInfoAccessControlViewModel_Factory.create(
            provideLegalConsentRepositoryProvider,
            provideGroupMembershipRepositoryProvider,
            provideInvitationRepositoryProvider,
            provideClientConfigRepositoryProvider);
    // Depends only on the user repository.
    this.tallyViewModelProvider = TallyViewModel_Factory.create(provideUserRepositoryProvider);
    // History and day-detail view models both read through the single cached TaskRepository.
    this.historyViewModelProvider = HistoryViewModel_Factory.create(provideTasksRepositoryProvider);
    this.dayHistoryDetailViewModelProvider =
        DayHistoryDetailViewModel_Factory.create(provideTasksRepositoryProvider);
    this.communityServiceProvider =
        SingleCheck.provider(
            NetworkModule_CommunityServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service.
    this.provideCommunitiesRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideCommunitiesRepositoryFactory.create(
                repositoryModuleParam, communityServiceProvider));
    // Combines the user repository, the communities repository and the local data manager, all
    // cached.
    this.socialFeedsViewModelProvider =
        SocialFeedsViewModel_Factory.create(
            provideUserRepositoryProvider,
            provideCommunitiesRepositoryProvider,
            provideLocalDataManagerProvider);
    // Same three dependencies as googleFitViewModel(). Instances obtained through the map and
    // those built by the private method are separate objects over the same repositories.
    this.googleFitViewModelProvider =
        GoogleFitViewModel_Factory.create(
            provideLocalDataManagerProvider,
            provideClinicalMeasurementRepositoryProvider,
            provideTasksRepositoryProvider);
    this.invitationViewModelProvider =
        InvitationViewModel_Factory.create(provideInvitationRepositoryProvider);
    this.meetingServiceProvider =
        SingleCheck.provider(
            NetworkModule_MeetingServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service.
    this.provideMeetingRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideMeetingRepositoryFactory.create(
                repositoryModuleParam, meetingServiceProvider));
    this.meetingViewModelProvider = MeetingViewModel_Factory.create(provideMeetingRepositoryProvider);
    // Needs the schedule and tasks repositories, like ScheduleViewModel.
    this.asNeededViewModelProvider =
        AsNeededViewModel_Factory.create(
            provideScheduleRepositoryProvider, provideTasksRepositoryProvider);
    this.insightsViewModelProvider = InsightsViewModel_Factory.create(provideUserRepositoryProvider);
    // Seven dependencies, the most of any view model in this component. All are cached providers,
    // so creating a SplashViewModel creates only the view model itself.
    this.splashViewModelProvider =
        SplashViewModel_Factory.create(
            provideUserRepositoryProvider,
            provideCredentialsManagerProvider,
            provideAddressRepositoryProvider,
            provideClientConfigRepositoryProvider,
            provideGroupMembershipRepositoryProvider,
            provideLegalConsentRepositoryProvider,
            provideLocalDataManagerProvider);
    this.tutorialStepViewModelProvider =
        TutorialStepViewModel_Factory.create(provideUserRepositoryProvider);
    // Combines the user and photo repositories with the local data manager.
    this.mainViewModelProvider =
        MainViewModel_Factory.create(
            provideUserRepositoryProvider,
            providePhotoRepositoryProvider,
            provideLocalDataManagerProvider);
    this.linearTutorialViewModelProvider =
        LinearTutorialViewModel_Factory.create(
            provideUserRepositoryProvider, provideTasksRepositoryProvider);
    // Five providers, including both the group membership and tasks repositories.
    this.mySponsorViewModelProvider =
        MySponsorViewModel_Factory.create(
            provideUserRepositoryProvider,
            provideGroupMembershipRepositoryProvider,
            provideTasksRepositoryProvider,
            provideLocalDataManagerProvider,
            provideSystemResourcesProvider);
    // Takes no repository at all, only the local data manager, the credentials manager and system
    // resources.
    this.settingsViewModelProvider =
        SettingsViewModel_Factory.create(
            provideLocalDataManagerProvider,
            provideCredentialsManagerProvider,
            provideSystemResourcesProvider);
    this.documentSubmissionViewModelProvider =
        DocumentSubmissionViewModel_Factory.create(
            provideGroupMembershipRepositoryProvider,
            providePhotoRepositoryProvider,
            provideSystemResourcesProvider);
    // Four providers. The legal consent repository is the last argument, after the local data
    // manager.
    this.memberCodeViewModelProvider =
        MemberCodeViewModel_Factory.create(
            provideGroupMembershipRepositoryProvider,
            provideUserRepositoryProvider,
            provideLocalDataManagerProvider,
            provideLegalConsentRepositoryProvider);
    this.myDocumentsViewModelProvider =
        MyDocumentsViewModel_Factory.create(provideGroupMembershipRepositoryProvider);
    this.groupSupportServiceProvider =
        SingleCheck.provider(
            NetworkModule_GroupSupportServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Unlike the other repositories that take one service, this one also takes system resources.
    this.provideGroupSupportRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideGroupSupportRepositoryFactory.create(
                repositoryModuleParam, groupSupportServiceProvider, provideSystemResourcesProvider));
    // Five providers spanning the group support, group membership and user repositories plus the
    // local data manager and system resources.
    this.requestCallBackViewModelProvider =
        RequestCallBackViewModel_Factory.create(
            provideGroupSupportRepositoryProvider,
            provideGroupMembershipRepositoryProvider,
            provideUserRepositoryProvider,
            provideLocalDataManagerProvider,
            provideSystemResourcesProvider);
    this.groupAppMenuItemServiceProvider =
        SingleCheck.provider(
            NetworkModule_GroupAppMenuItemServiceFactory.create(
                networkModuleParam, provideRetrofitInterfaceProvider));
    // Takes only its service. FolderViewModel is its only consumer.
    this.provideGroupAppMenuItemRepositoryProvider =
        DoubleCheck.provider(
            RepositoryModule_ProvideGroupAppMenuItemRepositoryFactory.create(
                repositoryModuleParam, groupAppMenuItemServiceProvider));
    this.folderViewModelProvider =
        FolderViewModel_Factory.create(provideGroupAppMenuItemRepositoryProvider);
    // Combines the legal consent repository with the local data manager and system resources.
    this.legalConsentTaskViewModelProvider =
        LegalConsentTaskViewModel_Factory.create(
            provideLegalConsentRepositoryProvider,
            provideLocalDataManagerProvider,
            provideSystemResourcesProvider);
    // Combines the level and user repositories with system resources.
    this.myLevelViewModelProvider =
        MyLevelViewModel_Factory.create(
            provideLevelRepositoryProvider,
            provideUserRepositoryProvider,
            provideSystemResourcesProvider);
    // The six add-task schedule view models from here to the account view model each take only the
    // schedule repository. They all share one ScheduleRepository with ScheduleViewModel and
    // PhysioConstructorViewModel.
    this.healthActionScheduleViewModelProvider =
        HealthActionScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.prescriptionScheduleViewModelProvider =
        PrescriptionScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.activityScheduleViewModelProvider =
        ActivityScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.medicationScheduleViewModelProvider =
        MedicationScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.measurementScheduleViewModelProvider =
        MeasurementScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    this.appointmentScheduleViewModelProvider =
        AppointmentScheduleViewModel_Factory.create(provideScheduleRepositoryProvider);
    // Last assignment in the first half. AccountViewModel depends only on the user repository.
    this.accountViewModelProvider = AccountViewModel_Factory.create(provideUserRepositoryProvider);
  }

  /**
   * Reads provider fields assigned by initialize, so it must be called after it, as the
   * constructor does. Of the module parameters, only the authentication module is used here.
   */
  private void initialize2(
      final AppModule appModuleParam,
      final NetworkModule networkModuleParam,
      final AuthenticationModule authenticationModuleParam,
      final RepositoryModule repositoryModuleParam,
      final LocalStoreModule localStoreModuleParam,
      final RoomModule roomModuleParam) {
    // Assigned before the factory so that the HubViewModel entry at the end of the map captures a
    // non-null provider.
    this.hubViewModelProvider = HubViewModel_Factory.create(provideUserRepositoryProvider);
    // Builds the class-keyed map and the ViewModelFactory in one expression, storing the map
    // provider in its field as a side effect inside the argument list. DoubleCheck caches the
    // factory. The size hint 58 matches the 58 put calls and presizes the map. Each raw (Provider)
    // cast is unchecked, so a key paired with the wrong provider would still compile. Eight
    // entries (wheel game, prize claim, cards navigation, user navigation, tutorial, OCR possible
    // matches, animations, journey tracker) use no-argument factories and have no field. For
    // example, a lookup of CardViewModel.class reaches cardViewModelProvider, which builds a new
    // CardViewModel from the five cached providers.
    this.viewModelFactoryProvider =
        DoubleCheck.provider(
            ViewModelFactory_Factory.create(
                mapOfClassOfAndProviderOfViewModelProvider =
                MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(58)
                    .put(UserViewModel.class, (Provider) userViewModelProvider)
                    .put(CardViewModel.class, (Provider) cardViewModelProvider)
                    .put(ScheduleViewModel.class, (Provider) scheduleViewModelProvider)
                    .put(ClientConfigViewModel.class, (Provider) clientConfigViewModelProvider)
                    .put(MedicalConditionsViewModel.class, (Provider) medicalConditionsViewModelProvider)
                    .put(GroupMembershipViewModel.class, (Provider) groupMembershipViewModelProvider)
                    .put(PrizesViewModel.class, (Provider) prizesViewModelProvider)
                    .put(PhotoViewModel.class, (Provider) photoViewModelProvider)
                    .put(MedicationViewModel.class, (Provider) medicationViewModelProvider)
                    .put(ResultViewModel.class, (Provider) resultViewModelProvider)
                    .put(LeaderboardViewModel.class, (Provider) leaderboardViewModelProvider)
                    .put(WheelGameViewModel.class, (Provider) WheelGameViewModel_Factory.create())
                    .put(PrizeClaimViewModel.class, (Provider) PrizeClaimViewModel_Factory.create())
                    .put(AddressViewModel.class, (Provider) addressViewModelProvider)
                    .put(CardsNavigationViewModel.class, (Provider) CardsNavigationViewModel_Factory.create())
                    .put(TaskViewModel.class, (Provider) taskViewModelProvider)
                    .put(SurveyViewModel.class, (Provider) surveyViewModelProvider)
                    .put(UserNavigationViewModel.class, (Provider) UserNavigationViewModel_Factory.create())
                    .put(TutorialViewModel.class, (Provider) TutorialViewModel_Factory.create())
                    .put(LegalConsentViewModel.class, (Provider) legalConsentViewModelProvider)
                    .put(ClinicalMeasurementViewModel.class,
                    (Provider) clinicalMeasurementViewModelProvider)
                    .put(PhysioConstructorViewModel.class, (Provider) physioConstructorViewModelProvider)
                    .put(OCRPossibleMatchesViewModel.class,
                    (Provider) OCRPossibleMatchesViewModel_Factory.create())
                    .put(InsurerViewModel.class, (Provider) insurerViewModelProvider)
                    .put(LevelViewModel.class, (Provider) levelViewModelProvider)
                    .put(HealthInfoAccessControlViewModel.class,
                    (Provider) healthInfoAccessControlViewModelProvider)
                    .put(TallyViewModel.class, (Provider) tallyViewModelProvider)
                    .put(HistoryViewModel.class, (Provider) historyViewModelProvider)
                    .put(DayHistoryDetailViewModel.class, (Provider) dayHistoryDetailViewModelProvider)
                    .put(SocialFeedsViewModel.class, (Provider) socialFeedsViewModelProvider)
                    .put(GoogleFitViewModel.class, (Provider) googleFitViewModelProvider)
                    .put(InvitationViewModel.class, (Provider) invitationViewModelProvider)
                    .put(MeetingViewModel.class, (Provider) meetingViewModelProvider)
                    .put(AsNeededViewModel.class, (Provider) asNeededViewModelProvider)
                    .put(InsightsViewModel.class, (Provider) insightsViewModelProvider)
                    .put(SplashViewModel.class, (Provider) splashViewModelProvider)
                    .put(AnimationsViewModel.class, (Provider) AnimationsViewModel_Factory.create())
                    .put(TutorialStepViewModel.class, (Provider) tutorialStepViewModelProvider)
                    .put(MainViewModel.class, (Provider) mainViewModelProvider)
                    .put(LinearTutorialViewModel.class, (Provider) linearTutorialViewModelProvider)
                    .put(MySponsorViewModel.class, (Provider) mySponsorViewModelProvider)
                    .put(SettingsViewModel.class, (Provider) settingsViewModelProvider)
                    .put(JourneyTrackerViewModel.class, (Provider) JourneyTrackerViewModel_Factory.create())
                    .put(DocumentSubmissionViewModel.class,
                    (Provider) documentSubmissionViewModelProvider)
                    .put(MemberCodeViewModel.class, (Provider) memberCodeViewModelProvider)
                    .put(MyDocumentsViewModel.class, (Provider) myDocumentsViewModelProvider)
                    .put(RequestCallBackViewModel.class, (Provider) requestCallBackViewModelProvider)
                    .put(FolderViewModel.class, (Provider) folderViewModelProvider)
                    .put(LegalConsentTaskViewModel.class, (Provider) legalConsentTaskViewModelProvider)
                    .put(MyLevelViewModel.class, (Provider) myLevelViewModelProvider)
                    .put(HealthActionScheduleViewModel.class,
                    (Provider) healthActionScheduleViewModelProvider)
                    .put(PrescriptionScheduleViewModel.class,
                    (Provider) prescriptionScheduleViewModelProvider)
                    .put(ActivityScheduleViewModel.class, (Provider) activityScheduleViewModelProvider)
                    .put(MedicationScheduleViewModel.class, (Provider) medicationScheduleViewModelProvider)
                    .put(MeasurementScheduleViewModel.class,
                    (Provider) measurementScheduleViewModelProvider)
                    .put(AppointmentScheduleViewModel.class,
                    (Provider) appointmentScheduleViewModelProvider)
                    .put(AccountViewModel.class, (Provider) accountViewModelProvider)
                    .put(HubViewModel.class, (Provider) hubViewModelProvider)
                    .build()));
    // Cached Auth0 object from the authentication module. It is set after the map because no view
    // model depends on it.
    this.provideAuth0Provider =
        DoubleCheck.provider(AuthenticationModule_ProvideAuth0Factory.create(authenticationModuleParam));
    // The API client comes straight from the authentication module, not from provideAuth0Provider.
    // The two are separate providers in this wiring.
    this.provideAPIClientProvider =
        DoubleCheck.provider(
            AuthenticationModule_ProvideAPIClientFactory.create(authenticationModuleParam));
  }

  /**
   * Each inject override below only forwards to a private helper with a matching name. The helpers
   * set fields and return the instance, which these void overrides discard.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    injectMainActivity(mainActivity);
  }

  /**
   * Splash is one of two entries that also receive the cached Auth0 object; see its helper.
   */
  @Override
  public void inject(SplashActivity splashActivity) {
    injectSplashActivity(splashActivity);
  }

  @Override
  public void inject(TodayFragment todayFragment) {
    injectTodayFragment(todayFragment);
  }

  @Override
  public void inject(ScheduleFragment scheduleFragment) {
    injectScheduleFragment(scheduleFragment);
  }

  @Override
  public void inject(EditProfileActivity editProfileActivity) {
    injectEditProfileActivity(editProfileActivity);
  }

  @Override
  public void inject(MemberCodeActivity memberCodeActivity) {
    injectMemberCodeActivity(memberCodeActivity);
  }

  @Override
  public void inject(MyRewardsFragment myRewardsFragment) {
    injectMyRewardsFragment(myRewardsFragment);
  }

  @Override
  public void inject(MedVerificationFragment medVerificationFragment) {
    injectMedVerificationFragment(medVerificationFragment);
  }

  /**
   * Overloads are chosen by the argument's static type. A WheelGameFragment passed as
   * BaseGameFragment lands here, which sets the same two fields as its own overload.
   */
  @Override
  public void inject(BaseGameFragment baseGameFragment) {
    injectBaseGameFragment(baseGameFragment);
  }

  @Override
  public void inject(GameActivity gameActivity) {
    injectGameActivity(gameActivity);
  }

  @Override
  public void inject(MedCardFragment medCardFragment) {
    injectMedCardFragment(medCardFragment);
  }

  @Override
  public void inject(LeaderboardFragment leaderboardFragment) {
    injectLeaderboardFragment(leaderboardFragment);
  }

  @Override
  public void inject(StatsFragment statsFragment) {
    injectStatsFragment(statsFragment);
  }

  @Override
  public void inject(InsightsFragment insightsFragment) {
    injectInsightsFragment(insightsFragment);
  }

  @Override
  public void inject(MyHeartsFragment myHeartsFragment) {
    injectMyHeartsFragment(myHeartsFragment);
  }

  @Override
  public void inject(WheelGameFragment wheelGameFragment) {
    injectWheelGameFragment(wheelGameFragment);
  }

  /**
   * This service gets repositories and a newly built GoogleFitViewModel rather than the shared
   * ViewModelFactory.
   */
  @Override
  public void inject(NotificationSchedulerService notificationSchedulerService) {
    injectNotificationSchedulerService(notificationSchedulerService);
  }

  @Override
  public void inject(SearchMedicationFragment searchMedicationFragment) {
    injectSearchMedicationFragment(searchMedicationFragment);
  }

  @Override
  public void inject(AddMedicationDetailFragment addMedicationDetailFragment) {
    injectAddMedicationDetailFragment(addMedicationDetailFragment);
  }

  @Override
  public void inject(PrizeClaimSelectorFragment prizeClaimSelectorFragment) {
    injectPrizeClaimSelectorFragment(prizeClaimSelectorFragment);
  }

  @Override
  public void inject(PrizeClaimAddressFragment prizeClaimAddressFragment) {
    injectPrizeClaimAddressFragment(prizeClaimAddressFragment);
  }

  @Override
  public void inject(PrizeClaimWithOptionsActivity prizeClaimWithOptionsActivity) {
    injectPrizeClaimWithOptionsActivity(prizeClaimWithOptionsActivity);
  }

  @Override
  public void inject(HelpAndSupportActivity helpAndSupportActivity) {
    injectHelpAndSupportActivity(helpAndSupportActivity);
  }

  @Override
  public void inject(AboutActivity aboutActivity) {
    injectAboutActivity(aboutActivity);
  }

  @Override
  public void inject(BonusCardFragment bonusCardFragment) {
    injectBonusCardFragment(bonusCardFragment);
  }

  @Override
  public void inject(FunFactActivity funFactActivity) {
    injectFunFactActivity(funFactActivity);
  }

  @Override
  public void inject(FunFactCardFragment funFactCardFragment) {
    injectFunFactCardFragment(funFactCardFragment);
  }

  @Override
  public void inject(SurveyCardFragment surveyCardFragment) {
    injectSurveyCardFragment(surveyCardFragment);
  }

  @Override
  public void inject(SelfReportMedicationService selfReportMedicationService) {
    injectSelfReportMedicationService(selfReportMedicationService);
  }

  @Override
  public void inject(RewardsFragment rewardsFragment) {
    injectRewardsFragment(rewardsFragment);
  }

  @Override
  public void inject(YesterdayFragment yesterdayFragment) {
    injectYesterdayFragment(yesterdayFragment);
  }

  @Override
  public void inject(PerxFirebaseService perxFirebaseService) {
    injectPerxFirebaseService(perxFirebaseService);
  }

  @Override
  public void inject(UserMedicalConditionsFragment userMedicalConditionsFragment) {
    injectUserMedicalConditionsFragment(userMedicalConditionsFragment);
  }

  @Override
  public void inject(AddUserMedicalConditionsFragment addUserMedicalConditionsFragment) {
    injectAddUserMedicalConditionsFragment(addUserMedicalConditionsFragment);
  }

  @Override
  public void inject(LegalsActivity legalsActivity) {
    injectLegalsActivity(legalsActivity);
  }

  @Override
  public void inject(AddAppointmentActivity addAppointmentActivity) {
    injectAddAppointmentActivity(addAppointmentActivity);
  }

  @Override
  public void inject(AddHealthActionActivity addHealthActionActivity) {
    injectAddHealthActionActivity(addHealthActionActivity);
  }

  @Override
  public void inject(MyMeasurementsFragment myMeasurementsFragment) {
    injectMyMeasurementsFragment(myMeasurementsFragment);
  }

  @Override
  public void inject(MeasurementCategoriesFragment measurementCategoriesFragment) {
    injectMeasurementCategoriesFragment(measurementCategoriesFragment);
  }

  @Override
  public void inject(HealthActionCardFragment healthActionCardFragment) {
    injectHealthActionCardFragment(healthActionCardFragment);
  }

  @Override
  public void inject(AppointmentCardFragment appointmentCardFragment) {
    injectAppointmentCardFragment(appointmentCardFragment);
  }

  @Override
  public void inject(AppointmentDialogFragment appointmentDialogFragment) {
    injectAppointmentDialogFragment(appointmentDialogFragment);
  }

  @Override
  public void inject(AddClinicalMeasurementFragment addClinicalMeasurementFragment) {
    injectAddClinicalMeasurementFragment(addClinicalMeasurementFragment);
  }

  @Override
  public void inject(MeasurementCardFragment measurementCardFragment) {
    injectMeasurementCardFragment(measurementCardFragment);
  }

  @Override
  public void inject(MeasurementActivity measurementActivity) {
    injectMeasurementActivity(measurementActivity);
  }

  @Override
  public void inject(MyClinicalResultsFragment myClinicalResultsFragment) {
    injectMyClinicalResultsFragment(myClinicalResultsFragment);
  }

  @Override
  public void inject(ClinicalResultsActivity clinicalResultsActivity) {
    injectClinicalResultsActivity(clinicalResultsActivity);
  }

  @Override
  public void inject(UserClinicalResultsListFragment userClinicalResultsListFragment) {
    injectUserClinicalResultsListFragment(userClinicalResultsListFragment);
  }

  @Override
  public void inject(AddPhysioSessionFragment addPhysioSessionFragment) {
    injectAddPhysioSessionFragment(addPhysioSessionFragment);
  }

  @Override
  public void inject(AddPhysioActivity addPhysioActivity) {
    injectAddPhysioActivity(addPhysioActivity);
  }

  @Override
  public void inject(AddPhysioExerciseFragment addPhysioExerciseFragment) {
    injectAddPhysioExerciseFragment(addPhysioExerciseFragment);
  }

  @Override
  public void inject(PhysioSessionCreationFragment physioSessionCreationFragment) {
    injectPhysioSessionCreationFragment(physioSessionCreationFragment);
  }

  @Override
  public void inject(PhysioCardFragment physioCardFragment) {
    injectPhysioCardFragment(physioCardFragment);
  }

  @Override
  public void inject(PerformPhysioExerciseFragment performPhysioExerciseFragment) {
    injectPerformPhysioExerciseFragment(performPhysioExerciseFragment);
  }

  @Override
  public void inject(PerformPhysioSessionActivity performPhysioSessionActivity) {
    injectPerformPhysioSessionActivity(performPhysioSessionActivity);
  }

  @Override
  public void inject(SettingsActivity settingsActivity) {
    injectSettingsActivity(settingsActivity);
  }

  /**
   * Login options receives the Auth0 object and the credentials manager on top of the usual
   * activity fields.
   */
  @Override
  public void inject(LoginOptionsActivity loginOptionsActivity) {
    injectLoginOptionsActivity(loginOptionsActivity);
  }

  /**
   * Email login receives the cached authentication API client on top of the usual activity fields.
   */
  @Override
  public void inject(EmailLoginActivity emailLoginActivity) {
    injectEmailLoginActivity(emailLoginActivity);
  }

  @Override
  public void inject(InsightsActivity insightsActivity) {
    injectInsightsActivity(insightsActivity);
  }

  @Override
  public void inject(SocialFragment socialFragment) {
    injectSocialFragment(socialFragment);
  }

  @Override
  public void inject(MiscCardFragment miscCardFragment) {
    injectMiscCardFragment(miscCardFragment);
  }

  @Override
  public void inject(HealthFragment healthFragment) {
    injectHealthFragment(healthFragment);
  }

  @Override
  public void inject(OCRMeasurementPhotoFragment ocrMeasurementPhotoFragment) {
    injectOCRMeasurementPhotoFragment(ocrMeasurementPhotoFragment);
  }

  @Override
  public void inject(OcrMeasurementProcessingFragment ocrMeasurementProcessingFragment) {
    injectOcrMeasurementProcessingFragment(ocrMeasurementProcessingFragment);
  }

  @Override
  public void inject(OCRMeasurementDocumentActivity ocrMeasurementDocumentActivity) {
    injectOCRMeasurementDocumentActivity(ocrMeasurementDocumentActivity);
  }

  @Override
  public void inject(DocumentSubmissionActivity documentSubmissionActivity) {
    injectDocumentSubmissionActivity(documentSubmissionActivity);
  }

  @Override
  public void inject(TodayScriptCardFragment scriptCardFragment) {
    injectTodayScriptCardFragment(scriptCardFragment);
  }

  @Override
  public void inject(PrescriptionVerificationActivity prescriptionVerificationActivity) {
    injectPrescriptionVerificationActivity(prescriptionVerificationActivity);
  }

  @Override
  public void inject(PhysioSessionPresentationFragment physioSessionPresentationFragment) {
    injectPhysioSessionPresentationFragment(physioSessionPresentationFragment);
  }

  @Override
  public void inject(ProgressFragment progressFragment) {
    injectProgressFragment(progressFragment);
  }

  @Override
  public void inject(AddTasksFragment addTasksFragment) {
    injectAddTasksFragment(addTasksFragment);
  }

  @Override
  public void inject(TutorialActivity tutorialActivity) {
    injectTutorialActivity(tutorialActivity);
  }

  @Override
  public void inject(CountrySelectionActivity countrySelectionActivity) {
    injectCountrySelectionActivity(countrySelectionActivity);
  }

  @Override
  public void inject(AddPrescriptionDetailFragment addPrescriptionDetailFragment) {
    injectAddPrescriptionDetailFragment(addPrescriptionDetailFragment);
  }

  @Override
  public void inject(AddActivityActivity addActivityActivity) {
    injectAddActivityActivity(addActivityActivity);
  }

  @Override
  public void inject(ActivityCardFragment activityCardFragment) {
    injectActivityCardFragment(activityCardFragment);
  }

  @Override
  public void inject(InsurersFragment insurersFragment) {
    injectInsurersFragment(insurersFragment);
  }

  /**
   * An argument whose static type is BaseCardFragment arrives here even if its own class has a
   * dedicated overload. Every card overload sets the same three fields, so the outcome is the
   * same.
   */
  @Override
  public void inject(BaseCardFragment baseCardFragment) {
    injectBaseCardFragment(baseCardFragment);
  }

  @Override
  public void inject(EditProfileFragment editProfileFragment) {
    injectEditProfileFragment(editProfileFragment);
  }

  /**
   * The step counter service is injected with two newly built view models; see its helper.
   */
  @Override
  public void inject(StepCounterBackgroundService stepCounterBackgroundService) {
    injectStepCounterBackgroundService(stepCounterBackgroundService);
  }

  @Override
  public void inject(LevelUpFragment levelUpFragment) {
    injectLevelUpFragment(levelUpFragment);
  }

  /**
   * Link dispatching receives the credentials manager on top of the usual activity fields.
   */
  @Override
  public void inject(LinkDispatcherActivity linkDispatcherActivity) {
    injectLinkDispatcherActivity(linkDispatcherActivity);
  }

  @Override
  public void inject(OnboardingActivity onboardingActivity) {
    injectOnboardingActivity(onboardingActivity);
  }

  @Override
  public void inject(HealthInformationAccessControlFragment healthInformationAccessControlFragment) {
    injectHealthInformationAccessControlFragment(healthInformationAccessControlFragment);
  }

  @Override
  public void inject(GroupAccessControlRequestFragment groupAccessControlRequestFragment) {
    injectGroupAccessControlRequestFragment(groupAccessControlRequestFragment);
  }

  @Override
  public void inject(HealthInformationAccessControlActivity healthInformationAccessControlActivity) {
    injectHealthInformationAccessControlActivity(healthInformationAccessControlActivity);
  }

  @Override
  public void inject(HistoryFragment historyFragment) {
    injectHistoryFragment(historyFragment);
  }

  @Override
  public void inject(DayHistoryDetailFragment historyDetailFragment) {
    injectDayHistoryDetailFragment(historyDetailFragment);
  }

  @Override
  public void inject(PrizeVoucherActivity prizeVoucherActivity) {
    injectPrizeVoucherActivity(prizeVoucherActivity);
  }

  @Override
  public void inject(NotificationSettingsActivity notificationSettingsActivity) {
    injectNotificationSettingsActivity(notificationSettingsActivity);
  }

  @Override
  public void inject(AddMeasurementActivity addMeasurementActivity) {
    injectAddMeasurementActivity(addMeasurementActivity);
  }

  @Override
  public void inject(AddMedicationActivity addMedicationActivity) {
    injectAddMedicationActivity(addMedicationActivity);
  }

  @Override
  public void inject(MyMeasurementResultsTabFragment myMeasurementsTabFragment) {
    injectMyMeasurementResultsTabFragment(myMeasurementsTabFragment);
  }

  @Override
  public void inject(MeasurementResultTaskDialogFragment measurementResultTaskDialogFragment) {
    injectMeasurementResultTaskDialogFragment(measurementResultTaskDialogFragment);
  }

  @Override
  public void inject(InviteSomeoneFragment inviteSomeoneFragment) {
    injectInviteSomeoneFragment(inviteSomeoneFragment);
  }

  @Override
  public void inject(SendInvitationConfirmationFragment sendInvitationConfirmationFragment) {
    injectSendInvitationConfirmationFragment(sendInvitationConfirmationFragment);
  }

  @Override
  public void inject(InvitationStatusFragment invitationStatusFragment) {
    injectInvitationStatusFragment(invitationStatusFragment);
  }

  @Override
  public void inject(NotificationListViewerActivity notificationListViewerActivity) {
    injectNotificationListViewerActivity(notificationListViewerActivity);
  }

  @Override
  public void inject(PhoneVerificationActivity phoneVerificationActivity) {
    injectPhoneVerificationActivity(phoneVerificationActivity);
  }

  /**
   * The widget service receives repositories and the credentials manager but no view model
   * factory.
   */
  @Override
  public void inject(WidgetUpdateService widgetUpdateService) {
    injectWidgetUpdateService(widgetUpdateService);
  }

  @Override
  public void inject(MySponsorActivity mySponsorActivity) {
    injectMySponsorActivity(mySponsorActivity);
  }

  @Override
  public void inject(AsNeededSchedulesListFragment asNeededSchedulesListFragment) {
    injectAsNeededSchedulesListFragment(asNeededSchedulesListFragment);
  }

  @Override
  public void inject(AsNeededTaskActivity asNeededTaskActivity) {
    injectAsNeededTaskActivity(asNeededTaskActivity);
  }

  @Override
  public void inject(AsNeededTaskReportFragment asNeededTaskReportFragment) {
    injectAsNeededTaskReportFragment(asNeededTaskReportFragment);
  }

  @Override
  public void inject(AsNeededCardFragment asNeededCardFragment) {
    injectAsNeededCardFragment(asNeededCardFragment);
  }

  @Override
  public void inject(MeetingFragment meetingFragment) {
    injectMeetingFragment(meetingFragment);
  }

  @Override
  public void inject(HealthSummaryActivity healthSummaryActivity) {
    injectHealthSummaryActivity(healthSummaryActivity);
  }

  @Override
  public void inject(TutorialStepActivity tutorialStepActivity) {
    injectTutorialStepActivity(tutorialStepActivity);
  }

  @Override
  public void inject(PrizePhoneVerificationActivity prizePhoneVerificationActivity) {
    injectPrizePhoneVerificationActivity(prizePhoneVerificationActivity);
  }

  @Override
  public void inject(MedVerificationActivity medVerificationActivity) {
    injectMedVerificationActivity(medVerificationActivity);
  }

  @Override
  public void inject(OfflineActivity offlineActivity) {
    injectOfflineActivity(offlineActivity);
  }

  @Override
  public void inject(ClaimRewardActivity claimRewardActivity) {
    injectClaimRewardActivity(claimRewardActivity);
  }

  @Override
  public void inject(CommunityPremiumBlockFragment communityPremiumBlockFragment) {
    injectCommunityPremiumBlockFragment(communityPremiumBlockFragment);
  }

  @Override
  public void inject(AmityNewsFeedWrapperFragment amityNewsFeedWrapperFragment) {
    injectAmityNewsFeedWrapperFragment(amityNewsFeedWrapperFragment);
  }

  /**
   * The synchronizer service receives a new GoogleFitViewModel and a new TaskViewModel on every
   * injection.
   */
  @Override
  public void inject(MeasurementSynchronizerService measurementSynchronizerService) {
    injectMeasurementSynchronizerService(measurementSynchronizerService);
  }

  /**
   * An argument whose static type is BaseActivity reaches this overload even if its own class has
   * a dedicated one above. Extra fields set only by that dedicated helper, such as Auth0 or
   * credentials, would then stay unset.
   */
  @Override
  public void inject(BaseActivity baseActivity) {
    injectBaseActivity(baseActivity);
  }

  @Override
  public void inject(JourneyTrackerFragment journeyTrackerFragment) {
    injectJourneyTrackerFragment(journeyTrackerFragment);
  }

  @Override
  public void inject(DocumentSubmissionTaskActivity documentSubmissionTaskActivity) {
    injectDocumentSubmissionTaskActivity(documentSubmissionTaskActivity);
  }

  @Override
  public void inject(
      DocumentSubmissionOptionSelectionFragment documentSubmissionOptionSelectionFragment) {
    injectDocumentSubmissionOptionSelectionFragment(documentSubmissionOptionSelectionFragment);
  }

  @Override
  public void inject(DocumentSubmissionImageFragment documentSubmissionImageFragment) {
    injectDocumentSubmissionImageFragment(documentSubmissionImageFragment);
  }

  @Override
  public void inject(MySponsorDetailPickerFragment mySponsorDetailPickerFragment) {
    injectMySponsorDetailPickerFragment(mySponsorDetailPickerFragment);
  }

  @Override
  public void inject(MyDocumentsListFragment myDocumentsListFragment) {
    injectMyDocumentsListFragment(myDocumentsListFragment);
  }

  @Override
  public void inject(MemberCodeFragment memberCodeFragment) {
    injectMemberCodeFragment(memberCodeFragment);
  }

  @Override
  public void inject(MemberCodeSkipConfirmationFragment memberCodeSkipConfirmationFragment) {
    injectMemberCodeSkipConfirmationFragment(memberCodeSkipConfirmationFragment);
  }

  @Override
  public void inject(RequiredMemberDetailsFragment requiredMemberDetailsFragment) {
    injectRequiredMemberDetailsFragment(requiredMemberDetailsFragment);
  }

  @Override
  public void inject(RequestCallBackFragment requestCallBackFragment) {
    injectRequestCallBackFragment(requestCallBackFragment);
  }

  @Override
  public void inject(FolderFragment folderFragment) {
    injectFolderFragment(folderFragment);
  }

  @Override
  public void inject(LegalConsentTaskFragment legalConsentTaskFragment) {
    injectLegalConsentTaskFragment(legalConsentTaskFragment);
  }

  @Override
  public void inject(LegalConsentCardFragment legalConsentCardFragment) {
    injectLegalConsentCardFragment(legalConsentCardFragment);
  }

  @Override
  public void inject(MyLevelsComposeFragment myLevelsComposeFragment) {
    injectMyLevelsComposeFragment(myLevelsComposeFragment);
  }

  @Override
  public void inject(SocialFeedComposeFragment socialFeedComposeFragment) {
    injectSocialFeedComposeFragment(socialFeedComposeFragment);
  }

  @Override
  public void inject(DetailSupplementCardFragment detailSupplementCardFragment) {
    injectDetailSupplementCardFragment(detailSupplementCardFragment);
  }

  @Override
  public void inject(ImagesPresenterFragment imagesPresenterFragment) {
    injectImagesPresenterFragment(imagesPresenterFragment);
  }

  /**
   * The account and hub compose fragments are filled through BaseMenuFragment's injector; see
   * their helpers.
   */
  @Override
  public void inject(AccountComposeFragment accountComposeFragment) {
    injectAccountComposeFragment(accountComposeFragment);
  }

  @Override
  public void inject(HubComposeFragment hubComposeFragment) {
    injectHubComposeFragment(hubComposeFragment);
  }

  /**
   * Sets the two fields that BaseActivity's injector covers: the shared ViewModelFactory and the
   * cached LocalDataManager. Most activity helpers below consist of exactly these two calls.
   */
  private MainActivity injectMainActivity(MainActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Uses SplashActivity's own injector for four fields: the cached Auth0 object, the factory, the
   * local data manager and system resources. Each value comes from a DoubleCheck provider, so
   * repeated injections hand over the same objects.
   */
  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectAuth0(instance, provideAuth0Provider.get());
    SplashActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    SplashActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    SplashActivity_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * Three fields from TodayFragment's own injector: the factory, the local data manager and the
   * system resource provider.
   */
  private TodayFragment injectTodayFragment(TodayFragment instance) {
    TodayFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    TodayFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    TodayFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * Factory and local data manager only; no system resource provider is injected into this
   * fragment.
   */
  private ScheduleFragment injectScheduleFragment(ScheduleFragment instance) {
    ScheduleFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    ScheduleFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard pair of BaseActivity fields.
   */
  private EditProfileActivity injectEditProfileActivity(EditProfileActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard pair of BaseActivity fields.
   */
  private MemberCodeActivity injectMemberCodeActivity(MemberCodeActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set. This fragment obtains everything else through the view models it
   * requests.
   */
  private MyRewardsFragment injectMyRewardsFragment(MyRewardsFragment instance) {
    MyRewardsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MedVerificationFragment injectMedVerificationFragment(MedVerificationFragment instance) {
    MedVerificationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * BaseGameFragment's injector sets the factory and the local data manager. WheelGameFragment's
   * helper repeats the same two calls.
   */
  private BaseGameFragment injectBaseGameFragment(BaseGameFragment instance) {
    BaseGameFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseGameFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard pair of BaseActivity fields.
   */
  private GameActivity injectGameActivity(GameActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * BaseCardFragment's injector sets three fields: the factory, system resources and the local
   * data manager. Every card fragment helper in this class uses these same three calls.
   */
  private MedCardFragment injectMedCardFragment(MedCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager, through LeaderboardFragment's own injector.
   */
  private LeaderboardFragment injectLeaderboardFragment(LeaderboardFragment instance) {
    LeaderboardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    LeaderboardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private StatsFragment injectStatsFragment(StatsFragment instance) {
    StatsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private InsightsFragment injectInsightsFragment(InsightsFragment instance) {
    InsightsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The local data manager is set before the factory here. The two values come from independent
   * cached providers, so the order of the calls has no effect.
   */
  private MyHeartsFragment injectMyHeartsFragment(MyHeartsFragment instance) {
    MyHeartsFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    MyHeartsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Filled through BaseGameFragment's injector, so it receives the same two fields as
   * BaseGameFragment itself.
   */
  private WheelGameFragment injectWheelGameFragment(WheelGameFragment instance) {
    BaseGameFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseGameFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * No ViewModelFactory for this service. It receives the cached task and user repositories, the
   * local data manager and a GoogleFitViewModel built on the spot by googleFitViewModel(). That
   * view model lives as long as this service holds it, independent of any screen's view model
   * store.
   */
  private NotificationSchedulerService injectNotificationSchedulerService(
      NotificationSchedulerService instance) {
    NotificationSchedulerService_MembersInjector.injectTaskRepository(instance, provideTasksRepositoryProvider.get());
    NotificationSchedulerService_MembersInjector.injectUserRepository(instance, provideUserRepositoryProvider.get());
    NotificationSchedulerService_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    NotificationSchedulerService_MembersInjector.injectGoogleFitViewModel(instance, googleFitViewModel());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private SearchMedicationFragment injectSearchMedicationFragment(SearchMedicationFragment instance) {
    SearchMedicationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager, through this fragment's own injector.
   */
  private AddMedicationDetailFragment injectAddMedicationDetailFragment(
      AddMedicationDetailFragment instance) {
    AddMedicationDetailFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    AddMedicationDetailFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private PrizeClaimSelectorFragment injectPrizeClaimSelectorFragment(
      PrizeClaimSelectorFragment instance) {
    PrizeClaimSelectorFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager.
   */
  private PrizeClaimAddressFragment injectPrizeClaimAddressFragment(
      PrizeClaimAddressFragment instance) {
    PrizeClaimAddressFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    PrizeClaimAddressFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard pair of BaseActivity fields.
   */
  private PrizeClaimWithOptionsActivity injectPrizeClaimWithOptionsActivity(
      PrizeClaimWithOptionsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private HelpAndSupportActivity injectHelpAndSupportActivity(HelpAndSupportActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private AboutActivity injectAboutActivity(AboutActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields, as for every card fragment.
   */
  private BonusCardFragment injectBonusCardFragment(BonusCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private FunFactActivity injectFunFactActivity(FunFactActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private FunFactCardFragment injectFunFactCardFragment(FunFactCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private SurveyCardFragment injectSurveyCardFragment(SurveyCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Repositories and the local data manager only. The user repository is injected before the task
   * repository, which makes no difference since each comes from its own cached provider.
   */
  private SelfReportMedicationService injectSelfReportMedicationService(
      SelfReportMedicationService instance) {
    SelfReportMedicationService_MembersInjector.injectUserRepository(instance, provideUserRepositoryProvider.get());
    SelfReportMedicationService_MembersInjector.injectTaskRepository(instance, provideTasksRepositoryProvider.get());
    SelfReportMedicationService_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Factory plus system resources, with no local data manager.
   */
  private RewardsFragment injectRewardsFragment(RewardsFragment instance) {
    RewardsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    RewardsFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private YesterdayFragment injectYesterdayFragment(YesterdayFragment instance) {
    YesterdayFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The messaging service gets the credentials manager, the local data manager (named DataManager
   * in its injector) and the user repository. It receives no view model of any kind.
   */
  private PerxFirebaseService injectPerxFirebaseService(PerxFirebaseService instance) {
    PerxFirebaseService_MembersInjector.injectCredentialsManager(instance, provideCredentialsManagerProvider.get());
    PerxFirebaseService_MembersInjector.injectDataManager(instance, provideLocalDataManagerProvider.get());
    PerxFirebaseService_MembersInjector.injectUserRepository(instance, provideUserRepositoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private UserMedicalConditionsFragment injectUserMedicalConditionsFragment(
      UserMedicalConditionsFragment instance) {
    UserMedicalConditionsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AddUserMedicalConditionsFragment injectAddUserMedicalConditionsFragment(
      AddUserMedicalConditionsFragment instance) {
    AddUserMedicalConditionsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The standard pair of BaseActivity fields.
   */
  private LegalsActivity injectLegalsActivity(LegalsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private AddAppointmentActivity injectAddAppointmentActivity(AddAppointmentActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private AddHealthActionActivity injectAddHealthActionActivity(AddHealthActionActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MyMeasurementsFragment injectMyMeasurementsFragment(MyMeasurementsFragment instance) {
    MyMeasurementsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MeasurementCategoriesFragment injectMeasurementCategoriesFragment(
      MeasurementCategoriesFragment instance) {
    MeasurementCategoriesFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private HealthActionCardFragment injectHealthActionCardFragment(HealthActionCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private AppointmentCardFragment injectAppointmentCardFragment(AppointmentCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager, through the dialog fragment's own injector.
   */
  private AppointmentDialogFragment injectAppointmentDialogFragment(
      AppointmentDialogFragment instance) {
    AppointmentDialogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    AppointmentDialogFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Gets the shared factory and also a dedicated GoogleFitViewModel built by googleFitViewModel().
   * That instance is separate from any GoogleFitViewModel the same fragment might request through
   * the factory, though both wrap the same repositories.
   */
  private AddClinicalMeasurementFragment injectAddClinicalMeasurementFragment(
      AddClinicalMeasurementFragment instance) {
    AddClinicalMeasurementFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    AddClinicalMeasurementFragment_MembersInjector.injectGoogleFitViewModel(instance, googleFitViewModel());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private MeasurementCardFragment injectMeasurementCardFragment(MeasurementCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private MeasurementActivity injectMeasurementActivity(MeasurementActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MyClinicalResultsFragment injectMyClinicalResultsFragment(
      MyClinicalResultsFragment instance) {
    MyClinicalResultsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private ClinicalResultsActivity injectClinicalResultsActivity(ClinicalResultsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private UserClinicalResultsListFragment injectUserClinicalResultsListFragment(
      UserClinicalResultsListFragment instance) {
    UserClinicalResultsListFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AddPhysioSessionFragment injectAddPhysioSessionFragment(
      AddPhysioSessionFragment instance) {
    AddPhysioSessionFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private AddPhysioActivity injectAddPhysioActivity(AddPhysioActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AddPhysioExerciseFragment injectAddPhysioExerciseFragment(
      AddPhysioExerciseFragment instance) {
    AddPhysioExerciseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private PhysioSessionCreationFragment injectPhysioSessionCreationFragment(
      PhysioSessionCreationFragment instance) {
    PhysioSessionCreationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private PhysioCardFragment injectPhysioCardFragment(PhysioCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private PerformPhysioExerciseFragment injectPerformPhysioExerciseFragment(
      PerformPhysioExerciseFragment instance) {
    PerformPhysioExerciseFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private PerformPhysioSessionActivity injectPerformPhysioSessionActivity(
      PerformPhysioSessionActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard BaseActivity pair, then two fields from LoginOptionsActivity's injector: the
   * cached Auth0 object and the credentials manager. Injecting this activity through the
   * BaseActivity overload would skip those two.
   */
  private LoginOptionsActivity injectLoginOptionsActivity(LoginOptionsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    LoginOptionsActivity_MembersInjector.injectAuth0(instance, provideAuth0Provider.get());
    LoginOptionsActivity_MembersInjector.injectCredentialsManager(instance, provideCredentialsManagerProvider.get());
    return instance;
  }

  /**
   * The standard BaseActivity pair plus the cached authentication API client.
   */
  private EmailLoginActivity injectEmailLoginActivity(EmailLoginActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    EmailLoginActivity_MembersInjector.injectApiClient(instance, provideAPIClientProvider.get());
    return instance;
  }

  private InsightsActivity injectInsightsActivity(InsightsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Three fields from SocialFragment's own injector: the factory, the local data manager and
   * system resources.
   */
  private SocialFragment injectSocialFragment(SocialFragment instance) {
    SocialFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    SocialFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    SocialFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private MiscCardFragment injectMiscCardFragment(MiscCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Factory plus system resources, with no local data manager.
   */
  private HealthFragment injectHealthFragment(HealthFragment instance) {
    HealthFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    HealthFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private OCRMeasurementPhotoFragment injectOCRMeasurementPhotoFragment(
      OCRMeasurementPhotoFragment instance) {
    OCRMeasurementPhotoFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private OcrMeasurementProcessingFragment injectOcrMeasurementProcessingFragment(
      OcrMeasurementProcessingFragment instance) {
    OcrMeasurementProcessingFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private OCRMeasurementDocumentActivity injectOCRMeasurementDocumentActivity(
      OCRMeasurementDocumentActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private DocumentSubmissionActivity injectDocumentSubmissionActivity(
      DocumentSubmissionActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private TodayScriptCardFragment injectTodayScriptCardFragment(TodayScriptCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private PrescriptionVerificationActivity injectPrescriptionVerificationActivity(
      PrescriptionVerificationActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private PhysioSessionPresentationFragment injectPhysioSessionPresentationFragment(
      PhysioSessionPresentationFragment instance) {
    PhysioSessionPresentationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private ProgressFragment injectProgressFragment(ProgressFragment instance) {
    ProgressFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager.
   */
  private AddTasksFragment injectAddTasksFragment(AddTasksFragment instance) {
    AddTasksFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    AddTasksFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private TutorialActivity injectTutorialActivity(TutorialActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private CountrySelectionActivity injectCountrySelectionActivity(
      CountrySelectionActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AddPrescriptionDetailFragment injectAddPrescriptionDetailFragment(
      AddPrescriptionDetailFragment instance) {
    AddPrescriptionDetailFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private AddActivityActivity injectAddActivityActivity(AddActivityActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private ActivityCardFragment injectActivityCardFragment(ActivityCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private InsurersFragment injectInsurersFragment(InsurersFragment instance) {
    InsurersFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Handles arguments typed as the base card class. It sets the same three fields as every
   * concrete card helper.
   */
  private BaseCardFragment injectBaseCardFragment(BaseCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Factory plus local data manager, through this fragment's own injector.
   */
  private EditProfileFragment injectEditProfileFragment(EditProfileFragment instance) {
    EditProfileFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    EditProfileFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * No factory. The service gets the local data manager, system resources, a new UserViewModel
   * from userViewModel() and a new TaskViewModel from taskViewModel(). Injecting it twice would
   * yield two fresh pairs of view models over the same cached repositories.
   */
  private StepCounterBackgroundService injectStepCounterBackgroundService(
      StepCounterBackgroundService instance) {
    StepCounterBackgroundService_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    StepCounterBackgroundService_MembersInjector.injectUserViewModel(instance, userViewModel());
    StepCounterBackgroundService_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    StepCounterBackgroundService_MembersInjector.injectTaskViewModel(instance, taskViewModel());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private LevelUpFragment injectLevelUpFragment(LevelUpFragment instance) {
    LevelUpFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The standard BaseActivity pair plus the credentials manager from LinkDispatcherActivity's own
   * injector.
   */
  private LinkDispatcherActivity injectLinkDispatcherActivity(LinkDispatcherActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    LinkDispatcherActivity_MembersInjector.injectCredentialsManager(instance, provideCredentialsManagerProvider.get());
    return instance;
  }

  private OnboardingActivity injectOnboardingActivity(OnboardingActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private HealthInformationAccessControlFragment injectHealthInformationAccessControlFragment(
      HealthInformationAccessControlFragment instance) {
    HealthInformationAccessControlFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private GroupAccessControlRequestFragment injectGroupAccessControlRequestFragment(
      GroupAccessControlRequestFragment instance) {
    GroupAccessControlRequestFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private HealthInformationAccessControlActivity injectHealthInformationAccessControlActivity(
      HealthInformationAccessControlActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
    HistoryFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private DayHistoryDetailFragment injectDayHistoryDetailFragment(
      DayHistoryDetailFragment instance) {
    DayHistoryDetailFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private PrizeVoucherActivity injectPrizeVoucherActivity(PrizeVoucherActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private NotificationSettingsActivity injectNotificationSettingsActivity(
      NotificationSettingsActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private AddMeasurementActivity injectAddMeasurementActivity(AddMeasurementActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private AddMedicationActivity injectAddMedicationActivity(AddMedicationActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MyMeasurementResultsTabFragment injectMyMeasurementResultsTabFragment(
      MyMeasurementResultsTabFragment instance) {
    MyMeasurementResultsTabFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MeasurementResultTaskDialogFragment injectMeasurementResultTaskDialogFragment(
      MeasurementResultTaskDialogFragment instance) {
    MeasurementResultTaskDialogFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private InviteSomeoneFragment injectInviteSomeoneFragment(InviteSomeoneFragment instance) {
    InviteSomeoneFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private SendInvitationConfirmationFragment injectSendInvitationConfirmationFragment(
      SendInvitationConfirmationFragment instance) {
    SendInvitationConfirmationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private InvitationStatusFragment injectInvitationStatusFragment(
      InvitationStatusFragment instance) {
    InvitationStatusFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private NotificationListViewerActivity injectNotificationListViewerActivity(
      NotificationListViewerActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private PhoneVerificationActivity injectPhoneVerificationActivity(
      PhoneVerificationActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The task and user repositories plus the credentials manager, which its injector calls the
   * secure credentials manager. It receives no local data manager and no view model.
   */
  private WidgetUpdateService injectWidgetUpdateService(WidgetUpdateService instance) {
    WidgetUpdateService_MembersInjector.injectTaskRepository(instance, provideTasksRepositoryProvider.get());
    WidgetUpdateService_MembersInjector.injectUserRepository(instance, provideUserRepositoryProvider.get());
    WidgetUpdateService_MembersInjector.injectSecureCredentialsManager(instance, provideCredentialsManagerProvider.get());
    return instance;
  }

  private MySponsorActivity injectMySponsorActivity(MySponsorActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AsNeededSchedulesListFragment injectAsNeededSchedulesListFragment(
      AsNeededSchedulesListFragment instance) {
    AsNeededSchedulesListFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private AsNeededTaskActivity injectAsNeededTaskActivity(AsNeededTaskActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AsNeededTaskReportFragment injectAsNeededTaskReportFragment(
      AsNeededTaskReportFragment instance) {
    AsNeededTaskReportFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private AsNeededCardFragment injectAsNeededCardFragment(AsNeededCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MeetingFragment injectMeetingFragment(MeetingFragment instance) {
    MeetingFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private HealthSummaryActivity injectHealthSummaryActivity(HealthSummaryActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private TutorialStepActivity injectTutorialStepActivity(TutorialStepActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  private PrizePhoneVerificationActivity injectPrizePhoneVerificationActivity(
      PrizePhoneVerificationActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * The standard BaseActivity pair plus system resources from MedVerificationActivity's own
   * injector.
   */
  private MedVerificationActivity injectMedVerificationActivity(MedVerificationActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    MedVerificationActivity_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  /**
   * The standard BaseActivity pair plus system resources from OfflineActivity's own injector.
   */
  private OfflineActivity injectOfflineActivity(OfflineActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    OfflineActivity_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    return instance;
  }

  private ClaimRewardActivity injectClaimRewardActivity(ClaimRewardActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private CommunityPremiumBlockFragment injectCommunityPremiumBlockFragment(
      CommunityPremiumBlockFragment instance) {
    CommunityPremiumBlockFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private AmityNewsFeedWrapperFragment injectAmityNewsFeedWrapperFragment(
      AmityNewsFeedWrapperFragment instance) {
    AmityNewsFeedWrapperFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * A new GoogleFitViewModel and a new TaskViewModel are built for each injection. Only the local
   * data manager comes straight from a cached provider.
   */
  private MeasurementSynchronizerService injectMeasurementSynchronizerService(
      MeasurementSynchronizerService instance) {
    MeasurementSynchronizerService_MembersInjector.injectGoogleFitViewModel(instance, googleFitViewModel());
    MeasurementSynchronizerService_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    MeasurementSynchronizerService_MembersInjector.injectTaskViewModel(instance, taskViewModel());
    return instance;
  }

  /**
   * Sets only the two fields BaseActivity's injector knows about. Subclass-specific fields are set
   * only by the dedicated helpers above.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private JourneyTrackerFragment injectJourneyTrackerFragment(JourneyTrackerFragment instance) {
    JourneyTrackerFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  private DocumentSubmissionTaskActivity injectDocumentSubmissionTaskActivity(
      DocumentSubmissionTaskActivity instance) {
    BaseActivity_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private DocumentSubmissionOptionSelectionFragment injectDocumentSubmissionOptionSelectionFragment(
      DocumentSubmissionOptionSelectionFragment instance) {
    DocumentSubmissionOptionSelectionFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private DocumentSubmissionImageFragment injectDocumentSubmissionImageFragment(
      DocumentSubmissionImageFragment instance) {
    DocumentSubmissionImageFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MySponsorDetailPickerFragment injectMySponsorDetailPickerFragment(
      MySponsorDetailPickerFragment instance) {
    MySponsorDetailPickerFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MyDocumentsListFragment injectMyDocumentsListFragment(MyDocumentsListFragment instance) {
    MyDocumentsListFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MemberCodeFragment injectMemberCodeFragment(MemberCodeFragment instance) {
    MemberCodeFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MemberCodeSkipConfirmationFragment injectMemberCodeSkipConfirmationFragment(
      MemberCodeSkipConfirmationFragment instance) {
    MemberCodeSkipConfirmationFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private RequiredMemberDetailsFragment injectRequiredMemberDetailsFragment(
      RequiredMemberDetailsFragment instance) {
    RequiredMemberDetailsFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private RequestCallBackFragment injectRequestCallBackFragment(RequestCallBackFragment instance) {
    RequestCallBackFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private FolderFragment injectFolderFragment(FolderFragment instance) {
    FolderFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private LegalConsentTaskFragment injectLegalConsentTaskFragment(
      LegalConsentTaskFragment instance) {
    LegalConsentTaskFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private LegalConsentCardFragment injectLegalConsentCardFragment(
      LegalConsentCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private MyLevelsComposeFragment injectMyLevelsComposeFragment(MyLevelsComposeFragment instance) {
    MyLevelsComposeFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private SocialFeedComposeFragment injectSocialFeedComposeFragment(
      SocialFeedComposeFragment instance) {
    SocialFeedComposeFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * The three BaseCardFragment fields.
   */
  private DetailSupplementCardFragment injectDetailSupplementCardFragment(
      DetailSupplementCardFragment instance) {
    BaseCardFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseCardFragment_MembersInjector.injectSystemResourceProvider(instance, provideSystemResourcesProvider.get());
    BaseCardFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Only the factory is set.
   */
  private ImagesPresenterFragment injectImagesPresenterFragment(ImagesPresenterFragment instance) {
    ImagesPresenterFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    return instance;
  }

  /**
   * Filled through BaseMenuFragment's injector with the factory and the local data manager.
   * HubComposeFragment is injected the same way.
   */
  private AccountComposeFragment injectAccountComposeFragment(AccountComposeFragment instance) {
    BaseMenuFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseMenuFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Same two BaseMenuFragment fields as the account compose fragment.
   */
  private HubComposeFragment injectHubComposeFragment(HubComposeFragment instance) {
    BaseMenuFragment_MembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
    BaseMenuFragment_MembersInjector.injectLocalDataManager(instance, provideLocalDataManagerProvider.get());
    return instance;
  }

  /**
   * Collects the module instances for one component. Each setter rejects null through
   * Preconditions.checkNotNull, which throws NullPointerException, and returns the builder for
   * chaining. Calling a setter twice keeps the later module.
   */
  public static final class Builder {
    /**
     * Every module field stays null until its setter runs. build() then decides, module by module,
     * whether null is an error or gets a default.
     */
    private AppModule appModule;

    private NetworkModule networkModule;

    private AuthenticationModule authenticationModule;

    private RepositoryModule repositoryModule;

    private LocalStoreModule localStoreModule;

    private RoomModule roomModule;

    /**
     * Reachable only through DaggerAppComponent.builder().
     */
    private Builder() {
    }

    /**
     * Required by build(); there is no default.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Optional: build() creates a NetworkModule with its no-argument constructor when this setter
     * is never called.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    // The module is not used by this component; the call only null-checks it.
    @Deprecated
    public Builder executorModule(ExecutorModule executorModule) {
      Preconditions.checkNotNull(executorModule);
      return this;
    }

    /**
     * Required by build(); there is no default.
     */
    public Builder authenticationModule(AuthenticationModule authenticationModule) {
      this.authenticationModule = Preconditions.checkNotNull(authenticationModule);
      return this;
    }

    /**
     * Optional: build() creates a RepositoryModule with its no-argument constructor when this
     * setter is never called.
     */
    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    /**
     * Required by build(); there is no default.
     */
    public Builder localStoreModule(LocalStoreModule localStoreModule) {
      this.localStoreModule = Preconditions.checkNotNull(localStoreModule);
      return this;
    }

    /**
     * Required by build(); there is no default.
     */
    public Builder roomModule(RoomModule roomModule) {
      this.roomModule = Preconditions.checkNotNull(roomModule);
      return this;
    }

    /**
     * Missing required modules fail here, not in the setters. For example,
     * builder().appModule(a).authenticationModule(b).localStoreModule(c).roomModule(d).build()
     * succeeds with default network and repository modules. Leaving out roomModule makes
     * checkBuilderRequirement throw IllegalStateException at build().
     */
    public AppComponent build() {
      // The required-module checks run in constructor-argument order. The first missing module is
      // the one reported.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      // Defaulting happens only when the setter was never called. A module that was supplied is
      // kept as it is.
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      Preconditions.checkBuilderRequirement(authenticationModule, AuthenticationModule.class);
      // Same defaulting rule as the network module.
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      Preconditions.checkBuilderRequirement(localStoreModule, LocalStoreModule.class);
      Preconditions.checkBuilderRequirement(roomModule, RoomModule.class);
      // Passes the modules to the private constructor, which runs initialize and then initialize2
      // before the component is returned.
      return new DaggerAppComponent(
          appModule,
          networkModule,
          authenticationModule,
          repositoryModule,
          localStoreModule,
          roomModule);
    }
  }
}
