/*
 * Implements Dagger's MembersInjector for HelpAndSupportFragment. injectMembers first runs the
 * BaseFragment injector on the instance, then assigns presenter from its provider. The static
 * create method only wraps the constructor.
 */
package com.fenlerio.sleekapp.fragments;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.presenter.PermissionsPresenter;
import javax.inject.Provider;

public final class HelpAndSupportFragment_MembersInjector implements MembersInjector<HelpAndSupportFragment> {
  private final MembersInjector<BaseFragment> parentMembersInjector;
  private final Provider<PermissionsPresenter> presenterProvider;

  public HelpAndSupportFragment_MembersInjector(
      MembersInjector<BaseFragment> parentMembersInjector, Provider<PermissionsPresenter> presenterProvider) {  
    // These null checks are Java assertions, so they run only when assertions are enabled.
    assert parentMembersInjector != null;
    this.parentMembersInjector = parentMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<HelpAndSupportFragment> create(
      MembersInjector<BaseFragment> parentMembersInjector, Provider<PermissionsPresenter> presenterProvider) {  
      return new HelpAndSupportFragment_MembersInjector(parentMembersInjector, presenterProvider);
  }

  @Override
  public void injectMembers(HelpAndSupportFragment instance) {  
    if (instance == null) {
      // A null fragment fails fast, before either injector runs.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled before the subclass field, following the class hierarchy.
    parentMembersInjector.injectMembers(instance);
    // The provider is asked on every call, so whether the same presenter is reused depends on how
    // that provider is bound.
    instance.presenter = presenterProvider.get();
  }
}
