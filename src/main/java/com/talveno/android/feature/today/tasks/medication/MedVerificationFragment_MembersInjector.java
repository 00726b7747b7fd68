/*
 * Sets the viewModelFactory field of a MedVerificationFragment from a Dagger provider stored in
 * the injector. injectMembers calls get on that provider each time and hands the value to the
 * static injectViewModelFactory, which tests or other code can also call with a ready value.
 */
package com.talveno.android.feature.today.tasks.medication;

import com.talveno.android.data.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MedVerificationFragment_MembersInjector implements MembersInjector<MedVerificationFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public MedVerificationFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<MedVerificationFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new MedVerificationFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(MedVerificationFragment instance) {
    injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
  }

  /**
   * Plain assignment with no check, so passing null leaves the field null.
   */
  public static void injectViewModelFactory(MedVerificationFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
