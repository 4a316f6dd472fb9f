/*
 * Fills a SosVouchersFragment's injected members. It runs the BaseFragment injector first and then
 * sets the presenter field from its provider, so the base class's injected state exists before the
 * subclass field is set. create is a static factory that builds this injector from the two
 * collaborators.
 */
package com.fenlerio.sleekapp.fragments.sosvoucher;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;
import javax.inject.Provider;

public final class SosVouchersFragmentMembersInjector implements MembersInjector<SosVouchersFragment> {
  private final MembersInjector<BaseFragment> baseFragmentInjector;
  private final Provider<VoucherClaimPresenter> presenterProvider;

  public SosVouchersFragmentMembersInjector(
      MembersInjector<BaseFragment> baseFragmentInjector,
      Provider<VoucherClaimPresenter> presenterProvider) {
    assert baseFragmentInjector != null;
    this.baseFragmentInjector = baseFragmentInjector;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(SosVouchersFragment instance) {
    // A null target fails with a NullPointerException before anything is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseFragmentInjector.injectMembers(instance);
    // The provider decides whether each call returns a new presenter or a shared one.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<SosVouchersFragment> create(
      MembersInjector<BaseFragment> baseFragmentInjector,
      Provider<VoucherClaimPresenter> presenterProvider) {
    return new SosVouchersFragmentMembersInjector(baseFragmentInjector, presenterProvider);
  }
}
