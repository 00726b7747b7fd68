/*
 * Builds MyLevelViewModel instances for Dagger from three providers: level repository, user
 * repository and SystemResourceProvider. get reads every provider each time and forwards the
 * values in that order through newInstance to the constructor. The factory keeps only the
 * providers, never a built view model, so each get returns a new instance.
 */
package com.talveno.android.viewmodels;

import com.talveno.android.data.SystemResourceProvider;
import com.talveno.android.data.repositories.LevelRepository;
import com.talveno.android.data.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyLevelViewModel_Factory implements Factory<MyLevelViewModel> {
  private final Provider<LevelRepository> levelRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Holds a provider of SystemResourceProvider despite the shorter field name, and is forwarded as
   * the third constructor argument.
   */
  private final Provider<SystemResourceProvider> resourceProvider;

  public MyLevelViewModel_Factory(Provider<LevelRepository> levelRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SystemResourceProvider> resourceProvider) {
    this.levelRepositoryProvider = levelRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.resourceProvider = resourceProvider;
  }

  @Override
  public MyLevelViewModel get() {
    // Arguments go in constructor order: level repository, user repository, then resource
    // provider.
    return newInstance(levelRepositoryProvider.get(), userRepositoryProvider.get(), resourceProvider.get());
  }

  public static MyLevelViewModel_Factory create(
      Provider<LevelRepository> levelRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SystemResourceProvider> resourceProvider) {
    return new MyLevelViewModel_Factory(levelRepositoryProvider, userRepositoryProvider, resourceProvider);
  }

  /**
   * Usable without providers when the three dependencies are already at hand.
   */
  public static MyLevelViewModel newInstance(LevelRepository levelRepository,
      UserRepository userRepository, SystemResourceProvider resourceProvider) {
    return new MyLevelViewModel(levelRepository, userRepository, resourceProvider);
  }
}
