/*
 * Builds LinearTutorialViewModel instances for Dagger from two providers, one for the user
 * repository and one for the task repository. get reads both providers on every call and passes
 * the values through newInstance to the constructor. create and the public constructor give the
 * same result.
 */
package com.talveno.android.feature.tutorial;

import com.talveno.android.data.repositories.TaskRepository;
import com.talveno.android.data.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LinearTutorialViewModel_Factory implements Factory<LinearTutorialViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<TaskRepository> taskRepositoryProvider;

  public LinearTutorialViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public LinearTutorialViewModel get() {
    // The providers are read in constructor order, user repository first then task repository.
    // Swapping them would not compile because the types differ.
    return newInstance(userRepositoryProvider.get(), taskRepositoryProvider.get());
  }

  public static LinearTutorialViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    return new LinearTutorialViewModel_Factory(userRepositoryProvider, taskRepositoryProvider);
  }

  /**
   * Static so a caller holding both repositories can build the view model without any providers.
   */
  public static LinearTutorialViewModel newInstance(UserRepository userRepository,
      TaskRepository taskRepository) {
    return new LinearTutorialViewModel(userRepository, taskRepository);
  }
}
