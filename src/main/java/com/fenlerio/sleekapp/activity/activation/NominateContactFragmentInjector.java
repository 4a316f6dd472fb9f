/*
 * Fills the two presenter fields of NominateContactFragment from Dagger providers after first
 * running the injector for its BaseFragment part. create and the constructor take the same three
 * dependencies, and injectMembers asks each provider for a value on every call, so whether
 * presenters are shared depends on how they are bound.
 */
package com.fenlerio.sleekapp.activity.activation;

import com.fenlerio.sleekapp.fragments.BaseFragment;
import com.fenlerio.sleekapp.presenter.EmergencyContactPresenter;
import com.fenlerio.sleekapp.presenter.EmergencyContactsPresenter;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class NominateContactFragmentInjector implements MembersInjector<NominateContactFragment> {
  private final MembersInjector<BaseFragment> supertypeInjector;
  private final Provider<EmergencyContactPresenter> contactPresenterProvider;
  private final Provider<EmergencyContactsPresenter> emergencyContactsPresenterProvider;

  public NominateContactFragmentInjector(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<EmergencyContactPresenter> contactPresenterProvider,
      Provider<EmergencyContactsPresenter> emergencyContactsPresenterProvider) {
    // These asserts check for null only when assertions are enabled at runtime.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert contactPresenterProvider != null;
    this.contactPresenterProvider = contactPresenterProvider;
    assert emergencyContactsPresenterProvider != null;
    this.emergencyContactsPresenterProvider = emergencyContactsPresenterProvider;
  }

  public static MembersInjector<NominateContactFragment> create(
      MembersInjector<BaseFragment> supertypeInjector,
      Provider<EmergencyContactPresenter> contactPresenterProvider,
      Provider<EmergencyContactsPresenter> emergencyContactsPresenterProvider) {
    return new NominateContactFragmentInjector(
        supertypeInjector, contactPresenterProvider, emergencyContactsPresenterProvider);
  }

  @Override
  public void injectMembers(NominateContactFragment instance) {
    // A null fragment fails at once with a clear message instead of inside the supertype injector.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // BaseFragment members are injected first, then the two package-visible presenter fields are
    // assigned directly.
    supertypeInjector.injectMembers(instance);
    instance.contactPresenter = contactPresenterProvider.get();
    instance.emergencyContactsPresenter = emergencyContactsPresenterProvider.get();
  }
}
