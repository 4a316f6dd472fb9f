/*
 * Fills a ShoppingCartFragment's injected fields for Dagger. The BaseFragment parent injector runs
 * first, and then the presenter field is set from its provider. Each injection asks the provider
 * for a presenter, so whether fragments share one depends on that provider's scope.
 */
package com.fenlerio.sleekapp.fragments.shop;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import dagger.MembersInjector;
import javax.inject.Provider;

public final class ShoppingCartFragmentMembersInjector implements MembersInjector<ShoppingCartFragment> {
  private final MembersInjector<BaseFragment> parentInjector;
  private final Provider<PromoCodeClaimer> presenterProvider;

  public ShoppingCartFragmentMembersInjector(MembersInjector<BaseFragment> parentInjector,
      Provider<PromoCodeClaimer> presenterProvider) {  
    // These checks run only when assertions are enabled at runtime.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(ShoppingCartFragment instance) {  
    // A null target fails at once with a NullPointerException rather than being skipped.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<ShoppingCartFragment> create(
      MembersInjector<BaseFragment> parentInjector,
      Provider<PromoCodeClaimer> presenterProvider) {  
      return new ShoppingCartFragmentMembersInjector(parentInjector, presenterProvider);
  }
}
