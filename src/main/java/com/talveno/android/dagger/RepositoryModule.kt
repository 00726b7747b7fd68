/*
 * Supplies each repository type to the Dagger graph by building a repository object from a network
 * service and, for some repositories, local storage. Every provider is scoped @Singleton, so all
 * consumers in one component share one repository instance and whatever state it holds.
 * PerxDataBase, TaskDao and ClinicalResultDao come from RoomModule. The services,
 * LocalDataManager, PerxCredentialsManager and SystemResourceProvider must be bound by other
 * modules in the same component, or Dagger rejects the graph at build time. The providers hold no
 * logic beyond picking the concrete class and the order of its constructor arguments.
 */
package com.talveno.android.dagger

import com.talveno.android.data.LocalDataManager
import com.talveno.android.data.PerxCredentialsManager
import com.talveno.android.data.SystemResourceProvider
import com.talveno.android.data.db.ClinicalResultDao
import com.talveno.android.data.db.PerxDataBase
import com.talveno.android.data.db.TaskDao
import com.talveno.android.data.repositories.AddressRepository
import com.talveno.android.data.repositories.ClientConfigRepository
import com.talveno.android.data.repositories.ClinicalMeasurementRepository
import com.talveno.android.data.repositories.CommunitiesRepository
import com.talveno.android.data.repositories.GroupAppMenuItemsRepository
import com.talveno.android.data.repositories.GroupMembershipRepository
import com.talveno.android.data.repositories.GroupSupportRepository
import com.talveno.android.data.repositories.InsurerRepository
import com.talveno.android.data.repositories.InvitationRepository
import com.talveno.android.data.repositories.LeaderboardRepository
import com.talveno.android.data.repositories.LegalConsentRepository
import com.talveno.android.data.repositories.LevelRepository
import com.talveno.android.data.repositories.MedicalConditionsRepository
import com.talveno.android.data.repositories.MedicationRepository
import com.talveno.android.data.repositories.MeetingRepository
import com.talveno.android.data.repositories.PhotoRepository
import com.talveno.android.data.repositories.PrizesRepository
import com.talveno.android.data.repositories.ResultRepository
import com.talveno.android.data.repositories.ScheduleRepository
import com.talveno.android.data.repositories.StoreItemRepository
import com.talveno.android.data.repositories.SurveyRepository
import com.talveno.android.data.repositories.TaskRepository
import com.talveno.android.data.repositories.UserRepository
import com.talveno.android.data.repositories.impl.AddressRepositoryImpl
import com.talveno.android.data.repositories.impl.ClientConfigRepositoryImpl
import com.talveno.android.data.repositories.impl.CommunitiesRepositoryImpl
import com.talveno.android.data.repositories.impl.GroupAppMenuItemsRepositoryImpl
import com.talveno.android.data.repositories.impl.GroupSupportRepositoryImpl
import com.talveno.android.data.repositories.impl.InsurerRepositoryImpl
import com.talveno.android.data.repositories.impl.LegalConsentRepositoryImpl
import com.talveno.android.data.repositories.impl.LevelRepositoryImpl
import com.talveno.android.data.repositories.impl.UserRepositoryImpl
import com.talveno.android.data.services.AddressService
import com.talveno.android.data.services.ClientConfigService
import com.talveno.android.data.services.ClinicalMeasurementService
import com.talveno.android.data.services.CommunityService
import com.talveno.android.data.services.GroupAppMenuItemService
import com.talveno.android.data.services.GroupMembershipService
import com.talveno.android.data.services.GroupSupportService
import com.talveno.android.data.services.InsurerService
import com.talveno.android.data.services.InvitationService
import com.talveno.android.data.services.LeaderboardService
import com.talveno.android.data.services.LegalConsentService
import com.talveno.android.data.services.LevelService
import com.talveno.android.data.services.MedicalConditionsService
import com.talveno.android.data.services.MedicationService
import com.talveno.android.data.services.MeetingService
import com.talveno.android.data.services.PhotoService
import com.talveno.android.data.services.PrizesService
import com.talveno.android.data.services.ResultService
import com.talveno.android.data.services.ScheduleService
import com.talveno.android.data.services.StoreItemService
import com.talveno.android.data.services.SurveyService
import com.talveno.android.data.services.TaskService
import com.talveno.android.data.services.UserService

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class RepositoryModule {
    /**
     * Gives the user repository the whole database handle rather than a DAO. The constructor order
     * differs from this parameter list: service, local data manager, database, then credentials
     * manager. Any change must follow the constructor's order, not this signature.
     */
    @Provides
    @Singleton
    fun provideUserRepository(
        userService: UserService,
        credentialsManager: PerxCredentialsManager,
        localDataManager: LocalDataManager,
        perxDataBase: PerxDataBase,
    ):UserRepository {
        return UserRepositoryImpl(userService,localDataManager, perxDataBase,credentialsManager)
    }

    /**
     * Constructs ScheduleRepository itself as the bound type, with no separate Impl class. It
     * receives the same TaskDao binding that provideTasksRepository gets, and that DAO is itself a
     * singleton from RoomModule.
     */
    @Provides
    @Singleton
    fun provideScheduleRepository(
        scheduleService: ScheduleService,
        localDataManager:LocalDataManager,
        taskDao:TaskDao,
    ):ScheduleRepository{
        return ScheduleRepository(scheduleService,localDataManager,taskDao)
    }

    /**
     * Receives only ResultService, so Dagger hands it no local storage dependency from this
     * module.
     */
    @Provides
    @Singleton
    fun provideResultRepository(
        resultService: ResultService,
    ):ResultRepository{
        return ResultRepository(resultService)
    }

    /**
     * Binds the Impl under the ClientConfigRepository type, so injection sites ask for
     * ClientConfigRepository and never name the Impl. LocalDataManager goes in as the second
     * constructor argument.
     */
    @Provides
    @Singleton
    fun provideClientConfigRepository(
        clientConfigService:ClientConfigService,
        localDataManager: LocalDataManager,
    ):ClientConfigRepository{
        return ClientConfigRepositoryImpl(clientConfigService,localDataManager)
    }

    /**
     * This expression body has no declared return type, so Dagger binds the inferred type,
     * GroupMembershipRepository. Returning a different class here would change the binding key and
     * break every injection site that asks for GroupMembershipRepository.
     */
    @Provides
    @Singleton
    fun provideGroupMembershipRepository(groupMembershipService: GroupMembershipService,localDataManager: LocalDataManager) = GroupMembershipRepository(groupMembershipService,localDataManager)

    /**
     * The constructor takes the local data manager before the credentials manager, the reverse of
     * their order in this parameter list.
     */
    @Provides
    @Singleton
    fun provideMedicalConditionsRepository(
        medicalConditionsService: MedicalConditionsService,
        credentialsManager: PerxCredentialsManager,
        localDataManager: LocalDataManager
    ): MedicalConditionsRepository {
        return MedicalConditionsRepository(medicalConditionsService, localDataManager, credentialsManager)
    }

    @Provides
    @Singleton
    fun providePhotoRepository(
        photoService: PhotoService
    ): PhotoRepository {
        return PhotoRepository(photoService)
    }

    /**
     * Medication data pairs the service with LocalDataManager, the same singleton binding handed
     * to most other repositories here.
     */
    @Provides
    @Singleton
    fun provideMedicationRepository(
        medicationService: MedicationService,
        localDataManager: LocalDataManager
    ): MedicationRepository {
        return MedicationRepository(medicationService, localDataManager)
    }

    @Provides
    @Singleton
    fun providePrizesRepository(
        prizesService: PrizesService
    ): PrizesRepository {
        return PrizesRepository(prizesService)
    }

    @Provides
    @Singleton
    fun provideLeaderboardRepository(
        leaderboardService: LeaderboardService,
        localDataManager: LocalDataManager
    ): LeaderboardRepository {
        return LeaderboardRepository(leaderboardService, localDataManager)
    }

    /**
     * Combines a DAO, the service, LocalDataManager and SystemResourceProvider, the widest set of
     * dependencies in this module. Here the constructor order matches the parameter order, with
     * the DAO first.
     */
    @Provides
    @Singleton
    fun provideTasksRepository(
        taskDao: TaskDao,
        taskService: TaskService,
        localDataManager: LocalDataManager,
        systemResourceProvider: SystemResourceProvider,
    ): TaskRepository {
        return TaskRepository(taskDao, taskService, localDataManager, systemResourceProvider)
    }

    /**
     * Like the other Impl providers, this one exposes only the AddressRepository type, so swapping
     * the implementation means changing just this return expression.
     */
    @Provides
    @Singleton
    fun provideAddressRepository(
        addressService: AddressService
    ): AddressRepository {
        return AddressRepositoryImpl(addressService)
    }

    @Provides
    @Singleton
    fun provideStoreItemRepository(
        storeItemService: StoreItemService
    ): StoreItemRepository {
        return StoreItemRepository(storeItemService)
    }

    @Provides
    @Singleton
    fun provideSurveyRepository(
        surveyService: SurveyService
    ): SurveyRepository {
        return SurveyRepository(surveyService)
    }

    @Provides
    @Singleton
    fun provideLegalConsentRepository(
        legalConsentService: LegalConsentService
    ):LegalConsentRepository{
        return LegalConsentRepositoryImpl(legalConsentService)
    }

    /**
     * The constructor takes ClinicalResultDao second and the credentials manager last, the reverse
     * of this parameter list; keep the two in that order if the signature changes.
     */
    @Provides
    @Singleton
    fun provideClinicalMeasurementRepository(
        clinicalMeasurementService: ClinicalMeasurementService,
        credentialsManager: PerxCredentialsManager,
        clinicalResultDao:ClinicalResultDao
    ):ClinicalMeasurementRepository{
        return ClinicalMeasurementRepository(clinicalMeasurementService,clinicalResultDao,credentialsManager)
    }

    @Provides
    @Singleton
    fun provideInsurerRepository(
        insurerService:InsurerService
    ):InsurerRepository{
        return InsurerRepositoryImpl(insurerService)
    }

    /**
     * Binds LevelRepositoryImpl under LevelRepository and passes LocalDataManager after the
     * service.
     */
    @Provides
    @Singleton
    fun provideLevelRepository(
        levelService: LevelService,
        localDataManager: LocalDataManager
    ): LevelRepository {
        return LevelRepositoryImpl(levelService, localDataManager)
    }

    /**
     * Service-only dependency; InvitationRepository is constructed directly as the bound type
     * rather than through an Impl.
     */
    @Provides
    @Singleton
    fun provideInvitationRepository(
        invitationService: InvitationService
     ): InvitationRepository {
        return InvitationRepository(invitationService)
    }

    @Provides
    @Singleton
    fun provideMeetingRepository(meetingService: MeetingService):MeetingRepository{
        return MeetingRepository(meetingService)
    }

    @Provides
    @Singleton
    fun provideGroupAppMenuItemRepository(
        groupAppMenuItemService: GroupAppMenuItemService
    ):GroupAppMenuItemsRepository{
        return GroupAppMenuItemsRepositoryImpl(groupAppMenuItemService)
    }

    /**
     * GroupSupportRepositoryImpl receives SystemResourceProvider, the same binding that
     * TaskRepository receives, as its second argument.
     */
    @Provides
    @Singleton
    fun provideGroupSupportRepository(
        groupSupportService: GroupSupportService,
        resourceProvider: SystemResourceProvider
    ):GroupSupportRepository{
        return GroupSupportRepositoryImpl(groupSupportService, resourceProvider)
    }

    @Provides
    @Singleton
    fun provideCommunitiesRepository(
        communityService: CommunityService
    ): CommunitiesRepository{
        return CommunitiesRepositoryImpl(communityService)
    }
}
