/*
 * Fills a fragment's injected fields, running the BaseFragment injector first and then storing one
 * LocationPresenter and one PermissionsPresenter from their providers into the presenter and
 * viewHelper fields. The static create method and the constructor both only keep the three
 * collaborators.
 */
package com.fenlerio.sleekapp.fragments;

import com.fenlerio.sleekapp.presenter.LocationPresenter;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseInjectableFragmentMembersInjector implements MembersInjector<BaseInjectableFragment> {
  private final MembersInjector<BaseFragment> parentMembersInjector;
  private final Provider<LocationPresenter> presenterProvider;
  private final Provider<PermissionsPresenter> viewHelperProvider;

  public BaseInjectableFragmentMembersInjector(
      MembersInjector<BaseFragment> parentMembersInjector,
      Provider<LocationPresenter> presenterProvider,
      Provider<PermissionsPresenter> viewHelperProvider) {
    // These assert checks run only when the JVM has assertions enabled, so without them a null
    // collaborator is stored and fails later at injectMembers.
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert viewHelperProvider != null;
    this.viewHelperProvider = viewHelperProvider;
  }

  public static MembersInjector<BaseInjectableFragment> create(
      MembersInjector<BaseFragment> parentMembersInjector,
      Provider<LocationPresenter> presenterProvider,
      Provider<PermissionsPresenter> viewHelperProvider) {
    return new BaseInjectableFragmentMembersInjector(
        parentMembersInjector, presenterProvider, viewHelperProvider);
  }

  @Override
  public void injectMembers(BaseInjectableFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited BaseFragment members are filled before this class's own fields, so the
    // superclass state is in place first.
    parentMembersInjector.injectMembers(instance);
    // Each injection calls get on the provider, so whether fragments share a presenter depends on
    // how that provider is bound.
    instance.presenter = presenterProvider.get();
    instance.viewHelper = viewHelperProvider.get();
  }
}
