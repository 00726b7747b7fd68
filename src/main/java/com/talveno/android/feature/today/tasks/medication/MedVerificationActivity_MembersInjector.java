/*
 * Fills the injectable fields of a MedVerificationActivity from three Dagger providers held by the
 * injector. injectMembers takes one value from each provider. It passes the view model factory and
 * local data manager to BaseActivity_MembersInjector, because those fields belong to the base
 * activity, and sets systemResourceProvider itself. The base-class fields are set before the
 * activity's own field.
 */
package com.talveno.android.feature.today.tasks.medication;

import com.talveno.android.data.LocalDataManager;
import com.talveno.android.data.SystemResourceProvider;
import com.talveno.android.data.ViewModelFactory;
import com.talveno.android.feature.common.base.BaseActivity_MembersInjector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MedVerificationActivity_MembersInjector implements MembersInjector<MedVerificationActivity> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  private final Provider<LocalDataManager> localDataManagerProvider;

  private final Provider<SystemResourceProvider> systemResourceProvider;

  public MedVerificationActivity_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<LocalDataManager> localDataManagerProvider,
      Provider<SystemResourceProvider> systemResourceProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
    this.localDataManagerProvider = localDataManagerProvider;
    this.systemResourceProvider = systemResourceProvider;
  }

  public static MembersInjector<MedVerificationActivity> create(
      Provider<ViewModelFactory> viewModelFactoryProvider,
      Provider<LocalDataManager> localDataManagerProvider,
      Provider<SystemResourceProvider> systemResourceProvider) {
    return new MedVerificationActivity_MembersInjector(viewModelFactoryProvider, localDataManagerProvider, systemResourceProvider);
  }

  @Override
  public void injectMembers(MedVerificationActivity instance) {
    // Each provider is asked for a value on every injectMembers call, so whether activities share
    // instances depends only on how the providers are scoped.
    BaseActivity_MembersInjector.injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
    BaseActivity_MembersInjector.injectLocalDataManager(instance, this.localDataManagerProvider.get());
    injectSystemResourceProvider(instance, this.systemResourceProvider.get());
  }

  /**
   * Static so a caller can set the field without building an injector. It assigns the field
   * directly, so the field must stay visible in this package.
   */
  public static void injectSystemResourceProvider(MedVerificationActivity instance,
      SystemResourceProvider systemResourceProvider) {
    instance.systemResourceProvider = systemResourceProvider;
  }
}
