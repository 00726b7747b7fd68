/*
 * Sets the viewModelFactory field of a PhysioSessionPresentationFragment from a Dagger provider
 * stored in the injector. Each injectMembers call asks the provider for a value and hands it to
 * the static injectViewModelFactory, which writes the package-visible field and can also be called
 * directly.
 */
package com.talveno.android.feature.today.tasks.physio;

import com.talveno.android.data.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhysioSessionPresentationFragment_MembersInjector implements MembersInjector<PhysioSessionPresentationFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public PhysioSessionPresentationFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PhysioSessionPresentationFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new PhysioSessionPresentationFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PhysioSessionPresentationFragment instance) {
    injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
  }

  /**
   * Direct field write with no null check, so the field must stay visible in this package.
   */
  public static void injectViewModelFactory(PhysioSessionPresentationFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
