/*
 * Dagger members injector that fills the presenter field of SosSettingsFragment. injectMembers
 * first runs the BaseFragment injector on the instance, then assigns a presenter taken from its
 * provider. The static create method builds the injector from those same two dependencies.
 */
package com.fenlerio.sleekapp.activity.activation;

import dagger.MembersInjector;
import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.SosSettingsPresenter;
import javax.inject.Provider;

public final class SosSettingsFragment_MembersInjector implements MembersInjector<SosSettingsFragment> {
  private final MembersInjector<BaseFragment> parentInjector;

  private final Provider<SosSettingsPresenter> sosSettingsPresenterProvider;

  public SosSettingsFragment_MembersInjector(
      MembersInjector<BaseFragment> parentInjector,
      Provider<SosSettingsPresenter> sosSettingsPresenterProvider) {
    // These null checks only take effect when Java assertions are enabled.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert sosSettingsPresenterProvider != null;
    this.sosSettingsPresenterProvider = sosSettingsPresenterProvider;
  }

  @Override
  public void injectMembers(SosSettingsFragment instance) {
    // A null instance fails with a NullPointerException before any injection takes place.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    parentInjector.injectMembers(instance);
    instance.sosSettingsPresenter = sosSettingsPresenterProvider.get();
  }

  public static MembersInjector<SosSettingsFragment> create(
      MembersInjector<BaseFragment> parentInjector,
      Provider<SosSettingsPresenter> sosSettingsPresenterProvider) {
    return new SosSettingsFragment_MembersInjector(parentInjector, sosSettingsPresenterProvider);
  }
}
