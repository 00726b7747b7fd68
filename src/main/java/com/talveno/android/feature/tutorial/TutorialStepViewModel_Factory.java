/*
 * Builds TutorialStepViewModel instances for Dagger by taking a UserRepository from the stored
 * provider on each get call and passing it to the constructor through newInstance.
 */
package com.talveno.android.feature.tutorial;

import com.talveno.android.data.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TutorialStepViewModel_Factory implements Factory<TutorialStepViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public TutorialStepViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public TutorialStepViewModel get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static TutorialStepViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new TutorialStepViewModel_Factory(userRepositoryProvider);
  }

  public static TutorialStepViewModel newInstance(UserRepository userRepository) {
    return new TutorialStepViewModel(userRepository);
  }
}
