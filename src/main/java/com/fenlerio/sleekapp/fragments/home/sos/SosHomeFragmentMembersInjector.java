/*
 * Dagger members injector that fills SosHomeFragment's injected fields. It is built from the
 * superclass's injector and from providers for the two presenters. On each injection it first runs
 * the superclass injector for the inherited members, then assigns one get() from each provider to
 * voucherPresenter and sosPresenter.
 */
package com.fenlerio.sleekapp.fragments.home.sos;

import com.fenlerio.sleekapp.fragments.home.ConnectionStatusFragment;
import com.fenlerio.sleekapp.fragments.sosvoucher.SosAlertsPresenter;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class SosHomeFragmentMembersInjector
        implements MembersInjector<SosHomeFragment> {
  private final MembersInjector<ConnectionStatusFragment>
      superInjector;
  private final Provider<VoucherClaimPresenter>
      voucherPresenterProvider;
  private final Provider<SosAlertsPresenter>
      sosPresenterProvider;

  public SosHomeFragmentMembersInjector(
      MembersInjector<ConnectionStatusFragment>
          superInjector,
      Provider<VoucherClaimPresenter>
          voucherPresenterProvider, Provider<SosAlertsPresenter>
              sosPresenterProvider) {  
    // These asserts run only when assertions are enabled; otherwise a null argument is stored and
    // fails later in injectMembers.
    assert superInjector != null;
    this.superInjector = superInjector;  
    assert voucherPresenterProvider != null;
    this.voucherPresenterProvider = voucherPresenterProvider;
    assert sosPresenterProvider != null;
    this.sosPresenterProvider = sosPresenterProvider;  
  }

  /**
   * Static factory that only forwards to the constructor.
   */
  public static MembersInjector<SosHomeFragment> create(
      MembersInjector<ConnectionStatusFragment>
          superInjector,
      Provider<VoucherClaimPresenter> voucherPresenterProvider, Provider<SosAlertsPresenter>
          sosPresenterProvider) {
    return new SosHomeFragmentMembersInjector(superInjector, voucherPresenterProvider, sosPresenterProvider);
  }

  @Override
  public void injectMembers(SosHomeFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    // The inherited members are injected before this class's own fields.
    superInjector.injectMembers(instance);
    instance.voucherPresenter = voucherPresenterProvider.get();
    instance.sosPresenter = sosPresenterProvider.get();
  }
}
