/*
 * Creates TutorialViewModel, which needs no dependencies, so one stateless factory is shared.
 */
package com.talveno.android.feature.tutorial;

import dagger.internal.Factory;

public final class TutorialViewModel_Factory implements Factory<TutorialViewModel> {
  @Override
  public TutorialViewModel get() {
    return newInstance();
  }

  public static TutorialViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TutorialViewModel newInstance() {
    return new TutorialViewModel();
  }

  /**
   * The JVM initialises INSTANCE only when create first loads this class, once and without
   * locking.
   */
  private static final class InstanceHolder {
    private static final TutorialViewModel_Factory INSTANCE = new TutorialViewModel_Factory();
  }
}
