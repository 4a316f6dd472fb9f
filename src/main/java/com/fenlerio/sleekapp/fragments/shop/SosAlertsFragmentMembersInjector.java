/*
 * Dagger members injector for SosAlertsFragment: it first runs the BaseFragment injector, then
 * sets the presenter field from its provider, and rejects a null fragment with a
 * NullPointerException. The asserts check the constructor arguments only when Java assertions are
 * enabled.
 */
package com.fenlerio.sleekapp.fragments.shop;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import javax.inject.Provider;

public final class SosAlertsFragmentMembersInjector implements MembersInjector<SosAlertsFragment> {
  private final MembersInjector<BaseFragment> superMembersInjector;
  private final Provider<ShopPresenter> presenterProvider;

  public SosAlertsFragmentMembersInjector(
      MembersInjector<BaseFragment> superMembersInjector,
      Provider<ShopPresenter> presenterProvider) {
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(SosAlertsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before this class's own presenter field.
    superMembersInjector.injectMembers(instance);
    // The provider decides whether each fragment gets a new presenter; ShopPresenterFactory
    // returns a new one on every call.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<SosAlertsFragment> create(
      MembersInjector<BaseFragment> superMembersInjector,
      Provider<ShopPresenter> presenterProvider) {
    return new SosAlertsFragmentMembersInjector(superMembersInjector, presenterProvider);
  }
}
