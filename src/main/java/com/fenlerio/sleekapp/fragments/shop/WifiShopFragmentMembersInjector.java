/*
 * A Dagger members injector for WifiShopFragment. It runs the BaseFragment injector first and then
 * assigns the presenter field from its provider. create is a static factory that has the same
 * effect as the constructor.
 */
package com.fenlerio.sleekapp.fragments.shop;

import com.fenlerio.sleekapp.fragments.BaseFragment;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class WifiShopFragmentMembersInjector implements MembersInjector<WifiShopFragment> {
  private final MembersInjector<BaseFragment> parentInjector;
  private final Provider<ShopPresenter> presenterProvider;

  public WifiShopFragmentMembersInjector(
      MembersInjector<BaseFragment> parentInjector,
      Provider<ShopPresenter> presenterProvider) {
    // These asserts only run when Java assertions are enabled. Otherwise a null argument is
    // accepted here and only fails later, inside injectMembers.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WifiShopFragment> create(
      MembersInjector<BaseFragment> parentInjector,
      Provider<ShopPresenter> presenterProvider) {
    return new WifiShopFragmentMembersInjector(parentInjector, presenterProvider);
  }

  @Override
  public void injectMembers(WifiShopFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members are injected first and the presenter second. The provider is asked once per
    // injection, and whether that yields a new instance depends on its scope.
    parentInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
  }

}
