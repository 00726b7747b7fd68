/*
 * Builds SurveyViewModel instances for Dagger by reading a SurveyRepository from the stored
 * provider on each get call and passing it to the constructor through newInstance.
 */
package com.talveno.android.feature.today.tasks.survey;

import com.talveno.android.data.repositories.SurveyRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SurveyViewModel_Factory implements Factory<SurveyViewModel> {
  private final Provider<SurveyRepository> surveyRepositoryProvider;

  public SurveyViewModel_Factory(Provider<SurveyRepository> surveyRepositoryProvider) {
    this.surveyRepositoryProvider = surveyRepositoryProvider;
  }

  @Override
  public SurveyViewModel get() {
    return newInstance(surveyRepositoryProvider.get());
  }

  public static SurveyViewModel_Factory create(
      Provider<SurveyRepository> surveyRepositoryProvider) {
    return new SurveyViewModel_Factory(surveyRepositoryProvider);
  }

  public static SurveyViewModel newInstance(SurveyRepository surveyRepository) {
    return new SurveyViewModel(surveyRepository);
  }
}
