/*
 * Builds MainViewModel instances for Dagger from three providers: user repository, photo
 * repository and local data manager. get reads every provider on each call and passes the values
 * in that order through newInstance to the constructor. No view model is kept, so how repositories
 * are shared between view models depends only on the providers' scopes.
 */
package com.talveno.android.viewmodels;

import com.talveno.android.data.LocalDataManager;
import com.talveno.android.data.repositories.PhotoRepository;
import com.talveno.android.data.repositories.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<PhotoRepository> photoRepositoryProvider;

  private final Provider<LocalDataManager> localDataManagerProvider;

  public MainViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<LocalDataManager> localDataManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.photoRepositoryProvider = photoRepositoryProvider;
    this.localDataManagerProvider = localDataManagerProvider;
  }

  @Override
  public MainViewModel get() {
    // Argument order must match the MainViewModel constructor: user repository, photo repository,
    // then local data manager.
    return newInstance(userRepositoryProvider.get(), photoRepositoryProvider.get(), localDataManagerProvider.get());
  }

  public static MainViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<PhotoRepository> photoRepositoryProvider,
      Provider<LocalDataManager> localDataManagerProvider) {
    return new MainViewModel_Factory(userRepositoryProvider, photoRepositoryProvider, localDataManagerProvider);
  }

  /**
   * Static so code that already holds the three dependencies can build the view model directly,
   * with no providers involved.
   */
  public static MainViewModel newInstance(UserRepository userRepository,
      PhotoRepository photoRepository, LocalDataManager localDataManager) {
    return new MainViewModel(userRepository, photoRepository, localDataManager);
  }
}
