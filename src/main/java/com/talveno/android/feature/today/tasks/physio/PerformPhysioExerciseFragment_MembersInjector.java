/*
 * Sets the viewModelFactory field of a PerformPhysioExerciseFragment from a Dagger provider held
 * by the injector. injectMembers reads the provider once per call and passes the value to the
 * static injectViewModelFactory, which can also be used on its own with a value already in hand.
 */
package com.talveno.android.feature.today.tasks.physio;

import com.talveno.android.data.ViewModelFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PerformPhysioExerciseFragment_MembersInjector implements MembersInjector<PerformPhysioExerciseFragment> {
  private final Provider<ViewModelFactory> viewModelFactoryProvider;

  public PerformPhysioExerciseFragment_MembersInjector(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<PerformPhysioExerciseFragment> create(
      Provider<ViewModelFactory> viewModelFactoryProvider) {
    return new PerformPhysioExerciseFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(PerformPhysioExerciseFragment instance) {
    // The provider is read at injection time, so a fragment gets whatever instance the provider's
    // scope yields at that moment.
    injectViewModelFactory(instance, this.viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(PerformPhysioExerciseFragment instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
