/*
 * Builds PhotoViewModel instances for Dagger by taking a PhotoRepository from the stored provider
 * and passing it to the constructor through newInstance.
 */
package com.talveno.android.feature.today.tasks.medication;

import com.talveno.android.data.repositories.PhotoRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PhotoViewModel_Factory implements Factory<PhotoViewModel> {
  private final Provider<PhotoRepository> photoRepositoryProvider;

  public PhotoViewModel_Factory(Provider<PhotoRepository> photoRepositoryProvider) {
    this.photoRepositoryProvider = photoRepositoryProvider;
  }

  @Override
  public PhotoViewModel get() {
    return newInstance(photoRepositoryProvider.get());
  }

  public static PhotoViewModel_Factory create(
      Provider<PhotoRepository> photoRepositoryProvider) {
    return new PhotoViewModel_Factory(photoRepositoryProvider);
  }

  public static PhotoViewModel newInstance(PhotoRepository photoRepository) {
    return new PhotoViewModel(photoRepository);
  }
}
