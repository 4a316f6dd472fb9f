/*
 * Dagger members injector for WifiHomeFragment. It first runs the injector for the
 * ConnectionStatusFragment superclass, then sets both presenter fields from their providers. The
 * static create factory and the constructor take the same three dependencies.
 */
package com.fenlerio.sleekapp.fragments.home.wifihome;

import com.fenlerio.sleekapp.presenter.WiFiSubscriptionPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

import com.fenlerio.sleekapp.fragments.home.ConnectionStatusFragment;
import com.fenlerio.sleekapp.presenter.VoucherClaimPresenter;

public final class WifiHomeFragment_MembersInjector implements MembersInjector<WifiHomeFragment> {
  /**
   * Runs before the fragment's own fields are set, so superclass members are filled first.
   */
  private final MembersInjector<ConnectionStatusFragment> parentInjector;

  private final Provider<VoucherClaimPresenter> voucherPresenterProvider;

  private final Provider<WiFiSubscriptionPresenter> wifiPassPresenterProvider;

  public WifiHomeFragment_MembersInjector(
      MembersInjector<ConnectionStatusFragment> parentInjector,
      Provider<VoucherClaimPresenter> voucherPresenterProvider,
      Provider<WiFiSubscriptionPresenter> wifiPassPresenterProvider) {
    // These null checks run only when Java assertions are enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert voucherPresenterProvider != null;
    this.voucherPresenterProvider = voucherPresenterProvider;
    assert wifiPassPresenterProvider != null;
    this.wifiPassPresenterProvider = wifiPassPresenterProvider;
  }

  public static MembersInjector<WifiHomeFragment> create(
      MembersInjector<ConnectionStatusFragment> parentInjector,
      Provider<VoucherClaimPresenter> voucherPresenterProvider,
      Provider<WiFiSubscriptionPresenter> wifiPassPresenterProvider) {
    return new WifiHomeFragment_MembersInjector(
        parentInjector, voucherPresenterProvider, wifiPassPresenterProvider);
  }

  @Override
  public void injectMembers(WifiHomeFragment instance) {
    // A null target fails at once with a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    // Each injection asks the providers again, so a reload gets whatever instance each binding
    // supplies.
    instance.voucherPresenter = voucherPresenterProvider.get();
    instance.wifiPassPresenter = wifiPassPresenterProvider.get();
  }
}
