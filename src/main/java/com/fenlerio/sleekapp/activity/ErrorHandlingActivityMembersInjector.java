/*
 * Dagger members injector for ErrorHandlingActivity that first runs the injector for the
 * AppCompatActivity superclass, then assigns the activity's presenter field from a
 * PermissionsPresenter provider, calling get once per injection.
 */
package com.fenlerio.sleekapp.activity;

import android.support.v7.app.AppCompatActivity;

import com.fenlerio.sleekapp.presenter.PermissionsPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class ErrorHandlingActivityMembersInjector implements MembersInjector<ErrorHandlingActivity> {
  private final MembersInjector<AppCompatActivity> superInjector;
  private final Provider<PermissionsPresenter> errorReporterProvider;

  public ErrorHandlingActivityMembersInjector(MembersInjector<AppCompatActivity> superInjector, Provider<PermissionsPresenter> errorReporterProvider) {  
    assert superInjector != null;
    this.superInjector = superInjector;
    assert errorReporterProvider != null;
    this.errorReporterProvider = errorReporterProvider;
  }

  public static MembersInjector<ErrorHandlingActivity> create(MembersInjector<AppCompatActivity> superInjector, Provider<PermissionsPresenter> errorReporterProvider) {  
      return new ErrorHandlingActivityMembersInjector(superInjector, errorReporterProvider);
  }

  @Override
  public void injectMembers(ErrorHandlingActivity instance) {  
    // A null activity is rejected with NullPointerException before either dependency is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected first, so inherited fields are set before this class's own
    // presenter field.
    superInjector.injectMembers(instance);
    instance.presenter = errorReporterProvider.get();
  }

}
