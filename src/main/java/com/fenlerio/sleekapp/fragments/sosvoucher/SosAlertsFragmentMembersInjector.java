/*
 * Fills the injectable fields of a SosAlertsFragment. injectMembers first runs the parent injector
 * for RefreshableFragment's members, then sets the package-private presenter field from the
 * provider. create is a static shortcut for the constructor.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import com.fenlerio.sleekapp.fragments.RefreshableFragment;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SosAlertsFragmentMembersInjector implements MembersInjector<SosAlertsFragment> {
  private final MembersInjector<RefreshableFragment> parentInjector;
  private final Provider<SosAlertsPresenter> presenterProvider;

  public SosAlertsFragmentMembersInjector(
      MembersInjector<RefreshableFragment> parentInjector,
      Provider<SosAlertsPresenter> presenterProvider) {
    // These null checks run only when the JVM has assertions enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SosAlertsFragment> create(
      MembersInjector<RefreshableFragment> parentInjector,
      Provider<SosAlertsPresenter> presenterProvider) {
      return new SosAlertsFragmentMembersInjector(parentInjector, presenterProvider);
  }

  @Override
  public void injectMembers(SosAlertsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
  }
}
