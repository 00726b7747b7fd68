/*
 * Creates UserNavigationViewModel, which takes no dependencies, so one stateless factory instance
 * is shared by every create call.
 */
package com.talveno.android.viewmodels;

import dagger.internal.Factory;

public final class UserNavigationViewModel_Factory implements Factory<UserNavigationViewModel> {
  @Override
  public UserNavigationViewModel get() {
    return newInstance();
  }

  public static UserNavigationViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static UserNavigationViewModel newInstance() {
    return new UserNavigationViewModel();
  }

  /**
   * The JVM initialises INSTANCE only on first class use, once and without locking.
   */
  private static final class InstanceHolder {
    private static final UserNavigationViewModel_Factory INSTANCE = new UserNavigationViewModel_Factory();
  }
}
